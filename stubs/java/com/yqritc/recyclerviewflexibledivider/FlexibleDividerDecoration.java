// Stand-in for FlexibleDividerDecoration of com.yqritc:recyclerview-flexibledivider, which no
// registry serves; the original can't be had. Written from the app's calls, with only what they use.
package com.yqritc.recyclerviewflexibledivider;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider that the adapter can hide row by row.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        /**
         * @param position the row's adapter position, or a negative value for a row being removed
         */
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    private final VisibilityProvider mVisibilityProvider;

    protected FlexibleDividerDecoration(VisibilityProvider visibilityProvider) {
        mVisibilityProvider = visibilityProvider;
    }

    protected boolean hasDivider(View child, RecyclerView parent) {
        return mVisibilityProvider == null
                || !mVisibilityProvider.shouldHideDivider(parent.getChildAdapterPosition(child), parent);
    }
}
