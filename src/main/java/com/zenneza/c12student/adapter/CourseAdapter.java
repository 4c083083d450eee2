/*
 * Shows a mixed list of String hints and Course rows. Each course row has two click targets, the
 * row content and the phone icon. onCreateDefViewHolder registers both targets for course holders
 * only, and convert tags each one with the holder's adapter position. onRxViewClick reads that tag
 * back, looks the Course up in mData and forwards it to onCourseItemClick or onTelClick. Divider
 * visibility follows the same hint rules as the cancel record list.
 */
package com.zenneza.c12student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.views.CustomImageView;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

import java.util.List;

public class CourseAdapter extends BaseMultipleAdapter<Object> implements FlexibleDividerDecoration.VisibilityProvider {

    private final static int HINT_TYPE = 0;
    private final static int COURSE_TYPE = 1;
    private OnCourseItemClickListener mOnCourseItemClickListener = null;

    public CourseAdapter(List<Object> data) {
        super(data);
        addItemType(HINT_TYPE, R.layout.list_item_hint_view);
        addItemType(COURSE_TYPE, R.layout.list_item_course);
    }

    @Override
    public void onRxViewClick(View v) {
        if (mOnCourseItemClickListener != null) {
            // The tag is the Integer position stored at the last bind and unboxed here. mData must
            // not shift between bind and click, or the index points at a different element.
            int pos = (int) v.getTag();
            switch (v.getId()) {
                case R.id.item_course_content:
                    mOnCourseItemClickListener.onCourseItemClick(pos, (Course) mData.get(pos));
                    // The tapped view's id decides the callback. Other ids fall through and
                    // nothing is called.
                    break;
                case R.id.item_course_tel_iv:
                    mOnCourseItemClickListener.onTelClick(pos, (Course) mData.get(pos));
                    break;
            }
        }
    }

    public void setOnCourseItemClickListener(OnCourseItemClickListener listener) {
        mOnCourseItemClickListener = listener;
    }

    @Override
    protected int getDefItemViewType(int position) {
        if (mData.get(position) instanceof String) {
            return HINT_TYPE;
        }
        return COURSE_TYPE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = createBaseViewHolder(parent, getLayoutId(viewType));
        // Hint layouts lack these two ids, so only course holders register click targets.
        if (viewType != HINT_TYPE) {
            View view = viewHolder.getView(R.id.item_course_content);
            addRxViewClick(view);
            view = viewHolder.getView(R.id.item_course_tel_iv);
            addRxViewClick(view);
        }
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        if (item instanceof String) {
            helper.setText(R.id.list_item_hint_text_view, (String) item);
        } else {
            Course course = (Course) item;
            helper.setText(R.id.item_course_teacher_tv, course.jl);
            helper.setText(R.id.item_course_time_tv, course.stime);
            helper.setText(R.id.item_course_name_tv, Course.getCourseTypeName(course.flag));
            helper.setText(R.id.item_course_address_tv, course.fieldname);
            // The sub line shows a fixed car-type label, then the car type and car number joined
            // by a space.
            helper.setText(R.id.item_course_sub_tv, "车型:" + course.carType + " " + course.carNo);
            CustomImageView imageView = (CustomImageView) helper.getView(R.id.item_course_header_iv);
            imageView.setImagePathAndSize(course.jlpic, CustomImageView.headerSize);
            // The position is stored on both targets at every bind, so a recycled holder always
            // carries its current row's position.
            int pos = helper.getAdapterPosition();
            helper.setTag(R.id.item_course_content, pos);
            helper.setTag(R.id.item_course_tel_iv, pos);
        }
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // No divider on a negative position or on a hint row.
        if (position < 0 || getItemViewType(position) == HINT_TYPE) return true;
        // Also hides the divider of a row whose next row is a hint, but only while position is
        // below size minus 2, so the last two rows are never hidden for this reason.
        if (position < (mData.size() - 2) && getItemViewType(position + 1) == HINT_TYPE) {
            return true;
        }
        return false;
    }
}
