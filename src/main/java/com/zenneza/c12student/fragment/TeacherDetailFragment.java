/*
 * Loads one teacher's details by id over HTTP and fills a scrolling profile screen with them,
 * including a blurred header picture, a toolbar that fades in as the header scrolls away, share
 * and dial actions, and a favorite toggle. The id and a flag come from the fragment arguments or
 * from saved state, and the first detail request runs shortly after the activity is created. All
 * three HTTP operations report back through one listener method, which routes each result by
 * comparing the finished operation with the one held in the matching field. A successful detail
 * load shows the content and then starts a separate favorite query, whose answer overwrites the
 * teacher's favorite flag. The favorite toggle requests the opposite of the current flag and flips
 * it locally only after the server reports success.
 */
package com.zenneza.c12student.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.microcorecn.tienalmusic.image.ImageBlur;
import com.mikepenz.iconics.view.IconicsImageView;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.favorite.FavoriteTeacherOperation;
import com.zenneza.c12student.http.operation.favorite.QueryFavoriteOperation;
import com.zenneza.c12student.http.operation.teacher.TeacherDetailOperation;
import com.zenneza.c12student.tools.ViewTools;
import com.zenneza.c12student.tools.YLog;
import com.zenneza.c12student.views.CustomImageView;
import com.zenneza.c12student.views.CustomToolBar;
import com.zenneza.c12student.views.EmptyView;
import com.zenneza.c12student.views.InternalScrollView;
import com.zenneza.c12student.views.StarView;

/**
 * Acts as its own toolbar, scroll and HTTP listener, so every callback reads and writes the same
 * fields.
 */
public class TeacherDetailFragment extends ToolBarFragment implements CustomToolBar.OnToolBarClickListener, InternalScrollView.OnScrollViewChangedListener, OnHttpOperationListener {
    /**
     * Last teacher received from a successful detail load; it stays null until then, and the share
     * and order actions do nothing while it is null.
     */
    private Teacher mTeacher = null;
    private InternalScrollView mScrollView = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private View mBottomBar = null;
    private EmptyView mEmptyView = null;
    /**
     * Header height and toolbar padding in pixels, read from dimension resources; their difference
     * is the scroll distance over which the toolbar fades in.
     */
    private int mHeaderHeight = 0;
    private int mTitleHeight = 0;
    private View mRootContainer = null;
    private QueryFavoriteOperation mQueryFavoriteOperation = null;
    private IconicsImageView mFavoriteImageView = null;
    private ProgressDialog mProgressDialog = null;
    private FavoriteTeacherOperation mFavoriteTeacherOperation = null;
    private TeacherDetailOperation mTeacherDetailOperation = null;
    /**
     * Zero means no id was supplied; the favorite query is skipped and no state is saved in that
     * case.
     */
    private int mTeacherId = 0;
    /**
     * When true, the bottom button closes this screen instead of opening the course screen.
     */
    private boolean mFromTeacherCourse = false;

    /**
     * The bundle keys written here are the same keys read back in onFirstActivityCreated and
     * written again in onSaveInstanceState.
     */
    public static TeacherDetailFragment newInstance(int teacherId, boolean fromTeacherCourse) {
        TeacherDetailFragment fragment = new TeacherDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("teacherId", teacherId);
        bundle.putBoolean("fromTeacherCourse", fromTeacherCourse);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments; if neither is present, the id stays 0 and
        // the flag stays false.
        if (savedInstanceState != null) {
            mTeacherId = savedInstanceState.getInt("teacherId",0);
            mFromTeacherCourse = savedInstanceState.getBoolean("fromTeacherCourse",false);
        } else if (getArguments() != null) {
            mTeacherId = getArguments().getInt("teacherId",0);
            mFromTeacherCourse = getArguments().getBoolean("fromTeacherCourse",false);
        }
        // The toolbar starts fully transparent so the header image shows through until the user
        // scrolls.
        mCustomToolBar.setBackgroundAlpha(0);
        // The share icon is registered with item id 0, which onToolBarClick matches to call share.
        mCustomToolBar.addRightMenuIcon("ion_android_share_alt", 0);
        mHeaderHeight = this.getResources().getDimensionPixelOffset(R.dimen.image_header_height);
        mTitleHeight = this.getResources().getDimensionPixelOffset(R.dimen.activity_content_padding_top);
        mScrollView = (InternalScrollView) getRootView().findViewById(R.id.teacher_detail_ScrollView);
        mScrollView.setOnScrollViewChangedListener(this);
        // The content stays hidden until a detail load succeeds; getTeacherDetail then switches it
        // to INVISIBLE and getTeacherDetailFinished makes it visible.
        mScrollView.setVisibility(View.GONE);
        mRootContainer = getRootView().findViewById(R.id.teacher_detail_scroll_root);
        addRxViewClick(R.id.teacher_detail_comment);
        addRxViewClick(R.id.teacher_detail_tel);
        addRxViewClick(R.id.teacher_detail_bottom_btn);
        mFavoriteImageView = (IconicsImageView) getRootView().findViewById(R.id.teacher_header_favorite_iiv);
        addRxViewClick(mFavoriteImageView);
        mEmptyView = (EmptyView) getRootView().findViewById(R.id.teacher_detail_empty_view);
        mEmptyView.setVisibility(View.GONE);
        // Tapping the error view re-runs the whole detail load, which hides the error view again
        // first.
        mEmptyView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTeacherDetail();
            }
        });
        mBottomBar = getRootView().findViewById(R.id.teacher_detail_bottom_bar);
        mBottomBar.setVisibility(View.INVISIBLE);
        mRefreshLayout = (SwipeRefreshLayout) getRootView().findViewById(R.id.teacher_detail_refresh_layout);
        // Pull-to-refresh is disabled; the layout is used only for its spinner, which
        // getTeacherDetail and getTeacherDetailFinished switch on and off.
        mRefreshLayout.setEnabled(false);
        // The first load is delayed by 400 ms and skipped if the fragment was removed in the
        // meantime.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getTeacherDetail();
                }
            }
        }, 400);
    }

    /**
     * Hides the content, bottom bar and error view and starts the spinner before the request, so
     * only the spinner shows while loading.
     */
    private void getTeacherDetail() {
        mEmptyView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.INVISIBLE);
        mBottomBar.setVisibility(View.INVISIBLE);
        mRefreshLayout.setRefreshing(true);
        // A new operation is created only when checkIsRunning reports the previous one as not
        // running, so repeated retries do not start parallel requests.
        if (!checkIsRunning(mTeacherDetailOperation, "正在获取，请稍后...")) {
            mTeacherDetailOperation = TeacherDetailOperation.create(mTeacherId);
            mTeacherDetailOperation.addOperationListener(this);
            mTeacherDetailOperation.start();
        }
    }

    private void getTeacherDetailFinished(OperationResult result) {
        mRefreshLayout.setRefreshing(false);
        if (result != null && result.succ) {
            // If the data is not a Teacher, mTeacher keeps any value from an earlier successful
            // load, and that value is shown again.
            if (result.data instanceof Teacher) {
                mTeacher = (Teacher) result.data;
            }
            // A successful response with no teacher and no earlier teacher shows the empty text
            // instead of the error message.
            if (mTeacher != null) {
                setTeacherInfo();
                mBottomBar.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
                // The favorite state is queried only after the content is shown, so the icon may
                // change a moment after the page appears.
                queryFavorite();
            } else {
                mEmptyView.setEmptyText("没有查询到相关信息");
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // The fallback text is used when there is no result or the result carries no error
            // object; otherwise the server's message is shown.
            String msg = "获取失败，点击重试";
            if (result != null && result.error != null) {
                msg = result.error.msg;
            }
            mEmptyView.setErrorMsg(msg);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        // Pending queries and a favorite toggle are cancelled before the superclass teardown.
        cancelIfRunning(mQueryFavoriteOperation);
        cancelIfRunning(mTeacherDetailOperation);
        cancelIfRunning(mFavoriteTeacherOperation);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is saved only for a real id; a restored instance without these keys reads the
        // default of 0.
        if(mTeacherId >0){
            outState.putInt("teacherId",mTeacherId);
            outState.putBoolean("fromTeacherCourse",mFromTeacherCourse);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_teacher_detail;
    }

    private void setTeacherInfo() {
        // Each view is looked up by id on every call, so this can run again after a reload and
        // overwrite the earlier values.
        if(mTeacher != null){
            TextView textView = (TextView) getRootView().findViewById(R.id.teacher_header_name_tv);
            textView.setText(mTeacher.name);
            TextView price2TextView = (TextView) getRootView().findViewById(R.id.teacher_header_price_2_tv);
            price2TextView.setText("科目二：" + mTeacher.course2Price);
            TextView price3TextView = (TextView) getRootView().findViewById(R.id.teacher_header_price_3_tv);
            price3TextView.setText("科目三：" + mTeacher.course3Price);
            TextView goodTextView = (TextView) getRootView().findViewById(R.id.teacher_header_good_tv);
            goodTextView.setText(mTeacher.goodRate);
            TextView totalTextView = (TextView) getRootView().findViewById(R.id.teacher_header_total_tv);
            totalTextView.setText(String.valueOf(mTeacher.courseCount));
            TextView yearTextView = (TextView) getRootView().findViewById(R.id.teacher_header_years_tv);
            yearTextView.setText(String.valueOf(mTeacher.teacherYears));
            TextView favoriteTextView = (TextView) getRootView().findViewById(R.id.teacher_header_favorite_tv);
            favoriteTextView.setText(String.valueOf(mTeacher.favoriteCount));
            // The icon is updated here only for a favorite teacher; otherwise it keeps its current
            // look until queryFavoriteFinished sets it.
            if(mTeacher.isFavorite){
                ViewTools.setFavorite(mFavoriteImageView,mTeacher.isFavorite);
            }
            StarView starView = (StarView) getRootView().findViewById(R.id.teacher_detail_star_view);
            starView.setStar(mTeacher.star);
            TextView telTextView = (TextView) getRootView().findViewById(R.id.teacher_detail_tel_tv);
            telTextView.setText(mTeacher.tel);
            TextView carTextView = (TextView) getRootView().findViewById(R.id.teacher_detail_car_tv);
            carTextView.setText(mTeacher.carType);
            TextView carNoTextView = (TextView) getRootView().findViewById(R.id.teacher_detail_car_no_tv);
            carNoTextView.setText(mTeacher.carNo);
            TextView schoolTextView = (TextView) getRootView().findViewById(R.id.teacher_detail_school_tv);
            schoolTextView.setText(mTeacher.orgName);
            TextView introTextView = (TextView) getRootView().findViewById(R.id.teacher_detail_intro_tv);
            introTextView.setText(mTeacher.intro);
            CustomImageView imageView = (CustomImageView) getRootView().findViewById(R.id.teacher_header_bg_iv);
            CustomImageView headerImageView = (CustomImageView) getRootView().findViewById(R.id.teacher_detail_header_iv);
            // With an empty picture path no blur request is made and the background view keeps
            // whatever it already shows.
            if(!TextUtils.isEmpty(mTeacher.jlPic)){
                // Blurred copy of the teacher picture as header background
                ImageRequest frescoRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(mTeacher.jlPic))
                        .setPostprocessor( new BasePostprocessor(){
                            @Override
                            public void process(Bitmap bitmap) {
                                // The postprocessor blurs the decoded bitmap in place, so Fresco
                                // displays the blurred copy rather than the original.
                                ImageBlur.blurBitMap(bitmap,75);
                            }})
                        .setResizeOptions(CustomImageView.bgBlurSize)
                        .build();
                imageView.setController(Fresco.newDraweeControllerBuilder()
                        .setImageRequest(frescoRequest)
                        .setTapToRetryEnabled(true)
                        .setOldController(imageView.getController())
                        .build());

            }

            // The same picture path is also given to the sharp header image, at the same resize
            // size as the blurred background.
            headerImageView.setImagePathAndSize(mTeacher.jlPic,CustomImageView.bgBlurSize);
            // This title is passed to the toolbar when the content is filled in; the toolbar
            // background alpha itself is changed only in onInternalScrollChanged.
            mCustomToolBar.setBackgroundAlphaTitle(mTeacher.name);
            if(mTeacher.isWoMan()){
                ImageView sexIV = (ImageView) getRootView().findViewById(R.id.teacher_header_sex_iiv);
                sexIV.setImageResource(R.drawable.mine_sex_male);
            }
        }
    }


        @Override
        public void onInternalScrollChanged ( int l, int t, int oldl, int oldt){
            if (mCustomToolBar != null) {
                // Toolbar alpha maps scroll positions 0 to maxScroll onto 0 to 255.
                int maxScroll = mHeaderHeight - mTitleHeight;
                YLog.d(null, "getScrollY :" + mScrollView.getScrollY() + " maxScroll:" + maxScroll);
                if (mScrollView.getScrollY() > 0) {
                    if (mScrollView.getScrollY() < maxScroll) {
                        // Fade the toolbar in while the header scrolls away
                        int alpha = mScrollView.getScrollY() * 255 / maxScroll;
                        YLog.d(null, "alpha:" + alpha);
                        mCustomToolBar.setBackgroundAlpha(alpha);
                    } else {
                        // Past maxScroll the alpha is set to 255 only if it is not already 255, so
                        // further scrolling does not reset it on every event.
                        if (mCustomToolBar.getBackgroundAlpha() != 255) {
                            mCustomToolBar.setBackgroundAlpha(255);
                        }
                    }
                }
                // At the very top, with content taller than the visible area, the toolbar is reset
                // to fully transparent; the branch above cannot do this because it runs only for a
                // scroll greater than zero.
                if (mRootContainer.getMeasuredHeight() > mScrollView.getScrollY() + mScrollView.getHeight() && mScrollView.getScrollY() == 0) {
                    mCustomToolBar.setBackgroundAlpha(0);
                }
            }
        }

        @Override
        public void onToolBarClick ( int item){
            // Item 0 is the share icon added in onFirstActivityCreated; all other items go to the
            // base toolbar handling.
            if (item == 0) {
                share();
            } else {
                super.onToolBarClick(item);
            }
        }

        /**
         * Shares plain text made of the teacher's name and phone number through the system
         * chooser, and does nothing before a teacher has loaded.
         */
        private void share () {
            if (mTeacher != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mTeacher.name + " " + mTeacher.tel);
                startActivity(Intent.createChooser(intent, "分享"));
            }
        }


        @Override
        public void onRxViewClick (View view){
            // Each case matches one of the four views registered with addRxViewClick in
            // onFirstActivityCreated.
            switch (view.getId()) {
                case R.id.teacher_detail_bottom_btn:
                    orderTeacherCourse();
                    break;
                case R.id.teacher_header_favorite_iiv:
                    clickFavorite();
                    break;
                case R.id.teacher_detail_comment:
                    launchFragment(CommentFragment.newInstance(mTeacher.id));
                    break;
                case R.id.teacher_detail_tel:
                    callTeacher();
                    break;
                default:
                    super.onRxViewClick(view);
                    break;
            }
        }

        private void orderTeacherCourse () {
            // When this screen was opened from the course screen, finishing returns there instead
            // of stacking a second course screen.
            if (mFromTeacherCourse) {
                finish();
            } else if (mTeacher != null) {
                launchFragment(TeacherCourseFragment.newInstance(mTeacher));
            }
        }

        @Override
        public void onHttpOperationFinished (BaseHttpOperation operation, OperationResult result){
            // Results are matched by identity with the current field values, so a result from an
            // operation that a field no longer holds matches none of the branches and is ignored.
            if (operation == mQueryFavoriteOperation) {
                queryFavoriteFinished(result);
            } else if (operation == mFavoriteTeacherOperation) {
                favoriteFinished(result);
            } else if (operation == mTeacherDetailOperation) {
                getTeacherDetailFinished(result);
            }
        }

        private void callTeacher () {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
            // without the user confirming it.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + mTeacher.tel);
            intent.setData(data);
            startActivity(intent);
        }

        private void queryFavorite () {
            // The query uses the requested id rather than the loaded teacher's id and is skipped
            // when that id is 0.
            if (mTeacherId > 0) {
                mQueryFavoriteOperation = QueryFavoriteOperation.create(mTeacherId);
                mQueryFavoriteOperation.addOperationListener(this);
                mQueryFavoriteOperation.start();
            }
        }

        private void queryFavoriteFinished (OperationResult result){
            boolean ret = false;
            // The success flag is not checked: a null result or any non-Boolean data counts as not
            // favorite and replaces the flag from the detail load.
            if (result != null && result.data instanceof Boolean) {
                ret = (Boolean) result.data;
            }
            mTeacher.isFavorite = ret;
            ViewTools.setFavorite(mFavoriteImageView, mTeacher.isFavorite);
        }

        private void clickFavorite () {
            // While a toggle is in flight, checkIsRunning is called with a wait message and no
            // second request starts.
            if (!checkIsRunning(mFavoriteTeacherOperation, "正在操作，请稍后...")) {
                String msg = "正在收藏，请稍后...";
                if (mTeacher.isFavorite) {
                    msg = "正在取消收藏，请稍后...";
                }
                mProgressDialog = ProgressDialog.showProgress(getActivity(), msg);
                // The request asks for the opposite of the current flag; the local flag is flipped
                // only in favoriteFinished after success.
                mFavoriteTeacherOperation = FavoriteTeacherOperation.create(mTeacher.id, !mTeacher.isFavorite);
                mFavoriteTeacherOperation.addOperationListener(this);
                mFavoriteTeacherOperation.start();
            }
        }

        private void favoriteFinished (OperationResult result){
            // The dialog is closed first on every outcome, including failure.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (result != null && result.succ) {
                // The toast text is chosen before the flip, so a teacher who was favorite shows
                // the removed message.
                toast(mTeacher.isFavorite ? "已取消收藏" : "已收藏");
                mTeacher.isFavorite = !mTeacher.isFavorite;
                ViewTools.setFavorite(mFavoriteImageView, mTeacher.isFavorite);
                // The application-level favorite list is updated to match the new flag, adding the
                // teacher when it becomes favorite and removing it otherwise.
                if(mTeacher.isFavorite){
                    DriveApplication.getApplication().favoriteTeacher(mTeacher);
                }else{
                    DriveApplication.getApplication().unFavoriteTeacher(mTeacher);
                }
            } else if (result != null && result.error != null) {
                toast(result.error.msg);
            } else {
                // Without an error object, the failure text follows the unchanged flag, which
                // names the action that was attempted.
                toast(mTeacher.isFavorite ? "取消收藏失败" : "收藏失败");
            }
        }
    }
