/*
 * Shows the signed-in student's booked courses as a paged, pull-to-refresh list whose rows mix
 * date header strings and Course objects. getCourseList starts a UserCourseOperation for one page,
 * and onHttpOperationFinished passes its result to getCourseListFinished. That method appends the
 * page, drops a repeated date header and advances mPageIndex. mPageIndex is shared by every
 * loading path: pull-to-refresh, error retry, onResume and change notifications all reset it to 1,
 * while load-more reuses the next page number. The fragment is registered as a course observer, so
 * course changes reload the list at once while attached, or on the next resume otherwise.
 */
package com.zenneza.c12student.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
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
import com.zenneza.c12student.adapter.CourseAdapter;
import com.zenneza.c12student.adapter.OnCourseItemClickListener;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.fragment.base.TabToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.course.UserCourseOperation;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.ViewTools;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class CourseFragment extends TabToolBarFragment implements OnCourseItemClickListener, OnHttpOperationListener, DataChangeObserver<Course> {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView.ItemDecoration mDecoration = null;
    /**
     * Rows handed to CourseAdapter, mixing String date headers and Course entries;
     * getCourseListFinished clears it for page 1 and appends to it for later pages.
     */
    private final ArrayList<Object> mCourseList = new ArrayList<>();
    private CourseAdapter mCourseAdapter = null;
    private UserCourseOperation mUserCourseOperation = null;
    /**
     * Next page to request; it starts at 1 and goes up by one after each successful load that
     * leaves rows in the adapter.
     */
    private int mPageIndex = 1;
    /**
     * Set by onDataChanged when a change arrives with no activity, so onResume reloads from page
     * 1.
     */
    private boolean mCourseChanged = false;

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Menu id 0 is matched in onToolBarClick to open CourseRecordFragment.
        mCustomToolBar.addRightMenu("课程记录", 0);
        FloatingActionButton fab = (FloatingActionButton) getRootView().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchFragment(TeacherSearchFragment.newInstance());
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.course_refresh_layout);
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.course_recycler_view);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1; getCourseList passes any running request to
                // cancelIfRunning, and getCourseListFinished then clears the old rows before
                // adding new ones.
                mPageIndex = 1;
                getCourseList(mPageIndex);
            }
        });
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mCourseAdapter = new CourseAdapter(mCourseList);
        mCourseAdapter.setOnCourseItemClickListener(this);
        // The adapter is also the divider visibility provider, so it decides per position whether
        // a divider is drawn.
        mDecoration = new HorizontalDividerItemDecoration.Builder(getActivity()).visibilityProvider(mCourseAdapter)
                .colorResId(R.color.color_dividers).size(ViewTools.getDividerHeight(getActivity())).build();
        mRecyclerView.addItemDecoration(mDecoration);
        mCourseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // mPageIndex already points past the last loaded page, so load-more asks for the
                // next one; getCourseList returns early if the current request is still running.
                getCourseList(mPageIndex);
            }
        });
        mCourseAdapter.openLoadMore(true);
        mCourseAdapter.setPageSize(1);
        mRecyclerView.setAdapter(mCourseAdapter);
        // The first load is posted 50 ms later and turns the spinner on itself, since no pull
        // gesture started it.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                getCourseList(mPageIndex);
            }
        }, 50);

        // Paired with unregisterCourseObserver in onDestroy.
        DriveApplication.getApplication().registerCourseObserver(this);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_course;
    }

    @Override
    public void onTabSelected() {

    }

    /**
     * Page 1 takes over from any request in flight by passing it to cancelIfRunning, while later
     * pages return early while one runs, so repeated load-more calls do not start a second fetch.
     * The new operation replaces mUserCourseOperation, the only one whose result
     * onHttpOperationFinished accepts.
     */
    private void getCourseList(int pageIndex) {
        if (pageIndex == 1) {
            cancelIfRunning(mUserCourseOperation);
        } else {
            if (checkIsRunning(mUserCourseOperation, null)) {
                return;
            }
        }
        mUserCourseOperation = UserCourseOperation.create(1, pageIndex);
        mUserCourseOperation.addOperationListener(this);
        mUserCourseOperation.start();
    }

    @Override
    public void onCourseItemClick(int pos, Course course) {
        if (course != null) {
            launchFragment(CourseDetailFragment.newInstance(course.id, false));
        }
    }

    @Override
    public void onTelClick(int pos, final Course course) {
        // Asks for confirmation, then opens the dialer with the course's jltel; ACTION_DIAL fills
        // in the number but does not place the call.
        if (course != null) {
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
                    })
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        if (mCourseAdapter != null) {
            mCourseAdapter.releaseAdapter();
        }
        // Undoes the registration from onFirstActivityCreated, and passes the running request to
        // cancelIfRunning before the fragment goes away.
        DriveApplication.getApplication().unregisterCourseObserver(this);
        cancelIfRunning(mUserCourseOperation);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Replays a reload that onDataChanged deferred; the flag is cleared first so the reload
        // happens once per change.
        if (mCourseChanged) {
            mCourseChanged = false;
            mPageIndex = 1;
            mRefreshLayout.setRefreshing(true);
            getCourseList(mPageIndex);
        }
        super.onResume();
    }

    @Override
    public void onToolBarClick(int item) {
        if (item == 0) {
            launchFragment(CourseRecordFragment.newInstance());
        } else {
            super.onToolBarClick(item);
        }
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Results of replaced requests no longer match mUserCourseOperation and are ignored.
        if (operation == mUserCourseOperation) {
            getCourseListFinished(result);
        }
    }

    private void getCourseListFinished(OperationResult result) {
        // A successful result only adds rows when its data is an ArrayList; page 1 clears the old
        // rows first even if the new page is empty.
        if (result != null && result.succ) {
            if (mPageIndex == 1) {
                mCourseList.clear();
            }
            ArrayList<Object> list = null;
            if (result.data instanceof ArrayList) {
                list = (ArrayList<Object>) result.data;
            }
            //如果下一页的第一行数据是上一页的最后一行数据的日期，则删除下一页的第一行数据
            if (list != null && list.size() > 0) {
                // Example: the list ends with a Course dated D and the next page begins with the
                // header string D, so that header is removed and D shows once. With no Course in
                // the list yet, lastDay is null and the page is appended whole.
                String lastDay = getLastDay();
                if (TextUtils.isEmpty(lastDay)) {
                    mCourseList.addAll(list);
                } else {
                    if (list.size() > 0) {
                        if (list.get(0) instanceof String) {
                            String day = (String) list.get(0);
                            if (lastDay.equals(day)) {
                                list.remove(0);
                            }
                        }
                        mCourseList.addAll(list);
                    }
                }
            }
            // If the adapter still has no rows, the empty text is shown and mPageIndex stays put.
            // Otherwise the adapter is told whether more pages exist and the counter moves to the
            // next page.
            if (mCourseAdapter.getData() == null || mCourseAdapter.getData().size() == 0) {
                setNoFavoriteData();
            } else {
                mCourseAdapter.notifyDataChangedAfterLoadMore(result.hasMore);
                mPageIndex++;
            }
        } else {
            // A failure leaves mPageIndex unchanged, so a further load-more asks for the same page
            // again, while the retry click set up in setErrorMsg restarts from page 1.
            if (result != null && result.error != null) {
                setErrorMsg(result.error.msg + "请点击重试");
                toast(result.error.msg);
            } else {
                setErrorMsg("数据获取失败，请点击重试");
                toast("数据获取失败");
            }
        }
        // Runs on success and failure alike, stopping whichever spinner the refresh, retry, resume
        // or change path turned on.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Walks backwards past String headers to the last Course and returns its date, or null when
     * the list holds no Course.
     */
    private String getLastDay() {
        if (mCourseList.size() > 0) {
            for (int i = mCourseList.size() - 1; i >= 0; i--) {
                Object course = mCourseList.get(i);
                if (course instanceof Course) {
                    return ((Course) course).date;
                }
            }
        }
        return null;
    }

    private void setNoFavoriteData() {
        mCourseAdapter.setEmptyText(getActivity(), "您还未预约任何课程\n点击下方'+'按钮开启学车之旅吧", true);
    }

    private void setErrorMsg(String msg) {
        // The error view's click shows the spinner and reloads from page 1.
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
    public void onDataChanged(int action, Course course) {
        // getActivity() is null once the fragment is detached; the reload then waits for onResume.
        if (getActivity() != null) {
            mPageIndex = 1;
            mRefreshLayout.setRefreshing(true);
            getCourseList(mPageIndex);
        } else {
            // Deferred until onResume sees the flag.
            mCourseChanged = true;
        }
    }
}
