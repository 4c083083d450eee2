/*
 * Password step of registration: takes a login name and phone number from the arguments or saved
 * state, lets the user enter a password with a show/hide toggle, and sends all three through
 * RegisterOperation. Clicks arrive through onRxViewClick, and the reply comes through
 * onHttpOperationFinished, matched against the one operation the fragment keeps. On success, a
 * UserInfo payload is saved to preferences and leads to the profile editor; any other successful
 * payload sends the user to LoginActivity. Both input values are written back in
 * onSaveInstanceState so recreation keeps them.
 */
package com.zenneza.c12student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.LoginActivity;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.RegisterOperation;
import com.zenneza.c12student.tools.PreferencesSetting;

public class InputPwdFragment extends ToolBarFragment implements OnHttpOperationListener {
    /**
     * These keys are shared by the argument bundle and the saved-state bundle.
     */
    private final static String ARG_PARA_PHONE_NUM = "phoneNum";
    private final static String ARG_PARA_LOGIN_NAME = "loginName";
    private String mPhoneNum = null;
    private String mLoginName = null;
    private EditText mEditText = null;
    private IconicsImageView mIconicsImageView = null;
    /**
     * False while the password is masked; eye() flips it after changing the input type.
     */
    private boolean mIsEyesOn = false;
    private RegisterOperation mRegisterOperation = null;
    private ProgressDialog mProgressDialog = null;

    public static InputPwdFragment newInstance(String loginName, String phoneNum) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARA_PHONE_NUM, phoneNum);
        bundle.putString(ARG_PARA_LOGIN_NAME, loginName);
        InputPwdFragment fragment = new InputPwdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_input_pwd;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Saved state takes priority over arguments, so after recreation the values stored by
        // onSaveInstanceState are used.
        if (savedInstanceState != null) {
            mPhoneNum = savedInstanceState.getString(ARG_PARA_PHONE_NUM);
            mLoginName = savedInstanceState.getString(ARG_PARA_LOGIN_NAME);
        } else if (this.getArguments() != null) {
            mPhoneNum = this.getArguments().getString(ARG_PARA_PHONE_NUM);
            mLoginName = this.getArguments().getString(ARG_PARA_LOGIN_NAME);
        }
        // If either value is missing or empty, the screen closes before any view is bound, leaving
        // mEditText and mIconicsImageView null.
        if (TextUtils.isEmpty(mPhoneNum) || TextUtils.isEmpty(mLoginName)) {
            finish();
            return;
        }
        mEditText = (EditText) getRootView().findViewById(R.id.input_pwd_et);
        mIconicsImageView = (IconicsImageView) getRootView().findViewById(R.id.input_eye_iiv);
        TextView textView = (TextView) getRootView().findViewById(R.id.input_hint_tv);
        textView.setText("当前账号：" + mLoginName);
        addRxViewClick(R.id.register_complete_btn);
        addRxViewClick(mIconicsImageView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_PARA_PHONE_NUM, mPhoneNum);
        outState.putString(ARG_PARA_LOGIN_NAME, mLoginName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRxViewClick(View view) {
        if (view.getId() == R.id.register_complete_btn) {
            register();
        } else if (view == mIconicsImageView) {
            eye();
        } else {
            super.onRxViewClick(view);
        }
    }

    private void register() {
        String pwd = mEditText.getText().toString();
        // Bounds are inclusive: a 5-character password is rejected, 6 to 20 pass, and 21 is
        // rejected. Only the length is checked.
        if (pwd.length() < 6 || pwd.length() > 20) {
            toast("密码长度为6-20位数字+字母组合");
            return;
        }

        // When checkIsRunning returns true, registration is already pending, so no second dialog
        // or request is created.
        if (checkIsRunning(mRegisterOperation, "正在注册请稍后...")) {
            return;
        }

        mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在注册请稍后...");
        // The arguments go in the order login name, phone number, password.
        mRegisterOperation = RegisterOperation.create(mLoginName, mPhoneNum, pwd);
        mRegisterOperation.addOperationListener(this);
        mRegisterOperation.start();
    }

    private void eye() {
        if (mIsEyesOn) {
            // Masked state: restores the password variation and the open-eye icon; the else branch
            // shows plain text with the crossed-eye icon.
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
        // The identity check drops callbacks from any other operation.
        if (operation == mRegisterOperation) {
            registerFinished(result);
        }
    }

    private void registerFinished(OperationResult result) {
        // The progress dialog is closed first, whatever the outcome.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (result != null && result.succ) {
            // A UserInfo payload is stored, and the editor opens in the main_root_view container
            // with true as its second argument. Without one, the hosting activity is replaced by
            // LoginActivity.
            if (result.data instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) result.data;
                PreferencesSetting.getInstance(getActivity()).saveUserInfo(userInfo);
                launchFragment(UserInfoEditFragment.newInstance(userInfo, true), R.id.main_root_view);
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
            // The success toast follows either branch, including after the activity has been asked
            // to finish.
            toast("密码设置成功");
        } else if (result != null && result.error != null) {
            // The server's message is used when present; a null result or missing error falls
            // through to the generic text below.
            toast(result.error.msg);
        } else {
            toast("密码设置失败");
        }
    }

    @Override
    public void onDestroy() {
        // Passes the pending registration to cancelIfRunning before the base teardown runs.
        cancelIfRunning(mRegisterOperation);
        super.onDestroy();
    }
}
