// Stand-in for BaseQuickAdapter of BaseRecyclerViewAdapterHelper's old 1.x API (one type
// parameter). No registry serves that API (the served 3.x is another one) and the original can't
// be had, so this is written from the app's adapters and list screens, with only what they call.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows: an optional header, the data, an optional footer, then a loading row while more pages
 * can be loaded. When the data is empty and an empty view is set, that view is the only row.
 * getDefItemViewType and convert get data indices and items, whatever the header.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    // The app's own row types are 0 and 1, so these must be neither.
    private static final int HEADER_VIEW = 0x111;
    private static final int LOADING_VIEW = 0x222;
    private static final int FOOTER_VIEW = 0x333;
    private static final int EMPTY_VIEW = 0x555;

    /**
     * The caller's list itself, not a copy: some screens refill their own list and then notify.
     */
    protected List<T> mData;
    private final int mLayoutResId;
    private View mContentView = null;
    private View mHeaderView = null;
    private View mFooterView = null;
    private View mEmptyView = null;
    private RequestLoadMoreListener mLoadMoreListener = null;
    private boolean mLoadMoreOpen = false;
    private boolean mNextLoad = true;
    private boolean mLoading = false;
    private int mPageSize = 1;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(View contentView, List<T> data) {
        this(0, data);
        mContentView = contentView;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (mContentView != null) {
            return new BaseViewHolder(mContentView);
        }
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    public List<T> getData() {
        return mData;
    }

    public int getDataSize() {
        return mData.size();
    }

    /**
     * Keeps the given list by reference; null means empty.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void clearAllData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void remove(T item) {
        if (mData.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * One header: a second call replaces the first.
     */
    public void addHeaderView(View header) {
        mHeaderView = fullWidth(header);
        notifyDataSetChanged();
    }

    /**
     * One footer: a second call replaces the first.
     */
    public void addFooterView(View footer) {
        mFooterView = fullWidth(footer);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    private static View fullWidth(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void openLoadMore(boolean open) {
        mLoadMoreOpen = open;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * Call once a page has been put in the list; isNextLoad says whether another page follows.
     */
    public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
        mNextLoad = isNextLoad;
        mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Appends data (null adds nothing), then as notifyDataChangedAfterLoadMore(isNextLoad).
     */
    public void notifyDataChangedAfterLoadMore(List<T> data, boolean isNextLoad) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataChangedAfterLoadMore(isNextLoad);
    }

    private boolean hasLoadingRow() {
        return mLoadMoreOpen && mNextLoad && mLoadMoreListener != null && mData.size() >= mPageSize;
    }

    private static View createLoadingView(Context context) {
        TextView view = new TextView(context);
        view.setText("正在加载...");
        view.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return fullWidth(view);
    }

    private boolean showsEmptyView() {
        return mData.isEmpty() && mEmptyView != null;
    }

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 1;
    }

    /**
     * Header, data and footer rows, plus the loading row when it shows.
     */
    @Override
    public int getItemCount() {
        if (showsEmptyView()) {
            return 1;
        }
        return getHeaderCount() + mData.size() + (mFooterView == null ? 0 : 1) + (hasLoadingRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return EMPTY_VIEW;
        }
        int index = position - getHeaderCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        if (index < mData.size()) {
            return getDefItemViewType(index);
        }
        return index == mData.size() && mFooterView != null ? FOOTER_VIEW : LOADING_VIEW;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                return new BaseViewHolder(mHeaderView);
            case FOOTER_VIEW:
                return new BaseViewHolder(mFooterView);
            case EMPTY_VIEW:
                return new BaseViewHolder(mEmptyView);
            case LOADING_VIEW:
                return new BaseViewHolder(createLoadingView(parent.getContext()));
            default:
                return onCreateDefViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                break;
            case LOADING_VIEW:
                // Asks once; the next notify allows the next request.
                if (!mLoading) {
                    mLoading = true;
                    mLoadMoreListener.onLoadMoreRequested();
                }
                break;
            default:
                convert(holder, mData.get(position - getHeaderCount()));
        }
    }
}
