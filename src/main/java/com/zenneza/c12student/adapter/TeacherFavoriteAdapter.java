/*
 * Shows Teacher entries in the same list_item_teacher layout as TeacherAdapter, but hides the
 * distance view and never fills it. Row content views get the Rx click registration and this
 * adapter as their long-click listener. convert tags each one with its Teacher, so onRxViewClick
 * and onLongClick forward it with position -1.
 */
package com.zenneza.c12student.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.views.CustomImageView;

import java.util.List;

public class TeacherFavoriteAdapter extends BaseAdapter<Teacher> implements View.OnLongClickListener {
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener mOnItemLongClickListener = null;

    public TeacherFavoriteAdapter(List<Teacher> list) {
        super(R.layout.list_item_teacher, list);
    }

    @Override
    public void onRxViewClick (View view) {
        if (mOnItemClickListener != null) {
            Teacher teacher = (Teacher)view.getTag();
            // Position -1: the Teacher tag, not an index, identifies the row.
            mOnItemClickListener.onItemClick(-1, teacher);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
        if (viewHolder != null) {
            View clickView = viewHolder.getView(R.id.item_teacher_content);
            addRxViewClick(clickView);
            // Hidden once at creation; convert never touches this view, so it stays hidden across
            // every rebinding of the holder.
            View disView = viewHolder.getView(R.id.item_teacher_distance_tv);
            if (disView != null) {
                disView.setVisibility(View.GONE);
            }
            clickView.setOnLongClickListener(this);
        }
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Teacher item) {
        helper.setText(R.id.item_teacher_name_tv, item.name);
        helper.setText(R.id.item_teacher_2_price_tv, String.valueOf(item.course2Price));
        helper.setText(R.id.item_teacher_3_price_tv, String.valueOf(item.course3Price));
        // Concatenating with an empty string yields the same text String.valueOf would.
        helper.setText(R.id.item_teacher_favorite_tv, item.favoriteCount + "");
        helper.setText(R.id.item_teacher_time_tv, "累计课时 " + item.courseCount);

        // 设置教练头像
        CustomImageView imageView = (CustomImageView)helper.getView(R.id.item_teacher_header_iv);
        imageView.setImagePathAndSize(item.jlPic, CustomImageView.headerSize);

        // Replaced on every bind, so a recycled row reports the Teacher it now shows.
        helper.setTag(R.id.item_teacher_content, item);
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            Teacher teacher = (Teacher) v.getTag();
            mOnItemLongClickListener.onItemLongClick(-1, teacher);
        }
        // True consumes the long press, so releasing it does not also trigger the row's click.
        return true;
    }
}
