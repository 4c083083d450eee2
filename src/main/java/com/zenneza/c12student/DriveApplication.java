/*
 * Keeps app-wide state for the logged-in user, the last location and three change observables.
 * onCreate stores the singleton, loads the saved user from PreferencesSetting and starts the push
 * service, whose channel id is saved for later. notifyUserInfoChanged saves the user and tells the
 * coin observers. userInfoChanged reloads the user from preferences when the change came from
 * elsewhere, and rebinds the channel on a new user id. Location fixes are written into the static
 * Latitude and Longitude fields. exit stops those updates and finishes the open activities.
 */
package com.zenneza.c12student;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.BindChannelOperation;
import com.zenneza.c12student.http.operation.user.UserInfoOperation;
import com.zenneza.c12student.listener.DataChangeObservable;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.PreferencesSetting;
import com.zenneza.c12student.views.CustomImageView;

import standin.push.PushService;

/**
 * The application: holds the logged-in user, the last known position, and tells the screens of
 * changes to courses, teachers and the user's coins.
 */
public class DriveApplication extends Application implements LocationListener, OnHttpOperationListener {

    /**
     * Set in onCreate and null before it, so getApplication is only usable once the application
     * has been created.
     */
    private static DriveApplication sApplication = null;

    /**
     * Both stay 0 until the first fix, and any later fix from any registered provider overwrites
     * them.
     */
    public static double Latitude = 0;
    public static double Longitude = 0;

    /**
     * Course observers get ACTION_ADDED or ACTION_DELETED, teacher observers the same, and coin
     * observers only ACTION_EDITED, once each time the user is stored or reloaded.
     */
    private final DataChangeObservable<Course> mCourseObservable = new DataChangeObservable<>();
    private final DataChangeObservable<Teacher> mTeacherObservable = new DataChangeObservable<>();
    private final DataChangeObservable<UserInfo> mCoinObservable = new DataChangeObservable<>();

    private UserInfo mUserInfo = null;
    /**
     * Raised only while notifyUserInfoChanged saves, so userInfoChanged returns early if it is
     * reached during that save.
     */
    private boolean mSavingUserInfo = false;
    /**
     * The latest refresh request, kept so a new refresh can cancel it and so
     * onHttpOperationFinished can ignore results of any other operation.
     */
    private UserInfoOperation mUserInfoOperation = null;

    public static DriveApplication getApplication() {
        return sApplication;
    }

    /**
     * The tag FragmentPagerAdapter gives the fragment at this index of the pager with this id.
     */
    public static String makeFragmentName(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        CustomImageView.initFresco(this);
        // getUserId treats a null here as logged out, so the app can start without a saved user.
        mUserInfo = PreferencesSetting.getInstance(this).getUserInfo();
        // The push service hands back this install's channel id; storing it binds it to the user.
        PushService.start(new PushService.OnBindListener() {
            @Override
            public void onBind(String channelId) {
                // Only stored here; bindChannelId later sends it to the server, and only when a
                // user id is known.
                PreferencesSetting.getInstance().setChannelId(channelId);
            }
        });
    }

    //**********************************************************************************************
    // user
    //**********************************************************************************************

    /**
     * 0 when nobody is logged in.
     */
    public int getUserId() {
        return mUserInfo == null ? 0 : mUserInfo.id;
    }

    /**
     * The one shared instance: callers may change it and hand it to notifyUserInfoChanged.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Stores the user and tells the coin observers once; the save's own change callback is not
     * passed on.
     */
    public void notifyUserInfoChanged(UserInfo userInfo) {
        mUserInfo = userInfo;
        // Raised just around the save; see mSavingUserInfo.
        mSavingUserInfo = true;
        PreferencesSetting.getInstance().saveUserInfo(userInfo);
        mSavingUserInfo = false;
        // Observers run after both the field and the stored copy hold the new user, so reading
        // either inside the callback gives the same data.
        mCoinObservable.notifyEdited(userInfo);
    }

    /**
     * The stored user was changed by someone else (a login, a new photo): reload it, and bind the
     * push channel again when another user came in.
     */
    public void userInfoChanged() {
        if (mSavingUserInfo) {
            return;
        }
        // Taken before the reload so a login or logout is noticed. For example, 0 becoming 42
        // rebinds the channel, while 42 becoming 0 calls bindChannelId, which then sends nothing.
        int oldUserId = getUserId();
        mUserInfo = PreferencesSetting.getInstance().getUserInfo();
        mCoinObservable.notifyEdited(mUserInfo);
        if (getUserId() != oldUserId) {
            bindChannelId();
        }
    }

    public void refreshUserInfo() {
        // Only for a logged-in user; a refresh still running is cancelled first, so only the
        // newest reply is applied.
        if (getUserId() != 0) {
            BaseHttpOperation.cancelIfRunning(mUserInfoOperation);
            mUserInfoOperation = UserInfoOperation.create(getUserId());
            mUserInfoOperation.addOperationListener(this);
            mUserInfoOperation.start();
        }
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Matched by identity against the latest request; a failed reply, or data that is not a
        // UserInfo, leaves the current user as it is.
        if (operation == mUserInfoOperation && result.succ && result.data instanceof UserInfo) {
            notifyUserInfoChanged((UserInfo) result.data);
        }
    }

    /**
     * Keeps the login name, for the login screen, under a user id of 0.
     */
    public void loginOut() {
        // A fresh UserInfo carrying only the login name; sending it through notifyUserInfoChanged
        // both stores it and tells the coin observers.
        UserInfo userInfo = new UserInfo();
        if (mUserInfo != null) {
            userInfo.loginName = mUserInfo.loginName;
        }
        notifyUserInfoChanged(userInfo);
    }

    public void bindChannelId() {
        String channelId = PreferencesSetting.getInstance().getChannelId();
        // Both a user and a non-empty channel id are needed. The push callback may come before or
        // after login, and userInfoChanged calls this again when the user changes.
        if (getUserId() != 0 && !TextUtils.isEmpty(channelId)) {
            BindChannelOperation.create(getUserId(), channelId).start();
        }
    }

    //**********************************************************************************************
    // observers
    //**********************************************************************************************

    public void registerCourseObserver(DataChangeObserver<Course> observer) {
        mCourseObservable.registerObserver(observer);
    }

    public void unregisterCourseObserver(DataChangeObserver<Course> observer) {
        mCourseObservable.unregisterObserver(observer);
    }

    public void orderCourse(Course course) {
        // Observers are called synchronously, in the caller's thread, before this returns.
        mCourseObservable.notifyChanged(DataChangeObservable.ACTION_ADDED, course);
    }

    public void cancelCourse(Course course) {
        mCourseObservable.notifyChanged(DataChangeObservable.ACTION_DELETED, course);
    }

    public void registerTeacherObserver(DataChangeObserver<Teacher> observer) {
        mTeacherObservable.registerObserver(observer);
    }

    public void unregisterTeacherObserver(DataChangeObserver<Teacher> observer) {
        mTeacherObservable.unregisterObserver(observer);
    }

    public void favoriteTeacher(Teacher teacher) {
        mTeacherObservable.notifyChanged(DataChangeObservable.ACTION_ADDED, teacher);
    }

    public void unFavoriteTeacher(Teacher teacher) {
        mTeacherObservable.notifyChanged(DataChangeObservable.ACTION_DELETED, teacher);
    }

    public void registerCoinObserver(DataChangeObserver<UserInfo> observer) {
        mCoinObservable.registerObserver(observer);
    }

    public void unregisterCoinObserver(DataChangeObserver<UserInfo> observer) {
        mCoinObservable.unregisterObserver(observer);
    }

    //**********************************************************************************************
    // location
    //**********************************************************************************************

    public void startLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // For each enabled provider, the last known fix is applied at once. Updates are then
            // requested with a minimum time and distance of 0, so every fix the provider reports
            // is delivered. A SecurityException, as when permission is missing, ends the loop, and
            // providers registered before it keep sending.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
                manager.requestLocationUpdates(provider, 0, 0, this);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stopLocation() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Static, so any class can read the position without a reference to the application.
        Latitude = location.getLatitude();
        Longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Closes every open activity.
     */
    public void exit() {
        // Location stops first so no updates arrive once the screens are closed; the application
        // object itself stays alive.
        stopLocation();
        BaseActivity.finishAll();
    }
}
