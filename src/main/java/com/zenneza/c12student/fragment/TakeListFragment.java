/*
 * Paged list of withdrawal records. mPageIndex holds the next page to request: refresh and the
 * error-retry action reset it to 1, each successful non-empty load advances it, and load-more
 * requests its current value. getTakeList cancels a running request when page 1 is asked for, but
 * skips a later page while one is running. Results are handled only for the operation held in
 * mTakeListOperation. Page 1 replaces the adapter's data, and later pages are passed to the
 * adapter's load-more update.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.RecycleViewDivider;
import com.zenneza.c12student.adapter.TakeAdapter;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.TakeRecord;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.TakeListOperation;
import com.zenneza.c12student.tools.ViewTools;

import java.util.ArrayList;

public class TakeListFragment extends ToolBarFragment implements OnHttpOperationListener {

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TakeAdapter mTakeAdapter = null;
    private TakeListOperation mTakeListOperation = null;
    private int mUserId = 0;
    /**
     * 1-based number of the next page to fetch, not of the last one shown.
     */
    private int mPageIndex = 1;

    public static TakeListFragment newInstance() {
        return new TakeListFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mUserId = DriveApplication.getApplication().getUserId();
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.take_list_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from the first page.
                mPageIndex = 1;
                getTakeList(mPageIndex);
            }
        });
        // recycleView
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.take_list_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // data
        mTakeAdapter = new TakeAdapter(null);
        mTakeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the current mPageIndex, which a successful load has already moved past
                // the last page shown.
                getTakeList(mPageIndex);
            }
        });
        mTakeAdapter.openLoadMore(true);
        // ConstValue.PAGE_SIZE tells the adapter the expected size of a full page.
        mTakeAdapter.setPageSize(ConstValue.PAGE_SIZE);
        // 设置item分隔线
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                getResources().getDrawable(R.color.color_dividers), ViewTools.getDividerHeight(getActivity())));
        mRecyclerView.setAdapter(mTakeAdapter);
        // 获取第一页
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(true);
                    getTakeList(mPageIndex);
                }
            }
        }, 400);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_take_list;
    }

    /**
     * 获取取现记录
     */
    private void getTakeList(int pageIndex) {
        // Page 1 takes priority: a running request is cancelled and replaced, so a refresh is not
        // held back by a load-more in progress. A later page is skipped while any request runs;
        // null is passed, so no message is shown.
        if (pageIndex == 1) {
            cancelIfRunning(mTakeListOperation);
        } else {
            if (checkIsRunning(mTakeListOperation, null)) {
                return;
            }
        }
        mTakeListOperation = TakeListOperation.create(pageIndex);
        mTakeListOperation.addOperationListener(this);
        mTakeListOperation.start();
    }

    private void getTakeListFinished(OperationResult result) {
        if (result != null && result.succ) {
            ArrayList<TakeRecord> dataList = null;
            // Data that is not a list leaves dataList null and is passed on as such.
            if (result.data instanceof ArrayList) {
                dataList = (ArrayList<TakeRecord>) result.data;
            }
            // Only the first page replaces the adapter's data; later pages reach it through the
            // call below.
            if (mPageIndex == 1) {
                mTakeAdapter.setNewData(dataList);
            }
            // Tests the adapter's total size, so an empty later page does not show the empty text
            // once earlier pages exist. An empty first page leaves mPageIndex at 1.
            if (mTakeAdapter.getDataSize() == 0) {
                setNoFavoriteData();
            } else {
                // Later pages are appended; hasMore tells the adapter whether to keep offering load-more.
                mTakeAdapter.notifyDataChangedAfterLoadMore(mPageIndex == 1 ? null : dataList, result.hasMore);
                // Advanced only after a page is shown, so a failed load retries the same page.
                // Example: after page 1 loads, mPageIndex is 2 and the next load-more asks for
                // page 2.
                mPageIndex++;
            }
        } else if (result != null && result.error != null) {
            setErrorMsg(result.error.msg + "请点击重试");
            toast(result.error.msg);
        } else {
            setErrorMsg("数据获取失败，请点击重试");
            toast("数据获取失败");
        }
        // Stops the refresh indicator in every branch.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // Cancels any in-flight request before the adapter is released.
        cancelIfRunning(mTakeListOperation);
        mTakeAdapter.releaseAdapter();
        super.onDestroy();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        if (operation == mTakeListOperation) {
            getTakeListFinished(result);
        }
    }

    private void setNoFavoriteData() {
        mTakeAdapter.setEmptyText(getActivity(), "没有任何取现记录", false);
    }

    private void setErrorMsg(String errorMsg) {
        // The retry action restarts from page 1 and shows the refresh indicator, like a pull.
        mTakeAdapter.setErrorMsg(getActivity(), errorMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshLayout.setRefreshing(true);
                mPageIndex = 1;
                getTakeList(mPageIndex);
            }
        });
    }
}
