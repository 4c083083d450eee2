/*
 * Renders a mixed list of String hint rows and CancelCourse records with two item types.
 * getDefItemViewType picks the type from each element's class, onCreateDefViewHolder inflates the
 * layout registered for that type, and convert fills either the hint text or the cancelled
 * course's teacher, time, type name, avatar and cancel details. As the divider visibility
 * provider, it hides dividers on hint rows and on the row just above a hint.
 */
package com.zenneza.c12student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.CancelCourse;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.views.CustomImageView;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

import java.util.List;

public class CancelRecordAdapter extends BaseMultipleAdapter<Object> implements FlexibleDividerDecoration.VisibilityProvider {

    private final static int HINT_TYPE = 0;
    private final static int COURSE_TYPE = 1;

    public CancelRecordAdapter(List<Object> data) {
        super(data);
        addItemType(HINT_TYPE, R.layout.list_item_hint_view);
        addItemType(COURSE_TYPE, R.layout.list_item_cancel_course);
    }

    /**
     * No views are registered for Rx clicks in this adapter, so there is nothing to handle.
     */
    @Override
    public void onRxViewClick(View v) {

    }

    @Override
    protected int getDefItemViewType(int position) {
        // Any String counts as a hint. Every other element is cast to CancelCourse in convert, so
        // the list may hold only these two kinds.
        if (mData.get(position) instanceof String) {
            return HINT_TYPE;
        }
        return COURSE_TYPE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        if (item instanceof String) {
            helper.setText(R.id.list_item_hint_text_view, (String) item);
        } else {
            CancelCourse cancelCourse = (CancelCourse) item;
            helper.setText(R.id.item_cancel_teacher_tv, cancelCourse.jl);
            helper.setText(R.id.item_cancel_course_time_tv, cancelCourse.stime);
            // The type name comes from each record's own flag through Course.getCourseTypeName.
            helper.setText(R.id.item_cancel_name_tv, Course.getCourseTypeName(cancelCourse.flag));
            CustomImageView imageView = (CustomImageView) helper.getView(R.id.item_cancel_header_iv);
            imageView.setImagePathAndSize(cancelCourse.jlpic, CustomImageView.headerSize);
            // The three detail lines put a fixed label before each value, giving canceller, cancel
            // time and reason.
            helper.setText(R.id.item_cancel_by_tv, "取消人：" + cancelCourse.cancelBy);
            helper.setText(R.id.item_cancel_time_tv, "取消时间：" + cancelCourse.addTime);
            helper.setText(R.id.item_cancel_reason_tv, "取消原因：" + cancelCourse.seasons);
        }
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // A negative position, or a hint row itself, never gets a divider.
        if (position < 0 || getItemViewType(position) == HINT_TYPE) return true;
        // Hides the divider above a following hint row, but only for positions below size minus 2.
        // With 5 items, positions 0 to 2 check their next row, while 3 and 4 keep their divider.
        if (position < (mData.size() - 2) && getItemViewType(position + 1) == HINT_TYPE) {
            return true;
        }
        return false;
    }
}
