/*
 * Lets the user pick a coin recharge amount and pay for it. A delayed CoinOrderListOperation loads
 * the preset packs into CoinOrderAdapter, placed between a hint header and a footer row for a
 * custom amount. The current choice lives in mCoinOrder. Tapping a list item sets it through
 * onItemClick, and the footer opens a number dialog that builds a CoinOrder whose price equals its
 * coin count. The pay button turns that choice into an OrderData and hands it to PayHolder, and
 * the result opens either the success page or an order-error dialog.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.CoinOrderAdapter;
import com.zenneza.c12student.adapter.OnItemClickListener;
import com.zenneza.c12student.data.CoinOrder;
import com.zenneza.c12student.data.OrderData;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.CoinOrderListOperation;
import com.zenneza.c12student.pay.PayHolder;
import com.zenneza.c12student.tools.ViewTools;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;

public class CoinOrderFragment extends ToolBarFragment implements OnHttpOperationListener, OnItemClickListener {

    private RecyclerView mRecyclerView;

    private CoinOrderAdapter mCoinOrderAdapter = null;

    private ProgressDialog mProgressDialog = null;

    private SwipeRefreshLayout mRefreshLayout;
    private TextView mDiyNumTextView = null;
    private CheckBox mDiyCheckBox = null;
    private TextView mDiyPriceTextView = null;
    private TextView mPayPriceTextView = null;

    // 选中的驾币充值项
    private CoinOrder mCoinOrder = null;

    private View mFooterView = null;

    private CoinOrderListOperation mCoinOrderListOperation = null;

    public static CoinOrderFragment newInstance() {
        return new CoinOrderFragment();
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_coin_order;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.coin_order_refresh_layout);
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.coin_order_recycler_view);

        // Swipe-to-refresh is disabled, so the layout only serves as a loading spinner driven by
        // setRefreshing.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no data; the list arrives in getCoinListFinished.
        mCoinOrderAdapter = new CoinOrderAdapter(null, null);
        mCoinOrderAdapter.setOnItemClickListener(this);

        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .visibilityProvider(mCoinOrderAdapter)
                .colorResId(R.color.color_dividers)
                .size(ViewTools.getDividerHeight(getActivity()))
                .build();
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置 Adapter
        mRecyclerView.setAdapter(mCoinOrderAdapter);

        // The custom-amount row is inflated once here. It is attached as the adapter footer only
        // after a successful, non-empty load.
        mFooterView = View.inflate(getActivity(), R.layout.list_item_coin_order_diy, null);
        addRxViewClick(mFooterView.findViewById(R.id.item_coin_order_diy_content));
        mDiyCheckBox = (CheckBox) mFooterView.findViewById(R.id.item_coin_order_diy_check);
        // The checkbox is disabled so its state changes only from code. It is checked when a
        // custom amount is confirmed and cleared when a list item is tapped.
        mDiyCheckBox.setEnabled(false);
        mDiyPriceTextView = (TextView) mFooterView.findViewById(R.id.item_coin_order_diy_price_tv);
        mDiyNumTextView = (TextView) mFooterView.findViewById(R.id.item_coin_order_diy_num_tv);

        // The list stays hidden until the first load result, success or failure, makes it visible.
        mRecyclerView.setVisibility(View.INVISIBLE);

        mPayPriceTextView = (TextView) getRootView().findViewById(R.id.coin_order_pay_price_tv);
        addRxViewClick(R.id.coin_order_pay_coin_btn);
        // The first load waits 400 ms and is skipped if the fragment was removed in the meantime.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    getCoinList();
                }
            }
        }, 400);
    }

    /**
     * Shows the spinner on every call. A load that is already running is left alone instead of
     * starting a second one.
     */
    private void getCoinList() {
        mRefreshLayout.setRefreshing(true);
        if(!checkIsRunning(mCoinOrderListOperation, "正在加载请稍后...")) {
            mCoinOrderListOperation = CoinOrderListOperation.create();
            mCoinOrderListOperation.addOperationListener(this);
            mCoinOrderListOperation.start();
        }
    }

    private void getCoinListFinished(OperationResult result){
        if(result != null && result.succ){
            // 成功
            ArrayList<CoinOrder> list = null;
            if(result.data instanceof ArrayList){
                list = (ArrayList<CoinOrder>) result.data;
            }
            // Header, data and footer are added only for a non-empty list. An empty or non-list
            // result shows the empty text instead.
            if(list != null && list.size() > 0) {
                TextView headerView = (TextView) View.inflate(getActivity(), R.layout.list_item_hint_view, null);
                headerView.setText("请选择需要充值的驾币数");
                mCoinOrderAdapter.addHeaderView(headerView);
                mCoinOrderAdapter.setNewData(list);
                mCoinOrderAdapter.addFooterView(mFooterView);
            }else{
                setNoFavoriteData();
                mCoinOrderAdapter.notifyDataSetChanged();
            }
        }else if(result != null && result.error != null){
            // 失败
            toast("数据获取失败，" + result.error.msg);
            setErrorMsg("数据获取失败，点击重试");
        }else {
            toast("数据获取失败");
            setErrorMsg("数据获取失败，点击重试");
        }
        // Every outcome ends here, so the list is revealed and the spinner stopped whether loading
        // succeeded or failed.
        mRecyclerView.setVisibility(View.VISIBLE);
        mRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onDestroy() {
        if(mCoinOrderAdapter != null){
            mCoinOrderAdapter.releaseAdapter();
        }

        cancelIfRunning(mCoinOrderListOperation);
        super.onDestroy();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Only results from the latest list operation are handled.
        if(operation == mCoinOrderListOperation){
            getCoinListFinished(result);
        }
    }


    // 没有数据时显示空提示
    private void setNoFavoriteData() {
        // Existing rows are cleared before the empty text is shown, so stale packs don't stay on
        // screen.
        mCoinOrderAdapter.clearAllData();
        mCoinOrderAdapter.setEmptyText(getActivity(),"没有任何数据");
    }

    // 加载数据时发生错误
    private void setErrorMsg(String msg) {
        // Existing rows are cleared before the error view is shown. Retrying goes through
        // getCoinList, which turns the spinner back on.
        mCoinOrderAdapter.clearAllData();
        mCoinOrderAdapter.setErrorMsg(getActivity(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCoinList();
            }
        });
    }

    /**
     * 设置驾币数量
     */
    private void setDiyCoinNum(int num) {
        mDiyNumTextView.setText(num + "驾币");
        // A custom amount costs one unit of currency per coin, so the footer price is the count
        // itself. For example, 30 shows "30驾币" and "￥30". A count of 0 or less blanks the price,
        // and the bottom pay total is updated too.
        if(num > 0){
            mDiyPriceTextView.setText("￥" + num);
        }else {
            mDiyPriceTextView.setText("");
        }
        setPayPrice(num);
    }

    /**
     * 输入驾币数量对话框
     */
    private void inputCoinNum(){
        // The dialog content comes from coin_num_input. onBuildDone pre-fills it with the current
        // custom count by stripping the "驾币" suffix from the footer text.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                EditText et_coinNum = (EditText) dialog.findViewById(R.id.coin_num_et);
                et_coinNum.setText(mDiyNumTextView.getText().toString().replace("驾币", ""));
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // 确定
                EditText et_coinNum = (EditText) fragment.getDialog().findViewById(R.id.coin_num_et);
                String num = et_coinNum.getText().toString();
                try {
                    // Rejects empty text, anything containing a non-digit (so "-5" or "1.5" fail),
                    // and zero. A digits-only value too large for an int, such as "9999999999",
                    // makes Integer.valueOf throw NumberFormatException, which the catch below
                    // turns into the same toast.
                    if(TextUtils.isEmpty(num) || !TextUtils.isDigitsOnly(num) || Integer.valueOf(num) <= 0){
                        toast("请输入正确的数字");
                        return;
                    }
                    int coinNum = Integer.valueOf(num);
                    setDiyCoinNum(coinNum);
                    // A new CoinOrder with price equal to coin replaces any list selection. The
                    // adapter's own selection is then cleared, so only the custom row appears
                    // chosen.
                    mCoinOrder = new CoinOrder();
                    mCoinOrder.price = coinNum;
                    mCoinOrder.coin = coinNum;
                    mCoinOrder.isSelect = true;
                    mDiyCheckBox.setChecked(true);

                    mCoinOrderAdapter.setSelectCoinOrder(null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    toast("请输入正确的数字");
                    return;
                }
                // Reached only on valid input; each early return skips the superclass call.
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.title("驾币数量")
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel))
                .contentView(R.layout.coin_num_input);

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);

    }

    @Override
    public void onRxViewClick(View view) {
        // Both ids were registered through addRxViewClick in onFirstActivityCreated. Any other id
        // falls through to the base class.
        switch (view.getId()){
            case R.id.coin_order_pay_coin_btn:
                // 支付
                pay();
                break;
            case R.id.item_coin_order_diy_content:
                inputCoinNum();
                break;
            default:
                super.onRxViewClick(view);
                break;
        }
    }


    @Override
    public void onItemClick(int position, Object data) {
        // Picking a preset clears the custom checkbox and replaces mCoinOrder with the tapped
        // item, so the bottom price always follows the latest choice.
        mDiyCheckBox.setChecked(false);
        mCoinOrder = (CoinOrder) data;
        setPayPrice(mCoinOrder.price);
    }


    // 支付
    private void pay() {
        // mCoinOrder stays null until a list item is tapped or a custom amount is confirmed.
        // Paying without a choice only shows a hint.
        if(mCoinOrder == null){
            toast("请选择需要充值的驾币。");
            return;
        }
        OrderData orderData = new OrderData();
        orderData.price = mCoinOrder.price;
        orderData.intro = "驾币充值";
        orderData.payType = 1;
        // The title joins coin count and unit, so 30 coins gives "30驾币". The price is taken from
        // the selected order, not from the displayed total.
        orderData.title = mCoinOrder.coin+ "驾币";

        // A false return from play is reported as a failed payment right away. Otherwise the
        // listener handles the outcome when it arrives.
        boolean ret = new PayHolder(getActivity()).play(orderData, new PayHolder.OnPayResultListener() {
            @Override
            public void onPayResult(boolean paySucc, boolean callBackSucc , Object data) {
                if(paySucc){
                    // A successful payment whose data is the Integer -1 is treated as an order
                    // error and opens the error dialog. Any other success opens PaySuccFragment
                    // with the current time in milliseconds.
                    if(data instanceof Integer && (Integer)data == -1){
                        toast("订单错误");
                        orderError();
                    }else {
                        launchFragment(PaySuccFragment.newInstance(new Date().getTime()));
                    }
                }else{
                    toast("支付失败");
                }
            }
        });

        if(!ret){
            toast("支付失败");
        }

    }


    // 订单错误提示
    private void orderError() {
        // The dialog's only button leads to the about screen, which shows the app version.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.prompt)
                .content("非常抱歉，订单异常，请联系客服。")
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        launchFragment(AboutFragment.newInstance());
                    }
                })
                .show();
    }


    // 设置需要支付的价钱
    private void setPayPrice(float price){
        // Formats with two decimals, so 30 becomes "￥30.00". Callers pass int prices, which are
        // widened to float.
        mPayPriceTextView.setText(String.format("￥%.02f", price));
    }
}
