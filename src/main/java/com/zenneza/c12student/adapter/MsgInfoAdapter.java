/*
 * Shows MsgInfo entries with time, content and title in one row layout and stores each entry as
 * the tag of its row's content view. onRxViewClick reads that tag back and passes the MsgInfo to
 * the OnItemClickListener.
 */
package com.zenneza.c12student.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.MsgInfo;

import java.util.List;

public class MsgInfoAdapter extends BaseMultipleAdapter<MsgInfo> {
    private static final int COMMON_TYPE = 0;
    private OnItemClickListener mOnItemClickListener = null;

    public MsgInfoAdapter(List<MsgInfo> data) {
        super(data);
        addItemType(COMMON_TYPE, R.layout.list_item_msg);
    }

    @Override
    public void onRxViewClick (View view) {
        if (mOnItemClickListener != null) {
            MsgInfo msgInfo = (MsgInfo)view.getTag();
            // The position is always -1, so receivers must identify the message from the object,
            // not from an index.
            mOnItemClickListener.onItemClick(-1, msgInfo);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return COMMON_TYPE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = createBaseViewHolder(parent, getLayoutId(viewType));
        View clickView = viewHolder.getView(R.id.item_msg_content);
        addRxViewClick(clickView);
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgInfo item) {
        helper.setText(R.id.item_msg_time_tv, item.time);
        helper.setText(R.id.item_msg_content_tv, item.content);
        helper.setText(R.id.item_msg_title_tv, item.title);
        // Rebinding replaces the tag, so a recycled row reports the message it currently shows.
        helper.setTag(R.id.item_msg_content, item);
    }
}
