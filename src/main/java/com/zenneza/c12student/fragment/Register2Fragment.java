/*
 * Second registration step: sends an SMS verification code to the phone number from the previous
 * step, then checks the code the user types before opening InputPwdFragment. Each request creates
 * a 4-digit random code locally, sends it with SendSmsCodeOperation, and starts a 60-second
 * countdown on the button driven by WeakHandler messages. The next step compares the entered code
 * with the stored one, without a server call. A failed send stops the countdown and re-enables the
 * button. The phone number is read from saved state or arguments under "loginName".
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
 * 注册 短信验证码
 */
public class Register2Fragment extends ToolBarFragment implements WeakHandler.WeakHandlerHolder
        , OnHttpOperationListener {
    /**
     * The only message what value that handleMessage acts on.
     */
    private static final int MSG_COUNT_DOWN = 0;



    private ShadowRippleButton mSmsCodeButton = null;
    /**
     * Seconds left in the countdown; reset to 60 on each request.
     */
    private int mTime = 60;
    private WeakHandler mWeakHandler = null;
    private SendSmsCodeOperation mSendSmsCodeOperation = null;
    private EditText mSmsCodeEditText = null;
    private String mLoginName = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Code generated for the last request. It is null until the first request, so next rejects any
     * input before a code has been requested.
     */
    private String mSmsCode = null;



    public static Register2Fragment newInstance(String loginName) {
        Bundle args = new Bundle();
        args.putString("loginName", loginName);
        Register2Fragment fragment = new Register2Fragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_register2;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        FlymeSetStatusBarLightMode(getActivity().getWindow(), false);

        if(savedInstanceState != null){
            mLoginName = savedInstanceState.getString("loginName");
        }else if(getArguments() != null){
            mLoginName = getArguments().getString("loginName");
        }

        // Without a number the fragment closes at once, and mWeakHandler and the views stay null.
        if(TextUtils.isEmpty(mLoginName)){
            toast("请选手机号");
            finish();
        }else{
            mWeakHandler = new WeakHandler(this);

            TextView textView = (TextView) getRootView().findViewById(R.id.register_account_tv);
            textView.setText("当前手机号：" + mLoginName);

            mSmsCodeButton = (ShadowRippleButton) getRootView().findViewById(R.id.register_sms_code_btn);

            mSmsCodeEditText = (EditText) getRootView().findViewById(R.id.register_code_et);

            //隐藏edittext清空符号
            getRootView().findViewById(R.id.register_phone_clear_btn).setVisibility(View.INVISIBLE);

            addRxViewClick(R.id.register_next_btn);
            addRxViewClick(R.id.register_sms_code_btn);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is not written when the number is missing, which matches the closing path above.
        if(!TextUtils.isEmpty(mLoginName)){
            outState.putString("loginName", mLoginName);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRxViewClick(View v) {
        switch (v.getId()){
            case R.id.register_next_btn:
                next();
                break;

            case R.id.register_sms_code_btn:
                getSmsCode();
                break;

            // The clear button is hidden on this screen, so its id is consumed here rather than
            // passed to the base handler.
            case R.id.register_phone_clear_btn:
                break;

            default:
                super.onRxViewClick(v);
                break;
        }
    }





    private void next(){

        String code = mSmsCodeEditText.getText().toString();

        if(TextUtils.isEmpty(code)){
            toast("请输入短信验证码");
            return;
        }

        if(code.equals(mSmsCode)){
            launchFragment(InputPwdFragment.newInstance(mLoginName, mLoginName), R.id.main_root_view);
        }else{
            toast("短信验证码有误");
        }

    }

    private void getSmsCode(){
        if(!checkIsRunning(mSendSmsCodeOperation, "正在获取短信验证码")){
            mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在获取短信验证码...", false);

            // Each request replaces the previous code, so next accepts only the most recent SMS
            // code.
            mSmsCode = Common.randomNumString(4);

            mTime = 60;
            mSmsCodeButton.setText("获取验证码[" + mTime + "]");
            mSmsCodeButton.setClickable(false);
            // The button is made unclickable and the first tick is scheduled before the request
            // starts, which blocks repeated taps during the countdown.
            mWeakHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);

            mSendSmsCodeOperation = SendSmsCodeOperation.create(mLoginName,mSmsCode, ConstValue.SMS_CODE_REGISTER);
            mSendSmsCodeOperation.addOperationListener(this);
            mSendSmsCodeOperation.start();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case MSG_COUNT_DOWN:{
                // Each tick lowers mTime by one and schedules the next. Starting from 60, the
                // button shows [59] down to [0], and the tick after 0 re-enables the button and
                // restores its label, about 61 seconds in all.
                if(mTime == 0){
                    mSmsCodeButton.setClickable(true);
                    mSmsCodeButton.setText("获取验证码");
                }else{
                    mTime--;
                    mSmsCodeButton.setText("获取验证码[" + mTime + "]");
                    mWeakHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                }
                break;
            }
        }
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation op, OperationResult result) {
        if(mSendSmsCodeOperation == op){
            sendSmsCodeFinished(result);
        }
    }

    private void sendSmsCodeFinished(OperationResult result){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }

        // On success nothing changes and the countdown keeps running. On failure the button is
        // re-enabled and pending ticks are removed so the countdown cannot resume.
        if((result == null || !result.succ)){
            if(result != null && result.error != null){
                toast(result.error.msg);
            }else{
                toast("获取短信验证码失败");
            }

            mSmsCodeButton.setClickable(true);
            mSmsCodeButton.setText("获取验证码");
            mWeakHandler.removeMessages(MSG_COUNT_DOWN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelIfRunning(mSendSmsCodeOperation);
    }
}
