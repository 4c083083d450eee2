/*
 * Shows one course booking. It reads a course id and a from-order flag from saved state or
 * arguments, fetches the course over HTTP, and fills the teacher, course, address, map, progress
 * and comment views from the result. CourseDetailOperation and CancelCourseOperation both report
 * to onHttpOperationFinished, which routes each result by comparing the operation with the stored
 * fields. The loaded mCourse is state shared by the click handlers, back handling, the bottom
 * button and the comment dialog. It is also changed locally after a comment, a cancel or an
 * application-wide course notification. The fragment registers as a course observer on first
 * creation, and in onDestroy it unregisters and cancels running operations.
 */
package com.zenneza.c12student.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Comment;
import com.zenneza.c12student.data.ConstValue;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.dialog.CommentDialog;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.course.CancelCourseOperation;
import com.zenneza.c12student.http.operation.course.CourseDetailOperation;
import com.zenneza.c12student.listener.DataChangeObservable;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.Screen;
import com.zenneza.c12student.tools.YLog;
import com.zenneza.c12student.views.CustomImageView;
import com.zenneza.c12student.views.CustomToolBar;
import com.zenneza.c12student.views.EmptyView;
import com.zenneza.c12student.views.ProgressView;
import com.zenneza.c12student.views.StarView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CourseDetailFragment extends ToolBarFragment implements CustomToolBar.OnToolBarClickListener,
        OnHttpOperationListener, DataChangeObserver<Course> {
    /**
     * The four stage labels, given in order to the ProgressView; setCourseDetail selects one of
     * them by index 0 to 3.
     */
    private static String[] courseProgress = {"预约", "培训", "结束", "评价"};
    /**
     * Null until a detail fetch returns a Course; most handlers check it before use.
     */
    private Course mCourse = null;
    private CourseDetailOperation mCourseDetailOperation = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private TextView mTeacherNameTextView = null;
    private StarView mTeacherStarView = null;
    private TextView mTeacherCourseNumTextView = null;
    private TextView mPhoneNumTextView = null;
    private CustomImageView mCustomImageView = null;
    private TextView mTimeTextView = null;
    private TextView mPriceTextView = null;
    private TextView mUnitTextView = null;
    private TextView mCarTextView = null;
    private TextView mCourseNameTextView = null;
    private TextView mAddressTextView = null;
    private TextView mMarkTextView = null;
    private LinearLayout mContentView = null;
    private EmptyView mEmptyView = null;
    /**
     * Id sent to both operations; stays 0 when neither saved state nor arguments supply it.
     */
    private int mCourseId = 0;
    private View mCommentView = null;
    private View mBottomView = null;
    private TextView mCancelButton = null;
    private CommentDialog mCommentDialog = null;
    private ProgressDialog mProgressDialog = null;
    private CancelCourseOperation mCancelCourseOperation = null;
    private CustomImageView mMapImageView = null;
    private ProgressView mProgressView = null;
    /**
     * When true, the bottom action bar stays hidden (see setBottomViewButtonState).
     */
    private boolean mFromCourseOrder = false;

    /**
     * Stores both values under the keys "courseId" and "fromCourseOrder", the same keys that
     * onSaveInstanceState writes and onFirstActivityCreated reads.
     */
    public static CourseDetailFragment newInstance(int courseId, boolean fromCourseOrder) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        bundle.putBoolean("fromCourseOrder", fromCourseOrder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mProgressView = (ProgressView) getRootView().findViewById(R.id.course_detail_pv);
        mProgressView.addItems(Arrays.asList(courseProgress));
        // Saved state takes priority over arguments, so a recreated fragment keeps the values
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mCourseId = savedInstanceState.getInt("courseId");
            mFromCourseOrder = savedInstanceState.getBoolean("fromCourseOrder");
        } else if (getArguments() != null) {
            mCourseId = getArguments().getInt("courseId");
            mFromCourseOrder = getArguments().getBoolean("fromCourseOrder");
        }
        mContentView = (LinearLayout) getRootView().findViewById(R.id.course_detail_content_view);
        // Content, empty and bottom views start hidden; getCourseDetail hides them again and the
        // result handlers show the right one.
        mContentView.setVisibility(View.GONE);
        mEmptyView = (EmptyView) getRootView().findViewById(R.id.course_detail_empty_view);
        mEmptyView.setVisibility(View.GONE);
        // The empty view also serves as the error view, and tapping it repeats the fetch.
        mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCourseDetail();
            }
        });

        mBottomView = getRootView().findViewById(R.id.course_detail_bottom_view);
        mBottomView.setVisibility(View.GONE);
        mCancelButton = (TextView) getRootView().findViewById(R.id.course_detail_cancel_btn);
        // Clicks on this button, the phone icon, the teacher block, the map and the comment row
        // are all delivered to onRxViewClick.
        addRxViewClick(mCancelButton);

        mTeacherNameTextView = (TextView) getRootView().findViewById(R.id.teacher_name_tv);
        mTeacherStarView = (StarView) getRootView().findViewById(R.id.teacher_star_view);
        mTeacherCourseNumTextView = (TextView) getRootView().findViewById(R.id.teacher_course_num_tv);
        mCustomImageView = (CustomImageView) getRootView().findViewById(R.id.teacher_header_iv);
        mPhoneNumTextView = (TextView) getRootView().findViewById(R.id.teacher_tel_tv);

        mCourseNameTextView = (TextView) getRootView().findViewById(R.id.course_info_name_tv);
        mTimeTextView = (TextView) getRootView().findViewById(R.id.course_info_time_tv);
        mPriceTextView = (TextView) getRootView().findViewById(R.id.course_info_price_tv);
        mUnitTextView = (TextView) getRootView().findViewById(R.id.course_info_unit_tv);
        mCarTextView = (TextView) getRootView().findViewById(R.id.course_info_car_no_tv);

        mAddressTextView = (TextView) getRootView().findViewById(R.id.train_address_tv);
        mMarkTextView = (TextView) getRootView().findViewById(R.id.course_mark_tv);

        addRxViewClick(getRootView().findViewById(R.id.teacher_tel_iv));
        addRxViewClick(getRootView().findViewById(R.id.teacher_content_view));

        mMapImageView = (CustomImageView) getRootView().findViewById(R.id.train_map_view);
        addRxViewClick(mMapImageView);

        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.course_detail_refresh_layout);
        // Pull-to-refresh is disabled; the layout is used only for its spinner through
        // setRefreshing.
        mRefreshLayout.setEnabled(false);
        // The first fetch runs 400 ms later, and is skipped if the fragment was removed in the
        // meantime.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getCourseDetail();
                }
            }
        }, 400);
        // Pairs with unregisterCourseObserver in onDestroy; notifications arrive in onDataChanged.
        DriveApplication.getApplication().registerCourseObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("courseId", mCourseId);
        outState.putBoolean("fromCourseOrder", mFromCourseOrder);
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the teacher page for the loaded course's jlid; does nothing before the course has
     * loaded.
     */
    private void launchTeacherDetail() {
        if (mCourse != null) {
            launchFragment(TeacherDetailFragment.newInstance(mCourse.jlid, false));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mCourse != null && mCourse.state == ConstValue.COURSE_STATE_FINISHED &&
                (mCourse.comment == null || mCourse.comment.star == 0)) {
            toast("请先评价'");
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onBackClick() {
        if (mCourse != null && mCourse.state == ConstValue.COURSE_STATE_FINISHED &&
                (mCourse.comment == null || mCourse.comment.star == 0)) {
            toast("请先评价'");
        } else {
            super.onBackClick();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. A
     * missing course or empty number gives a toast instead.
     */
    private void callPhone() {
        if (mCourse != null && !TextUtils.isEmpty(mCourse.jltel)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri
                    .parse("tel:" + mCourse.jltel);
            intent.setData(data);
            startActivity(intent);
        } else {
            toast("没有电话号码，无法拨打电话");
        }
    }

    /**
     * Hides every state view and shows the spinner before fetching. A new operation is created
     * only when checkIsRunning returns false for the current one; otherwise the result comes from
     * the operation already in flight.
     */
    private void getCourseDetail() {
        mRefreshLayout.setRefreshing(true);
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mBottomView.setVisibility(View.GONE);
        if (!checkIsRunning(mCourseDetailOperation, null)) {
            mCourseDetailOperation = CourseDetailOperation.create(mCourseId);
            mCourseDetailOperation.addOperationListener(this);
            mCourseDetailOperation.start();
        }
    }

    /**
     * There are three outcomes. Success with a Course shows the details. Success without one shows
     * the not-found empty text. Failure shows the server's error message, or a default retry text,
     * in the error view.
     */
    private void getCourseDetailFinished(OperationResult result) {
        mRefreshLayout.setRefreshing(false);
        if (result != null && result.succ) {
            // A non-Course payload leaves mCourse unchanged, so after an earlier successful load
            // the previous course is shown again.
            if (result.data instanceof Course) {
                mCourse = (Course) result.data;
            }
            if (mCourse != null) {
                setCourseDetail();
            } else {
                mEmptyView.setEmptyText("没有查询到相关信息");
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            String msg;
            if (result != null && result.error != null) {
                msg = result.error.msg;
            } else {
                msg = "获取失败，点击重试";
            }
            mEmptyView.setErrorMsg(msg);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills all views from mCourse; runs after each successful fetch.
     */
    private void setCourseDetail() {
        if (mCourse != null) {
            mTeacherNameTextView.setText(mCourse.jl);
            mTeacherStarView.setStar(mCourse.jlStar);
            mTeacherCourseNumTextView.setText("累计课时：" + mCourse.jlksNum);
            mPhoneNumTextView.setText(mCourse.jltel);
            mCustomImageView.setImagePathAndSize(mCourse.jlpic, CustomImageView.headerSize);

            mTimeTextView.setText(mCourse.date + " " + mCourse.stime);
            mCarTextView.setText(mCourse.carNo);

            // Type 0 shows a price with a currency unit: flag 0 takes type2, any other flag takes
            // type3. Any other type shows a voucher label and an empty unit.
            if (mCourse.type == 0) {
                if (mCourse.flag == 0) {//科二
                    mPriceTextView.setText(String.valueOf(mCourse.type2));
                } else {//科三
                    mPriceTextView.setText(String.valueOf(mCourse.type3));
                }
                mUnitTextView.setText("驾币");
            } else {
                mPriceTextView.setText("课时券");
                mUnitTextView.setText("");
            }

            mCourseNameTextView.setText(Course.getCourseTypeName(mCourse.flag));
            mAddressTextView.setText(mCourse.fieldname);
            mMarkTextView.setText(mCourse.mark);

            // The comment row appears for finished courses and for any course that already carries
            // a comment.
            if (mCourse.state == ConstValue.COURSE_STATE_FINISHED || mCourse.comment != null) {
                addCommentView(mCourse.comment);
            }

            setBottomViewButtonState();

            mContentView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);

            // The map image is requested at half the inner screen width and half the item height.
            // For example, a 1080 px screen with a 16 px margin gives (1080 - 32) / 2 = 524.
            int width = (Screen.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R
                    .dimen.activity_horizontal_margin) * 2) / 2;
            int height = getResources().getDimensionPixelSize(R.dimen.map_item_view_height) / 2;
            String loaction = mCourse.gps_x + "," + mCourse.gps_y;
            // Static map URL centred on gps_x,gps_y, with one marker at the same point, sized by
            // the width and height above.
            String mapImage = "http://api.map.baidu.com/staticimage?center=" + loaction + "&zoom=16&scale=1&width=" + width + "&height=" + height + "&markers=" + loaction + "&markerStyles=l,A,0xff0000";
            YLog.d(null, "mapUrl:" + mapImage);
            mMapImageView.setImagePath(mapImage);

            // The progress index is 3 when finished and rated, and 2 when finished but unrated. It
            // is 1 when the course is booked and stime_long is earlier than the current time in
            // milliseconds, and 0 otherwise.
            if (mCourse.state == ConstValue.COURSE_STATE_FINISHED) {
                if (mCourse.comment != null && mCourse.comment.star > 0) {
                    mProgressView.setProgress(3);
                } else {
                    mProgressView.setProgress(2);
                }
            } else if (mCourse.state == ConstValue.COURSE_STATE_MARKED &&
                    mCourse.stime_long < new Date().getTime()) {
                mProgressView.setProgress(1);
            } else {
                mProgressView.setProgress(0);
            }
        }
    }


    /**
     * The bar is shown only when the screen was not opened from the order flow and the course is
     * not finished. The button then reads cancelled (not clickable), cancel (booked course) or
     * book (any other state). Hiding the bar also clears the content view's padding.
     */
    private void setBottomViewButtonState() {
        if (mCourse != null) {
            if (!mFromCourseOrder && (mCourse.state != ConstValue.COURSE_STATE_FINISHED)) {
                mBottomView.setVisibility(View.VISIBLE);
                if (mCourse.state == ConstValue.COURSE_STATE_CANCEL) {
                    mCancelButton.setText("课程已取消");
                    mCancelButton.setBackgroundColor(getResources().getColor(R.color.color_text_hint));
                    mCancelButton.setClickable(false);
                } else if (mCourse.state == ConstValue.COURSE_STATE_MARKED) {
                    mCancelButton.setText("取消课程");
                    mCancelButton.setBackgroundColor(getResources().getColor(R.color.color_cancel_course));
                    mCancelButton.setClickable(true);
                } else {
                    mCancelButton.setText("我要预约");
                    mCancelButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    mCancelButton.setClickable(true);
                }
            } else {
                mBottomView.setVisibility(View.GONE);
                mContentView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.activity_course_detail;
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Matches by identity, so a result from an operation no longer held in either field is
        // ignored.
        if (operation == mCourseDetailOperation) {
            getCourseDetailFinished(result);
        } else if (operation == mCancelCourseOperation) {
            cancelCourseFinished(result);
        }
    }

    private void addCommentView(Comment comment) {
        // Inflated and appended only once; later calls just refresh its contents through
        // showComment.
        if (mCommentView == null) {
            mCommentView = View.inflate(getActivity(), R.layout.course_detail_bottom_comment, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContentView.addView(mCommentView, layoutParams);
            addRxViewClick(mCommentView);
        }
        showComment(comment);
    }

    /**
     * A rated comment (star > 0) shows its content, time and stars and makes the row unclickable.
     * Otherwise the hint is shown, the row stays clickable, and the comment dialog opens at once.
     */
    private void showComment(Comment comment) {
        if (mCommentView != null) {
            View hintView = mCommentView.findViewById(R.id.comment_hint_tv);
            View contentView = mCommentView.findViewById(R.id.comment_content_warp);
            if (comment != null && comment.star > 0) {
                TextView commentTV = (TextView) mCommentView.findViewById(R.id.comment_content_tv);
                TextView timeTV = (TextView) mCommentView.findViewById(R.id.comment_time_tv);
                StarView starView = (StarView) mCommentView.findViewById(R.id.comment_star_view);
                commentTV.setText(comment.content);
                timeTV.setText(comment.time);
                starView.setStar(comment.star);
                mCommentView.setClickable(false);

                hintView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);

                mCommentView.setClickable(true);
                comment();
            }
        }
    }

    /**
     * The dialog is built once with the current mCourse and then reused. A non-null comment from
     * it is stored on mCourse, moves progress to the last stage and is redisplayed, which also
     * lifts the back-navigation gate.
     */
    private void comment() {
        if (mCommentDialog == null) {
            mCommentDialog = new CommentDialog(getActivity(), mCourse);
            mCommentDialog.setOnCommentListener(new CommentDialog.OnCommentListener() {
                @Override
                public void onComment(Comment comment) {
                    if (comment != null) {
                        mCourse.comment = comment;
                        mProgressView.setProgress(3);
                        showComment(comment);
                    }
                }
            });
        }
        mCommentDialog.show();
    }

    /**
     * Asks for a reason in a dialog. Only a reason of at least 3 characters closes it and sends
     * the request; a shorter one keeps it open and shows a toast.
     */
    private void cancelCourse() {
        SimpleDialog.Builder builder = new
                SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        EditText inputET = (EditText) fragment.getDialog().findViewById(R.id.input_et);
                        String reason = inputET.getText().toString();
                        if (!TextUtils.isEmpty(reason) && reason.length() >= 3) {
                            super.onPositiveActionClicked(fragment);
                            doCancelCourse(reason);
                        } else {
                            CourseDetailFragment.this.toast("课程取消原因不能少于3个字");
                        }
                    }
                };

        builder.contentView(R.layout.input_reason)
                .title("取消课程")
                .negativeAction(getString(R.string.cancel))
                .positiveAction(getString(R.string.ok));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Shows a progress dialog that cancelCourseFinished dismisses; the operation reports back
     * through onHttpOperationFinished.
     */
    private void doCancelCourse(String reason) {
        mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在取消，请稍后...");
        mCancelCourseOperation = CancelCourseOperation.create(mCourseId, reason);
        mCancelCourseOperation.addOperationListener(this);
        mCancelCourseOperation.start();
    }

    /**
     * Passes a one-item list holding the current course, plus the chosen subject index, to the
     * order screen.
     */
    private void orderCourse(int type) {
        ArrayList<Course> list = new ArrayList<>();
        list.add(mCourse);
        launchFragment(CourseOrderFragment.newInstance(list, type));
    }

    private void selectLearningType() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Index 0, the first item and the default selection, maps to type 0; any other
                // index maps to type 1.
                if (getSelectedIndex() == 0) {
                    orderCourse(0);
                } else {
                    orderCourse(1);
                }
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.items(new String[]{"科目二", "科目三"}, 0)
                .title("请选择要预约的科目").positiveAction("确定")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onRxViewClick(View view) {
        if (view == mCommentView) {
            comment();
        } else if (view == mCancelButton) {
            // The bottom bar is only made visible after mCourse is set. A booked course opens the
            // cancel dialog; any other state opens the subject picker for booking.
            if (mCourse.state == ConstValue.COURSE_STATE_MARKED) {
                cancelCourse();
            } else {
                selectLearningType();
            }
        } else {
            // The remaining views are matched by id; unknown ids go to the parent handler.
            switch (view.getId()) {
                case R.id.teacher_content_view:
                    launchTeacherDetail();
                    break;
                case R.id.teacher_tel_iv:
                    callPhone();
                    break;
                case R.id.train_map_view:
                    launchBaiduMap();
                    break;
                default:
                    super.onRxViewClick(view);
                    break;
            }
        }
    }

    /**
     * Success requires the result data to be the Integer 1. The local state then becomes
     * available, the application is notified, user info is refreshed and the screen closes. An
     * error result toasts its message; every other case toasts a generic failure.
     */
    private void cancelCourseFinished(OperationResult result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (result != null && result.succ) {
            if (result.data instanceof Integer && ((Integer) result.data).intValue() == 1) {
                toast("已取消");
                mCourse.state = ConstValue.COURSE_STATE_AVAILABLE;
                DriveApplication.getApplication().cancelCourse(mCourse);
                setBottomViewButtonState();
                DriveApplication.getApplication().refreshUserInfo();
                finish();
                return;
            }
        } else if (result != null && result.error != null) {
            toast(result.error.msg);
            return;
        }
        toast("取消失败");
    }

    @Override
    public void onDataChanged(int action, Course object) {
        // An action-0 notification for this course (booked) sets it to state 1 and refreshes the
        // bottom bar.
        if (action == DataChangeObservable.ACTION_ADDED && object != null && object.equals(mCourse)) {
            mCourse.state = ConstValue.COURSE_STATE_MARKED;
            setBottomViewButtonState();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both requests so that no result reaches the views after destruction.
        cancelIfRunning(mCancelCourseOperation);
        cancelIfRunning(mCourseDetailOperation);
        DriveApplication.getApplication().unregisterCourseObserver(this);
        super.onDestroy();
    }

    /**
     * Returns null when there is no course, and launchBaiduMap reports that case with a toast.
     */
    private String createIntent(Course course) {
        String intent = null;
        if (course != null) {
            String loaction = course.gps_x + "," + course.gps_y;
            // This is an intent URI targeting the Baidu Map package, with the field name, encoded,
            // as marker content and gps_x,gps_y as the location.
            intent = "intent://map/marker?location=" + loaction + "&title=场地&content=";
            // Uri.encode escapes the field name so that spaces or reserved characters cannot break
            // the query string.
            intent += Uri.encode(course.fieldname);
            intent += "&src=示例公司|C12学车#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        }
        return intent;
    }

    /**
     * Opens the training field location in Baidu Map if it is installed.
     */
    private void launchBaiduMap() {
        try {

            // Intent.getIntent parses the intent URI. A malformed one throws URISyntaxException,
            // which is only logged.
            if (isAppInstalled(getActivity(), "com.baidu.BaiduMap")) {
                String intent = createIntent(mCourse);
                if (intent != null) {
                    startActivity(Intent.getIntent(intent));
                } else {
                    toast("无课程信息");
                }
            } else {
                toast("请先安装百度地图");
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which maps
     * to false; a found package returns true.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
