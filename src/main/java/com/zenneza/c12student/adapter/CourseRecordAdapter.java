/*
 * Shows a mixed list where String entries become section hint rows and every other entry is cast
 * to Course and shown as a course record row. getDefItemViewType picks the layout from each
 * entry's runtime type, and onCreateDefViewHolder wires only course rows for clicks. convert fills
 * a row and tags its content view with the adapter position. onRxViewClick reads that position
 * back, fetches the Course from mData and forwards it to the OnCourseItemClickListener chosen by
 * view id. shouldHideDivider lets the divider decoration skip lines around hint rows.
 */
package com.zenneza.c12student.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.views.CustomImageView;
import com.zenneza.c12student.views.StarView;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

import java.util.List;

public class CourseRecordAdapter extends BaseMultipleAdapter<Object> implements FlexibleDividerDecoration.VisibilityProvider{
    private static final int HINT_TYPE = 0;
    private static final int COURSE_TYPE = 1;
    /**
     * Null until setOnCourseItemClickListener is called; onRxViewClick ignores clicks while it is
     * null.
     */
    private OnCourseItemClickListener mOnCourseItemClickListener = null;

    public CourseRecordAdapter(List<Object> data) {
        super(data);
        addItemType(HINT_TYPE, R.layout.list_item_hint_view);
        addItemType(COURSE_TYPE, R.layout.list_item_course_record);
    }

    @Override
    public void onRxViewClick (View view) {
        if (mOnCourseItemClickListener != null) {
            // The tag is the Integer adapter position stored in convert, and the entry of mData at
            // that index is cast to Course.
            int pos = (Integer)view.getTag();
            switch (view.getId()) {
                case R.id.item_course_content:
                    mOnCourseItemClickListener.onCourseItemClick(pos, (Course) mData.get(pos));
                    break;
                case R.id.item_course_tel_iv:
                    mOnCourseItemClickListener.onTelClick(pos, (Course)mData.get(pos));
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnCourseItemClickListener(OnCourseItemClickListener listener) {
        mOnCourseItemClickListener = listener;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Any String entry is a hint row; every other object, including null, becomes COURSE_TYPE,
        // e.g. ["hint", course] gives types 0 then 1.
        return mData.get(position) instanceof String ? HINT_TYPE : COURSE_TYPE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = createBaseViewHolder(parent, getLayoutId(viewType));
        // Only course rows register their content view for clicks.
        if (viewType != HINT_TYPE) {
            View clickView = viewHolder.getView(R.id.item_course_content);
            addRxViewClick(clickView);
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
            helper.setText(R.id.item_course_sub_tv, "车型:" + course.carType + " " + course.carNo);
            // 设置教练头像
            CustomImageView imageView = (CustomImageView)helper.getView(R.id.item_course_header_iv);
            imageView.setImagePathAndSize(course.jlpic, CustomImageView.headerSize);

            // Stores the position rather than the Course, so a click looks the item up in mData
            // again.
            helper.setTag(R.id.item_course_content, Integer.valueOf(helper.getAdapterPosition()));
            if (course.type == 0) { // 驾币支付
                // Within coin payment, flag picks the amount shown: flag 0 shows type2, any other
                // flag shows type3.
                if (course.flag == 0) {
                    helper.setText(R.id.item_course_pay_tv, String.valueOf(course.type2));
                } else {
                    helper.setText(R.id.item_course_pay_tv, String.valueOf(course.type3));
                }

                helper.setText(R.id.item_course_pay_unit_tv, "驾币");
            } else { // 课时券
                helper.setText(R.id.item_course_pay_tv, "课时券");
                // Clears the unit so a recycled row that last showed a coin amount does not keep
                // its unit text.
                helper.setText(R.id.item_course_pay_unit_tv, "");
            }

            TextView recommendTextView = (TextView) helper.getView(R.id.item_course_recommend_tv);
            StarView starView = (StarView) helper.getView(R.id.item_course_star_view);
            Resources resources = recommendTextView.getResources();
            // Both branches set text, color and star visibility because a recycled row keeps
            // whatever the previous binding left.
            if (course.star > 0) { // 如果评价过，显示已评价
                recommendTextView.setText("已评价");
                recommendTextView.setTextColor(resources.getColor(R.color.color_text_hint));
                starView.setStar(course.star);
                starView.setVisibility(View.VISIBLE);
            } else { // 未评价
                recommendTextView.setText("未评价");
                recommendTextView.setTextColor(resources.getColor(R.color.color_focus));
                starView.setVisibility(View.GONE);
            }
            
            View timeIconView = helper.getView(R.id.item_course_time_iiv);
            // Runs after the rating block, so for any state other than finished the label text set
            // above is replaced, while its color and the star view stay as the rating chose.
            if (course.state == ConstValue.COURSE_STATE_FINISHED) {
            	timeIconView.setVisibility(View.GONE);
            } else if (course.state == ConstValue.COURSE_STATE_MARKED) {
            	timeIconView.setVisibility(View.VISIBLE);
            	recommendTextView.setText("等待上课");
            } else {
            	timeIconView.setVisibility(View.GONE);
            	recommendTextView.setText(course.getStateName());
            }
        }
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // Hides the divider for negative positions, for hint rows, and for a row just before a
        // hint unless it is one of the last two positions; e.g. with ["a", c1, c2, "b", c3] (size
        // 5), position 2 hides because 2 < 3 and position 3 is a hint, while positions 1 and 4
        // keep theirs.
        return position < 0 || getItemViewType(position) == HINT_TYPE || (position < mData.size() - 2) && getItemViewType(position + 1) == HINT_TYPE;
    }
}
