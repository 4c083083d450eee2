/*
 * Forwards each scroll change, after ScrollView's own handling, to at most one listener; setting
 * another replaces it, and null stops the reports.
 */
package com.zenneza.c12student.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener.
 */
public class InternalScrollView extends ScrollView {

    private OnScrollViewChangedListener mOnScrollViewChangedListener = null;

    public InternalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewChangedListener(OnScrollViewChangedListener listener) {
        mOnScrollViewChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollViewChangedListener != null) {
            // New and old horizontal and vertical offsets are passed through exactly as received.
            mOnScrollViewChangedListener.onInternalScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollViewChangedListener {
        void onInternalScrollChanged(int l, int t, int oldl, int oldt);
    }
}
