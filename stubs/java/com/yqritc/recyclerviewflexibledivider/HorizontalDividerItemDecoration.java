// Stand-in for HorizontalDividerItemDecoration of com.yqritc:recyclerview-flexibledivider, which no
// registry serves; the original can't be had. Written from the app's calls, with only what they use.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * Draws a line of one colour and size under each row of a vertical list that the visibility
 * provider does not hide.
 */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder.mVisibilityProvider, new ColorDrawable(builder.mColor), builder.mSize);
    }

    public static class Builder {
        private final Context mContext;
        private VisibilityProvider mVisibilityProvider;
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
