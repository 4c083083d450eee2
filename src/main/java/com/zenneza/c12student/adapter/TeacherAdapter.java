/*
 * Shows Teacher entries in the list_item_teacher layout with name, two prices, favorite count,
 * lesson count, distance and avatar. Each row's content view gets the Rx click registration and
 * this adapter as its long-click listener. convert tags that view with the Teacher, so both
 * onRxViewClick and onLongClick can read the item back and forward it with position -1.
 */
package com.zenneza.c12student.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.views.CustomImageView;

import java.util.List;

public class TeacherAdapter extends BaseAdapter<Teacher> implements View.OnLongClickListener{
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemLongClickListener mOnItemLongClickListener = null;

    public TeacherAdapter(List<Teacher> list) {
        super(R.layout.list_item_teacher, list);
    }

    @Override
    public void onRxViewClick (View view) {
        if (mOnItemClickListener != null) {
            Teacher teacher = (Teacher)view.getTag();
            // Passes -1 because the Teacher tag, not a position, carries the row's identity.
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
            // Long presses go to onLongClick, which reads the Teacher tag convert stores here.
            clickView.setOnLongClickListener(this);
        }
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Teacher item) {
        helper.setText(R.id.item_teacher_name_tv, item.name);
        helper.setText(R.id.item_teacher_2_price_tv, String.valueOf(item.course2Price));
        helper.setText(R.id.item_teacher_3_price_tv, String.valueOf(item.course3Price));
        helper.setText(R.id.item_teacher_favorite_tv, String.valueOf(item.favoriteCount));
        helper.setText(R.id.item_teacher_time_tv, "累计课时 " + item.courseCount);
        helper.setText(R.id.item_teacher_distance_tv, item.distance);

        // 设置教练头像
        CustomImageView imageView = (CustomImageView)helper.getView(R.id.item_teacher_header_iv);
        imageView.setImagePathAndSize(item.jlPic, CustomImageView.headerSize);

        // Set on every bind, so a recycled row reports the teacher it now shows.
        helper.setTag(R.id.item_teacher_content, item);
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            Teacher teacher = (Teacher) v.getTag();
            mOnItemLongClickListener.onItemLongClick(-1, teacher);
        }
        // Returns true even with no listener, which consumes the long press so the normal click
        // does not also fire on release.
        return true;
    }
}
