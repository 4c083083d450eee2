/*
 * Shows a rating as five star icons inflated from the star_item layout, with setStar switching
 * each icon between on, off and half.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.mikepenz.iconics.view.IconicsImageView;
import com.zenneza.c12student.R;

public class StarView extends LinearLayout {
    private final IconicsImageView[] mIconicsImageViews = new IconicsImageView[5];
    /**
     * Starts at 3.0 without updating any icon, so a first call of setStar(3.0f) changes nothing
     * and the icons keep what the layout set.
     */
    private float mStar = 3.0f;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        inflate(getContext(), R.layout.star_item, this);

        mIconicsImageViews[0] = (IconicsImageView)findViewById(R.id.star_item_1);
        mIconicsImageViews[1] = (IconicsImageView)findViewById(R.id.star_item_2);
        mIconicsImageViews[2] = (IconicsImageView)findViewById(R.id.star_item_3);
        mIconicsImageViews[3] = (IconicsImageView)findViewById(R.id.star_item_4);
        mIconicsImageViews[4] = (IconicsImageView)findViewById(R.id.star_item_5);
    }

    public void setStar(float star) {
        if (star != mStar) {
            mStar = star;
            // Whole stars come from truncation; e.g. 3.7 turns three icons on, and since 0.7
            // exceeds 0.5 the fourth becomes half, while exactly 3.5 shows no half star.
            int real = (int)star;
            for (int i=0; i<mIconicsImageViews.length; i++) {
                if (i < real) {
                    mIconicsImageViews[i].setIcon(getContext().getString(R.string.icon_star_on));
                } else {
                    mIconicsImageViews[i].setIcon(getContext().getString(R.string.icon_star_off));
                }
            }
            // The bound check stops a value of 5 or more from indexing past the last icon.
            if ((star - real) > 0.5f && real < mIconicsImageViews.length) {
                mIconicsImageViews[real].setIcon(getContext().getString(R.string.icon_star_half));
            }
        }
    }
}
