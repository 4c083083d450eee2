/*
 * Lets the user change their password. Two text fields take the old and new password, and each has
 * an eye icon that switches its field between masked and plain text. The complete button starts a
 * ModifyPwdOperation, whose result comes back through onHttpOperationFinished; that method matches
 * the operation by reference, dismisses the progress dialog, then shows a confirmation dialog or a
 * toast. A request still in flight is cancelled in onDestroy.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.R;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.ModifyPwdOperation;

/**
 * 修改密码
 */
public class ModifyPwdFragment extends ToolBarFragment implements OnHttpOperationListener {

    private EditText mOldEditText = null;
    private EditText mNewEditText = null;
    private IconicsImageView mOldImageView = null;
    private IconicsImageView mNewImageView = null;
    /**
     * Whether the old-password field currently shows plain text; false matches the masked state
     * the field starts in, and eyeOld flips it after each toggle.
     */
    private boolean mIsOldEyesOn = false;
    private boolean mIsNewEyesOn = false;
    /**
     * Kept so checkIsRunning can block a second submit and so the finish callback can tell this
     * request apart from any other operation.
     */
    private ModifyPwdOperation mModifyPwdOperation = null;
    private ProgressDialog mProgressDialog = null;



    public static ModifyPwdFragment newInstance() {
        return new ModifyPwdFragment();
    }



    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_modify_pwd;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here, after the root view exists; every click handler below relies
        // on this having run.
        mOldEditText = (EditText) getRootView().findViewById(R.id.modify_pwd_old_et);
        mNewEditText = (EditText) getRootView().findViewById(R.id.modify_pwd_new_et);
        mOldImageView = (IconicsImageView) getRootView().findViewById(R.id.modify_eye_old_iiv);
        mNewImageView = (IconicsImageView) getRootView().findViewById(R.id.modify_eye_new_iiv);

        addRxViewClick(R.id.modify_complete_btn);
        addRxViewClick(mOldImageView);
        addRxViewClick(mNewImageView);
    }

    @Override
    public void onRxViewClick(View v) {
        // The button is matched by id, while the icons are matched by reference because they were
        // registered as view objects.
        if(v.getId() == R.id.modify_complete_btn){
            setPwd();
        }else if(v == mOldImageView){
            eyeOld();
        }else if(v == mNewImageView){
            eyeNew();
        }else {
            super.onRxViewClick(v);
        }
    }

    /**
     * Both lengths are checked before any network call. For example, a 5-character old password
     * stops here with a toast, and a 21-character new one stops at the second check. Only length
     * is tested, not the mix of digits and letters the message names.
     */
    private void setPwd(){
        String old = mOldEditText.getText().toString();
        if(old.length() < 6 || old.length() > 20){
            toast("密码长度为6-20位数字+字母组合");
            return;
        }

        String newPwd = mNewEditText.getText().toString();
        if(newPwd.length() < 6 || newPwd.length() > 20){
            toast("密码长度为6-20位数字+字母组合");
            return;
        }

        final String msg = "正在修改密码，请稍后...";
        // checkIsRunning returns true while an earlier request is still running, and it is passed
        // the message; in that case a repeated tap starts nothing new.
        if(!checkIsRunning(mModifyPwdOperation, msg)){
            mProgressDialog = ProgressDialog.showProgress(getActivity(), msg);
            // Arguments go in the order new password, then old password.
            mModifyPwdOperation = ModifyPwdOperation.create(newPwd, old);
            mModifyPwdOperation.addOperationListener(this);
            mModifyPwdOperation.start();
        }

    }

    private void eyeOld(){
        // When plain text is showing, the field goes back to masked input with the open-eye icon;
        // otherwise the text is revealed and the crossed-out eye is shown.
        if(mIsOldEyesOn){
            mOldEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mOldImageView.setIcon(getString(R.string.icon_eye));
        }else{
            mOldEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mOldImageView.setIcon(getString(R.string.icon_eye_disabled));
        }

        mIsOldEyesOn = !mIsOldEyesOn;
    }

    private void eyeNew(){
        if(mIsNewEyesOn){
            mNewEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mNewImageView.setIcon(getString(R.string.icon_eye));
        }else{
            mNewEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mNewImageView.setIcon(getString(R.string.icon_eye_disabled));
        }

        mIsNewEyesOn = !mIsNewEyesOn;
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation op, OperationResult result) {
        // Results from any other operation this listener receives are ignored.
        if(op == mModifyPwdOperation){
            setPwdFinished(result);
        }
    }

    private void setPwdFinished(OperationResult result){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }

        // There are three outcomes. Success opens a dialog whose OK button closes this fragment, a
        // result carrying an error shows its message, and a null result or one without an error
        // gets a generic failure toast.
        if(result != null && result.succ){
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight){
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    ModifyPwdFragment.this.finish();
                }
            };
            builder.message("密码修改成功").title("提示").positiveAction("确定");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getFragmentManager(), null);
        }else if(result != null && result.error != null){
            toast(result.error.msg);
        }else{
            toast("密码重设失败");
        }
    }

    @Override
    public void onDestroy() {
        // Any request still running is cancelled when the fragment is destroyed, before the base
        // class tears down.
        cancelIfRunning(mModifyPwdOperation);
        super.onDestroy();
    }
}
