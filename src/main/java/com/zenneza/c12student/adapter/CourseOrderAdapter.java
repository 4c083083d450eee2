/*
 * Lists bookable courses for one course category, mixed with String hint rows. The category is
 * fixed at construction in mCurrType. It sets the type name shown on every row and decides whether
 * type2 or type3 supplies the price. Course rows register the content area and the state label for
 * Rx clicks. convert tags both with the Course itself, so onRxViewClick hands that Course to
 * onCourseItemClick or onOrderClick with -1 as the position. The state label looks like a
 * bordered, padded, clickable pay button when a course is unpaid, and like plain text that ignores
 * taps when it is paid.
 */
package com.zenneza.c12student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.views.CustomImageView;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

import java.util.List;

public class CourseOrderAdapter extends BaseMultipleAdapter<Object> implements FlexibleDividerDecoration.VisibilityProvider {

    private final static int HINT_TYPE = 0;
    private final static int COURSE_TYPE = 1;
    /**
     * 0 makes rows show type2 as the price; any other value makes them show type3.
     */
    private int mCurrType = 0;
    private OnOrderCourseClickListener mOnCourseItemClickListener = null;

    public CourseOrderAdapter(List<Object> data, int currType) {
        super(data);
        mCurrType = currType;
        addItemType(HINT_TYPE, R.layout.list_item_hint_view);
        addItemType(COURSE_TYPE, R.layout.list_item_course_order);
    }

    @Override
    public void onRxViewClick(View v) {
        if (mOnCourseItemClickListener != null) {
            // Both targets are tagged with the Course object itself, so no index lookup into mData
            // is needed.
            Course course = (Course) v.getTag();
            switch (v.getId()) {
                case R.id.course_order_content://内容
                    mOnCourseItemClickListener.onCourseItemClick(-1, course);
                    break;
                case R.id.course_order_state_tv://待支付状态
                    mOnCourseItemClickListener.onOrderClick(-1, course);
                    break;
            }
        }
    }

    public void setOnCourseItemClickListener(OnOrderCourseClickListener listener) {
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
        if (viewType != HINT_TYPE) {
            View view = viewHolder.getView(R.id.course_order_content);
            addRxViewClick(view);
            view = viewHolder.getView(R.id.course_order_state_tv);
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
            helper.setText(R.id.course_order_teacher_tv, course.jl);
            helper.setText(R.id.course_order_time_tv, course.stime);
            // The type name comes from mCurrType, not each course's flag, so every row shows the
            // same category.
            helper.setText(R.id.course_order_type_tv, Course.getCourseTypeName(mCurrType));
            helper.setText(R.id.course_order_address_tv, course.fieldname);
            helper.setText(R.id.course_order_sub_tv, course.carType + " " + course.carNo);
            // For example, an adapter built with currType 0 shows type2 on each row, and one built
            // with 1 shows type3.
            if (mCurrType == 0) {
                helper.setText(R.id.course_order_price_tv, String.valueOf(course.type2));
            } else {
                helper.setText(R.id.course_order_price_tv, String.valueOf(course.type3));
            }
            TextView stateTextView = (TextView) helper.getView(R.id.course_order_state_tv);
            // Only orderState 1 counts as paid. Every other value, 0 included, shows the clickable
            // pay label.
            if (course.orderState == 1) {
                //已支付
                setStateTextViewBg(stateTextView, "已支付", false);
            } else {
                //未支付
                setStateTextViewBg(stateTextView, "支付", true);
            }
            CustomImageView imageView = (CustomImageView) helper.getView(R.id.course_order_header_iv);
            imageView.setImagePathAndSize(course.jlpic, CustomImageView.headerSize);
            helper.setTag(R.id.course_order_content, course);
            helper.setTag(R.id.course_order_state_tv, course);
        }
    }

    /**
     * Both branches set clickability, background and padding explicitly. A recycled label once
     * bound as unpaid would otherwise keep its border, padding and clickability when reused for a
     * paid row.
     */
    private void setStateTextViewBg(TextView textView, String text, boolean click) {
        textView.setText(text);
        int padding = 0;
        if (click) {
            // Only unpaid labels are clickable. The paid branch turns this off so its label does
            // not react to taps.
            textView.setClickable(true);
            textView.setBackgroundResource(R.drawable.focus_color_border_bg);
            padding = textView.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        } else {
            textView.setClickable(false);
            // A color of 0 is fully transparent, which clears any border left from an earlier
            // bind.
            textView.setBackgroundColor(0);
        }
        // Only horizontal padding changes: the margin size for the pay button and 0 for plain
        // text. Vertical padding is always 0.
        textView.setPadding(padding, 0, padding, 0);
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // No divider on a negative position or on a hint row, and none on a row followed by a hint
        // while position is below size minus 2.
        if (position < 0 || getItemViewType(position) == HINT_TYPE) return true;
        if (position < (mData.size() - 2) && getItemViewType(position + 1) == HINT_TYPE) {
            return true;
        }
        return false;
    }
}
