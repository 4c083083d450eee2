/*
 * Final step of a password reset: reads a login name from the arguments or saved state, shows it,
 * lets the user type a new password with a show/hide toggle, and sends both with SetPwdOperation.
 * Clicks arrive through onRxViewClick, and the finished request comes back through
 * onHttpOperationFinished, which acts only on the operation this fragment started. A progress
 * dialog stays up for the length of the request; on success a confirmation dialog leads to
 * LoginActivity and the hosting activity finishes. The login name is written to the saved state so
 * a recreated fragment keeps it.
 */
package com.zenneza.c12student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.LoginActivity;
import com.zenneza.c12student.R;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.SetPwdOperation;

/**
 * Last step of password recovery. It sets a new password for the login name passed in and, once the
 * server has taken it, sends the user back to the login screen.
 */
public class FindPwd3Fragment extends ToolBarFragment implements OnHttpOperationListener {
    /**
     * The same key is used for the argument bundle and the saved-state bundle, so either source
     * fills mLoginName the same way.
     */
    private final static String ARG_PARA_LOGIN_NAME = "loginName";
    private String mLoginName = null;
    private EditText mEditText = null;
    private IconicsImageView mIconicsImageView = null;
    /**
     * False while the password is masked; eye() flips it after changing the input type.
     */
    private boolean mIsEyesOn = false;
    /**
     * Holds the latest request so its callback can be matched by identity and onDestroy can cancel
     * it.
     */
    private SetPwdOperation mSetPwdOperation = null;
    private ProgressDialog mProgressDialog = null;

    public static FindPwd3Fragment newInstance(String loginName) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARA_LOGIN_NAME, loginName);
        FindPwd3Fragment fragment = new FindPwd3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_find_pwd3;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Saved state wins over arguments, so after recreation the value written in
        // onSaveInstanceState is used.
        if (savedInstanceState != null) {
            mLoginName = savedInstanceState.getString(ARG_PARA_LOGIN_NAME);
        } else if (this.getArguments() != null) {
            mLoginName = this.getArguments().getString(ARG_PARA_LOGIN_NAME);
        }
        // Without a login name there is nothing to reset, so the screen closes before any view is
        // looked up; in that case the view fields stay null.
        if (TextUtils.isEmpty(mLoginName)) {
            finish();
            return;
        }
        mEditText = (EditText) getRootView().findViewById(R.id.input_pwd_et);
        mIconicsImageView = (IconicsImageView) getRootView().findViewById(R.id.input_eye_iiv);
        TextView textView = (TextView) getRootView().findViewById(R.id.input_hint_tv);
        textView.setText("您的账号是：" + mLoginName);
        addRxViewClick(R.id.register_complete_btn);
        addRxViewClick(mIconicsImageView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_PARA_LOGIN_NAME, mLoginName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRxViewClick(View view) {
        if (view.getId() == R.id.register_complete_btn) {
            setPwd();
        } else if (view == mIconicsImageView) {
            eye();
        } else {
            super.onRxViewClick(view);
        }
    }

    private void setPwd() {
        String pwd = mEditText.getText().toString();
        // Bounds are inclusive: 5 characters is rejected, 6 and 20 pass, 21 is rejected. Only the
        // length is checked here.
        if (pwd.length() < 6 || pwd.length() > 20) {
            toast("密码长度为6-20位数字+字母组合");
            return;
        }

        // When checkIsRunning returns true, a request is still pending, so no second progress
        // dialog or request is created.
        if (checkIsRunning(mSetPwdOperation, "正在重设密码，请稍后...")) {
            return;
        }

        mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在重设密码，请稍后...");
        mSetPwdOperation = SetPwdOperation.create(mLoginName, pwd);
        mSetPwdOperation.addOperationListener(this);
        mSetPwdOperation.start();
    }

    private void eye() {
        if (mIsEyesOn) {
            // Restores the masked variation and the open-eye icon. Example: the first tap, with
            // mIsEyesOn false, takes the else branch, shows plain text and sets the crossed-eye
            // icon, and then the flag becomes true.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIconicsImageView.setIcon("ion_eye");
        } else {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIconicsImageView.setIcon("ion_eye_disabled");
        }
        mIsEyesOn = !mIsEyesOn;
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // The identity check ignores callbacks from any other operation.
        if (operation == mSetPwdOperation) {
            setPwdFinished(result);
        }
    }

    private void setPwdFinished(OperationResult result) {
        // The progress dialog is closed first, on both success and failure.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (result == null || !result.succ) {
            // The server's error message is shown when present; a null result or a missing error
            // falls back to a generic failure text.
            toast(result != null && result.error != null ? result.error.msg : "密码重设失败");
            return;
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.prompt)
                .content("密码重设成功")
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the dialog's positive button moves on: it starts the login activity
                        // and finishes the hosting one, so Back does not return to the reset flow.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                })
                .show();
    }


    @Override
    public void onDestroy() {
        // Passes the pending reset to cancelIfRunning before the base teardown runs.
        cancelIfRunning(mSetPwdOperation);
        super.onDestroy();
    }
}
