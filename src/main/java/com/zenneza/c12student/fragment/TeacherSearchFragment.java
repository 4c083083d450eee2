/*
 * Shows a paged list of teachers and runs a remote search again whenever a filter changes. A state
 * bar toggles three panels, which are inflated lazily from ViewStubs and pick a pay type, a
 * teacher category or a course time; two toolbar menu items open dialogs for a name or phone
 * keyword search. Each path sets mPayType, mSearchTeacherData and mTime, resets mPageIndex to 1
 * and calls searchTeacher. searchTeacher cancels a running request and starts a new one, and its
 * result comes back through onHttpOperationFinished. Location updates start when the fragment is
 * first created and stop in onDestroy.
 */
package com.zenneza.c12student.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.OnItemClickListener;
import com.zenneza.c12student.adapter.RecycleViewDivider;
import com.zenneza.c12student.adapter.TeacherAdapter;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.SearchTime;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.teacher.TeacherSearchOperation;
import com.zenneza.c12student.tools.ViewTools;
import com.zenneza.c12student.views.ConsumePanel;
import com.zenneza.c12student.views.CourseTimePanel;
import com.zenneza.c12student.views.CustomToolBar;
import com.zenneza.c12student.views.OnDataClickListener;
import com.zenneza.c12student.views.StateCheckBar;
import com.zenneza.c12student.views.TeacherPanel;

import java.util.ArrayList;

public class TeacherSearchFragment extends ToolBarFragment implements StateCheckBar.OnStateCheckBarChangedListener,
        OnItemClickListener, OnDataClickListener, OnHttpOperationListener {

    /**
     * Holds the rows. Load-more is switched on with a page size of 20, and the first page replaces
     * the whole list through setNewData.
     */
    private TeacherAdapter                          mTeacherAdapter         = null;
    private StateCheckBar                           mStateCheckBar          = null;
    private ConsumePanel                            mConsumePanel           = null;
    private TeacherPanel                            mTeacherPanel           = null;
    private CourseTimePanel                         mCourseTimePanel        = null;
    /**
     * The operation started last. onHttpOperationFinished compares against this reference, so
     * results from any earlier operation are dropped.
     */
    private TeacherSearchOperation                  mTeacherSearchOperation = null;
    /**
     * The pay type picked in the consume panel, passed unchanged to TeacherSearchOperation.create.
     * It is 0 by default and is reset to 0 by restorePanel.
     */
    private int                                     mPayType                = 0;
    /**
     * A single filter object that is changed in place and reused by every search. Category choices
     * clear it first, while pay type and time choices keep it and only adjust its type.
     */
    private TeacherSearchOperation.SearchTeacherData mSearchTeacherData      = new TeacherSearchOperation.SearchTeacherData();
    /**
     * The time filter. It is null when no time is chosen, otherwise yyMMdd, a space, hhmm and
     * ":00" taken from the picked SearchTime.
     */
    private String                                  mTime                   = null;
    private SwipeRefreshLayout                      mRefreshLayout;
    /**
     * The next page to request. Every filter change, refresh or retry sets it back to 1 before
     * searching.
     */
    private int                                     mPageIndex              = 1;
    private RecyclerView                            mRecyclerView;

    public static TeacherSearchFragment newInstance() {
        return new TeacherSearchFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Started here and stopped in onDestroy. The searches copy DriveApplication.Latitude and
        // Longitude into the filter data.
        DriveApplication.getApplication().startLocation();
        CustomToolBar toolBar = getCustomToolBar();
        // The ids 1 and 2 are the positions onToolBarClick checks to open the name and phone
        // dialogs.
        toolBar.addRightMenu("姓名", 1);
        toolBar.addRightMenu("电话", 2);
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.teacher_search_refresh_layout);
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.teacher_search_recycler_view);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from the first page and keeps every current filter.
                mPageIndex = 1;
                searchTeacher(mPageIndex);
            }
        });
        mRefreshLayout.setVisibility(View.VISIBLE);

        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mStateCheckBar = (StateCheckBar) getRootView().findViewById(R.id.teacher_search_state_bar);
        // The ids 0, 1 and 2 are the cases in onStateCheckBarChanged and the indexes later passed
        // to setStateItemText to relabel each item.
        mStateCheckBar.addStateItem("驾币支付", 0);
        mStateCheckBar.addStateItem("教练筛选", 1);
        mStateCheckBar.addStateItem("时间", 2);
        mStateCheckBar.setOnStateCheckBarChangedListener(this);
        mTeacherAdapter = new TeacherAdapter(null);
        mTeacherAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // mPageIndex already points past the last page that loaded, so this fetches the
                // following page. After a failed page it asks for the same page again.
                searchTeacher(mPageIndex);
            }
        });
        mTeacherAdapter.openLoadMore(true);
        mTeacherAdapter.setPageSize(20);
        mRecyclerView.setAdapter(mTeacherAdapter);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getResources().getDrawable(R.color.color_dividers), ViewTools
                .getDividerHeight(getActivity())));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mTeacherAdapter.setOnItemClickListener(this);

        // The first search runs 400 ms later, and is skipped if the fragment has been removed by
        // then.
        mRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAdded()) return;
                mRefreshLayout.setRefreshing(true);
                searchTeacher(mPageIndex);
            }
        }, 400);
    }

    @Override
    public void onToolBarClick(int position) {
        // Only the two menu ids added in onFirstActivityCreated are handled here; any other
        // position goes to the base class.
        if (position == 1) {
            showNameInputDialog();
        } else if (position == 2) {
            showPhoneInputDialog();
        } else {
            super.onToolBarClick(position);
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_teacher_search;
    }

    private void searchTeacher(int pageIndex) {
        // Only one search runs at a time. The new filters replace the old request, and the
        // identity check in onHttpOperationFinished drops anything the cancelled request might
        // still deliver.
        if (checkIsRunning(mTeacherSearchOperation, null)) {
            mTeacherSearchOperation.cancel();
        }
        // Coordinates are copied only for the first page, so later pages of the same search send
        // the same position as page 1.
        if (pageIndex == 1) {
            mRefreshLayout.setRefreshing(true);
            mSearchTeacherData.x = String.valueOf(DriveApplication.Latitude);
            mSearchTeacherData.y = String.valueOf(DriveApplication.Longitude);
        }
        mTeacherSearchOperation = TeacherSearchOperation.create(mPayType, mSearchTeacherData, mTime, pageIndex);
        mTeacherSearchOperation.addOperationListener(this);
        mTeacherSearchOperation.start();
    }

    @Override
    public void onStateCheckBarChanged(String text, int id) {
        // Each id toggles its own panel. Ids other than 0 to 2 do nothing.
        switch (id) {
            case 0:
                clickedConsumePanel();
                break;
            case 1:
                clickedTeacherPanel();
                break;
            case 2:
                clickedCourseTimePanel();
                break;
            default:
                break;
        }
    }

    /**
     * The ViewStub is inflated once and the panel is kept in the field; the null check stops a
     * second lookup. Showing the panel hides the other two, so at most one panel is visible, and
     * clicking the same item again hides it.
     */
    private void clickedConsumePanel() {
        if (mConsumePanel == null) {
            ViewStub noDataViewStub = (ViewStub) getRootView().findViewById(R.id.stub_consume_panel_id);
            mConsumePanel = (ConsumePanel) noDataViewStub.inflate();
            mConsumePanel.setOnDataClickListener(this);
        }

        if (mConsumePanel.getVisibility() == View.VISIBLE) {
            mConsumePanel.setVisibility(View.GONE);
        } else {
            if (mTeacherPanel != null && mTeacherPanel.getVisibility() == View.VISIBLE) {
                mTeacherPanel.setVisibility(View.GONE);
            }
            if (mCourseTimePanel != null && mCourseTimePanel.getVisibility() == View.VISIBLE) {
                mCourseTimePanel.setVisibility(View.GONE);
            }
            mConsumePanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same inflate-once and toggle rules as clickedConsumePanel, for the teacher
     * category panel.
     */
    private void clickedTeacherPanel() {

        if (mTeacherPanel == null) {
            ViewStub noDataViewStub = (ViewStub) getRootView().findViewById(R.id.stub_teacher_panel_id);
            mTeacherPanel = (TeacherPanel) noDataViewStub.inflate();
            mTeacherPanel.setOnDataClickListener(this);
        }

        if (mTeacherPanel.getVisibility() == View.VISIBLE) {
            mTeacherPanel.setVisibility(View.GONE);
        } else {
            if (mConsumePanel != null && mConsumePanel.getVisibility() == View.VISIBLE) {
                mConsumePanel.setVisibility(View.GONE);
            }
            if (mCourseTimePanel != null && mCourseTimePanel.getVisibility() == View.VISIBLE) {
                mCourseTimePanel.setVisibility(View.GONE);
            }

            mTeacherPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the same inflate-once and toggle rules as clickedConsumePanel, for the course time
     * panel.
     */
    private void clickedCourseTimePanel() {

        if (mCourseTimePanel == null) {
            ViewStub noDataViewStub = (ViewStub) getRootView().findViewById(R.id.stub_course_time_panel_id);
            mCourseTimePanel = (CourseTimePanel) noDataViewStub.inflate();
            mCourseTimePanel.setOnDataClickListener(this);
        }

        if (mCourseTimePanel.getVisibility() == View.VISIBLE) {
            mCourseTimePanel.setVisibility(View.GONE);
        } else {
            if (mConsumePanel != null && mConsumePanel.getVisibility() == View.VISIBLE) {
                mConsumePanel.setVisibility(View.GONE);
            }
            if (mTeacherPanel != null && mTeacherPanel.getVisibility() == View.VISIBLE) {
                mTeacherPanel.setVisibility(View.GONE);
            }
            mCourseTimePanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // The running request is cancelled before the adapter and panel are released, so no result
        // reaches the adapter after it has been released.
        cancelIfRunning(mTeacherSearchOperation);

        if (mTeacherAdapter != null) {
            mTeacherAdapter.releaseAdapter();
        }
        if (mConsumePanel != null) {
            mConsumePanel.release();
        }

        DriveApplication.getApplication().stopLocation();

        super.onDestroy();
    }

    @Override
    public void onItemClick(int position, Object object) {
        // Opens a course page only for Teacher items; clicks on other item types are ignored.
        if (object instanceof Teacher) {
            Teacher teacher = (Teacher) object;
            launchFragment(TeacherCourseFragment.newInstance(teacher));
        }
    }

    @Override
    public void onDataClick(View view, Object data) {
        // The source view decides how data is cast. The consume and teacher panels send an
        // Integer, and the course time panel sends a SearchTime.
        if (view == mConsumePanel) {
            onConsumePanelClick((Integer) data);
        } else if (view == mTeacherPanel) {
            onTeacherPanelClick((Integer) data);
        } else if (view == mCourseTimePanel) {
            onCourseTimePanelClick((SearchTime) data);
        }
    }

    private void onCourseTimePanelClick(SearchTime searchTime) {
        mTime = searchTime.yyMMdd + " " + searchTime.hhmm + ":00";
        mPageIndex = 1;
        // The time item's label becomes the picked hhmm value; restorePanel later puts the default
        // label back.
        mStateCheckBar.setStateItemText(searchTime.hhmm, 2);
        // A keyword search is turned into an all-teachers search so the time filter is not limited
        // to a name or phone match. Favorite, GPS and star types are kept as they are.
        if (mSearchTeacherData.type == ConstValue.TEACHER_SEARCH_TYPE_KEY) {
            mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_ALL;
        }
        searchTeacher(mPageIndex);
    }

    private void onConsumePanelClick(int type) {
        mPayType = type;
        mPageIndex = 1;
        // Only 1 gets the alternate label; any other value shows the default label, but mPayType
        // still stores that value.
        if (type == 1) {
            mStateCheckBar.setStateItemText("课时券支付", 0);
        } else {
            mStateCheckBar.setStateItemText("驾币支付", 0);
        }
        if (mSearchTeacherData.type == ConstValue.TEACHER_SEARCH_TYPE_KEY) {
            mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_ALL;
        }
        searchTeacher(mPageIndex);
    }

    private void onTeacherPanelClick(int type) {
        // The filter is cleared first so a star count, coordinates or keyword from the previous
        // choice do not carry into the new category.
        mSearchTeacherData.clear();

        switch (type) {
            case 1:
                mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_FAVORITE;
                mStateCheckBar.setStateItemText("我收藏的教练", 1);
                break;
            case 2:
                mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_GPS;
                // The coordinates set here are copied again by searchTeacher, because every search
                // it starts here begins at page 1.
                mSearchTeacherData.x = String.valueOf(DriveApplication.Latitude);
                mSearchTeacherData.y = String.valueOf(DriveApplication.Longitude);
                mStateCheckBar.setStateItemText("离我最近的教练", 1);
                break;
            case 3:
                mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_STAR;
                mSearchTeacherData.star = 3;
                mStateCheckBar.setStateItemText("三星教练", 1);
                break;
            case 4:
                mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_STAR;
                mSearchTeacherData.star = 4;
                mStateCheckBar.setStateItemText("四星教练", 1);
                break;
            case 5:
                mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_STAR;
                mSearchTeacherData.star = 5;
                mStateCheckBar.setStateItemText("五星教练", 1);
                break;
            // Any other value, 0 included, searches all teachers.
            default:
                mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_ALL;
                mStateCheckBar.setStateItemText("全部教练", 1);
                break;
        }
        mPageIndex = 1;
        searchTeacher(mPageIndex);
    }

    // 以下为HttpOperationListener回调接口

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Identity is compared rather than type, so a result from a replaced request never changes
        // the list.
        if (operation == mTeacherSearchOperation) {
            searchTeacherFinished(result);
        }
    }

    /**
     * mPageIndex is the next page to request: it grows by one only on success. The error view
     * clears the rows, so its retry starts again from page 1.
     */
    private void searchTeacherFinished(OperationResult result) {
        if (result != null && result.succ) {
            ArrayList<Teacher> teachers = null;
            // Any result data that is not an ArrayList is treated as no teachers. On the first
            // page that shows the empty view; on a later page null is handed to the adapter with
            // result.hasMore.
            if (result.data instanceof ArrayList) {
                teachers = (ArrayList<Teacher>) result.data;
            }
            // For example, after a filter change mPageIndex is 1, so the rows are replaced and
            // mPageIndex becomes 2. The next load-more then appends page 2 and moves it to 3.
            if (mPageIndex == 1) {
                if (teachers != null && teachers.size() > 0) {
                    mTeacherAdapter.setNewData(teachers);
                    mTeacherAdapter.notifyDataChangedAfterLoadMore(result.hasMore);
                } else {
                    setNoFavoriteData();
                }
            } else {
                mTeacherAdapter.notifyDataChangedAfterLoadMore(teachers, result.hasMore);
            }
            // This also runs when the first page is empty, so a later load-more would ask for page
            // 2.
            mPageIndex++;
        } else {
            // A server error message is shown both as a toast and as the tappable error view, each
            // with the retry hint added. A null result or a missing error falls back to the fixed
            // message.
            if (result != null && result.error != null) {
                toast(result.error.msg + "点击重试");
                setErrorMsg(result.error.msg + "点击重试");
            } else {
                toast("数据获取失败");
                setErrorMsg("数据获取失败，点击重试");
            }
        }
        // Runs on every outcome, so the spinner started by searchTeacher or the retry click always
        // stops.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Used for any empty first page, whatever filter is active. The list is cleared and the empty
     * text is shown in its place.
     */
    private void setNoFavoriteData() {
        mTeacherAdapter.clearAllData();
        mTeacherAdapter.setEmptyText(getActivity(), "未查询到任何数据");
    }

    private void setErrorMsg(String text) {
        // The error view replaces all loaded rows; tapping it reloads them from page 1.
        mTeacherAdapter.clearAllData();
        mTeacherAdapter.setErrorMsg(getActivity(), text, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRefreshLayout.setRefreshing(true);
                mPageIndex = 1;
                searchTeacher(mPageIndex);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        // The back key first hides whichever panel is open, checking them in a fixed order. Only
        // when none is open is the key passed to the base class.
        if (mConsumePanel != null && mConsumePanel.getVisibility() == View.VISIBLE) {
            mConsumePanel.setVisibility(View.GONE);
            handled = true;
        } else if (mTeacherPanel != null && mTeacherPanel.getVisibility() == View.VISIBLE) {
            mTeacherPanel.setVisibility(View.GONE);
            handled = true;
        } else if (mCourseTimePanel != null && mCourseTimePanel.getVisibility() == View.VISIBLE) {
            mCourseTimePanel.setVisibility(View.GONE);
            handled = true;
        }

        if (!handled) handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    /**
     * Empty input only shows a toast and never calls the super action or the search. The dialog
     * layout must contain R.id.input_et, or the lookup returns null.
     */
    public void showPhoneInputDialog() {
        SimpleDialog.Builder mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                EditText inputET = (EditText) fragment.getDialog().findViewById(R.id.input_et);
                String phone = inputET.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    toast("请输入电话号码");
                } else {
                    super.onPositiveActionClicked(fragment);
                    searchByPhoneNum(phone);
                }
            }
        };

        // The content layout supplies the EditText read in onPositiveActionClicked.
        mBuilder.contentView(R.layout.input_phonenum).title("搜索").negativeAction(getString(R.string.cancel)).positiveAction(getString(R.string.ok));

        DialogFragment phoneInputDialog = DialogFragment.newInstance(mBuilder);
        phoneInputDialog.show(getFragmentManager(), null);
    }

    /**
     * Works like showPhoneInputDialog, but uses the name layout and runs searchByName.
     */
    public void showNameInputDialog() {
        SimpleDialog.Builder mBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                EditText inputET = (EditText) fragment.getDialog().findViewById(R.id.input_et);
                String name = inputET.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast("请输入教练姓名");
                } else {
                    super.onPositiveActionClicked(fragment);
                    searchByName(name);
                }
            }
        };

        mBuilder.contentView(R.layout.input_name).title("搜索").negativeAction(getString(R.string.cancel)).positiveAction(getString(R.string.ok));

        DialogFragment nameInputDialog = DialogFragment.newInstance(mBuilder);
        nameInputDialog.show(getFragmentManager(), null);
    }

    private void searchByPhoneNum(String phoneNum) {
        searchByKey(1, phoneNum);
    }

    private void searchByName(String name) {
        searchByKey(0, name);
    }

    /**
     * restorePanel resets the state bar labels and clears the pay type and time filters; keyType is 1 for phone
     * and 0 for name.
     */
    private void searchByKey(int keyType, String key) {
        // restorePanel runs before the filter is cleared, so the keyword search goes out with no
        // pay type, time or category filter left over from earlier choices.
        restorePanel();
        mSearchTeacherData.clear();
        mSearchTeacherData.type = ConstValue.TEACHER_SEARCH_TYPE_KEY;
        mSearchTeacherData.keyType = keyType;
        mSearchTeacherData.key = key;
        mPageIndex = 1;
        searchTeacher(mPageIndex);
    }

    private void restorePanel() {
        // The labels go back to the texts first given in onFirstActivityCreated, so the bar
        // matches the reset filters.
        mStateCheckBar.clearState();
        mStateCheckBar.setStateItemText("驾币支付", 0);
        mStateCheckBar.setStateItemText("全部教练", 1);
        mStateCheckBar.setStateItemText("时间", 2);
        mPayType = 0;
        mTime = null;
    }
}
