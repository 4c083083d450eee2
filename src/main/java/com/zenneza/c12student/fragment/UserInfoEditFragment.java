/*
 * Shows a user's name and ID-card number for editing, locks each field that already has a value,
 * and sends changes to the server through an EditUserInfoOperation. The UserInfo comes from saved
 * state, then fragment arguments, then the application's current user; if none is found, the
 * fragment closes. The button runs next(), which validates both fields and then either closes the
 * fragment or starts the request. The result returns through onHttpOperationFinished, which
 * updates the shared UserInfo and, 400 ms later, runs mRunnable.
 */
package com.zenneza.c12student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.rey.material.widget.EditText;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.MainActivity;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.EditUserInfoOperation;

public class UserInfoEditFragment extends ToolBarFragment implements OnHttpOperationListener{

    private UserInfo mUserInfo = null;

    /**
     * True when this screen is the last step of registration; it picks the success toast and where
     * mRunnable navigates.
     */
    private boolean mIsRegister = false;

    private EditUserInfoOperation mEditUserInfoOperation = null;

    private ProgressDialog mProgressDialog = null;

    private EditText mNickEditText = null;
    private EditText mIdCardEditText = null;

    /**
     * Values sent in the pending request, kept so that only a successful response copies them into
     * mUserInfo.
     */
    private String mNickName = null;
    private String mIdCard = null;

    private Handler mHandler = new Handler();

    /**
     * Posted by eidtUserInfoFinished and removed in onDestroy; in register mode it starts
     * MainActivity and finishes the whole hosting activity, otherwise it closes only this
     * fragment.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(mIsRegister){
                startActivity(new Intent(getActivity(),MainActivity.class));

                getActivity().finish();
            }else{
                finish();
            }
        }
    };

    /**
     * Stores the user and mode under the keys "userInfo" and "isRegister", which
     * onFirstActivityCreated reads back.
     */
    public static UserInfoEditFragment newInstance(UserInfo userInfo,boolean isRegister){
        Bundle bundle = new Bundle();
        bundle.putSerializable("userInfo",userInfo);
        bundle.putBoolean("isRegister",isRegister);
        UserInfoEditFragment f = new UserInfoEditFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_edit_userinfo;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        FlymeSetStatusBarLightMode(getActivity().getWindow(), false);
        if(savedInstanceState != null){
            mUserInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
            mIsRegister = savedInstanceState.getBoolean("isRegister");
        }else if(getArguments() != null){
            mUserInfo = (UserInfo) getArguments().getSerializable("userInfo");
            mIsRegister = getArguments().getBoolean("isRegister");
        }

        if(mUserInfo == null){
            mUserInfo = DriveApplication.getApplication().getUserInfo();
        }

        if(mUserInfo == null){
            toast("数据错误");
            finish();
            return;
        }

        mNickEditText = (EditText) getRootView().findViewById(R.id.edit_userinfo_nick_et);
        mIdCardEditText = (EditText) getRootView().findViewById(R.id.edit_userinfo_idcard_et);

        mNickEditText.setText(mUserInfo.name);
        mIdCardEditText.setText(mUserInfo.sfno);

        // The button shows if either field was empty and left editable; when both values exist,
        // both fields are disabled and the button is hidden, so the screen is read-only.
        int visiable = View.GONE;

        if(!TextUtils.isEmpty(mUserInfo.name)){
            mNickEditText.setEnabled(false);
        }else{
            visiable = View.VISIBLE;
        }

        if(!TextUtils.isEmpty(mUserInfo.sfno)){
            mIdCardEditText.setEnabled(false);
        }else{
            visiable = View.VISIBLE;
        }

        getRootView().findViewById(R.id.edit_userinfo_btn).setVisibility(visiable);

        addRxViewClick(R.id.edit_userinfo_btn);
    }

    @Override
    public void onRxViewClick(View v) {
        switch (v.getId()){
            case R.id.edit_userinfo_btn:
                next();
                break;
            default:
                super.onRxViewClick(v);
        }

    }

    /**
     * Rejects an empty field with a toast, and closes without a request when both values equal the
     * stored ones. Example: stored name "A" and an empty ID; the user types an ID, so both are
     * non-empty, the ID differs, and a request is sent.
     */
    private void next() {
        String name = mNickEditText.getText().toString();
        if(TextUtils.isEmpty(name)){
            toast("请输入姓名");
            return;
        }

        String idCard = mIdCardEditText.getText().toString();

        if(TextUtils.isEmpty(idCard)){
            toast("请输入身份证号码");
            return;
        }

        if(name.equals(mUserInfo.name) && idCard.equals(mUserInfo.sfno)){
            finish();
            return;
        }

        eidtUserInfo(idCard,name);
    }

    /**
     * edit user info
     */
    private void eidtUserInfo(String idCard, String name) {
        // A request still in flight is cancelled first; a cancelled task never delivers a result,
        // so only the newest operation reaches eidtUserInfoFinished.
        if(checkIsRunning(mEditUserInfoOperation,null)){
            mEditUserInfoOperation.cancel();
        }

        // Reuses a dialog that is already showing instead of opening a second one.
        if(mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.showProgress(getActivity(), "请稍后...");
        }

        mNickName = name;
        mIdCard = idCard;

        mEditUserInfoOperation = EditUserInfoOperation.create(mUserInfo.id,idCard,name);
        mEditUserInfoOperation.addOperationListener(this);
        mEditUserInfoOperation.start();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation baseHttpOperation, OperationResult result) {
        if(baseHttpOperation == mEditUserInfoOperation){
            eidtUserInfoFinished(result);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the request and the pending navigation so neither acts on a destroyed fragment.
        cancelIfRunning(mEditUserInfoOperation);

        mHandler.removeCallbacks(mRunnable);

        super.onDestroy();
    }


    /**
     * On success, writes the sent values into the shared UserInfo and broadcasts it before
     * scheduling mRunnable. On failure, it shows the server's message if there is one, or else a
     * fixed toast, and the screen stays open for another try.
     */
    private void eidtUserInfoFinished(OperationResult result) {
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }

        if(result != null && result.succ){
            mUserInfo.name = mNickName;
            mUserInfo.sfno = mIdCard;

            DriveApplication.getApplication().notifyUserInfoChanged(mUserInfo);

            if(mIsRegister){
                toast("注册完成");
            }else{
                toast("信息更新成功");
            }

            mHandler.postDelayed(mRunnable,400);

        }else if(result != null && result.error !=null){
            toast(result.error.msg);
        }else{

            toast("个人信息设置失败。");
        }
    }
}
