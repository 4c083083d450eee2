/*
 * A toggle-style button built from an inflated layout whose single TextView shows the text and the
 * check state through its background and text color. The constructors read optional XML
 * attributes, load three colors and register the view as its own click listener. Every state
 * change (click, setCheck, setEnable) goes through updateCheckState, so the visuals match the two
 * flags. In radio mode a click can only check the button, while in toggle mode it flips it; either
 * way an enabled click reports the resulting state to the single registered listener.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenneza.c12student.R;

public class CheckButton extends FrameLayout implements View.OnClickListener {
    private TextView mTextView = null;
    private boolean mIsChecked = false;
    private int mCheckedColor = 0;
    private int mUncheckedColor = 0;
    private int mDisableColor = 0;

    private OnCheckButtonChangedListener mListener = null;

    /**
     * Opaque integer the caller stores and reads back; nothing here interprets it.
     */
    private int mAction = 0;
    /**
     * Defaults to radio mode, so a button created without setIsRadioMode cannot be unchecked by
     * clicking.
     */
    private boolean mIsRadioMode = true;
    /**
     * A logical flag only: the view's own enabled state is never changed, so clicks still arrive
     * and are dropped in onClick.
     */
    private boolean mIsEnable = true;

    public interface OnCheckButtonChangedListener {
        void OnCheckChanged(CheckButton button, boolean checked);
    }

    public CheckButton(Context context) {
        super(context);
        init(context, null);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.check_button, this);
        mTextView = (TextView) findViewById(R.id.check_button);

        // Attributes exist only when inflated from XML; the one-argument constructor passes null
        // and keeps the defaults.
        if(attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CheckButton);
            int textSize = attributes.getDimensionPixelSize(R.styleable.CheckButton_cb_1_textSize, 0);
            // A size of 0 (attribute absent) keeps the layout's text size; the value is already in
            // pixels, hence COMPLEX_UNIT_PX.
            if (textSize > 0) {
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            String text = attributes.getString(R.styleable.CheckButton_cb_2_text);
            if(text != null) {
                mTextView.setText(text);
            }
            mIsChecked = attributes.getBoolean(R.styleable.CheckButton_cb_3_checked, false);
            attributes.recycle();
        }

        // Colors must be loaded before updateCheckState runs, otherwise it would paint the text
        // with 0, a fully transparent color.
        mCheckedColor = getResources().getColor(R.color.color_white_secondary);
        mUncheckedColor = getResources().getColor(R.color.color_text_secondary);
        mDisableColor = getResources().getColor(R.color.color_text_disable);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        updateCheckState();
        setOnClickListener(this);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setText(int resid) {
        mTextView.setText(resid);
    }

    public void setAction(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }

    @Override
    public void onClick(View v) {
        if(mIsEnable){
            // In radio mode clicking an already checked button leaves it checked, yet the listener
            // below is still notified with true.
            if(mIsRadioMode) {
                if (!mIsChecked) {
                    mIsChecked = true;
                    updateCheckState();
                }
            } else {
                mIsChecked = !mIsChecked;
                updateCheckState();
            }

            if(mListener != null) {
                mListener.OnCheckChanged(this, mIsChecked);
            }
        }
    }
    public void setIsRadioMode(boolean isRadioMode) {
        mIsRadioMode = isRadioMode;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setCheck(boolean isCheck) {
        mIsChecked = isCheck;
        updateCheckState();
    }

    public void setEnable(boolean isEnable){
        mIsEnable = isEnable;
        updateCheckState();
    }

    /**
     * A checked button uses the checked drawable and color whatever the enable flag; only an
     * unchecked one can show the disabled color.
     */
    private void updateCheckState() {
        if(mIsChecked) {
            mTextView.setBackgroundResource(R.drawable.check_button_checked);
            mTextView.setTextColor(mCheckedColor);
        } else {
            mTextView.setBackgroundResource(R.color.transparent);
            if (mIsEnable) {
                mTextView.setTextColor(mUncheckedColor);
            } else {
                mTextView.setTextColor(mDisableColor);
            }
        }
    }

    public void setOnCheckButtonChangedListener(OnCheckButtonChangedListener listener) {
        mListener = listener;
    }

}
