/*
 * Shows a payment confirmation with the user's avatar, display name, the payment time passed in,
 * and the remaining coin balance fetched from the server. UserCoinOperation loads the balance 400
 * ms after setup, on pull-to-refresh, or from the toolbar refresh icon. A successful result is
 * written into the shared UserInfo and the application is notified. On failure a hint asks the
 * user to tap the screen, and a tap on the content retries only while that hint is visible. The
 * time survives recreation under the "time" key in arguments and saved state.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.UserCoinOperation;
import com.zenneza.c12student.tools.Common;
import com.zenneza.c12student.views.CustomImageView;

import java.util.Date;

public class PaySuccFragment extends ToolBarFragment implements OnHttpOperationListener{

    private SwipeRefreshLayout mRefreshLayout = null;
    private UserCoinOperation mUserCoinOperation = null;
    private TextView mCoinTextView = null;
    private TextView mHintView = null;
    /**
     * Payment time in epoch milliseconds. It stays 0 when neither saved state nor arguments carry
     * it, so the screen shows the time of the epoch instant.
     */
    private long mTime = 0;

    public static PaySuccFragment newInstance(long time) {
        Bundle args = new Bundle();
        args.putLong("time", time);
        PaySuccFragment fragment = new PaySuccFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Saved state is read before arguments, so a recreated fragment keeps the time it last
        // saved.
        if(savedInstanceState != null){
            mTime = savedInstanceState.getLong("time", 0);
        }else if(getArguments() != null){
            mTime = getArguments().getLong("time", 0);
        }
        // Action id 1 is the value onToolBarClick checks to refresh the balance.
        getCustomToolBar().addRightMenuIcon(getString(R.string.icon_title_refresh), 1);

        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.pay_succ_refresh_layout);
        mCoinTextView = (TextView) getRootView().findViewById(R.id.pay_succ_coin_tv);
        mHintView = (TextView) getRootView().findViewById(R.id.pay_succ_coin_hint_tv);
        mHintView.setVisibility(View.GONE);

        final UserInfo userInfo = DriveApplication.getApplication().getUserInfo();
        // Without a logged-in user no balance is fetched: the refresh gesture is disabled and no
        // click targets are registered.
        if(userInfo != null){
            CustomImageView imageView = (CustomImageView)getRootView().findViewById(R.id.pay_succ_header_iv);
            imageView.setImagePathAndSize(userInfo.headerUrl, CustomImageView.headerSize);

            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getUserCoin();
                }
            });

            // The first load waits 400 ms. The isAdded check skips it if the fragment is no longer
            // attached by then.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()){
                        mCoinTextView.setVisibility(View.GONE);
                        getUserCoin();
                    }
                }
            }, 400);

            TextView nameTV = (TextView)getRootView().findViewById(R.id.pay_succ_username_tv);
            nameTV.setText(userInfo.getDisplayName());

            TextView timeTV = (TextView)getRootView().findViewById(R.id.pay_succ_time_tv);
            timeTV.setText(Common.converHHMMTime(new Date(mTime)));

            addRxViewClick(R.id.pay_succ_content);
            addRxViewClick(R.id.pay_succ_coin_error_tv);
        }else{
            mRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onToolBarClick(int action) {
        if(action == 1){
            getUserCoin();
        }else{
            super.onToolBarClick(action);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("time", mTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hiding the hint first means a tap on the content cannot start a second request while this
     * one runs, because onRxViewClick only retries while the hint is visible; checkIsRunning also
     * blocks overlapping requests.
     */
    private void getUserCoin(){
        mHintView.setVisibility(View.GONE);

        if(!checkIsRunning(mUserCoinOperation, "正在查询，请稍后")){
            mRefreshLayout.setRefreshing(true);
            mUserCoinOperation = UserCoinOperation.create();
            mUserCoinOperation.addOperationListener(this);
            mUserCoinOperation.start();
        }
    }

    private void getUserCoinFinished(OperationResult result){
        mRefreshLayout.setRefreshing(false);

        // Success is recognised by an Integer in result.data, not by a succ flag. For example,
        // data 35 stores 35 in UserInfo.coin and shows "剩余驾币：35".
        if(result != null && result.data instanceof Integer){
            int coin = (Integer)result.data;

            final UserInfo userInfo = DriveApplication.getApplication().getUserInfo();
            if(userInfo != null){
                userInfo.coin = coin;
                DriveApplication.getApplication().notifyUserInfoChanged(userInfo);
            }

            mCoinTextView.setVisibility(View.VISIBLE);
            mCoinTextView.setText("剩余驾币：" + coin);

            mHintView.setVisibility(View.GONE);
        }else if(result != null && result.error != null){
            mCoinTextView.setVisibility(View.GONE);
            mHintView.setText(result.error.msg + "\n点击屏幕重试");
            mHintView.setVisibility(View.VISIBLE);
        }else{
            mCoinTextView.setVisibility(View.GONE);
            mHintView.setText("查询剩余驾币失败，点击屏幕重试");
            mHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_pay_succ;
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation op, OperationResult result) {
        // Only the current balance request is handled; other operations are ignored.
        if(mUserCoinOperation == op){
            getUserCoinFinished(result);
        }
    }

    @Override
    public void onRxViewClick(View v) {
        switch (v.getId()){
            case R.id.pay_succ_content:{
                // Taps on the content retry only while the failure hint is visible, so ordinary
                // taps after a successful load do nothing.
                if(mHintView.getVisibility() == View.VISIBLE){
                    getUserCoin();
                }
                break;
            }
            case R.id.pay_succ_coin_error_tv:
                hint();
                break;

            default:
                super.onRxViewClick(v);
                break;
        }
    }

    private void hint(){
    }
}
