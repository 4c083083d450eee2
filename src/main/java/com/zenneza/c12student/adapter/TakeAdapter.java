/*
 * Shows TakeRecord entries in the single list_item_take layout, writing the amount with a unit
 * suffix, the account, types, time and rehf text, and mapping state to a label.
 */
package com.zenneza.c12student.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.TakeRecord;

import java.util.List;

public class TakeAdapter extends BaseAdapter<TakeRecord> {

    public TakeAdapter(List<TakeRecord> list) {
        super(R.layout.list_item_take, list);
    }

    @Override
    public void onRxViewClick(View view) {

    }

    @Override
    protected void convert(BaseViewHolder helper, TakeRecord item) {
        helper.setText(R.id.take_item_cion_tv, String.valueOf(item.amount) + "元");
        helper.setText(R.id.take_item_account_tv, item.account);
        helper.setText(R.id.take_item_account_type_tv, item.types);
        helper.setText(R.id.take_item_time_tv, item.addtime);
        helper.setText(R.id.take_item_repeat_tv, item.rehf);

        // Only states 0, 1 and 2 set a label; any other value leaves the text that a recycled row
        // last showed.
        if (item.state == 0) {
            helper.setText(R.id.take_item_state_tv, "提交申请");
        } else if (item.state == 1) {
            helper.setText(R.id.take_item_state_tv, "已退款");
        } else if (item.state == 2) {
            helper.setText(R.id.take_item_state_tv, "申请失效");
        }
    }
}
