/*
 * Second step of password recovery: it reads the login name and phone from saved state or the
 * arguments, shows the masked phone, and sends an SMS code at once. getSmsCode makes a 4-character
 * code with Common.randomNumString, sends it through SendSmsCodeOperation, and runs a 60-second
 * countdown on the resend button. The countdown is driven by MSG_COUNT_DOWN messages through the
 * WeakHandler, whose handleMessage drives the button text. next compares the typed code with
 * mSmsCode and opens FindPwd3Fragment with the login name when they match. A failed send
 * re-enables the button and stops the countdown.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.EditText;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.SendSmsCodeOperation;
import com.zenneza.c12student.tools.Common;
import com.zenneza.c12student.tools.WeakHandler;
import com.zenneza.c12student.views.ShadowRippleButton;

/**
 * 输入验证码界面。
 */
public class FindPwd2Fragment extends ToolBarFragment
        implements OnHttpOperationListener, WeakHandler.WeakHandlerHolder {

    private static final int MSG_COUNT_DOWN = 0;

    private String mLoginName = null;
    private String mTel = null;
    private SendSmsCodeOperation mSendSmsCodeOperation = null;
    /**
     * The code sent in the latest SMS; next compares input against it, and each new send replaces
     * it, so an older code stops matching.
     */
    private String mSmsCode = null;
    /**
     * Seconds left on the resend button; getSmsCode sets it and handleMessage counts it down.
     */
    private int mTime = 60;
    private WeakHandler mWeakHandler = null;
    private ShadowRippleButton mSmsCodeButton = null;
    private ProgressDialog mProgressDialog = null;

    static public FindPwd2Fragment newInstance(String loginName, String tel) {
        FindPwd2Fragment fragment = new FindPwd2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("loginName", loginName);
        bundle.putString("tel", tel);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_find_pwd2;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        FlymeSetStatusBarLightMode(getActivity().getWindow(), false);

        addRxViewClick(R.id.register_next_btn);
        mWeakHandler = new WeakHandler(this);

        // Saved state wins over the arguments; onSaveInstanceState writes both keys only when the
        // login name is non-empty.
        if (savedInstanceState != null) {
            mLoginName = savedInstanceState.getString("loginName");
            mTel = savedInstanceState.getString("tel");
        } else if (getArguments() != null) {
            mLoginName = getArguments().getString("loginName");
            mTel = getArguments().getString("tel");
        }

        mSmsCodeButton = (ShadowRippleButton) getRootView().findViewById(R.id.register_sms_code_btn);
        addRxViewClick(mSmsCodeButton);
        // Resend stays disabled until the countdown ends or a send fails.
        mSmsCodeButton.setClickable(false);

        // 显示当前账号
        if (!TextUtils.isEmpty(mLoginName)) {
            TextView hintTV = (TextView) getRootView().findViewById(R.id.find_pwd2_hint_tv);
            hintTV.setText("当前账号：" + mLoginName + "\n绑定的手机号码为：" +
                    Common.convertPhoneNumWithStar(mTel) + " 请输入该号码收到的短信验证码。");
            getSmsCode(false);
        }
    }

    private void getSmsCode(boolean showProgressDialog) {
        // Only starts a send when none is in progress.
        if (!checkIsRunning(mSendSmsCodeOperation, "正在获取短信验证码")) {
            // The automatic first send shows no dialog; a tap on the resend button does.
            if (showProgressDialog) {
                mProgressDialog = ProgressDialog.showProgress(getActivity(),
                        "正在获取短信验证码...", false);
            }

            mSmsCode = Common.randomNumString(4);
            mTime = 60;
            mSmsCodeButton.setText("获取验证码[" + mTime + "]");
            mSmsCodeButton.setClickable(false);
            // The first tick comes after one second; each tick schedules the next.
            mWeakHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);

            mSendSmsCodeOperation = SendSmsCodeOperation.create(mTel, mSmsCode, ConstValue.SMS_CODE_FIND_PWD);
            mSendSmsCodeOperation.addOperationListener(this);
            mSendSmsCodeOperation.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the name and phone so a recreated fragment can rebuild the hint and resend.
        if (!TextUtils.isEmpty(mLoginName)) {
            outState.putString("loginName", mLoginName);
            outState.putString("tel", mTel);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRxViewClick(View view) {
        switch (view.getId()) {
            case R.id.register_next_btn:
                next();
                break;

            case R.id.register_sms_code_btn:
                getSmsCode(true);
                break;

            default:
                super.onRxViewClick(view);
                break;
        }
    }

    private void next() {
        EditText editText = (EditText) getRootView().findViewById(R.id.register_code_et);
        String smsCode = editText.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            toast("请输入短信验证码");
        } else {
            // Exact string comparison, so extra spaces make a correct code fail.
            if (smsCode.equals(mSmsCode)) {
                launchFragment(FindPwd3Fragment.newInstance(mLoginName), R.id.main_root_view);
            } else {
                toast("短信验证码输入不正确");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending send so no result is handled after destruction.
        cancelIfRunning(mSendSmsCodeOperation);
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        if (operation == mSendSmsCodeOperation) {
            sendSmsCodeFinished(result);
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_COUNT_DOWN:
                // Trace: the count starts at 60 and shows [60]. Each tick decrements and
                // reschedules, and the 60th tick shows [0]. The 61st tick sees 0 and re-enables
                // the button, so resend opens about 61 seconds after the send.
                if (mTime == 0) {
                    mSmsCodeButton.setClickable(true);
                    mSmsCodeButton.setText("获取验证码");
                } else {
                    mTime--;
                    mSmsCodeButton.setText("获取验证码[" + mTime + "]");
                    mWeakHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                }
                break;
        }
    }

    private void sendSmsCodeFinished(OperationResult result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // On success nothing changes and the countdown continues; on failure the button is
        // re-enabled at once and pending ticks are removed so the text is not overwritten.
        if (result == null || !result.succ) {
            if (result != null && result.error != null) {
                toast(result.error.msg);
            } else {
                toast("获取短信验证码失败");
            }
            mSmsCodeButton.setClickable(true);
            mSmsCodeButton.setText("获取验证码");
            mWeakHandler.removeMessages(MSG_COUNT_DOWN); // 移除计时
        }
    }
}
