package com.zenneza.c12student.adapter;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;

import java.util.List;

/**
 * Base for adapters with several row types, each with its own layout. Subclasses register the
 * layouts with addItemType and create their rows from getLayoutId(viewType).
 */
public abstract class BaseMultipleAdapter<T> extends BaseAdapter<T> {

    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultipleAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int viewType, @LayoutRes int layoutResId) {
        mLayouts.put(viewType, layoutResId);
    }

    /**
     * 0 for a view type that was never added.
     */
    protected int getLayoutId(int viewType) {
        return mLayouts.get(viewType);
    }
}
