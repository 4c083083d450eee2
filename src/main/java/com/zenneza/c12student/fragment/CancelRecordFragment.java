/*
 * Lists the user's cancelled course records page by page in a pull-to-refresh list. Pages come
 * from CancelCourseListOperation. Each finished operation is routed back through
 * onHttpOperationFinished, merged into mCourseList (which backs CancelRecordAdapter), and then
 * mPageIndex moves forward. A swipe refresh, a tap on the error view, and any course change
 * reported through the application's observer all restart from page 1, which cancels a load in
 * flight. The observer is registered when the view is first set up and removed in onDestroy.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.CancelRecordAdapter;
import com.zenneza.c12student.data.CancelCourse;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.course.CancelCourseListOperation;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.ViewTools;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class CancelRecordFragment extends ToolBarFragment implements OnHttpOperationListener, DataChangeObserver<Course> {

    public static CancelRecordFragment newInstance() {
        return new CancelRecordFragment();
    }

    /**
     * Holds mixed rows, String day headers and CancelCourse entries, as getCourseListFinished and
     * getLastDay read them. It is the list passed to the adapter's constructor and is filled in
     * place.
     */
    private final ArrayList<Object> mCourseList = new ArrayList<>();
    private CancelRecordAdapter mCourseAdapter = null;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    private CancelCourseListOperation mCancelCourseListOperation = null;

    /**
     * Next page to request, starting at 1. It advances only after a successful load leaves the
     * adapter with data, so a failed page is requested again.
     */
    private int mPageIndex = 1;

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_course_record;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        getCustomToolBar().setTitle("取消记录");
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.course_record_refresh_layout);
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.course_record_recycler_view);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageIndex = 1;
                getCourseList(mPageIndex);
            }
        });

        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mCourseAdapter = new CancelRecordAdapter(mCourseList);
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(getActivity())
                .visibilityProvider(mCourseAdapter)
                .colorResId(R.color.color_dividers)
                .size(ViewTools.getDividerHeight(getActivity()))
                .build();
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mCourseAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more asks for mPageIndex, which already points past the last page that
                // loaded successfully.
                getCourseList(mPageIndex);
            }
        });
        mCourseAdapter.openLoadMore(true);
        mCourseAdapter.setPageSize(1);
        mRecyclerView.setAdapter(mCourseAdapter);

        // Delays the first load by 400 ms. The isAdded check stops a request from starting
        // after the fragment has been removed.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    mRefreshLayout.setRefreshing(true);
                    getCourseList(mPageIndex);
                }
            }
        }, 400);

        DriveApplication.getApplication().registerCourseObserver(this);
    }


    /**
     * Page 1 always replaces any running request, so a refresh wins over a pending load-more.
     * Later pages are dropped while a request is running, so repeated load-more triggers don't
     * start duplicates.
     */
    private void getCourseList(int pageIndex) {
        if (pageIndex == 1) {
            cancelIfRunning(mCancelCourseListOperation);
        }else if(checkIsRunning(mCancelCourseListOperation, null)){
            return;
        }
        mCancelCourseListOperation = CancelCourseListOperation.create(pageIndex);
        mCancelCourseListOperation.addOperationListener(this);
        mCancelCourseListOperation.start();
    }


    @Override
    public void onDestroy() {
        if (mCourseAdapter != null) {
            mCourseAdapter.releaseAdapter();
        }

        cancelIfRunning(mCancelCourseListOperation);

        // Unregistering stops onDataChanged from starting new requests once the fragment is
        // destroyed.
        DriveApplication.getApplication().unregisterCourseObserver(this);
        super.onDestroy();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Only the most recently started operation is handled. One replaced by a page-1 reload may
        // still report here, but it is ignored, so a stale page is never merged.
        if(operation == mCancelCourseListOperation){
            getCourseListFinished(result);
        }
    }

    private void getCourseListFinished(OperationResult result) {
        if(result != null && result.succ){
            // 成功
            if(mPageIndex == 1){
                // A page-1 result replaces the whole list, while later pages append to it.
                mCourseList.clear();
            }
            ArrayList<Object> list = null;
            if(result.data instanceof ArrayList){
                list = (ArrayList) result.data;
            }
            if(list != null && list.size() > 0) {
                // When a page starts with the same day header as the date of the previous page's
                // last course, that header is dropped so the day appears once. For example, if
                // page 1 ends with a CancelCourse dated D and page 2 arrives as ["D", course,
                // course], the string is removed and the two courses continue under the existing
                // header.
                String lastDay = getLastDay();
                if(TextUtils.isEmpty(lastDay)) {
                    mCourseList.addAll(list);
                }else {
                    if(list.size() > 0) {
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

            // The check is on the adapter's data, not the new page. A later page with no rows
            // still advances the index and passes hasMore to load-more; only a fully empty list
            // shows the empty text.
            if(mCourseAdapter.getData() != null && mCourseAdapter.getData().size() != 0){
                mCourseAdapter.notifyDataChangedAfterLoadMore(result.hasMore);

                mPageIndex++;
            }else {
                setNoFavoriteData();
            }
        }else if(result != null && result.error != null){
            // 失败
            setErrorMsg(result.error.msg + "请点击重试");
            toast(result.error.msg);
        }else {
            setErrorMsg("数据获取失败，请点击重试");
            toast("数据获取失败");
        }
        // 隐藏刷新动画
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Scans backward for the last CancelCourse, skipping trailing day strings, and returns its
     * date. It returns null when no course is loaded yet, which makes the caller append the page
     * unchanged.
     */
    private String getLastDay() {
        if(mCourseList.size() > 0){
            for (int i = mCourseList.size() - 1; i >= 0 ; i--) {
                Object course = mCourseList.get(i);
                if(course instanceof CancelCourse){
                    return ((CancelCourse) course).date;
                }
            }
        }
        return null;
    }

    // 没有数据时显示空提示
    private void setNoFavoriteData() {
        mCourseAdapter.setEmptyText(getActivity(),"您还未预约任何课程", true);
    }

    // 加载数据时发生错误
    private void setErrorMsg(String msg) {
        // Tapping the error view shows the spinner and reloads from page 1, dropping the current
        // page position.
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
        // Skips the reload when the fragment has no activity.
        if(getActivity() != null) {
            mRefreshLayout.setRefreshing(true);
            mPageIndex = 1;
            getCourseList(mPageIndex);
        }
    }
}
