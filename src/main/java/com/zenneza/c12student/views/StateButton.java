/*
 * Shows a text above an arrow icon, inflated from the state_button layout, and marks an on or off
 * state by colour and by rotating the icon. setState recolours both views and starts a rotation
 * that stays applied after it ends, while initStateOn only recolours, setting a starting on state
 * without animation. Any object can be attached with setObject for the owner to read back later.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.view.IconicsImageView;
import com.zenneza.c12student.R;

public class StateButton extends LinearLayout {
    private static final String IMAGE_ON= "ion_android_arrow_dropup";
    private static final String IMAGE_OFF = "ion_android_arrow_dropdown";

    private TextView mTextView = null;
    private IconicsImageView mImageView = null;
    /**
     * Colours are resolved once in initView: the primary colour for on and the secondary text
     * colour for off.
     */
    private int mOnColor = 0;
    private int mOffColor = 0;
    private boolean mStateOn = false;
    private Object mObject = null;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.state_button, this);
        mTextView = (TextView)findViewById(R.id.state_textview);
        mImageView = (IconicsImageView)findViewById(R.id.state_imageview);
        mOnColor = getResources().getColor(R.color.colorPrimary);
        mOffColor = getResources().getColor(R.color.color_text_secondary);
        mStateOn = false;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Unlike setState(true), no rotation runs, so the icon keeps whatever orientation it already
     * had.
     */
    public void initStateOn() {
        mTextView.setTextColor(mOnColor);
        mImageView.setColor(mOnColor);
        mStateOn = true;
    }

    /**
     * Animates even when the state is unchanged, so setting the same state twice runs the rotation
     * again.
     */
    public void setState(boolean on) {
        if (on) {
            mTextView.setTextColor(mOnColor);
            mImageView.setColor(mOnColor);
            mStateOn = true;
            animOn();
        } else {
            mTextView.setTextColor(mOffColor);
            mImageView.setColor(mOffColor);
            mStateOn = false;
            animOff();
        }
    }

    public boolean isStateOn() {
        return mStateOn;
    }

    private void animOn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.retateright);
        // setFillAfter keeps the icon at its final rotation; without it the arrow would snap back
        // when the animation ends.
        animation.setFillAfter(true);
        mImageView.startAnimation(animation);
    }

    private void animOff() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.retateleft);
        animation.setFillAfter(true);
        mImageView.startAnimation(animation);
    }
}
