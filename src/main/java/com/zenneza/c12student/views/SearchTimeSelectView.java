/*
 * Lays out SearchTime entries as a horizontal row of vertical columns, each a fixed width equal to
 * the screen width divided by mWeight, and tracks which CheckButtons are checked. Each addItem
 * call appends one column and fills it with CheckButtons tagged with their SearchTime;
 * getSelectValue later walks every button in insertion order to collect the checked tags. Check
 * changes arrive in OnCheckChanged, which in single mode unchecks another checked button, lets the
 * listener veto the change and may fade the view out. setSelectMode and setWeight must be called
 * before addItem, because columns and buttons read the width and mode only when they are created.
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
import com.zenneza.c12student.data.SearchTime;
import com.zenneza.c12student.tools.Screen;

import java.util.ArrayList;

/**
 * 组件只负责布局，按mWeight把屏幕宽度等分，每次addItem添加一列
 * 对象为SearchTime，CheckButton处仅显示时间字符串
 * 提供通用OnSelectChangedListener回调函数
 */
public class SearchTimeSelectView extends LinearLayout implements CheckButton.OnCheckButtonChangedListener {
    /**
     * Mode values compared against mSelectMode; the radio logic runs only for SELECT_MODE_SINGLE,
     * while auto-hide runs for any value other than SELECT_MODE_MULTIPLE.
     */
    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTIPLE = 1;

    public interface OnSelectChangedListener {
        /**
         * Returning false makes OnCheckChanged put the button back to its previous check state; a
         * different button that OnCheckChanged already unchecked in single mode is not re-checked
         * there.
         */
        boolean onSelectChanged(SearchTimeSelectView view, SearchTime searchTime, boolean isCheck);
    }

    private OnSelectChangedListener mOnCheckButtonClickListener = null;
    private ArrayList<CheckButton> mAllCheckButtons = null;
    /**
     * Reused result list: getSelectValue clears and refills it and returns the same instance, so a
     * list a caller kept from an earlier call changes on the next call or on clearAllItem.
     */
    private ArrayList<SearchTime> mSelectCourseTimes = null;
    /**
     * Number of columns that share the screen width; the default of 4 is replaced by the layout
     * attribute when that attribute is positive.
     */
    private int mWeight = 4;
    private ArrayList<LinearLayout> mHContainers = null;
    private int mItemWidth = 0;                 // 单个的宽度
    private int mItemHeight = 0;                // 单个的高度
    private int mMargin = 0;                    // 间距

    private boolean mAutoHide = true;           // 选中后，自动隐藏
    private int mSelectMode = SELECT_MODE_SINGLE;   // 多选或只能单选

    public SearchTimeSelectView(Context context) {
        super(context);
        init(context, null);
    }

    public SearchTimeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        mHContainers = new ArrayList<LinearLayout>();
        mAllCheckButtons = new ArrayList<CheckButton>();
        mSelectCourseTimes = new ArrayList<SearchTime>();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckButtonBar);
            // A value of 0 or less keeps the default.
            int weight = a.getInteger(R.styleable.CheckButtonBar_cbb_0_columns, 0);
            if (weight > 0) {
                mWeight = weight;
            }
            a.recycle();
        }
        // Computes the column width from the default or attribute weight, which must be done
        // before any column is created.
        setWeight(mWeight);
        // Bottom padding equals the horizontal margin dimension, leaving space under the lowest
        // buttons.
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showDividerLine() {
        View dividerLine = View.inflate(getContext(), R.layout.divider_line, null);
        int height = getResources().getDimensionPixelSize(R.dimen.dp1);
        // Halves the 1dp size once it reaches 2 px so the line stays thin, e.g. 3 px becomes 1 px
        // by integer division; 0 or 1 px is kept as is.
        if (height >= 2) height /= 2;
        dividerLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Index 0 places the line ahead of every column; clearAllItem removes it along with the
        // columns.
        addView(dividerLine, 0);
    }

    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }

    /**
     * Creates one vertical column of mItemWidth pixels with centred children and appends it both
     * to this view and to mHContainers.
     */
    private LinearLayout addNewHContainer() {
        LinearLayout hContainer = new LinearLayout(getContext());
        hContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        hContainer.setLayoutParams(layoutParams);
        hContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(hContainer);
        mHContainers.add(hContainer);
        return hContainer;
    }

    public void setWeight(int weight) {
        mWeight = weight;
        updateSize();
    }

    private void updateSize() {
        mMargin = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // E.g. a 1080 px screen with mWeight 7 gives 154 px columns, and the 2 px remainder of the
        // integer division is left unused.
        mItemWidth = Screen.getScreenWidth(getContext()) / mWeight;
        mItemHeight = getResources().getDimensionPixelSize(R.dimen.check_button_height);
    }

    /**
     * Adds one column with a button for each entry in times; a button starts checked when its id
     * equals idChecked, so an id that no entry has leaves the column unchecked.
     */
    public void addItem(ArrayList<SearchTime> times, int idChecked) {
        LinearLayout hContainer = addNewHContainer();
        for (SearchTime searchTime : times) {
            addButton(searchTime, hContainer, (searchTime.id == idChecked));
        }
    }

    public void addButton(SearchTime searchTime, LinearLayout hContainer, boolean checked) {
        CheckButton checkButton = new CheckButton(getContext());
        checkButton.setText(searchTime.hhmm);
        checkButton.setTag(searchTime);
        // Disabled times are forced unchecked and get no listener, so they never reach
        // OnCheckChanged.
        if (searchTime.enable) {
            checkButton.setCheck(checked);
            checkButton.setOnCheckButtonChangedListener(this);
        } else {
            checkButton.setCheck(false);
        }
        checkButton.setEnable(searchTime.enable);
        // The radio flag is fixed at creation, so a later setSelectMode call does not affect
        // buttons already added.
        checkButton.setIsRadioMode(mSelectMode == SELECT_MODE_SINGLE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        layoutParams.topMargin = mMargin;
        layoutParams.rightMargin = mMargin;
        layoutParams.leftMargin = mMargin;
        checkButton.setLayoutParams(layoutParams);
        hContainer.addView(checkButton);
        mAllCheckButtons.add(checkButton);
    }

    /**
     * Walks buttons in the order they were added, so in single mode only the first checked button
     * is returned; an empty list means nothing is checked.
     */
    public ArrayList<SearchTime> getSelectValue() {
        mSelectCourseTimes.clear();
        for (CheckButton button : mAllCheckButtons) {
            if (button.isChecked() && button.getTag() != null) {
                mSelectCourseTimes.add((SearchTime)button.getTag());
                if (mSelectMode == SELECT_MODE_SINGLE) {
                    break;
                }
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

    /**
     * Forgets all buttons, columns and the selection and removes every child view, including a
     * divider line; mode, weight, auto-hide and listener are kept.
     */
    public void clearAllItem() {
        mAllCheckButtons.clear();
        mSelectCourseTimes.clear();
        mHContainers.clear();
        removeAllViews();
    }

    /**
     * Matches the tag by reference, not by id, so the argument must be the same SearchTime object
     * passed to addItem; only the first match is checked.
     */
    public void setSelectData(SearchTime searchTime) {
        for (CheckButton button : mAllCheckButtons) {
            if (button.getTag() == searchTime) {
                button.setCheck(true);
                break;
            }
        }
    }

    /**
     * Matching is by object reference as in setSelectData, and only the first match is unchecked.
     */
    public void unSelect(SearchTime searchTime) {
        for (CheckButton button : mAllCheckButtons) {
            if (button.getTag() == searchTime) {
                button.setCheck(false);
                break;
            }
        }
    }

    @Override
    public void OnCheckChanged(CheckButton button, boolean isCheck) {
        // In single mode the search stops at the first other checked button, which is enough as
        // long as at most one button was checked before.
        if (mSelectMode == SELECT_MODE_SINGLE) {
            for (CheckButton cb : mAllCheckButtons) {
                if (cb != button && cb.isChecked()) {
                    cb.setCheck(false);
                    break;
                }
            }
        }
        if (mOnCheckButtonClickListener != null) {
            boolean ok = mOnCheckButtonClickListener.onSelectChanged(this, (SearchTime)button.getTag(), isCheck);
            if (!ok) {
                // Reverts the button to its state before the change when the listener rejects it.
                button.setCheck(!isCheck);
            }
        }
        // Fades the view out after every change outside multiple mode, including unchecks and
        // changes the listener rejected.
        if (mAutoHide && mSelectMode != SELECT_MODE_MULTIPLE) {
            hide();
        }
    }

    public void setAutoHide(boolean autoHide) {
        mAutoHide = autoHide;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        mOnCheckButtonClickListener = listener;
    }

    /**
     * Makes the view visible immediately and fades it in over 400 ms.
     */
    public void show() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        startAnimation(alphaAnimation);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view only becomes GONE once the 400 ms fade ends, so it keeps its space in
                // the layout while fading.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }
}
