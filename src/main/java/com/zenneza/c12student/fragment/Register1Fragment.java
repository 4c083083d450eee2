/*
 * First registration step. It takes an 11-character phone number and asks the server, through
 * CheckLoginNameOperation, whether the number is already a login name; it moves on to
 * Register2Fragment only when the number is free. The number travels with the operation through
 * setObject, so the finish callback reads it back from the same operation it matched. A progress
 * dialog covers the request and is dismissed when the result arrives.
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
 * 注册 phone number
 */
public class Register1Fragment extends ToolBarFragment implements OnHttpOperationListener{

    private CheckLoginNameOperation mCheckLoginNameOperation = null;
    private ProgressDialog mProgressDialog = null;

    private EditText mEditText = null;

    public static Register1Fragment newInstance() {
        return new Register1Fragment();
    }


    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_register1;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        FlymeSetStatusBarLightMode(getActivity().getWindow(), false);

        mEditText = (EditText)getRootView().findViewById(R.id.register_account_et);


        addRxViewClick(R.id.register_next_btn);
        addRxViewClick(R.id.register_phone_clear_btn);
    }

    @Override
    public void onRxViewClick(View v) {
        switch (v.getId()){
            case R.id.register_phone_clear_btn:
                mEditText.setText("");
                break;

            case R.id.register_next_btn:
                next();
                break;

            default:
                super.onRxViewClick(v);
                break;
        }
    }


    private void next(){
        String account = mEditText.getText().toString();
        if(TextUtils.isEmpty(account)){
            toast("请输入手机号码");
            return;
        }

        // Only the length is checked, so any 11 characters pass; a 10-character entry such as
        // "1380013800" is rejected here.
        if(account.length() != 11){
            toast("请输入正确的手机号码");
            return;
        }

        checkLoginName(account);
    }

    private void checkLoginName(String loginName){

        // A running check is cancelled and replaced rather than blocked, so the number checked is
        // always the latest one entered.
        if(checkIsRunning(mCheckLoginNameOperation, null)){
            mCheckLoginNameOperation.cancel();
        }

        // A dialog that is still showing is reused instead of stacking a second one.
        if(mProgressDialog == null ||!mProgressDialog.isShowing()){
            mProgressDialog = ProgressDialog.showProgress(getActivity(), "请稍后...");
        }

        mCheckLoginNameOperation = CheckLoginNameOperation.create(loginName);
        mCheckLoginNameOperation.addOperationListener(this);
        // The number is stored on the operation so the callback gets the exact number this request
        // checked, even if the text field has changed since.
        mCheckLoginNameOperation.setObject(loginName);
        mCheckLoginNameOperation.start();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation op, OperationResult result) {
        if(mCheckLoginNameOperation == op){
            checkLoginNameFinished(result, (String)mCheckLoginNameOperation.getObject());
        }
    }

    @Override
    public void onDestroy() {
        cancelIfRunning(mCheckLoginNameOperation);
        super.onDestroy();
    }

    private void checkLoginNameFinished(OperationResult result, String loginName){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }

        // Order matters here. A DATA_NULL_ERROR code, compared as a string, means no user has this
        // number, so it is the success path and must be tested before the generic error branch. A
        // UserInfo in data means the number is taken.
        if(result != null && result.error != null && result.error.code.equals(String.valueOf(OperationResult.DATA_NULL_ERROR))){
            launchFragment(Register2Fragment.newInstance(loginName), R.id.main_root_view);
        }else if(result != null && result.data instanceof UserInfo){
            toast("该手机号码已存在");
        }else if(result != null && result.error != null){
            toast(result.error.msg);
        }else{
            toast("未知错误");
        }
    }
}
