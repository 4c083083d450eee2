package com.zenneza.c12student.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;

/**
 * Draws the divider drawable as a horizontal line between the rows of a vertical list, none
 * under the last row.
 */
public class RecycleViewDivider extends FlexibleDividerDecoration {

    /**
     * @param heightPx the line's height; used instead of the drawable's own, which a colour lacks
     */
    public RecycleViewDivider(Drawable divider, int heightPx) {
        super(new VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                return position < 0 || position >= parent.getAdapter().getItemCount() - 1;
            }
        }, divider, heightPx);
    }
}
