/*
 * Paged list of past orders with pull-to-refresh and load-more. A refresh, the delayed first load
 * and the error view's retry all reset mPageIndex to 1 and call getHistoryOrderList; the adapter's
 * load-more callback calls it with the current page. Each reply comes back through
 * onHttpOperationFinished into getHistoryOrderListFinished, which replaces or appends data,
 * advances the page and stops the refresh spinner. mPageIndex is the shared state: it names the
 * next page to fetch and is read again when the reply arrives.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.HistoryOrderAdapter;
import com.zenneza.c12student.adapter.OnItemClickListener;
import com.zenneza.c12student.adapter.RecycleViewDivider;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.HistoryOrder;
import com.zenneza.c12student.data.MsgInfo;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.HistoryOrderListOperation;
import com.zenneza.c12student.tools.ViewTools;

import java.util.ArrayList;

public class HistoryOrderListFragment extends ToolBarFragment implements OnHttpOperationListener, OnItemClickListener {
    /**
     * Only the latest request is kept; replies from any earlier operation fail the identity check
     * in onHttpOperationFinished and are dropped.
     */
    private HistoryOrderListOperation mHistoryOrderListOperation = null;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private HistoryOrderAdapter mHistoryOrderAdapter = null;
    /**
     * Next page to request, counting from 1. It advances only after a successful reply that leaves
     * the adapter non-empty, so a failed load-more asks for the same page again.
     */
    private int mPageIndex = 1;

    public static HistoryOrderListFragment newInstance() {
        return new HistoryOrderListFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.history_order_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page.
                mPageIndex = 1;
                getHistoryOrderList(mPageIndex);
            }
        });

        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.history_order_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // Created with no data; the first page is installed later by setNewData.
        mHistoryOrderAdapter = new HistoryOrderAdapter(null);
        mHistoryOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getHistoryOrderList(mPageIndex);
            }
        });
        mHistoryOrderAdapter.openLoadMore(true);
        mHistoryOrderAdapter.setPageSize(ConstValue.PAGE_SIZE);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                getResources().getDrawable(R.color.color_dividers), ViewTools.getDividerHeight(getActivity())));
        mRecyclerView.setAdapter(mHistoryOrderAdapter);
        // The first load waits 400 ms and is skipped if the user has left the screen in the meantime.
        // The spinner is turned on by hand because setRefreshing(true) does not fire onRefresh.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(true);
                    getHistoryOrderList(mPageIndex);
                }
            }
        }, 400);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_history_order;
    }


    private void getHistoryOrderList(int pageIndex) {
        // Page 1 (refresh or retry) takes priority over anything in flight: the running request is
        // cancelled and replaced. Later pages back off while a request runs, so repeated load-more
        // triggers do not start duplicates.
        if (pageIndex == 1) {
            cancelIfRunning(mHistoryOrderListOperation);
        } else if (checkIsRunning(mHistoryOrderListOperation, null)) {
            return;
        }
        mHistoryOrderListOperation = HistoryOrderListOperation.create(pageIndex);
        mHistoryOrderListOperation.addOperationListener(this);
        mHistoryOrderListOperation.start();
    }

    private void getHistoryOrderListFinished(OperationResult result) {
        if (result != null && result.succ) {
            ArrayList<HistoryOrder> orderList = null;
            if (result.data instanceof ArrayList) {
                // Any payload that is not an ArrayList leaves orderList null.
                orderList = (ArrayList<HistoryOrder>) result.data;
            }
            // The first page replaces the list. Example: a refresh returning 20 orders calls
            // setNewData with them, then notifyDataChangedAfterLoadMore gets null (the rows are
            // already in) plus hasMore, and mPageIndex becomes 2; the next load-more fetches page
            // 2, appends its rows and moves the index to 3.
            if (mPageIndex == 1) {
                mHistoryOrderAdapter.setNewData(orderList);
            }
            // This checks the adapter's total, not the reply. An empty page 1 shows the empty text
            // and leaves mPageIndex at 1. On a later page the earlier rows keep the size above
            // zero, so even an empty reply goes through the append path and advances the page.
            if (mHistoryOrderAdapter.getDataSize() == 0) {
                setNoFavoriteData();
            } else {
                mHistoryOrderAdapter.notifyDataChangedAfterLoadMore(mPageIndex == 1 ? null : orderList, result.hasMore);
                mPageIndex++;
            }
        } else if (result != null && result.error != null) {
            // The server message appears twice: inside the list with a retry hint, and as a toast.
            setErrorMsg(result.error.msg + "请点击重试");
            toast(result.error.msg);
        } else {
            setErrorMsg("数据获取失败，请点击重试");
            toast("数据获取失败");
        }
        // Runs on every outcome, so the spinner is switched off after each reply.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        cancelIfRunning(mHistoryOrderListOperation);
        // The request is cancelled before the adapter is released.
        mHistoryOrderAdapter.releaseAdapter();
        super.onDestroy();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        if (operation == mHistoryOrderListOperation) {
            getHistoryOrderListFinished(result);
        }
    }

    private void setNoFavoriteData() {
        mHistoryOrderAdapter.setEmptyText(this.getActivity(), "没有任何消息", false);
    }

    private void setErrorMsg(String msg) {
        mHistoryOrderAdapter.setErrorMsg(this.getActivity(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry turns the spinner on by hand and starts again from page 1, which also
                // cancels any request still running.
                mRefreshLayout.setRefreshing(true);
                mPageIndex = 1;
                getHistoryOrderList(mPageIndex);
            }
        });
    }

    @Override
    public void onItemClick(int position, Object data) {
        // Only MsgInfo items open a detail screen; clicks carrying any other data type do nothing.
        if (data instanceof MsgInfo) {
            MsgInfo msgInfo = (MsgInfo) data;
            launchFragment(MessageDetailFragment.newInstance(msgInfo));
        }
    }
}
