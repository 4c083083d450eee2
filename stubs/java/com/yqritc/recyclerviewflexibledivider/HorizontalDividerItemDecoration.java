// Stand-in for HorizontalDividerItemDecoration of com.yqritc:recyclerview-flexibledivider, which no
// registry serves; the original can't be had. Written from the app's calls, with only what they use.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of one colour and size under each row of a vertical list that the visibility
 * provider does not hide.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder.mVisibilityProvider);
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + mSize, mPaint);
            }
        }
    }

    public static class Builder {
        private final Context mContext;
        private VisibilityProvider mVisibilityProvider = null;
        private int mColor;
        private int mSize;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder visibilityProvider(VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return this;
        }

        public Builder colorResId(@ColorRes int colorId) {
            mColor = ContextCompat.getColor(mContext, colorId);
            return this;
        }

        /**
         * @param size the line's height in pixels
         */
        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
