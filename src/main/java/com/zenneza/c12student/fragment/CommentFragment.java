/*
 * Shows one teacher's comments as a paged list that is fetched over HTTP. Pull-to-refresh, the
 * adapter's load-more and the error retry all call getCommentList, which starts a
 * TeacherCommentListOperation. Its result returns through onHttpOperationFinished and is applied
 * to the adapter. mPageIndex is the shared state: it is reset to 1 by refresh and retry, and
 * advanced only after a successful response leaves the adapter non-empty. The teacher id comes
 * from saved state or fragment arguments.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.CommentAdapter;
import com.zenneza.c12student.adapter.RecycleViewDivider;
import com.zenneza.c12student.data.Comment;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.comment.TeacherCommentListOperation;
import com.zenneza.c12student.tools.ViewTools;

import java.util.ArrayList;

public class CommentFragment extends ToolBarFragment implements
		OnHttpOperationListener {

	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mRefreshLayout;
	private CommentAdapter mCommentAdapter = null;
	private TeacherCommentListOperation mCommentListOperation = null;
	private int mTeacherId = 0;
	/**
	 * Next page to request, 1-based; page 1 means the adapter's data is replaced rather than
	 * appended.
	 */
	private int mPageIndex = 1;

	public static CommentFragment newInstance(int teacherId) {
		Bundle arguments = new Bundle();
		arguments.putInt("teacherId", teacherId);
		CommentFragment fragment = new CommentFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void onFirstActivityCreated(Bundle savedInstanceState) {
		// Saved state is checked first so the id survives recreation; with neither saved state nor
		// arguments the id stays 0.
		if (savedInstanceState != null) {
			mTeacherId = savedInstanceState.getInt("teacherId");
		} else if (getArguments() != null) {
			mTeacherId = getArguments().getInt("teacherId");
		}

		mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(
				R.id.comment_refresh_layout);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPageIndex = 1;
				getCommentList(mPageIndex);
			}
		});
		mRecyclerView = (RecyclerView) getRootView().findViewById(
				R.id.comment_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mCommentAdapter = new CommentAdapter(null);
		mCommentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				getCommentList(mPageIndex);
			}
		});
		mCommentAdapter.openLoadMore(true);
		mCommentAdapter.setPageSize(20);
		mRecyclerView.addItemDecoration(new RecycleViewDivider(getResources()
				.getDrawable(R.color.color_dividers), ViewTools
				.getDividerHeight(getActivity())));
		mRecyclerView.setAdapter(mCommentAdapter);
		// 执行获取数据操作
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The delayed first load is skipped if the fragment was removed during the delay.
				if (isAdded()) {
					mRefreshLayout.setRefreshing(true);
					getCommentList(mPageIndex);
				}
			}
		}, 400L);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("teacherId", mTeacherId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_comment;
	}

	/**
	 * Page 1 cancels any running request so a refresh or retry takes over. A later page returns
	 * early while checkIsRunning reports the current operation busy, so repeated load-more
	 * triggers do not start overlapping requests.
	 */
	private void getCommentList(int pageIndex) {
		if (pageIndex == 1) {
			cancelIfRunning(mCommentListOperation);
		} else if (checkIsRunning(mCommentListOperation, null)) {
			return;
		}
		mCommentListOperation = TeacherCommentListOperation.create(mTeacherId,
				pageIndex);
		// Without this registration onHttpOperationFinished would never receive the result.
		mCommentListOperation.addOperationListener(this);
		mCommentListOperation.start();
	}

	private void getCommentListFinished(OperationResult result) {
		if (result != null && result.succ) {
			ArrayList<Comment> list = null;
			// Any other data type leaves list null, so page 1 is replaced with null data.
			if (result.data instanceof ArrayList<?>) {
				list = (ArrayList<Comment>) result.data;
			}
			// Example: a refresh requests page 1, which is replaced here, and mPageIndex becomes
			// 2. The next load-more requests page 2, which is appended below, and mPageIndex
			// becomes 3.
			if (mPageIndex == 1) {
				mCommentAdapter.setNewData(list);
			}
			// When page 1 comes back empty the empty text is shown and mPageIndex stays put, so
			// the next request repeats the same page.
			if (mCommentAdapter.getDataSize() == 0) {
				setNoFavoriteData();
			} else {
				// Page 1 is already in the adapter; a later page is appended.
				mCommentAdapter.notifyDataChangedAfterLoadMore(mPageIndex == 1 ? null : list, result.hasMore);
				mPageIndex++;
			}
		} else if (result != null && result.error != null) {
			setErrorMsg(result.error.msg + "请点击重试");
			toast(result.error.msg);
		} else {
			setErrorMsg("数据获取失败，请点击重试");
			toast("数据获取失败");
		}
		// The refresh spinner is stopped on success, error and null result alike.
		mRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onDestroy() {
		cancelIfRunning(mCommentListOperation);
		mCommentAdapter.releaseAdapter();
		super.onDestroy();
	}

	@Override
	public void onHttpOperationFinished(BaseHttpOperation operation,
			OperationResult result) {
		// Comparing by identity ignores results from an operation that was replaced by a newer
		// request.
		if (operation == mCommentListOperation) {
			getCommentListFinished(result);
		}
	}
	
	private void setNoFavoriteData() {
		mCommentAdapter.setEmptyText(getActivity(), "该教练还没有评论", false);
	}

	private void setErrorMsg(String msg) {
		mCommentAdapter.setErrorMsg(getActivity(), msg,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry restarts from page 1 and shows the spinner, matching a
						// pull-to-refresh.
						mRefreshLayout.setRefreshing(true);
						mPageIndex = 1;
						getCommentList(mPageIndex);
					}
				});
	}
}
