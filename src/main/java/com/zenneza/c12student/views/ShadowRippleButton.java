/*
 * Builds a button from a centred, clickable TextView wrapped in a MaterialRippleLayout, placed
 * inside a ShadowLayout that draws the shadow beneath it. Styling is read once in initView from
 * layout attributes: the theme picks ripple and text colours, and text, size, background and size
 * settings go to the TextView. setText, setClickable, setEnabled and setOnClickListener forward to
 * the inner views, so the TextView, not this layout, receives the clicks.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dd.ShadowLayout;
import com.zenneza.c12student.R;
import com.zenneza.c12student.tools.ViewTools;

/**
 * 带阴影和水波纹效果的按钮
 */
public class ShadowRippleButton extends ShadowLayout {
    private static final int THEMES_LIGHT = 0;
    private static final int THEMES_DARK = 1;
    private int mThemeMode = THEMES_LIGHT;
    private TextView mTextView = null;
    private MaterialRippleLayout mRippleLayout = null;

    public ShadowRippleButton(Context context) {
        this(context, null);
    }

    public ShadowRippleButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ShadowRippleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mTextView = new TextView(context);
        mTextView.setClickable(true);
        mTextView.setGravity(Gravity.CENTER);
        // rippleDelayClick holds back the TextView's click until the 300 ms ripple ends, and
        // rippleOverlay draws the ripple over the text instead of under it.
        mRippleLayout = MaterialRippleLayout.on(mTextView)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleHover(true)
                .rippleDuration(300)
                .rippleDelayClick(true)
                .create();

        // Instances built without attributes get no colours, text, text size or padding here, so
        // the TextView keeps its platform defaults.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowRippleButton);
            // Any theme value other than 0 falls through to the dark colours.
            mThemeMode = a.getInteger(R.styleable.ShadowRippleButton_srb_0_theme, mThemeMode);
            if (mThemeMode == THEMES_LIGHT) {
                mRippleLayout.setRippleColor(context.getResources().getColor(R.color.color_ripple));
                mTextView.setTextColor(context.getResources().getColor(R.color.color_text_secondary));
            } else {
                mRippleLayout.setRippleColor(context.getResources().getColor(R.color.color_ripple_dark));
                mTextView.setTextColor(context.getResources().getColor(R.color.white));
            }
            // A radius of 0, the default, gives the ripple square corners.
            int radius = a.getDimensionPixelSize(R.styleable.ShadowRippleButton_srb_1_rippleRadius, 0);
            mRippleLayout.setRippleRoundedCorners(radius);

            String text = a.getString(R.styleable.ShadowRippleButton_srb_2_text);
            mTextView.setText(text);

            // The dp15 fallback is already in pixels, so it is applied with COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            int textSize = a.getDimensionPixelSize(R.styleable.ShadowRippleButton_srb_4_textSize, getResources().getDimensionPixelOffset(R.dimen.dp15));
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            Drawable drawable = a.getDrawable(R.styleable.ShadowRippleButton_srb_5_background);
            if (drawable != null) {
                mTextView.setBackgroundDrawable(drawable);
            }

            // Width and height default to WRAP_CONTENT when the attributes are missing.
            int width = a.getDimensionPixelOffset(R.styleable.ShadowRippleButton_srb_6_width, LayoutParams.WRAP_CONTENT);
            int height = a.getDimensionPixelOffset(R.styleable.ShadowRippleButton_srb_7_height, LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            mTextView.setLayoutParams(params);
            // Only a wrapping width gets horizontal padding; a fixed width relies on the centred
            // gravity instead.
            if (width == LayoutParams.WRAP_CONTENT) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.button_horizontal_padding);
                mTextView.setPadding(padding, 0, padding, 0);
            }

            a.recycle();
        }

        addView(mRippleLayout);

        // Shadow colour and a downward offset of 2dp apply to every instance, with or without
        // attributes.
        ViewTools.setShadowColor(this, getResources().getColor(R.color.color_shadow));
        ViewTools.setShadowOffset(this, 0, getResources().getDimensionPixelSize(R.dimen.dp2));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setClickable(boolean clickable) {
        mTextView.setClickable(clickable);
        mRippleLayout.setEnabled(clickable);
        // The container's own flag is updated too, so isClickable on this view matches the inner
        // views.
        super.setClickable(clickable);
    }

    public void setEnabled(boolean enabled) {
        mTextView.setEnabled(enabled);
        mRippleLayout.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setOnClickListener(View.OnClickListener l) {
        // The listener is set on the TextView, which takes the touches; this layout's own listener
        // stays unset.
        mTextView.setOnClickListener(l);
    }
}
