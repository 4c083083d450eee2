/*
 * Base class for list adapters built on BaseQuickAdapter. It adds an EmptyView, created on first
 * use, for empty and error messages. It also routes registered view clicks through a
 * RxViewClickHolder that calls back this adapter's onRxViewClick. Subclasses register clickable
 * views with addRxViewClick when they create view holders, and the owner calls releaseAdapter to
 * release the holder.
 */
package com.zenneza.c12student.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenneza.c12student.rx.RxViewClickHolder;
import com.zenneza.c12student.views.EmptyView;

import java.util.List;

public abstract class BaseAdapter<T> extends BaseQuickAdapter<T> implements RxViewClickHolder.OnRxViewClickListener {

    private RxViewClickHolder mRxViewClickHolder = new RxViewClickHolder(this);

    public BaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseAdapter(View contentView, List<T> data) {
        super(contentView, data);
    }

    public BaseAdapter(List<T> data) {
        super(data);
    }

    /**
     * Reuses the current empty view by casting it to EmptyView, so any empty view set elsewhere
     * must be an EmptyView. On the first call it creates and installs one, then notifies so the
     * list redraws with it.
     */
    public EmptyView createEmptyView(Context context) {
        EmptyView emptyView = null;
        View view = getEmptyView();
        if (view == null) {
            emptyView = new EmptyView(context);
            setEmptyView(emptyView);
            notifyDataSetChanged();
        } else {
            emptyView = (EmptyView) view;
        }
        return emptyView;
    }

    public void setEmptyText(Context context, String text) {
        setEmptyText(context, text, true);
    }

    public void setEmptyText(Context context, String text, boolean showFailImage) {
        EmptyView emptyView = createEmptyView(context);
        emptyView.setEmptyText(text, showFailImage);
    }

    /**
     * Both error overloads share the same lazily created view. The click listener is attached
     * before the message is set.
     */
    public void setErrorMsg(Context context, String errorMsg, boolean showFailImage, View.OnClickListener listener) {
        EmptyView emptyView = createEmptyView(context);
        emptyView.setOnErrorClickListener(listener);
        emptyView.setErrorMsg(errorMsg, showFailImage);
    }

    public void setErrorMsg(Context context, String errorMsg, View.OnClickListener listener) {
        setErrorMsg(context, errorMsg, true, listener);
    }

    /**
     * Null views are skipped, so a holder lookup that finds nothing is simply not registered.
     */
    public void addRxViewClick(View view) {
        if (view != null) {
            mRxViewClickHolder.addRxViewClick(view);
        }
    }

    public void releaseAdapter() {
        mRxViewClickHolder.release();
    }

}
