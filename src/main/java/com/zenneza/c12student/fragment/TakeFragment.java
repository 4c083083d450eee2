/*
 * Withdrawal screen. UserCoinOperation loads the coin balance after a short delay and on
 * pull-to-refresh, stores it in mTotalCoin and copies it into the shared UserInfo. take()
 * validates the account and amount against that balance and starts a TakeOperation. Both
 * operations report back through onHttpOperationFinished, which tells them apart by comparing the
 * finished operation with the field holding the latest one of each kind. Balance loading, refresh
 * and the submit button are wired only when a user is logged in.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.TakeOperation;
import com.zenneza.c12student.http.operation.user.UserCoinOperation;
import com.zenneza.c12student.views.CustomImageView;

/**
 * 类描述: 取现
 * <p>
 * Withdrawal screen: loads the coin balance, checks the entered amount against it, then
 * submits the request.
 */
public class TakeFragment extends ToolBarFragment implements OnHttpOperationListener {

    private SwipeRefreshLayout mRefreshLayout = null;
    /**
     * Latest balance request. onHttpOperationFinished routes results by its identity, and
     * checkIsRunning inspects it before a new query starts.
     */
    private UserCoinOperation mUserCoinOperation = null;
    private TextView mCoinTextView = null;
    private RadioButton mWeiXinRB = null;
    private RadioButton mZhiFuBaoRB = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Latest withdrawal request. take() also stores the amount on it with setArg1 so that
     * takeFinished receives it back.
     */
    private TakeOperation mTakeOperation = null;

    /**
     * 用户总的驾币
     */
    private int mTotalCoin = 0;

    public static TakeFragment newInstance() {
        return new TakeFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // The id 1 given to this menu item is the value onToolBarClick checks to open the record
        // list.
        getCustomToolBar().addRightMenu("取现记录", 1);
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.take_refresh_layout);
        mCoinTextView = (TextView) getRootView().findViewById(R.id.take_coin_tv);

        UserInfo userInfo = DriveApplication.getApplication().getUserInfo();
        if (userInfo != null) {
            // header
            CustomImageView imageView = (CustomImageView) getRootView().findViewById(R.id.take_header_iv);
            imageView.setImagePathAndSize(userInfo.headerUrl, CustomImageView.headerSize);
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getUserCoin();
                }
            });
            // The first balance load runs 400 ms later. The isAdded check skips it if the user
            // has left the screen by then.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        getUserCoin();
                    }
                }
            }, 400);
            TextView nameTV = (TextView) getRootView().findViewById(R.id.take_username_tv);
            nameTV.setText(userInfo.getDisplayName());
            addRxViewClick(R.id.take_btn);
        } else {
            // With no logged-in user the balance is never loaded and pull-to-refresh is disabled.
            // The submit button is not registered either, and mTotalCoin stays 0.
            mRefreshLayout.setEnabled(false);
        }
        mWeiXinRB = (RadioButton) getRootView().findViewById(R.id.take_rb_weixin);
        mZhiFuBaoRB = (RadioButton) getRootView().findViewById(R.id.take_rb_zhifubao);
        // Makes the two buttons one exclusive group. When either becomes checked, each is set
        // checked only if it is the one that changed. Example: checking mZhiFuBaoRB unchecks
        // mWeiXinRB. The nested setChecked(false) fires this listener again with isChecked false,
        // which is ignored.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener
                = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mWeiXinRB.setChecked(mWeiXinRB == buttonView);
                    mZhiFuBaoRB.setChecked(mZhiFuBaoRB == buttonView);
                }
            }
        };
        mWeiXinRB.setOnCheckedChangeListener(onCheckedChangeListener);
        mZhiFuBaoRB.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void onToolBarClick(int menuId) {
        if (menuId == 1) {
            launchFragment(TakeListFragment.newInstance());
        } else {
            super.onToolBarClick(menuId);
        }
    }

    /**
     * 获取用户总的驾币
     */
    private void getUserCoin() {
        // If the previous query is still running, returns without starting another.
        if (checkIsRunning(mUserCoinOperation, "正在查询，请稍后")) {
            return;
        }
        mRefreshLayout.setRefreshing(true);
        mUserCoinOperation = UserCoinOperation.create();
        mUserCoinOperation.addOperationListener(this);
        mUserCoinOperation.start();
    }

    /**
     * On success the Integer balance updates mTotalCoin, the shared UserInfo and its listeners. On
     * either failure path mTotalCoin falls back to the cached UserInfo.coin, so the balance check
     * in take() uses the last known value. It stays unchanged if there is no user.
     */
    private void getUserCoinFinished(OperationResult result) {
        mRefreshLayout.setRefreshing(false);
        UserInfo userInfo = DriveApplication.getApplication().getUserInfo();
        // The instanceof test also rejects a null data.
        if (result != null && (result.data instanceof Integer)) {
            mTotalCoin = (Integer) result.data;
            if (userInfo != null) {
                userInfo.coin = mTotalCoin;
                DriveApplication.getApplication().notifyUserInfoChanged(userInfo);
            }
            mCoinTextView.setVisibility(View.VISIBLE);
            mCoinTextView.setText("剩余驾币：" + mTotalCoin);
        } else if (result != null && result.error != null) {
            if (userInfo != null) {
                mTotalCoin = userInfo.coin;
                mCoinTextView.setText("剩余驾币：" + mTotalCoin);
            }
            toast(result.error.msg);
        } else {
            if (userInfo != null) {
                mTotalCoin = userInfo.coin;
                mCoinTextView.setText("剩余驾币：" + mTotalCoin);
            }
            toast("剩余驾币刷新失败");
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_take;
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Compared by reference, so only the operation currently held in each field is handled. A
        // result from an operation already replaced in that field is ignored.
        if (mUserCoinOperation == operation) {
            getUserCoinFinished(result);
        } else if (mTakeOperation == operation) {
            // getArg1 returns the amount stored by setArg1 in take().
            takeFinished(result, mTakeOperation.getArg1());
        }
    }

    @Override
    public void onRxViewClick(View view) {
        switch (view.getId()) {
            case R.id.take_btn:
                take();
                break;
            default:
                super.onRxViewClick(view);
                break;
        }
    }

    private void take() {
        // A second submit while one is in flight is refused before any input is read.
        if (checkIsRunning(mTakeOperation, "正在操作,请稍后...")) {
            return;
        }
        EditText accountET = (EditText) getRootView().findViewById(R.id.take_account_et);
        String account = accountET.getText().toString();
        // Checks run in order: account present, amount present, integer, positive, not above
        // balance. The first failure toasts and stops. Example: with mTotalCoin 50, input "60"
        // parses but fails the balance check, and "1.5" or "abc" fail parsing.
        if (TextUtils.isEmpty(account)) {
            toast("请输入取现账号");
            return;
        }
        EditText coinET = (EditText) getRootView().findViewById(R.id.take_coin_et);
        String coin = coinET.getText().toString();
        if (TextUtils.isEmpty(coin)) {
            toast("请输入取现金额");
            return;
        }
        int amount = 0;
        try {
            // Integer.valueOf also throws NumberFormatException for digits beyond the int range,
            // so very large inputs take the same error path.
            amount = Integer.valueOf(coin);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            toast("金额必须为整数");
            return;
        }
        if (amount <= 0) {
            toast("金额必须大于1元");
            return;
        }
        if (amount > mTotalCoin) {
            toast("取现额度不能大于驾币数。");
            return;
        }
        // The type label defaults to the second option's text unless mWeiXinRB is checked, so with
        // neither button checked the second option is sent.
        String type = "支付宝";
        if (mWeiXinRB.isChecked()) {
            type = "微信";
        }
        // The progress dialog stays open until takeFinished dismisses it.
        mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在操作,请稍后...");
        mTakeOperation = TakeOperation.create(type, account, amount);
        mTakeOperation.addOperationListener(this);
        mTakeOperation.setArg1(amount);
        mTakeOperation.start();
    }

    /**
     * On success a dialog that neither auto-dismisses nor closes on outside touch stays until OK,
     * which closes it and leaves this screen. Failures toast the server message if there is one,
     * otherwise a generic text, and the screen stays open for another try.
     */
    private void takeFinished(OperationResult result, int amount) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (result != null && result.succ) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.prompt)
                    .content("取现请求提交成功,请等待后台处理。")
                    .positiveText(R.string.ok)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        } else if (result != null && result.error != null) {
            toast(result.error.msg);
        } else {
            toast("取现提交失败,请重试。");
        }
    }
}
