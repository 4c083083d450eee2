/*
 * Shows a paged list of messages with pull-to-refresh, load-more and retry. Each request goes
 * through getMsgInfoList, which starts a MsgInfoListOperation. Results arrive at
 * onHttpOperationFinished and are handled in getMsgInfoListFinished. mPageIndex is shared by all
 * these paths: refresh and retry reset it to 1, and each successful load with data advances it.
 * The first load is posted 400 ms after setup. Tapping an item opens MessageDetailFragment.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.MsgInfoAdapter;
import com.zenneza.c12student.adapter.OnItemClickListener;
import com.zenneza.c12student.adapter.RecycleViewDivider;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.MsgInfo;
import com.zenneza.c12student.fragment.base.TabToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.MsgInfoListOperation;
import com.zenneza.c12student.tools.ViewTools;

import java.util.ArrayList;

public class MessageFragment extends TabToolBarFragment implements OnHttpOperationListener, OnItemClickListener {

    private MsgInfoListOperation mMsgInfoListOperation = null;

    private MsgInfoAdapter mMsgInfoAdapter = null;

    private SwipeRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    /**
     * Next page to request, counting from 1; it advances only after a load that leaves data in the
     * adapter.
     */
    private int mPageIndex = 1;

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.message_refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always reloads from the first page.
                mPageIndex = 1;
                getMsgInfoList(mPageIndex);
            }
        });

        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.message_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mMsgInfoAdapter = new MsgInfoAdapter(null);
        mMsgInfoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests whatever page is next. After page 1 loads, this asks for page 2.
                getMsgInfoList(mPageIndex);
            }
        });
        mMsgInfoAdapter.openLoadMore(true);
        // The page size lets the adapter judge when load-more should be offered.
        mMsgInfoAdapter.setPageSize(ConstValue.PAGE_SIZE);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getResources()
                .getDrawable(R.color.color_dividers), ViewTools.getDividerHeight(getActivity())));
        mMsgInfoAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mMsgInfoAdapter);

        //第一次进入刷新
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run can fire after the fragment is detached, so it touches the views
                // and starts a request only while the fragment is still added.
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(true);
                    getMsgInfoList(mPageIndex);
                }
            }
        }, 400);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_message;
    }

    @Override
    public void onTabSelected() {
    }

    private void getMsgInfoList(int pageIndex) {
        // Page 1 cancels any running request so a refresh wins. For a later page, the call returns
        // when the previous request is still running, so repeated load-more triggers start only
        // one request.
        if (pageIndex == 1) {
            cancelIfRunning(mMsgInfoListOperation);
        } else if (checkIsRunning(mMsgInfoListOperation, null)) {
            return;
        }
        // The field always holds the newest operation, which is the only one
        // onHttpOperationFinished accepts.
        mMsgInfoListOperation = MsgInfoListOperation.create(pageIndex);
        mMsgInfoListOperation.addOperationListener(this);
        mMsgInfoListOperation.start();
    }

    private void getMsgInfoListFinished(OperationResult result) {
        if (result != null && result.succ) {
            ArrayList<MsgInfo> list = null;
            // Data that is not an ArrayList leaves list null, so page 1 then replaces the adapter
            // data with null.
            if (result.data instanceof ArrayList) {
                list = (ArrayList<MsgInfo>) result.data;
            }
            // Only page 1 replaces the adapter contents.
            if (mPageIndex == 1) {
                mMsgInfoAdapter.setNewData(list);
            }

            // An empty adapter shows the empty message and leaves mPageIndex unchanged, so the
            // next attempt asks for the same page.
            if (mMsgInfoAdapter.getDataSize() == 0) {
                setNoFavoriteData();
            } else {
                // Page 1 is already in the adapter; a later page is appended.
                mMsgInfoAdapter.notifyDataChangedAfterLoadMore(mPageIndex == 1 ? null : list, result.hasMore);
                // For example, a successful page 1 moves the index to 2, so the next load-more
                // asks for page 2.
                mPageIndex++;
            }
        } else if (result != null && result.error != null) {
            setErrorMsg(result.error.msg + "请点击重试");
            toast(result.error.msg);
        } else {
            setErrorMsg("数据获取失败，请点击重试");
            toast("数据获取失败");
        }
        // The refresh spinner is stopped whatever the outcome.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        // The request is cancelled before the adapter is released, so a late result does not reach
        // it.
        cancelIfRunning(mMsgInfoListOperation);
        mMsgInfoAdapter.releaseAdapter();
        super.onDestroy();
    }

    //**********************************************************************************************
    // OnHttpOperationListener
    //**********************************************************************************************

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Results from any other operation, such as one replaced by a refresh, are ignored.
        if (operation == mMsgInfoListOperation) {
            getMsgInfoListFinished(result);
        }
    }

    //**********************************************************************************************
    // no data view(Begin)
    //**********************************************************************************************

    private void setNoFavoriteData() {
        mMsgInfoAdapter.setEmptyText(getActivity(), "没有任何消息", false);
    }

    private void setErrorMsg(String msg) {
        mMsgInfoAdapter.setErrorMsg(getActivity(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view retries from the first page and shows the spinner while
                // the request runs.
                mRefreshLayout.setRefreshing(true);
                mPageIndex = 1;
                getMsgInfoList(mPageIndex);
            }
        });
    }

    //**********************************************************************************************
    // no data view(End)
    //**********************************************************************************************

    //**********************************************************************************************
    // OnItemClickListener
    //**********************************************************************************************

    @Override
    public void onItemClick(int position, Object data) {
        // Only MsgInfo items open a detail page; other data is ignored.
        if (data instanceof MsgInfo) {
            MsgInfo msgInfo = (MsgInfo) data;
            launchFragment(MessageDetailFragment.newInstance(msgInfo));
        }
    }
}
