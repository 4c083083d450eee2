/*
 * Lists coin packages as single-choice rows, tracking the chosen package by reference in
 * mCheckedCoinOrder. Each row's content view carries its CoinOrder as a tag and is registered for
 * Rx clicks. A click selects that order, rebinds every row so only the matching CheckBox is
 * checked, and reports the order to the listener with position -1. setSelectCoinOrder changes the
 * selection from outside in the same way.
 */
package com.zenneza.c12student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.rey.material.widget.CheckBox;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.CoinOrder;
import com.zenneza.c12student.tools.YLog;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

import java.util.List;

public class CoinOrderAdapter extends BaseMultipleAdapter<CoinOrder> implements FlexibleDividerDecoration.VisibilityProvider {

    private final static int COURSE_TYPE = 0;

    /**
     * Compared with ==, so the selection must be the very instance held in the list. An equal but
     * separate object leaves every row unchecked.
     */
    private CoinOrder mCheckedCoinOrder = null;
    private OnItemClickListener mOnItemClickListener = null;

    public CoinOrderAdapter(List<CoinOrder> data, CoinOrder checkedCoinOrder) {
        super(data);
        mCheckedCoinOrder = checkedCoinOrder;
        addItemType(COURSE_TYPE, R.layout.list_item_coin_order);
    }

    @Override
    public void onRxViewClick(View v) {
        switch (v.getId()) {
            case R.id.item_coin_order_content://内容
                CoinOrder coinOrder = (CoinOrder) v.getTag();
                // The list is redrawn only when the selection changes, but the listener is told on
                // every click, including a repeat click on the selected row.
                if (mCheckedCoinOrder != coinOrder) {
                    mCheckedCoinOrder = coinOrder;
                    notifyDataSetChanged();
                }
                if (mOnItemClickListener != null) {
                    // -1 is passed as the position because the row is identified by the tagged
                    // CoinOrder, not by index.
                    mOnItemClickListener.onItemClick(-1, coinOrder);
                }
                break;
        }
    }

    public void setSelectCoinOrder(CoinOrder coinOrder) {
        mCheckedCoinOrder = coinOrder;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return COURSE_TYPE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = createBaseViewHolder(parent, getLayoutId(viewType));
        View clickView = viewHolder.getView(R.id.item_coin_order_content);
        addRxViewClick(clickView);
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, CoinOrder item) {
        helper.setText(R.id.item_coin_order_name_tv, item.coin + " 驾币");
        // %.0f rounds the price to a whole number, so 29.9 shows as ￥30.
        helper.setText(R.id.item_coin_order_price_tv, String.format("￥%.0f", item.price));
        helper.setTag(R.id.item_coin_order_content, item);
        CheckBox checkBox = (CheckBox) helper.getView(R.id.item_coin_order_check);
        YLog.d(null, "setChecked:" + (item == mCheckedCoinOrder));
        // The check state is set on every bind because recycled holders would otherwise keep the
        // previous row's state.
        checkBox.setCheckedImmediately(item == mCheckedCoinOrder);
        checkBox.setTag(item);
    }

    /**
     * Uses getItemCount(), not the data size. Position 0 and the last two positions never get a
     * divider, so with a count of 6 only positions 1 to 3 show one.
     */
    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        if (position < 0) return true;
        if (position <= 0 || position >= getItemCount() - 2) return true;
        return false;
    }

}
