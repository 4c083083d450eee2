/*
 * A horizontal grid of CheckButtons, one vertical column per addItem call, with each button tagged
 * with the Course it shows. Column width is the screen width divided by the column count, which
 * comes from XML or setWeight. In single mode checking one button clears another checked one, and
 * every check change is passed to the select listener, which can veto it by returning false;
 * single-mode changes then fade the view out when auto-hide is on. getSelectValue rebuilds the
 * list of checked courses from the buttons on demand.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.tools.Screen;

import java.util.ArrayList;

public class CourseTimeSelectView extends LinearLayout implements CheckButton.OnCheckButtonChangedListener {

    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTIPLE = 1;

    public interface OnSelectChangedListener {
        public boolean onSelectChanged(CourseTimeSelectView bar, Course data, boolean isSelectEd);
    }

    private OnSelectChangedListener mOnCheckButtonClickListener = null;
    private ArrayList<CheckButton> mAllCheckButtons = null;
    private ArrayList<Course> mSelectCourseTimes = null;
    /**
     * Number of columns sharing the screen width; default 4.
     */
    private int mWeight = 4;
    private ArrayList<LinearLayout> mHContainers = null;
    private int mItemWidth = 0;
    private int mItemHeight = 0;
    private int mMargin = 0;
    private boolean mAutoHide = true;
    private int mSelectMode = SELECT_MODE_SINGLE;

    public CourseTimeSelectView(Context context) {
        super(context);
        init(context, null);
    }

    public CourseTimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        mHContainers = new ArrayList<LinearLayout>();
        mAllCheckButtons = new ArrayList<>();
        mSelectCourseTimes = new ArrayList<>();

        if(attrs != null) {
            // Only a positive column count replaces the default of 4.
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CheckButtonBar);
            int columns = attributes.getInteger(R.styleable.CheckButtonBar_cbb_0_columns, 0);
            if (columns > 0) {
                mWeight = columns;
            }
            attributes.recycle();
        }
        // Computes the column width and spacing before any column is added.
        setWeight(mWeight);
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public void showDividerLine() {
        View dividerLine = View.inflate(getContext(), R.layout.divider_line, null);
        int height = getResources().getDimensionPixelSize(R.dimen.dp1);
        // Halves the one-dp height for a thinner line; with integer division 3 px becomes 1, and a
        // height under 2 px is kept.
        if(height >= 2) {
            height = height / 2;
        }
        dividerLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Index 0 puts the line before every column already added.
        addView(dividerLine, 0);
    }

    /**
     * Buttons take their radio mode when created in addButton, so this must be called before
     * addItem to affect them.
     */
    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }

    private LinearLayout addNewHContainer() {
        LinearLayout llc = new LinearLayout(getContext());
        llc.setOrientation(VERTICAL);
        // Each column is mItemWidth wide; for example, a 1080 px screen with 4 columns gives 270
        // px.
        LayoutParams param = new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);
        llc.setLayoutParams(param);
        llc.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(llc);
        mHContainers.add(llc);
        return llc;
    }
    public void setWeight(int weight) {
        mWeight = weight;
        updateSize();
    }

    private void updateSize() {
        mMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Integer division drops the remainder, so the columns may fill slightly less than the
        // full width.
        mItemWidth = Screen.getScreenWidth(getContext()) / mWeight;
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.check_button_height);
    }

    public void addItem(ArrayList<Course> datas, int selectItem) {
        LinearLayout currLLC = addNewHContainer();

        for(Course data : datas) {
            // A button starts checked when its course id equals selectItem; pass an id that
            // matches no course to start with none checked.
            addButton(data, currLLC, (data.id == selectItem));
        }
    }

    public void addButton(Course data, LinearLayout currLLC, boolean isCheck) {
        CheckButton button = new CheckButton(getContext());
        button.setText(data.stime);
        button.setTag(data);
        // Courses that cannot be ordered get no listener and show the disabled color, and clicks
        // on them are ignored.
        if(data.isCanOrder()) {
            button.setCheck(isCheck);
            button.setOnCheckButtonChangedListener(this);
        } else {
            button.setEnable(false);
        }
        button.setIsRadioMode(mSelectMode == SELECT_MODE_SINGLE);

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
        param.topMargin = mMargin;
        param.rightMargin = mMargin;
        param.leftMargin = mMargin;
        button.setLayoutParams(param);
        currLLC.addView(button);
        mAllCheckButtons.add(button);
    }

    public ArrayList<Course> getSelectValue() {
        // The same list object is cleared and refilled on every call, so a previously returned
        // list changes too; single mode stops after the first checked button.
        mSelectCourseTimes.clear();
        for (CheckButton button : mAllCheckButtons) {
            if(button.isChecked() && button.getTag() != null) {
                mSelectCourseTimes.add((Course) button.getTag());
                if(mSelectMode == SELECT_MODE_SINGLE) break;
            }
        }
        return mSelectCourseTimes;
    }

    private void unSelectAll() {
        mSelectCourseTimes.clear();
        for (CheckButton button : mAllCheckButtons) {
            button.setCheck(false);
        }
    }

    public void clearAllItem() {
        mAllCheckButtons.clear();
        mSelectCourseTimes.clear();
        mHContainers.clear();
        removeAllViews();
    }

    public void setSelectData(Course data){
        for (CheckButton button : mAllCheckButtons) {
            // Matches by reference, so data must be the same Course object passed to addItem, not
            // an equal copy.
            if(button.getTag() == data) {
                button.setCheck(true);
                break;
            }
        }
    }

    public void unSelect(Course data) {
        for (CheckButton button : mAllCheckButtons) {
            if (button.getTag() == data) {
                button.setCheck(false);
                // Restores the enable flag from the course, since an unchecked button shows the
                // disabled color when it cannot be ordered.
                button.setEnable(data.isCanOrder());
                break;
            }
        }
    }

    @Override
    public void OnCheckChanged(CheckButton button, boolean isChecked) {
        if (mSelectMode == SELECT_MODE_SINGLE) {
            for (CheckButton btn : mAllCheckButtons) {
                // Stops after clearing the first other checked button it finds.
                if (btn!=button && btn.isChecked()) {
                    btn.setCheck(false);
                    break;
                }
            }
        }
        if(mOnCheckButtonClickListener != null) {
            // A false return undoes this button's change by setting it to the opposite of the
            // reported state.
            if(!mOnCheckButtonClickListener.onSelectChanged(this, (Course)button.getTag(), isChecked)) {
                button.setCheck(!isChecked);
            }
        }
        // Hides after every change in single mode when auto-hide is on, even if the listener
        // vetoed it.
        if(mAutoHide && mSelectMode != SELECT_MODE_MULTIPLE) {
            hide();
        }
    }

    public void setAutoHide(boolean isAutoHide) {
        mAutoHide = isAutoHide;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener l) {
        mOnCheckButtonClickListener = l;
    }

    public void show() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        startAnimation(alphaAnimation);
        // Visibility is set at once, and the alpha animation runs over the next 400 ms.
        setVisibility(VISIBLE);
    }

    public void hide() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets GONE only when the 400 ms fade-out ends, so the view stays VISIBLE
                // meanwhile.
                CourseTimeSelectView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }
}
