// Stand-in for FlexibleDividerDecoration of com.yqritc:recyclerview-flexibledivider, which no
// registry serves; the original can't be had. Written from the app's calls, with only what they use.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider, size pixels high, under each row of a vertical list that the visibility
 * provider does not hide.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        /**
         * @param position the row's adapter position, or a negative value for a row being removed
         */
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    private final VisibilityProvider mVisibilityProvider;
    private final Drawable mDivider;
    private final int mSize;

    protected FlexibleDividerDecoration(VisibilityProvider visibilityProvider, Drawable divider, int size) {
        mVisibilityProvider = visibilityProvider;
        mDivider = divider;
        mSize = size;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        return !mVisibilityProvider.shouldHideDivider(parent.getChildAdapterPosition(child), parent);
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
                mDivider.setBounds(left, top, right, top + mSize);
                mDivider.draw(c);
            }
        }
    }
}
