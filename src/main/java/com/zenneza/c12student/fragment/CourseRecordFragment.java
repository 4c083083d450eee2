/*
 * Shows the user's course records as a paged list with pull-to-refresh and load-more.
 * getCourseList starts a UserCourseOperation for a page, and the result comes back through
 * onHttpOperationFinished to getCourseListFinished, which merges the rows into mCourseList. The
 * merge drops a leading day header when it repeats the date of the last course already shown.
 * mPageIndex is the state these paths share: a pull-to-refresh, an error retry or a course change
 * reported by the application observer resets it to 1, and a successful load that leaves data in
 * the adapter advances it. The observer is registered on first creation and unregistered in
 * onDestroy.
 */
package com.zenneza.c12student.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.CourseRecordAdapter;
import com.zenneza.c12student.adapter.OnCourseItemClickListener;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.course.UserCourseOperation;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.ViewTools;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

/**
 * 课程操作记录
 */
public class CourseRecordFragment extends ToolBarFragment
        implements OnCourseItemClickListener, OnHttpOperationListener, DataChangeObserver<Course> {

    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Holds String day headers mixed with Course rows; getCourseListFinished and getLastDay both
     * rely on this mix.
     */
    private final ArrayList<Object> mCourseList = new ArrayList<Object>();
    private CourseRecordAdapter mCourseAdapter = null;
    private UserCourseOperation mUserCourseOperation = null;
    /**
     * One-based page number that the next request will ask for; after page N loads successfully it
     * already points at N+1.
     */
    private int mPageIndex = 1;

    public static CourseRecordFragment newInstance() {
        return new CourseRecordFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Menu id 1 is the value onToolBarClick checks to open CancelRecordFragment.
        getCustomToolBar().addRightMenu("取消记录", 1);

        // 获取组件
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.course_record_refresh_layout);
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.course_record_recycler_view);

        // 设置下拉列表刷新事件
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes getCourseList cancel any running request and makes the
                // result handler clear the list before appending.
                mPageIndex = 1;
                getCourseList(mPageIndex);
            }
        });

        mRecyclerView.setHasFixedSize(true); // 设置固定大小
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity()); // 创建布局管理
        mRecyclerView.setLayoutManager(layoutManager); // 设置布局管理
        mCourseAdapter = new CourseRecordAdapter(mCourseList); // 创建adapter
        mCourseAdapter.setOnCourseItemClickListener(this);

        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .visibilityProvider(mCourseAdapter)
                .colorResId(R.color.color_dividers)
                .size(ViewTools.getDividerHeight(getActivity()))
                .build();
        mRecyclerView.addItemDecoration(dividerItemDecoration); // 添加分割线

        mCourseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // 加载更多
                getCourseList(mPageIndex);
            }
        });

        mCourseAdapter.openLoadMore(true); // 开始加载更多功能
        mCourseAdapter.setPageSize(1);
        mRecyclerView.setAdapter(mCourseAdapter); // 设置adapter


        // 打开下拉列表刷新状态，并加载数据
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can fire after the fragment has been detached, so the
                // spinner and the request only start while it is still added.
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(true);
                    getCourseList(mPageIndex);
                }
            }
        }, 400);

        // Paired with unregisterCourseObserver in onDestroy; while registered, onDataChanged
        // reloads from page 1.
        DriveApplication.getApplication().registerCourseObserver(this);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_course_record;
    }

    private void getCourseList(int pageIndex) {
        // A page-1 request cancels the one in flight, so the newest reload wins; a later page is
        // skipped while any request runs, so repeated load-more callbacks do not stack.
        if (pageIndex == 1) {
            cancelIfRunning(mUserCourseOperation);
        } else {
            if (checkIsRunning(mUserCourseOperation, null)) {
                return;
            }
        }

        // Replacing the field makes onHttpOperationFinished ignore results from earlier
        // operations, because it compares by identity.
        mUserCourseOperation = UserCourseOperation.create(-1, pageIndex);
        mUserCourseOperation.addOperationListener(this);
        mUserCourseOperation.start();
    }

    @Override
    public void onToolBarClick(int item) {
        if (item == 1) {
            launchFragment(CancelRecordFragment.newInstance());
        } else {
            super.onToolBarClick(item);
        }
    }

    @Override
    public void onDestroy() {
        if (mCourseAdapter != null) {
            mCourseAdapter.releaseAdapter();
        }

        // Cancels the pending request so no result arrives after destruction; the observer is
        // removed for the same reason.
        cancelIfRunning(mUserCourseOperation);

        DriveApplication.getApplication().unregisterCourseObserver(this);

        super.onDestroy();
    }

    @Override
    public void onCourseItemClick(int pos, Course course) {
        if (course != null) {
            // Opens the detail screen by course id; a null course is ignored.
            launchFragment(CourseDetailFragment.newInstance(course.id, false));
        }
    }

    @Override
    public void onTelClick(int pos, final Course course) {
        if (course != null) {
            // Asks for confirmation first; ACTION_DIAL only opens the dialer with the number
            // filled in and does not place the call.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.prompt)
                    .content("确定拨打电话：" + course.jltel)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + course.jltel);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Results from any operation other than the current one are dropped.
        if (operation == mUserCourseOperation) {
            getCourseListFinished(result);
        }
    }

    private void getCourseListFinished(OperationResult result) {
        if (result != null && result.succ) {
            // A page-1 result replaces the list instead of appending to it.
            if (mPageIndex == 1) {
                mCourseList.clear();
            }

            ArrayList<Object> list = null;
            // Data that is not an ArrayList is treated as an empty page.
            if (result.data instanceof ArrayList) {
                list = (ArrayList<Object>) result.data;
            }

            if (list != null && list.size() > 0) {
                // Example: the list ends with a Course dated D, and the new page starts with the
                // header string D. That header is removed, so day D is not shown twice. With no
                // Course loaded yet, lastDay is empty and the whole page is added.
                String lastDay = getLastDay();
                if (TextUtils.isEmpty(lastDay)) {
                    mCourseList.addAll(list);
                } else {
                    // 去除重复的日期
                    if (list.size() > 0) {
                        if (list.get(0) instanceof String) {
                            String day = ((String) list.get(0));
                            if (lastDay.equals(day)) {
                                list.remove(0);
                            }
                        }

                        mCourseList.addAll(list);
                    }
                }
            }

            // An empty result shows the empty text and does not advance the page; otherwise the
            // adapter is told whether more pages exist and mPageIndex moves forward.
            if (mCourseAdapter.getData() == null || mCourseAdapter.getData().size() == 0) {
                setNoFavoriteData();
            } else {
                mCourseAdapter.notifyDataChangedAfterLoadMore(result.hasMore);
                mPageIndex++;
            }
        } else if (result != null && result.error != null) {
            // The retry hint is appended to the server message; setErrorMsg wires a click that
            // reloads from page 1.
            setErrorMsg(result.error.msg + "请点击重试");
            toast(result.error.msg);
        } else {
            setErrorMsg("数据获取失败，请点击重试");
            toast("数据获取失败");
        }

        // Runs on every branch, so the spinner stops after success or failure.
        mRefreshLayout.setRefreshing(false); // 关闭下拉列表刷新状态

    }

    /**
     * Walks backwards from the end and returns the date of the last Course, skipping trailing
     * header strings; returns null when no Course is present.
     */
    private String getLastDay() {
        if (mCourseList.size() > 0) {
            for (int i=mCourseList.size()-1; i>=0; i--) {
                Object course = mCourseList.get(i);
                if (course instanceof Course) {
                    return ((Course)course).date;
                }
            }
        }

        return null;
    }

    private void setNoFavoriteData() {
        mCourseAdapter.setEmptyText(getActivity(), "您还未预约任何课程", true);
    }

    private void setErrorMsg(String msg) {
        mCourseAdapter.setErrorMsg(getActivity(), msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRefreshLayout.setRefreshing(true);
                mPageIndex = 1;
                getCourseList(mPageIndex);
            }
        });
    }

    @Override
    public void onDataChanged(int action, Course object) {
        // Reloads only while attached to an activity; the notification may arrive when the
        // fragment is not.
        if (getActivity() != null) {
            mRefreshLayout.setRefreshing(true);
            mPageIndex = 1;
            getCourseList(mPageIndex);
        }
    }
}
