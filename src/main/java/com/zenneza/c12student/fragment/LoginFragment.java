/*
 * Login screen: pre-fills the account field from the user stored in preferences, checks that
 * account and password are non-empty, and sends them with LoginOperation while a progress dialog
 * is shown. All clicks funnel through onRxViewClick, which dispatches by view id to clearing the
 * account, toggling password visibility, logging in, or opening the registration or
 * password-recovery flow. The reply comes back through onHttpOperationFinished. A UserInfo payload
 * is saved, RESULT_OK is set, and MainActivity replaces the hosting activity.
 */
package com.zenneza.c12student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.MainActivity;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.BaseFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.LoginOperation;
import com.zenneza.c12student.tools.PreferencesSetting;

public class LoginFragment extends BaseFragment implements OnHttpOperationListener {
    private EditText mTelEditText = null;
    private EditText mPwdEditText = null;
    private IconicsImageView mIconicsImageView = null;
    /**
     * The last saved user, read once at start and used only to pre-fill the account field.
     */
    private UserInfo mUserInfo = null;
    private boolean mIsEyesOn = false;
    private LoginOperation mLoginOperation = null;
    private ProgressDialog mProgressDialog = null;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mUserInfo = PreferencesSetting.getInstance().getUserInfo();
        mTelEditText = (EditText) getRootView().findViewById(R.id.login_phone_et);
        mPwdEditText = (EditText) getRootView().findViewById(R.id.login_pwd_et);
        // Without a stored user the account field starts empty.
        if (mUserInfo != null) {
            mTelEditText.setText(mUserInfo.loginName);
        }
        mIconicsImageView = (IconicsImageView) getRootView().findViewById(R.id.login_eye_iiv);
        addRxViewClick(mIconicsImageView);
        addRxViewClick(R.id.login_btn);
        addRxViewClick(R.id.login_register);
        addRxViewClick(R.id.login_phone_clear_btn);
        addRxViewClick(R.id.login_forget_pwd);
    }


    @Override
    public void onDestroy() {
        cancelIfRunning(mLoginOperation);
        super.onDestroy();
    }

    @Override
    public void onRxViewClick(View view) {
        switch (view.getId()) {
            case R.id.login_phone_clear_btn:
                clearPhoneNum();
                break;
            // The eye icon is matched by id here, although it was registered through its view
            // object.
            case R.id.login_eye_iiv:
                eye();
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.login_forget_pwd:
                forgetPwd();
                break;
            case R.id.login_register:
                register();
                break;
            default:
                super.onRxViewClick(view);
                break;
        }
    }

    private void eye() {
        // Masked state restores the password variation and the open-eye icon. The first tap takes
        // the else branch, shows plain text with the crossed-eye icon, and sets the flag to true.
        if (mIsEyesOn) {
            mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mIconicsImageView.setIcon("ion_eye");
        } else {
            mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mIconicsImageView.setIcon("ion_eye_disabled");
        }
        mIsEyesOn = !mIsEyesOn;
    }

    private void login() {
        String phoneNum = mTelEditText.getText().toString();
        // Only emptiness is checked here; no length rule applies at login.
        if (TextUtils.isEmpty(phoneNum)) {
            toast("请输入登录账号");
            return;
        }
        String pwd = mPwdEditText.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            toast("请输入密码");
            return;
        }
        // When checkIsRunning returns true, a login is already pending, so nothing new is started.
        if (checkIsRunning(mLoginOperation, "正在登录，请稍后...")) {
            return;
        }
        mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在登录，请稍后...");
        mLoginOperation = LoginOperation.create(phoneNum, pwd);
        mLoginOperation.addOperationListener(this);
        mLoginOperation.start();
    }

    private void register() {
        // Registration and recovery both open their first step in the main_root_view container.
        launchFragment(Register1Fragment.newInstance(), R.id.main_root_view);
    }

    private void forgetPwd() {
        launchFragment(FindPwd1Fragment.newInstance(), R.id.main_root_view);
    }

    private void clearPhoneNum() {
        // Clears only the account field; the password is left as typed.
        mTelEditText.setText("");
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // The identity check drops callbacks from any other operation.
        if (operation == mLoginOperation) {
            loginFinished(result);
        }
    }

    private void loginFinished(OperationResult result) {
        // The progress dialog is closed first, whatever the outcome.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (result != null && result.succ) {
            // A successful reply without a UserInfo payload is treated as an error rather than a
            // login.
            if (result.data instanceof UserInfo) {
                PreferencesSetting.getInstance().saveUserInfo((UserInfo) result.data);
                // The result is set before finishing, so an activity that started this one for a
                // result receives RESULT_OK.
                this.getActivity().setResult(Activity.RESULT_OK);
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            } else {
                toast("数据错误，无法登录");
            }
        } else if (result != null && result.error != null) {
            // The server's message is used when present; otherwise a generic login failure is
            // shown.
            toast(result.error.msg);
        } else {
            toast("登录失败");
        }
    }
}
