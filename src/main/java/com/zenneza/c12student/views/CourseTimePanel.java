/*
 * A gray overlay panel that lets the user pick a booking hour over four consecutive days starting
 * today. During construction it labels four day tabs, builds one list of SearchTime slots per day
 * from the fixed hour table and hands each list to a SearchTimeSelectView. Picking any slot
 * reports it to the data listener and fades the panel out. Visibility changes are animated, with
 * mShow tracking the latest request so that a fade-out finishing after a new show does not hide
 * the panel.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneza.c12student.R;
import com.zenneza.c12student.data.SearchTime;
import com.zenneza.c12student.tools.Common;

import java.util.ArrayList;
import java.util.Date;

public class CourseTimePanel extends RelativeLayout {
    /**
     * Zero-padded 24-hour strings, so comparing them as text orders them by time.
     */
    public static final String[] times = {"08:00", "09:00", "10:00", "11:00", "12:00",
            "13:00", "14:00", "15:00", "16:00", "17:00", "18:00"};

    private TextView mDayTextView0 = null;
    private TextView mSubDayTextView0 = null;
    private TextView mDayTextView1 = null;
    private TextView mSubDayTextView1 = null;
    private TextView mDayTextView2 = null;
    private TextView mSubDayTextView2 = null;
    private TextView mDayTextView3 = null;
    private TextView mSubDayTextView3 = null;
    private SearchTimeSelectView mSelectView = null;
    /**
     * Set by showAnim and cleared by hideAnim; read when a fade-out ends.
     */
    private boolean mShow = false;

    private OnDataClickListener mOnDataClickListener = null;

    public CourseTimePanel(Context context) {
        this(context, null);
    }

    public CourseTimePanel(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CourseTimePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.course_time_panel, this);
        setBackgroundColor(getResources().getColor(R.color.layer_gray));
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp15) * 10);
        mSelectView = (SearchTimeSelectView) findViewById(R.id.course_time_panel_select_view);
        setClickable(true);
        mDayTextView0 = (TextView) findViewById(R.id.course_time_tab_00);
        mSubDayTextView0 = (TextView) findViewById(R.id.course_time_tab_01);

        mDayTextView1 = (TextView) findViewById(R.id.course_time_tab_10);
        mSubDayTextView1 = (TextView) findViewById(R.id.course_time_tab_11);

        mDayTextView2 = (TextView) findViewById(R.id.course_time_tab_20);
        mSubDayTextView2 = (TextView) findViewById(R.id.course_time_tab_21);

        mDayTextView3 = (TextView) findViewById(R.id.course_time_tab_30);
        mSubDayTextView3 = (TextView) findViewById(R.id.course_time_tab_31);

        // Each day is the previous timestamp plus Common.DAY_TIME_MMS; setDay returns the
        // formatted date that becomes the request date of that day's slots.
        long date0 = new Date().getTime();
        long date1 = date0 + Common.DAY_TIME_MMS;
        long date2 = date1 + Common.DAY_TIME_MMS;
        long date3 = date2 + Common.DAY_TIME_MMS;
        String[] requestDates = new String[4];
        requestDates[0] = setDay(mDayTextView0, mSubDayTextView0, date0);
        requestDates[1] = setDay(mDayTextView1, mSubDayTextView1, date1);
        requestDates[2] = setDay(mDayTextView2, mSubDayTextView2, date2);
        requestDates[3] = setDay(mDayTextView3, mSubDayTextView3, date3);

        // id keeps counting across days, so the 11 slots of each of the 4 days get ids 0 to 43;
        // index marks the day, 0 being today.
        int id = 0;
        int index = 0;
        // Example: if the current time text is 10:30, it sorts after 08:00, 09:00 and 10:00, so
        // those three of today's slots are not bookable and 11:00 is the first open one; a slot
        // equal to the current time also counts as past.
        String currHHMMTime = Common.converHHMM(new Date());
        for(String requestDate : requestDates) {
            ArrayList<SearchTime> datas = new ArrayList<SearchTime>();
            for(int i=0; i<times.length ; i++){
                boolean canBook = true;
                // only today's past hours are disabled
                if(index == 0 && times[i].compareTo(currHHMMTime) <= 0) {
                    canBook = false;
                }
                datas.add(new SearchTime(times[i], requestDate, id++, canBook));
            }
            index++;
            mSelectView.addItem(datas, -1);
        }
        // The selector is told not to hide itself; this panel hides instead after a selection.
        mSelectView.setAutoHide(false);

        mSelectView.setOnSelectChangedListener(new SearchTimeSelectView.OnSelectChangedListener() {
            @Override
            public boolean onSelectChanged(SearchTimeSelectView bar, SearchTime data, boolean isChecked) {
                if(mOnDataClickListener != null) {
                    mOnDataClickListener.onDataClick(CourseTimePanel.this, data);
                }
                // Every selection event closes the panel, whatever the isChecked flag.
                CourseTimePanel.this.setVisibility(GONE);
                return true;
            }
        });
    }

    /**
     * Writes the localized date and weekday for the timestamp into the two tab labels and returns
     * the date string from Common.converDayTime.
     */
    public String setDay(TextView dayTV, TextView subDayTV, long date) {
        String dateStr = Common.converDayTime(new Date(date));
        dayTV.setText(Common.getZHDate(dateStr));
        subDayTV.setText(Common.getWeek(date));

        return dateStr;
    }

    public void setOnDataClickListener(OnDataClickListener listener) {
        mOnDataClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE) {
            hideAnim();
        } else {
            if (visibility == VISIBLE) {
                showAnim();
            }
            super.setVisibility(visibility);
        }
    }

    private void showAnim() {
        mShow = true;
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimation.setDuration(400);
        // Fill-after holds the final alpha of 1.0 once the fade-in ends.
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }

    public void hideAnim() {
        mShow = false;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips hiding if showAnim ran while this fade was playing; super.setVisibility
                // bypasses the override, which would otherwise start another fade.
                if(!mShow) {
                    CourseTimePanel.super.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }
}
