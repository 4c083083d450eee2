/*
 * Shows HistoryOrder entries in one row layout, filling title, fee, time and a paid or unpaid
 * label from each order; each row's content view is passed to addRxViewClick when the holder is
 * created.
 */
package com.zenneza.c12student.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.HistoryOrder;

import java.util.List;

public class HistoryOrderAdapter extends BaseMultipleAdapter<HistoryOrder> {
    private static final int COMMON_TYPE = 0;
    public HistoryOrderAdapter(List<HistoryOrder> data) {
        super(data);
        addItemType(COMMON_TYPE, R.layout.list_item_history_order);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return COMMON_TYPE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = createBaseViewHolder(parent, getLayoutId(viewType));
        View clickView = viewHolder.getView(R.id.item_history_order_content);
        addRxViewClick(clickView);
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, HistoryOrder item) {
        helper.setText(R.id.item_history_order_title_tv, item.content);
        // %.02f rounds to two decimals after a literal minus sign, e.g. fee 12.5 gives "- 12.50";
        // the default locale decides the decimal separator.
        helper.setText(R.id.item_history_order_fee_tv, String.format("- %.02f", item.fee));
        helper.setText(R.id.item_history_order_time_tv, item.addTime);
        TextView textView = (TextView) helper.getView(R.id.item_history_order_state_tv);
        // Both branches set text and color because a recycled row keeps the previous order's
        // values.
        if (item.isOrderFinished()) {
            textView.setText("已支付");
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.color_text_secondary));
        } else {
            textView.setText("未支付");
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.color_focus));
        }
    }

    @Override
    public void onRxViewClick (View view) {

    }
}
