/*
 * A gray overlay panel offering two exclusive choices, each with a radio button and a separate
 * clickable row handled through RxViewClickHolder. Choosing an option, either by checking a radio
 * or by clicking the row of the option already checked, fades the panel out and reports type 0 for
 * the first option or 1 for the second to the data listener. Hiding is animated:
 * setVisibility(GONE) starts a 400 ms fade and only applies GONE when it ends.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.rey.material.widget.RadioButton;
import com.zenneza.c12student.R;
import com.zenneza.c12student.rx.RxViewClickHolder;

public class ConsumePanel extends RelativeLayout implements RxViewClickHolder.OnRxViewClickListener {

    private RadioButton mRadioButton1 = null;
    private RadioButton mRadioButton2 = null;
    private final RxViewClickHolder mRxViewClickHolder = new RxViewClickHolder(this);
    private OnDataClickListener mOnDataClickListener = null;

    public ConsumePanel(Context context) {
        this(context, null);
    }

    public ConsumePanel(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ConsumePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.consume_panel, this);
        setBackgroundColor(getResources().getColor(R.color.layer_gray));
        // Being clickable lets the overlay consume touches so they do not reach the views behind
        // it.
        setClickable(true);
        mRadioButton1 = (RadioButton) findViewById(R.id.switches_rb1);
        mRadioButton2 = (RadioButton) findViewById(R.id.switches_rb2);
        // Shared by both radios; unchecked events are ignored so that clearing the other radio
        // does not report a second time.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Keeps the two radios exclusive by hand: the sender stays checked and the
                    // other radio is cleared, which re-enters this listener with isChecked false
                    // and returns at once.
                    mRadioButton1.setChecked(mRadioButton1 == buttonView);
                    mRadioButton2.setChecked(mRadioButton2 == buttonView);
                    setVisibility(GONE);
                    if(mOnDataClickListener != null) {
                        int type = (mRadioButton1 == buttonView) ? 0 : 1;
                        mOnDataClickListener.onDataClick(ConsumePanel.this, type);
                    }
                }
            }
        };
        mRadioButton1.setOnCheckedChangeListener(onCheckedChangeListener);
        mRadioButton2.setOnCheckedChangeListener(onCheckedChangeListener);

        mRxViewClickHolder.addRxViewClick(findViewById(R.id.consume_jiabi));
        mRxViewClickHolder.addRxViewClick(findViewById(R.id.consume_keshi));
    }

    /**
     * Hands cleanup to the click holder; call this when the panel is discarded.
     */
    public void release() {
        mRxViewClickHolder.release();
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE is deferred to the end of the fade in hideAnim; VISIBLE fades in from 0.2 alpha
        // while being applied at once, and INVISIBLE is applied with no animation.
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
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimation.setDuration(400);
        startAnimation(alphaAnimation);
    }

    public void hideAnim() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(400);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the superclass directly because this class's setVisibility(GONE) would
                // start the fade again.
                ConsumePanel.super.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }

    @Override
    public void onRxViewClick(View v) {
        switch (v.getId()) {
            case R.id.consume_jiabi:
                // A row click on the unchecked option only checks its radio; the radio listener
                // then hides the panel and reports, so the report is not duplicated here.
                if(mRadioButton1.isChecked()) {
                    setVisibility(GONE);
                    if(mOnDataClickListener != null) {
                        mOnDataClickListener.onDataClick(this, 0);
                    }
                } else {
                    mRadioButton1.setChecked(true);
                    mRadioButton2.setChecked(false);
                }
                break;
            case R.id.consume_keshi:
                if(mRadioButton2.isChecked()) {
                    setVisibility(GONE);
                    if(mOnDataClickListener != null) {
                        mOnDataClickListener.onDataClick(this, 1);
                    }
                } else {
                    mRadioButton1.setChecked(false);
                    mRadioButton2.setChecked(true);
                }
        }
    }

    public void setOnDataClickListener(OnDataClickListener listener) {
        mOnDataClickListener = listener;
    }
}
