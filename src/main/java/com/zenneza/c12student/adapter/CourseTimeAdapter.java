/*
 * Lists CourseTime slots as checkable rows whose check state is written back into the CourseTime
 * objects themselves. The adapter copies the given list's references into its own list and binds
 * each slot through ViewHolder.setCourseTime. It keeps every holder it creates, so releaseAdapter
 * can later unsubscribe the throttled click subscription each holder opened in its constructor. A
 * tap on a row's content view flips the check and reports position and slot to the
 * OnCourseTimeItemClickListener; a tap on the box itself only updates the model.
 */
package com.zenneza.c12student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.rey.material.widget.CheckBox;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.CourseTime;
import com.zenneza.c12student.tools.YLog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

public class CourseTimeAdapter extends RecyclerView.Adapter<CourseTimeAdapter.ViewHolder>{
    public interface OnCourseTimeItemClickListener {
        public abstract void onCourseTimeItemClick (int pos, CourseTime item);
    }

    /**
     * Holds the same CourseTime instances as the caller's list, so isChecked changes made by
     * holders are visible to the caller.
     */
    private final ArrayList<CourseTime> mCourseTimeList = new ArrayList<CourseTime> ();
    private OnCourseTimeItemClickListener mOnCourseTimeItemClickListener = null;
    /**
     * Every created holder is appended and none is removed, so releaseAdapter reaches all
     * subscriptions.
     */
    private final ArrayList<ViewHolder> mViewHolders = new ArrayList<> ();

    public CourseTimeAdapter(ArrayList<CourseTime> list) {
        if (list != null) {
            mCourseTimeList.addAll(list);
        }
    }

    /**
     * list must not be null, since ArrayList.addAll throws NullPointerException on null.
     */
    public void setCourseTimeList(ArrayList<CourseTime> list) {
        mCourseTimeList.clear();
        mCourseTimeList.addAll(list);
        notifyDataSetChanged();
        notifyItemRangeChanged(0, 2);
    }

    public void setOnCourseTimeItemClickListener(OnCourseTimeItemClickListener listener) {
        mOnCourseTimeItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_teacher_course, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);

        mViewHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setCourseTime(mCourseTimeList.get(position), position, mOnCourseTimeItemClickListener);
    }

    /**
     * Call when the list is no longer shown; afterwards content taps are not handled, though each
     * checkbox keeps its own click listener.
     */
    public void releaseAdapter () {
        for (ViewHolder holder : mViewHolders) {
            if (holder.mSubscription != null) {
                holder.mSubscription.unsubscribe();
                holder.mSubscription = null;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCourseTimeList != null ? mCourseTimeList.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private OnCourseTimeItemClickListener mItemClickListener = null;
        private int mPos = 0;
        private Subscription mSubscription = null;
        private CourseTime mCourseTime = null;

        private TextView mTimeTextView;
        private CheckBox mCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.teacher_item_course_tv);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.teacher_item_course_cb);

            YLog.w(null, "ViewHolder.mSubscription = " + mSubscription);
            // throttleFirst passes the first click and drops the rest for 1000 ms, e.g. taps at 0,
            // 400 and 1200 ms deliver only 0 and 1200.
            mSubscription = RxView.clicks(itemView.findViewById(R.id.teacher_item_course_content)).
                    throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    // Reads mCourseTime, so it relies on setCourseTime having bound a slot; the
                    // new state is the inverse of what the box shows.
                    mCourseTime.isChecked = !mCheckBox.isChecked();
                    mCheckBox.setChecked(mCourseTime.isChecked);

                    if (mItemClickListener != null) {
                        mItemClickListener.onCourseTimeItemClick(mPos, mCourseTime);
                    }
                }
            });

            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled itself, so its state is copied into the model;
                    // the item listener is not told.
                    mCourseTime.isChecked = mCheckBox.isChecked();
                }
            });
        }

        public void setCourseTime(CourseTime course, int pos, OnCourseTimeItemClickListener listener) {
            // A null course leaves the previous slot, position and listener bound.
            if (course != null) {
                mCourseTime = course;
                mTimeTextView.setText(course.stime);
                mCheckBox.setCheckedImmediately(course.isChecked);
                mPos = pos;
                mItemClickListener = listener;
            }
        }
    }
}
