/*
 * Shows a teacher's profile and up to four days of bookable course times, lets the user pick up to
 * four time slots, and hands that selection to an order screen for one of two subjects. The
 * teacher comes from the arguments or from saved state. After a 400 ms delay the header is filled
 * and a course-time request starts, and its result fills the day tabs and the slot picker.
 * Favorite state is queried when the teacher is not already marked favorite and is toggled through
 * a second request. An application-wide teacher observer keeps that flag in sync, and a course
 * observer clears added courses from the selection. All three HTTP operations report to
 * onHttpOperationFinished, which routes by comparing identity with the stored fields, and
 * onDestroy unregisters the observers and cancels the requests.
 */
package com.zenneza.c12student.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.microcorecn.tienalmusic.image.ImageBlur;
import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.data.TeacherCourseTime;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.course.TeacherCourseTimeOperation;
import com.zenneza.c12student.http.operation.favorite.FavoriteTeacherOperation;
import com.zenneza.c12student.http.operation.favorite.QueryFavoriteOperation;
import com.zenneza.c12student.listener.DataChangeObservable;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.ViewTools;
import com.zenneza.c12student.views.CourseTimeSelectView;
import com.zenneza.c12student.views.CustomImageView;
import com.zenneza.c12student.views.EmptyView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements OnHttpOperationListener so each operation it starts calls back here, and
 * DataChangeObserver<Course> for its registration as the application's course observer.
 */
public class TeacherCourseFragment extends ToolBarFragment implements OnHttpOperationListener, DataChangeObserver<Course>{

    /**
     * Stores the teacher as a Serializable under "teacher", the same key that
     * onFirstActivityCreated reads and onSaveInstanceState writes.
     */
    public static TeacherCourseFragment newInstance(Teacher teacher) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("teacher", teacher);
        TeacherCourseFragment fragment = new TeacherCourseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * The favorite callbacks change this object in place, and onSaveInstanceState saves it so the
     * current favorite flag survives recreation.
     */
    private Teacher mTeacher = null;
    private TeacherCourseTimeOperation mTeacherCourseTimeOperation = null;
    private SwipeRefreshLayout mRefreshLayout = null;

    /**
     * Days returned by the course-time request; the tabs and the picker use only the first four.
     */
    private ArrayList<TeacherCourseTime> mCourseTimeList = null;


    /**
     * Parallel arrays indexed by tab column 0..3 and filled once in onFirstActivityCreated. days
     * and weeks hold the two text lines of each column, and tab holds the container that is hidden
     * when no day exists for that column.
     */
    private TextView[] days = new TextView[4];
    private TextView[] weeks = new TextView[4];
    private View[] tab = new View[4];


    private EmptyView mEmptyView = null;

    private TextView mSelectCountTextView = null;
    private CourseTimeSelectView mSelectView = null;
    /**
     * The current selection, kept sorted by addSelectCourse and capped at four entries by the
     * select listener. The duplicate check compares references, while removal uses equals.
     */
    private ArrayList<Course> mSelectCourseTimeList = new ArrayList<Course>();


    private QueryFavoriteOperation mQueryFavoriteOperation = null;

    private IconicsImageView mFavoriteImageView = null;

    private ProgressDialog mProgressDialog = null;
    private FavoriteTeacherOperation mFavoriteTeacherOperation = null;

    /**
     * Receives teacher changes broadcast through the application and copies only the isFavorite
     * flag into mTeacher. The isAdded and view checks skip updates that arrive when the fragment
     * is detached or its views are not yet bound.
     */
    private DataChangeObserver<Teacher> mTeacherDataChangeObserver = new DataChangeObserver<Teacher>(){

        @Override
        public void onDataChanged(int action, Teacher data) {
            if(data != null && isAdded() && mFavoriteImageView != null){
                mTeacher.isFavorite = data.isFavorite;
                ViewTools.setFavorite(mFavoriteImageView, mTeacher.isFavorite);
            }
        }
    };

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        getCustomToolBar().setTransparent();

        // Saved state is preferred over the arguments, so a flag changed on this screen is kept.
        // With neither source the method returns before any view lookup, observer registration or
        // request.
        if(savedInstanceState != null){
            mTeacher = (Teacher)savedInstanceState.getSerializable("teacher");
        }else if(getArguments() == null){
            return ;
        }else{
            mTeacher = (Teacher)getArguments().getSerializable("teacher");
        }

        // Each column's views are looked up together so index i of days, weeks and tab refers to
        // the same column.
        days[0] = (TextView)getRootView().findViewById(R.id.course_time_tab_00);
        weeks[0] = (TextView)getRootView().findViewById(R.id.course_time_tab_01);
        tab[0] = getRootView().findViewById(R.id.course_time_tab_0);


        days[1] = (TextView)getRootView().findViewById(R.id.course_time_tab_10);
        weeks[1] = (TextView)getRootView().findViewById(R.id.course_time_tab_11);
        tab[1] = getRootView().findViewById(R.id.course_time_tab_1);


        days[2] = (TextView)getRootView().findViewById(R.id.course_time_tab_20);
        weeks[2] = (TextView)getRootView().findViewById(R.id.course_time_tab_21);
        tab[2] = getRootView().findViewById(R.id.course_time_tab_2);



        days[3] = (TextView)getRootView().findViewById(R.id.course_time_tab_30);
        weeks[3] = (TextView)getRootView().findViewById(R.id.course_time_tab_31);
        tab[3] = getRootView().findViewById(R.id.course_time_tab_3);


        mEmptyView = (EmptyView)getRootView().findViewById(R.id.teacher_course_empty_view);
        mEmptyView.setVisibility(View.GONE);
        // Tapping the error view shows the spinner and repeats the course-time request;
        // getTeacherCourseTimeFinished clears the spinner.
        mEmptyView.setOnErrorClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mRefreshLayout.setRefreshing(true);
                getTeacherCourseTime();
            }
        });

        mFavoriteImageView = (IconicsImageView)getRootView().findViewById(R.id.teacher_course_favorite_iiv);
        addRxViewClick(mFavoriteImageView);

        mSelectCountTextView = (TextView)getRootView().findViewById(R.id.teacher_course_select_num_tv);

        mSelectView = (CourseTimeSelectView)getRootView().findViewById(R.id.teacher_course_time_select_view);
        mSelectView.setSelectMode(1);
        mSelectView.setOnSelectChangedListener(new CourseTimeSelectView.OnSelectChangedListener(){

            @Override
            public boolean onSelectChanged(CourseTimeSelectView bar, Course data, boolean isChecked) {
                if(isChecked){

                    // A slot already in the selection is accepted without being added again, so a
                    // repeated check event neither duplicates it nor changes the count.
                    Iterator<Course> iterator = mSelectCourseTimeList.iterator();

                    Course selectData = null;
                    while(iterator.hasNext()){
                        selectData = iterator.next();
                        if(selectData == data){
                            return true;
                        }
                    }


                    // This test runs after the duplicate test, so re-checking one of four selected
                    // slots still returns true, while a new fifth slot is refused with a toast.
                    if(mSelectCourseTimeList.size() >= 4){
                        toast("一次性最多只能选择4个课时");
                        return false;
                    }


                    addSelectCourse(data);


                    setSelectCountTextView();

                }else{
                    // Unchecking removes the slot by equals; a course that is not in the list
                    // leaves the list unchanged.
                    mSelectCourseTimeList.remove(data);

                    setSelectCountTextView();
                }
                return true;
            }
        });
        addRxViewClick(R.id.teacher_course_order_btn);

        mRefreshLayout = (SwipeRefreshLayout)getRootView().findViewById(R.id.teacher_course_refresh_layout);
        // Pull-to-refresh is disabled, so the layout only shows the spinner during programmatic
        // loads.
        mRefreshLayout.setEnabled(false);
        // The first load waits 400 ms. If the fragment is removed by then, the load is skipped.
        mRefreshLayout.postDelayed(new Runnable(){

            @Override
            public void run() {
                if(isAdded()) {
                    mRefreshLayout.setRefreshing(true);
                    setTeacherInfo();
                    getTeacherCourseTime();
                }
            }
        }, 400);

        // The query is skipped when the teacher arrived already marked favorite; otherwise the
        // server result overwrites the flag in queryFavoriteFinished.
        if(!mTeacher.isFavorite){
            queryFavorite();
        }

        // Both observer registrations are undone in onDestroy.
        DriveApplication.getApplication().registerCourseObserver(this);

        DriveApplication.getApplication().registerTeacherObserver(mTeacherDataChangeObserver);
    }


    private void setSelectCountTextView(){
        mSelectCountTextView.setText("你已经选择了" + mSelectCourseTimeList.size() + "个课时");
    }

    // Keeps the selection sorted by date, then by start time
    private void addSelectCourse(Course course){

        // Inserts the course before the first entry that has a later date, or the same date and a
        // start time equal to or later than the new one. Example: with [(D1,t10),(D2,t8)], adding
        // (D1,t9) meets index 0 with equal dates and t9 <= t10, so it goes to index 0. Adding
        // (D3,t1) passes every entry.
        for(int i = 0; i < mSelectCourseTimeList.size(); i++){
            Course c = mSelectCourseTimeList.get(i);
            int flag = course.date.compareTo(c.date);
            if(flag < 0){
                mSelectCourseTimeList.add(i, course);
                return ;
            }else if(flag == 0) {
                if (course.stime.compareTo(c.stime) <= 0) {
                    mSelectCourseTimeList.add(i, course);
                    return;
                }
            }
        }

        // Reached when the list is empty or every entry sorts before the new course.
        mSelectCourseTimeList.add(course);
    }

    private void queryFavorite(){
        if(mTeacher != null) {
            // The operation is kept in a field so onHttpOperationFinished can recognize its
            // callback by identity.
            mQueryFavoriteOperation = QueryFavoriteOperation.create(mTeacher.id);
            mQueryFavoriteOperation.addOperationListener(this);
            mQueryFavoriteOperation.start();
        }
    }

    private void getTeacherCourseTime(){
        // A new request starts only when checkIsRunning does not report the previous one as
        // running, so the delayed first load and error-view retries do not overlap.
        if(!checkIsRunning(mTeacherCourseTimeOperation, null)) {
            mTeacherCourseTimeOperation = TeacherCourseTimeOperation.create(mTeacher.id);
            mTeacherCourseTimeOperation.addOperationListener(this);
            mTeacherCourseTimeOperation.start();
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_teacher_course;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mTeacher is null when neither state nor arguments supplied it, and then nothing is
        // saved.
        if(mTeacher != null){
            outState.putSerializable("teacher", mTeacher);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        DriveApplication.getApplication().unregisterCourseObserver(this);
        DriveApplication.getApplication().unregisterTeacherObserver(mTeacherDataChangeObserver);
        cancelIfRunning(mTeacherCourseTimeOperation);
        cancelIfRunning(mQueryFavoriteOperation);
        cancelIfRunning(mFavoriteTeacherOperation);
        super.onDestroy();
    }

    @Override
    public void onRxViewClick(View view) {
        switch (view.getId()){
            case R.id.teacher_course_favorite_iiv:
                clickFavorite();
                break;
            case R.id.teacher_course_order_btn:
                selectLearningType();
                break;
        }
    }

    private void setTeacherInfo(){
        if(mTeacher != null){

            TextView textView = (TextView)getRootView().findViewById(R.id.teacher_course_name_tv);
            textView.setText(mTeacher.name);


            TextView goodTextView = (TextView)getRootView().findViewById(R.id.teacher_course_good_tv);
            goodTextView.setText("好评：" + mTeacher.goodRate);

            TextView price2TextView = (TextView)getRootView().findViewById(R.id.teacher_course_price_2_tv);
            price2TextView.setText("科目二：" + mTeacher.course2Price);


            TextView price3TextView = (TextView)getRootView().findViewById(R.id.teacher_course_price_3_tv);
            price3TextView.setText("科目三：" + mTeacher.course3Price);


            CustomImageView imageView = (CustomImageView)getRootView().findViewById(R.id.teacher_course_bg_iv);


            CustomImageView headerImageView = (CustomImageView)getRootView().findViewById(R.id.teacher_course_header_iv);

            // The blurred background is built only when a picture path exists, but the header
            // image below is set even when the path is empty.
            if(!TextUtils.isEmpty(mTeacher.jlPic)) {
                // 构建高斯模糊的Request
                ImageRequest frescoRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(mTeacher.jlPic))
                        .setPostprocessor(new BasePostprocessor() {
                                @Override
                                public void process(Bitmap bitmap) {
                                    // The postprocessor blurs the decoded bitmap in place with
                                    // strength 90 after the request has resized it to bgBlurSize.
                                    ImageBlur.blurBitMap(bitmap, 90);
                                }
                            })
                        .setResizeOptions(CustomImageView.bgBlurSize)
                        .build();


                imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(frescoRequest)
                        .setTapToRetryEnabled(true)
                        .setOldController(imageView.getController())
                        .build());
            }
            headerImageView.setImagePathAndSize(mTeacher.jlPic, CustomImageView.bgBlurSize);
            headerImageView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    launchFragment(TeacherDetailFragment.newInstance(mTeacher.id, true));
                }
            });


            // Only a true flag is applied here; queryFavoriteFinished and the teacher observer set
            // the icon in other cases.
            if(mTeacher.isFavorite){
                ViewTools.setFavorite(mFavoriteImageView, mTeacher.isFavorite);
            }
        }
    }

    private void selectLearningType(){

        // With no slot selected, no dialog opens.
        if(mSelectCourseTimeList.size() == 0){
            toast("请选择课时。");
            return ;
        }



        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Index 0, the first item, orders with type 0, and any other index orders with
                // type 1.
                if(getSelectedIndex() == 0){
                    orderCourse(0);
                }else{
                    orderCourse(1);
                }
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        // Index 0 is preselected, so confirming without a change orders type 0.
        builder.items(new String[] {"科目二", "科目三"}, 0)
               .title("请选择要预约的科目")
               .positiveAction("确定")
               .negativeAction("取消");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }


    private void orderCourse(int type){
        launchFragment(CourseOrderFragment.newInstance(mSelectCourseTimeList, type));
    }


    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Callbacks are matched by reference against the stored fields. An operation that no
        // longer matches, such as one replaced by a newer request, is ignored.
        if(operation == mTeacherCourseTimeOperation){
            getTeacherCourseTimeFinished(result);
        }else if(operation == mQueryFavoriteOperation){
            queryFavoriteFinished(result);
        }else if(operation == mFavoriteTeacherOperation){
            favoriteFinished(result);
        }
    }


    private void getTeacherCourseTimeFinished(OperationResult result){
        if(result != null && result.succ){
            // A non-list payload leaves mCourseTimeList and the views untouched and falls through
            // to the empty check, which then reflects any earlier list.
            if(result.data instanceof ArrayList){
                mCourseTimeList = (ArrayList<TeacherCourseTime>)result.data;
                setDayInfo();
                setCourseTime();
            }
            if(mCourseTimeList == null || mCourseTimeList.size() == 0){
                mEmptyView.setEmptyText("没有查询到任何课时信息。");
            }else{
                mEmptyView.setVisibility(View.GONE);
            }
        }else{
            // The server message gets a retry hint appended because the error view's click handler
            // repeats the request.
            if(result != null && result.error != null){
                toast(result.error.msg + "点击重试");
                mEmptyView.setErrorMsg(result.error.msg + "点击重试");
            }else{
                toast("课时信息查询失败，点击重试");
                mEmptyView.setErrorMsg("课时信息查询失败，点击重试");
            }
        }
        // Runs on both success and failure, so the spinner started by the delayed load or a retry
        // always stops.
        mRefreshLayout.setRefreshing(false);
    }

    private void queryFavoriteFinished(OperationResult result){

        boolean ret = false;
        // A null result, a failed result or a non-Boolean payload counts as not favorite, and the
        // icon then shows that state.
        if(result != null && result.data instanceof Boolean){
            ret = (Boolean)result.data;
        }

        mTeacher.isFavorite = ret;
        ViewTools.setFavorite(mFavoriteImageView, mTeacher.isFavorite);
    }


    private void clickFavorite(){

        // While a toggle is running, checkIsRunning gets the wait message and no second request
        // starts.
        if(!checkIsRunning(mFavoriteTeacherOperation, "正在操作，请稍后...")) {
            String msg = "";
            if (mTeacher.isFavorite) {
                msg = "正在取消收藏，请稍后...";
            } else {
                msg = "正在收藏，请稍后...";
            }
            mProgressDialog = ProgressDialog.showProgress(getActivity(), msg);

            // Requests the opposite of the current flag. mTeacher.isFavorite itself changes only
            // in favoriteFinished after a successful result.
            mFavoriteTeacherOperation = FavoriteTeacherOperation.create(mTeacher.id, !mTeacher.isFavorite);
            mFavoriteTeacherOperation.addOperationListener(this);
            mFavoriteTeacherOperation.start();
        }
    }


    private void favoriteFinished(OperationResult result){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        if(result != null && result.succ){
            // The toast is chosen before the flag flips, so a true flag here means the request
            // removed the favorite.
            toast(mTeacher.isFavorite ? "已取消收藏" : "已收藏");
            mTeacher.isFavorite = !mTeacher.isFavorite;

            if(mTeacher.isFavorite){
                // The flag has already flipped, so the application is told about the new state.
                DriveApplication.getApplication().favoriteTeacher(mTeacher);
            }else{
                DriveApplication.getApplication().unFavoriteTeacher(mTeacher);
            }
            ViewTools.setFavorite(mFavoriteImageView, mTeacher.isFavorite);
        }else if(result != null && result.error != null){
            toast(result.error.msg);
        }else{
            // The unflipped flag still names the attempted action: true means removing the
            // favorite failed.
            toast(mTeacher.isFavorite ? "取消收藏失败" : "收藏失败");
        }
    }


    private void setDayInfo(){
        if(mCourseTimeList != null){

            // At most four columns are filled. For example, a list of two days fills columns 0 and
            // 1 and hides columns 2 and 3; this method never makes a column visible again.
            for(int i = 0; i < 4; i++){
                if(i < mCourseTimeList.size()){
                    TeacherCourseTime courseTime = mCourseTimeList.get(i);
                    days[i].setText(courseTime.displayDate);
                    weeks[i].setText(courseTime.week);
                }else{
                    tab[i].setVisibility(View.GONE);
                }
            }
        }
    }

    private void setCourseTime(){
        if(mCourseTimeList != null && mCourseTimeList.size() > 0){

            // The weight is the shown day count capped at four. For example, six days give weight
            // 4, and only the first four slot lists are added.
            mSelectView.setWeight(mCourseTimeList.size() > 4 ? 4 : mCourseTimeList.size());
            for(int i = 0; i < mCourseTimeList.size() && i < 4; i++){
                TeacherCourseTime courseTime = mCourseTimeList.get(i);
                mSelectView.addItem(courseTime.courseTimeList, -1);
            }
            mSelectView.setAutoHide(false);
        }
    }


    @Override
    public void onDataChanged(int action, Course object) {

        // Only ACTION_ADDED events clear a slot: the picker unchecks it and the selection removes
        // it by equals before the count label is refreshed.
        if(object != null && action == DataChangeObservable.ACTION_ADDED) {
            mSelectView.unSelect(object);
            mSelectCourseTimeList.remove(object);
            setSelectCountTextView();
        }
    }
}
