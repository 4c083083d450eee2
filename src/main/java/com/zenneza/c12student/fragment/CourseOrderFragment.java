/*
 * Lets the student book lessons from a list of Course items handed in through the arguments, with
 * the current user's info in a header above the list. The list is grouped once into date header
 * strings and Course rows, saved and restored across recreation, and kept hidden until a user-info
 * request succeeds. A booking starts in onOrderClick, goes through a confirmation or payment-type
 * dialog to orderCourse, and ends in orderCourseFinished. On success that handler marks the
 * course, informs the application and reloads the user info. onHttpOperationFinished tells the two
 * request kinds apart by comparing against the fields holding the latest operation of each, and
 * the coin observer keeps the header in step with user-info changes.
 */
package com.zenneza.c12student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.LoginActivity;
import com.zenneza.c12student.R;
import com.zenneza.c12student.adapter.CourseOrderAdapter;
import com.zenneza.c12student.adapter.OnOrderCourseClickListener;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.course.OrderCourseOperation;
import com.zenneza.c12student.http.operation.user.UserInfoOperation;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.ViewTools;
import com.zenneza.c12student.views.UserInfoHeaderView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class CourseOrderFragment extends ToolBarFragment implements OnOrderCourseClickListener, OnHttpOperationListener, DataChangeObserver<UserInfo> {

    /**
     * Request code for LoginActivity; a RESULT_OK return retries getBaseUserInfo.
     */
    private static final int LOGIN_REQUEST = 0;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView.ItemDecoration mDecoration = null;
    private CourseOrderAdapter mCourseAdapter = null;
    /**
     * Rows for CourseOrderAdapter: a String date wherever the date changes from the previous
     * course, followed by the Course itself.
     */
    private ArrayList<Object> mCourseList;
    private UserInfoOperation mUserInfoOperation = null;
    private UserInfo mUserInfo = null;
    private UserInfoHeaderView mUserInfoHeaderView = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Read from the arguments or saved state, copied into each Course's flag, passed to the
     * adapter and sent with every order request.
     */
    private int mType = 0;
    private OrderCourseOperation mOrderCourseOperation = null;

    public static CourseOrderFragment newInstance(ArrayList<Course> data, int type) {
        // onFirstActivityCreated reads type and list back from these arguments only when there is
        // no saved state.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putSerializable("list", data);
        CourseOrderFragment fragment = new CourseOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        getCustomToolBar().addRightMenu("充值", 1);
        // Saved state takes priority over the arguments and already holds the grouped list with
        // its header strings, so no regrouping is done.
        if (savedInstanceState != null) {
            mCourseList = (ArrayList<Object>) savedInstanceState.getSerializable("list");
            mType = savedInstanceState.getInt("type");
        } else if (getArguments() != null) {
            mCourseList = new ArrayList<>();
            ArrayList<Course> list = (ArrayList<Course>) getArguments().getSerializable("list");
            mType = getArguments().getInt("type");
            // Consecutive courses with the same date share one header, and the empty starting
            // value gives the first course a header. Example: dates A, A, B become A, course,
            // course, B, course; a date that comes back after a different one gets a second
            // header. course.date must not be null, since equals is called on it.
            String date = "";
            for (Course course : list) {
                course.flag = mType;
                if (!course.date.equals(date)) {
                    date = course.date;
                    mCourseList.add(course.date);
                }
                mCourseList.add(course);
            }
        }
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.course_order_refresh_layout);
        mRecyclerView = (RecyclerView) getRootView().findViewById(R.id.course_order_recycler_view);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only reloads the user info; the course rows come from the arguments and
                // are not fetched again.
                getBaseUserInfo();
            }
        });
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mCourseAdapter = new CourseOrderAdapter(mCourseList, mType);
        mCourseAdapter.setOnCourseItemClickListener(this);
        mDecoration = new HorizontalDividerItemDecoration.Builder(getActivity()).visibilityProvider(mCourseAdapter)
                .colorResId(R.color.color_dividers).size(ViewTools.getDividerHeight(getActivity())).build();
        mRecyclerView.addItemDecoration(mDecoration);
        mRecyclerView.setAdapter(mCourseAdapter);
        // Stays hidden until getUserInfoFinished receives a UserInfo.
        mRecyclerView.setVisibility(View.GONE);
        mUserInfoHeaderView = new UserInfoHeaderView(getActivity());
        mCourseAdapter.addHeaderView(mUserInfoHeaderView);
        // The 400 ms post both turns the spinner on and starts the first user-info load.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be removed during the 400 ms delay, and then nothing is
                // started.
                if (isAdded()) {
                    mRefreshLayout.setRefreshing(true);
                    getBaseUserInfo();
                }
            }
        }, 400);
        DriveApplication.getApplication().registerCoinObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written only when the list exists, which is what the restore branch in
        // onFirstActivityCreated reads.
        if (mCourseList != null) {
            outState.putSerializable("list", mCourseList);
            outState.putInt("type", mType);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_course_order;
    }

    private void getBaseUserInfo() {
        // With no user, or a user whose id is 0, the spinner is stopped and LoginActivity is
        // started for a result. Otherwise a new UserInfoOperation replaces mUserInfoOperation, and
        // only the result of the newest one is handled.
        UserInfo userInfo = DriveApplication.getApplication().getUserInfo();
        if (userInfo == null || userInfo.id == 0) {
            toast("请先登录");
            mRefreshLayout.setRefreshing(false);
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN_REQUEST);
        } else {
            mUserInfoOperation = UserInfoOperation.create(userInfo.id);
            mUserInfoOperation.addOperationListener(this);
            mUserInfoOperation.start();
        }
    }

    private void getUserInfoFinished(OperationResult result) {
        // Only a successful result carrying a UserInfo reveals the list. A failure is shown, and
        // the spinner stops either way, so a pull can fetch again.
        if (result != null && result.succ) {
            if (result.data instanceof UserInfo) {
                // The fresh UserInfo fills the header and is handed to the application before the
                // list is revealed.
                mUserInfo = (UserInfo) result.data;
                setUserInfo();
                DriveApplication.getApplication().notifyUserInfoChanged(mUserInfo);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } else if (result != null && result.error != null) {
            toast(result.error.msg);
        } else {
            toast("数据获取失败");
        }
        mRefreshLayout.setRefreshing(false);
    }

    private void setUserInfo() {
        // Falls back to the application's stored UserInfo when no loaded one is present.
        if (mUserInfo == null) {
            mUserInfo = DriveApplication.getApplication().getUserInfo();
        }
        mUserInfoHeaderView.setUserInfo(mUserInfo);
    }

    @Override
    public void onCourseItemClick(int pos, Course course) {
        launchFragment(CourseDetailFragment.newInstance(course.id, true));
    }

    @Override
    public void onOrderClick(int pos, final Course course) {
        // Reads mUserInfo, which is set once a user-info load succeeds or onDataChanged runs. A
        // missing sfno or name sends the user to UserInfoEditFragment first. A user whose nonzero
        // orgid equals the course's orgid and whose kmeyy is above 0 picks a payment type; any
        // other user goes to the coin confirmation.
        if (TextUtils.isEmpty(mUserInfo.sfno) || TextUtils.isEmpty(mUserInfo.name)) {
            toast("请先完善个人信息");
            launchFragment(UserInfoEditFragment.newInstance(mUserInfo, false));
        } else {
            if (mUserInfo.orgid != 0 && course.orgid == mUserInfo.orgid
                    && mUserInfo.kmeyy > 0) {
                askOrderType(course);
            } else {
                if (isCanPayByCoin(course)) {
                    askOrderByCoin(course);
                } else {
                    askPayCoin();
                }
            }
        }
    }

    private boolean isCanPayByCoin(Course course) {
        return true;
    }

    private void orderCourse(int payType, Course course) {
        // checkIsRunning keeps a second payment from starting while one is pending. The course is
        // attached with setObject so the result handler can update that same object.
        if (!checkIsRunning(mOrderCourseOperation, "正在支付，请稍后...")) {
            mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在支付，请稍后...");
            mOrderCourseOperation = OrderCourseOperation.create(course.id, payType, mType);
            mOrderCourseOperation.setObject(course);
            mOrderCourseOperation.addOperationListener(this);
            mOrderCourseOperation.start();
        }
    }

    private void orderCourseFinished(OperationResult result, Course course) {
        // The progress dialog is closed first, whatever the outcome.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (result != null && result.succ) {
            // On success, data must be an Integer status code, or the unboxing cast throws; the
            // code is stored on the course. Only ORDER_COURSE_OK marks the course, redraws the
            // rows, informs the application and reloads the user info. Any other code is shown as
            // a message, and ORDER_COIN_NOT_ENOUGH also offers a recharge.
            int code = (int) result.data;
            course.orderState = code;
            if (code == ConstValue.ORDER_COURSE_OK) {
                course.state = ConstValue.COURSE_STATE_MARKED;
                mCourseAdapter.notifyDataSetChanged();
                toast("课时预约成功");
                DriveApplication.getApplication().orderCourse(course);
                getBaseUserInfo();
            } else {
                toast(ConstValue.getOrderCourseErrorMsg(code));
                if (code == ConstValue.ORDER_COIN_NOT_ENOUGH) {
                    askPayCoin();
                }
            }
        } else if (result != null && result.error != null) {
            toast(result.error.msg + "，预约失败");
        } else {
            toast("预约失败");
        }
    }

    private void payCoin() {
        launchFragment(CoinOrderFragment.newInstance());
    }

    private void askOrderByCoin(final Course course) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // A coin payment is sent as payType 0.
                orderCourse(0, course);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message("是否确认预约该课时？")
                .title("提示")
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    private void askPayCoin() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                payCoin();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message("您的驾币余额不足，是否立即充值？")
                .title("提示")
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    private void askOrderType(final Course course) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                if (getSelectedIndex() == 0) {
                    // Item 0 is preselected and pays with payType 1; item 1 pays by coin as
                    // payType 0.
                    orderCourse(1, course);
                } else {
                    if (isCanPayByCoin(course)) {
                        orderCourse(0, course);
                    } else {
                        askPayCoin();
                    }
                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        String[] items = {"课时劵支付", "驾币支付"};
        builder.items(items, 0)
                .title("支付方式")
                .positiveAction(getString(R.string.ok))
                .negativeAction(getString(R.string.cancel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onDestroy() {
        if (mCourseAdapter != null) {
            mCourseAdapter.releaseAdapter();
        }
        // Mirrors registerCoinObserver in onFirstActivityCreated.
        DriveApplication.getApplication().unregisterCoinObserver(this);
        super.onDestroy();
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Each result is matched against the latest operation of its kind; results from replaced
        // requests match neither and are dropped.
        if (operation == mUserInfoOperation) {
            getUserInfoFinished(result);
        } else if (operation == mOrderCourseOperation) {
            // The Course is read back from the operation that carried it, not from the list.
            orderCourseFinished(result, (Course) mOrderCourseOperation.getObject());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful login retries the user-info load; other results go to the superclass.
        if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            getBaseUserInfo();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onToolBarClick(int item) {
        // Menu id 1, added in onFirstActivityCreated, opens the recharge screen.
        if (item == 1) {
            payCoin();
        } else {
            super.onToolBarClick(item);
        }
    }

    @Override
    public void onDataChanged(int action, UserInfo userInfo) {
        // mUserInfo is replaced even without an activity, so later order checks see the newest
        // data; the header is only updated while attached and already built.
        mUserInfo = userInfo;
        if (getActivity() != null && mUserInfoHeaderView != null) {
            mUserInfoHeaderView.setUserInfo(userInfo);
        }
    }
}
