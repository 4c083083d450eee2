/*
 * First step of password recovery: the user enters an account name, which is checked locally and
 * then with a CheckLoginNameOperation while a progress dialog shows. The name is stored on the
 * operation with setObject, so the result handler gets the name that was queried, not whatever the
 * field holds now. A UserInfo result with a bound phone number opens FindPwd2Fragment with the
 * name and phone. Every other outcome only shows a toast.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rey.material.widget.EditText;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.CheckLoginNameOperation;

/**
 * 输入账号界面。
 */
public class FindPwd1Fragment extends ToolBarFragment implements OnHttpOperationListener {

    private CheckLoginNameOperation mCheckLoginNameOperation = null;
    private ProgressDialog mProgressDialog = null;
    private EditText mEditText = null;

    static public FindPwd1Fragment newInstance() {
        return new FindPwd1Fragment();
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_find_pwd1;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        FlymeSetStatusBarLightMode(getActivity().getWindow(), false);
        mEditText = (EditText) getRootView().findViewById(R.id.register_phone_et);
        addRxViewClick(R.id.register_next_btn);
        addRxViewClick(R.id.register_phone_clear_btn);
    }

    @Override
    public void onRxViewClick(View view) {
        switch (view.getId()) {
            case R.id.register_phone_clear_btn:
                // The clear button empties the account field.
                mEditText.setText("");
                break;

            case R.id.register_next_btn:
                next();
                break;

            default:
                super.onRxViewClick(view);
                break;
        }
    }

    private void next() {
        String phoneNum = mEditText.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            toast("请输入账号");
        } else if (phoneNum.length() < 6) {
            toast("请输入的账号太短");
        } else {
            checkLoginName(phoneNum);
        }
    }

    private void checkLoginName(String name) {
        // A check still in progress is cancelled, so only the lookup for the latest name counts.
        if (checkIsRunning(mCheckLoginNameOperation, null)) {
            mCheckLoginNameOperation.cancel();
        }

        // Reuses a progress dialog that is already showing, so repeated taps do not stack dialogs.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.showProgress(getActivity(), "请稍后...");
        }

        mCheckLoginNameOperation = CheckLoginNameOperation.create(name);
        mCheckLoginNameOperation.addOperationListener(this);
        mCheckLoginNameOperation.setObject(name);
        mCheckLoginNameOperation.start();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        if (operation == mCheckLoginNameOperation) {
            // Reads the name back from the operation, so it matches the request that produced this
            // result.
            checkLoginNameFinished(result, (String)mCheckLoginNameOperation.getObject());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending check so no result is handled after destruction.
        cancelIfRunning(mCheckLoginNameOperation);
        super.onDestroy();
    }

    private void checkLoginNameFinished(OperationResult result, String loginName) {
        // Closes the dialog on every outcome before deciding what to show.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (result != null && result.succ && result.data instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) result.data;
            // An account with no phone number cannot get an SMS code, so the flow stops here with
            // a toast.
            if (TextUtils.isEmpty(userInfo.tel)) {
                toast("该账号未绑定手机号码，无法找回密码，请联系客服。");
            } else {
                launchFragment(FindPwd2Fragment.newInstance(loginName, userInfo.tel), R.id.main_root_view);
            }
        } else if (result != null && result.succ) {
            toast("账号不存在。");
        } else if (result != null && result.error != null) {
            toast(result.error.msg);
        } else {
            toast("账号查询失败。");
        }
    }
}
