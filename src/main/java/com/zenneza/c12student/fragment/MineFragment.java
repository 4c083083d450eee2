/*
 * Shows the signed-in user's profile tab: name, learning state, organisation, an authenticated
 * badge, the coin count, two voucher counts, a blurred background and a header image. On first
 * creation it fills the views from the cached UserInfo, then refreshes it through
 * UserInfoOperation and registers as the application's coin observer. Both paths store the new
 * object and redraw through setUserInfo. Changing the header runs a camera shot or gallery pick,
 * then a square crop, then JPEG compression on a worker thread that reports back through the
 * WeakHandler, then an upload whose returned URL is saved to preferences. onDestroy removes the
 * observer, the delayed logout runnable and the running operations.
 */
package com.zenneza.c12student.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.microcorecn.tienalmusic.image.ImageBlur;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.soundcloud.android.crop.Crop;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.LoginActivity;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.TabFragment;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.user.UserHeaderImgOperation;
import com.zenneza.c12student.http.operation.user.UserInfoOperation;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.Common;
import com.zenneza.c12student.tools.FileUtils;
import com.zenneza.c12student.tools.JpegUtil;
import com.zenneza.c12student.tools.PreferencesSetting;
import com.zenneza.c12student.tools.WeakHandler;
import com.zenneza.c12student.views.CustomImageView;

import java.io.File;

/**
 * Acts as its own WeakHandler holder, HTTP listener and data observer, so the compression thread's
 * message, both operation callbacks and the coin observer callback all arrive at methods of this
 * one instance.
 */
public class MineFragment extends TabFragment implements WeakHandler.WeakHandlerHolder, OnHttpOperationListener, DataChangeObserver<UserInfo> {

    /**
     * Message codes dispatched in handleMessage; MSG_LOAD_COMPRESS carries the compression outcome
     * in arg1 and the saved file path in obj.
     */
    private static final int MSG_IMAGE_RESULT = 0;
    private static final int MSG_CAMERA_RESULT = 1;
    private static final int MSG_CROP_RESULT = 2;
    private static final int MSG_LOAD_COMPRESS = 3;

    // 打开系统相册
    private final static int RESULT_LOAD_IMAGE = 0;
    // 打开相机
    private final static int RESULT_OPEN_CAMERA = 1;
    // 图片截取
    private final static int RESULT_CROP = 2;

    private DriveApplication mApp = null;
    /**
     * May be null, in which case setUserInfo and both voucher dialogs do nothing; it is replaced
     * whole by the refresh result or observer callback, and its headerUrl is changed in place
     * after a successful upload.
     */
    private UserInfo mUserInfo = null;

    private CustomImageView mHeaderImageView = null;
    /**
     * Content URI of the MediaStore row that openCamera creates; onActivityResult either crops the
     * photo written there or deletes the row.
     */
    private Uri mImageUri = null;
    /**
     * Stays visible from the start of compression until compression fails or the upload finishes.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Receives the compression result and the delayed logout runnable; onDestroy removes that
     * runnable from it.
     */
    private WeakHandler mHandler = null;

    /**
     * Both operations are kept so onHttpOperationFinished can tell them apart by identity and
     * onDestroy can cancel them.
     */
    private UserHeaderImgOperation mUserHeaderImgOperation = null;
    private UserInfoOperation mUserInfoOperation = null;

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        mApp = DriveApplication.getApplication();
        mUserInfo = mApp.getUserInfo();
        // The handler must exist before any click can start compression or logout, since both post
        // to it.
        mHandler = new WeakHandler(this);

        addRxViewClick(R.id.mine_favorite_item);
        addRxViewClick(R.id.mine_order_item);
        addRxViewClick(R.id.mine_take_item);
        addRxViewClick(R.id.mine_course_item);
        addRxViewClick(R.id.mine_score_item);
        addRxViewClick(R.id.mine_quit_account_item);
        addRxViewClick(R.id.mine_setting_item);
        addRxViewClick(R.id.mine_coin_item);

        addRxViewClick(R.id.mine_pay_coin_item);
        addRxViewClick(R.id.mine_course2_item);
        addRxViewClick(R.id.mine_course3_item);

        mHeaderImageView = (CustomImageView) getRootView().findViewById(R.id.mine_header_iv);
        addRxViewClick(mHeaderImageView);
        // Cached values are drawn at once and stay on screen until getUserInfoFinished replaces
        // them.
        setUserInfo();
        // A user id of 0 is treated as no server account, so no refresh is requested.
        if (mUserInfo != null && mUserInfo.id != 0) {
            mUserInfoOperation = UserInfoOperation.create(mUserInfo.id);
            mUserInfoOperation.addOperationListener(this);
            mUserInfoOperation.start();
        }
        // Paired with unregisterCoinObserver in onDestroy; until then onDataChanged can be called,
        // and it checks for an attached activity before touching views.
        DriveApplication.getApplication().registerCoinObserver(this);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onDestroy() {
        // Keeps a pending logout runnable from calling startActivity and getActivity().finish() on
        // a destroyed fragment.
        mHandler.removeCallbacks(mRunnable);
        DriveApplication.getApplication().unregisterCoinObserver(this);
        // Stops the upload and refresh started by this fragment.
        cancelIfRunning(mUserHeaderImgOperation);
        cancelIfRunning(mUserInfoOperation);
        super.onDestroy();
    }

    /**
     * Redraws every profile view from mUserInfo; a null profile leaves the views as they are. An
     * empty orgname shows a fixed placeholder text instead of a blank field.
     */
    private void setUserInfo() {
        if (mUserInfo != null) {
            TextView textView = (TextView) getRootView().findViewById(R.id.mine_header_name_tv);
            textView.setText(mUserInfo.getDisplayName());

            setUserHeaderImage(mUserInfo.headerUrl);

            TextView stateTextView = (TextView) getRootView().findViewById(R.id.mine_learn_state_tv);
            stateTextView.setText(mUserInfo.getLearningState());

            TextView orgTextView = (TextView) getRootView().findViewById(R.id.mine_orgname_tv);
            if (TextUtils.isEmpty(mUserInfo.orgname)) {
                orgTextView.setText("未知");
            } else {
                orgTextView.setText(mUserInfo.orgname);
            }

            TextView authenticatedTextView = (TextView) getRootView().findViewById(R.id.mine_header_authenticated_tv);
            // For example baseid 0 gives INVISIBLE, which keeps the badge's layout space, while
            // any positive id shows it.
            authenticatedTextView.setVisibility(mUserInfo.baseid > 0 ? View.VISIBLE : View.INVISIBLE);

            setUserCoinAndCourseNum();
        }
    }

    /**
     * Loads the URL into the background view through Fresco, blurring the decoded bitmap with
     * radius 75 at bgBlurSize, and reuses the view's old controller. With an empty URL the
     * background keeps its current image, while the header view is still given the value.
     */
    private void setUserHeaderImage(String headerUrl) {
        CustomImageView imageView = (CustomImageView) getRootView().findViewById(R.id.mine_header_bg_iv);
        if (!TextUtils.isEmpty(headerUrl)) {
            ImageRequest frescoRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(headerUrl))
                    .setPostprocessor(new BasePostprocessor() {
                        @Override
                        public void process(Bitmap bitmap) {
                            // Runs inside Fresco's postprocessing step, so the blur changes the
                            // bitmap that is displayed.
                            ImageBlur.blurBitMap(bitmap, 75);
                        }
                    })
                    .setResizeOptions(CustomImageView.bgBlurSize)
                    .build();
            imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(frescoRequest)
                    .setTapToRetryEnabled(true).setOldController(imageView.getController()).build());
        }
        // Called even when headerUrl is empty or null, which is how handleCrop's cleared header
        // and the failure paths are redrawn.
        mHeaderImageView.setImagePathAndSize(headerUrl, CustomImageView.bgBlurSize);
    }

    @Override
    public void onRxViewClick(View view) {
        // Both coin items open the same order list; ids not matched here go to the base class.
        switch (view.getId()) {
            case R.id.mine_score_item:
                break;
            case R.id.mine_course_item:
                launchFragment(CourseRecordFragment.newInstance());
                break;
            case R.id.mine_order_item:
                launchFragment(HistoryOrderListFragment.newInstance());
                break;
            case R.id.mine_header_iv:
                clickUserHeader();
                break;
            case R.id.mine_favorite_item:
                launchFragment(TeacherFavoriteFragment.newInstance());
                break;
            case R.id.mine_take_item:
                launchFragment(TakeFragment.newInstance());
                break;
            case R.id.mine_setting_item:
                launchFragment(SettingFragment.newInstance());
                break;
            case R.id.mine_quit_account_item:
                quitAccount();
                break;
            case R.id.mine_pay_coin_item:
            case R.id.mine_coin_item:
                launchFragment(CoinOrderFragment.newInstance());
                break;
            case R.id.mine_course2_item:
                clickCourse2Item();
                break;
            case R.id.mine_course3_item:
                clickCourse3Item();
                break;
            default:
                super.onRxViewClick(view);
                break;
        }
    }

    /**
     * Shows a confirmation dialog; the positive action logs out through the application first and
     * then posts mRunnable, while the negative action only closes the dialog.
     */
    private void quitAccount() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                mApp.loginOut();
                // If the fragment is destroyed within these 400 ms, onDestroy removes the runnable
                // and the login screen is not opened.
                mHandler.postDelayed(mRunnable, 400);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message("是否确定退出当前账号？").title("提示")
                .positiveAction("确定")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Held in a field so onDestroy can remove the same instance from the handler; it opens
     * LoginActivity and finishes the host activity.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(mApp, LoginActivity.class));
            getActivity().finish();
        }
    };

    /**
     * Without storage permission the user is offered the app's settings page instead of the
     * picker. In the list, item 0 opens the camera and any other item opens the gallery.
     */
    private void clickUserHeader() {
        if (Common.isStoragePermissionEnable(getActivity())) {
            new MaterialDialog.Builder(getActivity())
                    .title("更换头像")
                    .items(R.array.change_user_header)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == 0) {
                                openCamera();
                            } else {
                                selectImage();
                            }

                        }
                    })
                    .show();
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.prompt)
                    .content("程序未获取到存储权限，请先开启应用存储权限。")
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            goAppDetailSettingIntent();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Opens this package's settings page in a new task. The two SDK conditions together cover
     * every level, so the intent always gets an action before startActivity.
     */
    private void goAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getActivity().getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * The Crop library picks the image with this fragment as the result target, so the result
     * comes back to onActivityResult as Crop.REQUEST_PICK.
     */
    private void selectImage() {
        Crop.pickImage(getActivity(), this);
    }

    /**
     * A MediaStore row is inserted first and its URI passed as EXTRA_OUTPUT, so the camera writes
     * the full-size photo there rather than returning a thumbnail.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IDrawer");
        values.put(MediaStore.Images.Media.DESCRIPTION, "this is description");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, RESULT_OPEN_CAMERA);
    }

    /**
     * 图片截取
     */
    private void performCrop(Uri picUri) {
        // Asks a system crop activity for a 1:1 crop scaled to 128 by 128 with the bitmap returned
        // in the result; a device with no matching activity only gets a toast.
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 128);
            cropIntent.putExtra("outputY", 128);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, RESULT_CROP);
        } catch (ActivityNotFoundException anfe) {
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            toast(errorMessage);
        }
    }

    /**
     * Checks are ordered: a successful pick starts a crop, a crop result goes to handleCrop
     * whatever its result code so errors are reported, a successful shot crops mImageUri, a failed
     * shot deletes its row, and everything else, such as a cancelled pick, goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == RESULT_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            beginCrop(mImageUri);
        } else if (requestCode == RESULT_OPEN_CAMERA && mImageUri != null) {
            // No picture was taken, so the row inserted for it in openCamera is removed.
            getActivity().getContentResolver().delete(mImageUri, null, null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every crop writes to the same cache file, "cropped", overwriting the previous one; asSquare
     * fixes a 1:1 ratio and the result returns as Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(getActivity(), this);
    }

    /**
     * A cancelled crop matches neither branch and changes nothing. On success the output is
     * compressed into a new randomly named .jpg in the image directory.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Clears the header view's current path before the new image is compressed and
            // uploaded; a failed save or upload shows the old header again.
            mHeaderImageView.setImagePath(null);
            Uri uri = Crop.getOutput(result);
            String fileName = FileUtils.randomFileName() + ".jpg";
            String path = FileUtils.getImageDir() + File.separator + fileName;
            compressPic(uri, path);
        } else if (resultCode == Crop.RESULT_ERROR) {
            toast(Crop.getError(result).getMessage());
        }
    }

    /**
     * Compression to 240 by 240 runs off the main thread; its result is sent to the handler, which
     * calls handleMessage. arg1 0 means success with the path in obj, and arg1 1 means failure
     * with obj unset.
     */
    private void compressPic(final Uri imageUri, final String savePath) {
        mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在保存图片，请稍候...");
        Thread th = new Thread() {
            @Override
            public void run() {
                // Message.obtain takes a pooled message instead of allocating a new one.
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_COMPRESS;
                if (JpegUtil.compressImage(getActivity(), imageUri, 240, 240, savePath)) {
                    msg.arg1 = 0;
                    msg.obj = savePath;
                } else {
                    msg.arg1 = 1;
                }
                mHandler.sendMessage(msg);
            }
        };
        th.start();
    }

    private void showImage(Uri uri) {
        mHeaderImageView.setImageURI(uri);
    }

    /**
     * On failure the dialog is dismissed, a toast is shown and the previous header URL is redrawn.
     * On success the dialog stays open while the file is uploaded for the current user id, and
     * updateUserHeaderImgFinished dismisses it.
     */
    private void imageSaveFinished(String path, boolean succ) {
        if (!succ) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            toast("图片保存失败");
            setUserHeaderImage(mUserInfo.headerUrl);
        } else {
            mUserHeaderImgOperation = UserHeaderImgOperation.create(DriveApplication.getApplication().getUserId(), path, null);
            mUserHeaderImgOperation.addOperationListener(this);
            mUserHeaderImgOperation.start();
        }
    }

    /**
     * Receives the messages sent through mHandler and dispatches them by what.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_IMAGE_RESULT:
                Uri uri = msg.getData().getParcelable("uri");
                performCrop(uri);
                break;
            case MSG_CAMERA_RESULT:
                performCrop(mImageUri);
                break;
            case MSG_CROP_RESULT:
                uri = msg.getData().getParcelable("uri");
                showImage(uri);
                break;
            case MSG_LOAD_COMPRESS:
                // arg1 0 maps to true; for example arg1 1, sent when compression fails, gives
                // false and the failure branch of imageSaveFinished.
                imageSaveFinished((String) msg.obj, msg.arg1 == 0 ? true : false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpOperationFinished(BaseHttpOperation operation, OperationResult result) {
        // Matched by identity against the stored operations; a finished operation that matches
        // neither field is ignored.
        if (operation == mUserHeaderImgOperation) {
            updateUserHeaderImgFinished(result);
        } else if (operation == mUserInfoOperation) {
            getUserInfoFinished(result);
        }
    }

    /**
     * Success needs both the succ flag and a String in data, taken as the new header URL, which is
     * saved to preferences and redrawn. Otherwise the server's error message, or a fixed text when
     * there is none, is shown and the old URL is redrawn.
     */
    private void updateUserHeaderImgFinished(OperationResult result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (result.succ && result.data instanceof String) {
            mUserInfo.headerUrl = (String) result.data;
            PreferencesSetting.getInstance().saveUserInfo(mUserInfo);
            setUserHeaderImage(mUserInfo.headerUrl);
        } else {
            if (result.error != null) {
                toast(result.error.msg);
            } else {
                toast("头像修改失败");
            }
            setUserHeaderImage(mUserInfo.headerUrl);
        }
    }

    /**
     * A null, failed or wrongly typed result leaves the current profile and views unchanged
     * without any message.
     */
    private void getUserInfoFinished(OperationResult result) {
        if (result != null && result.succ && result.data instanceof UserInfo) {
            mUserInfo = (UserInfo) result.data;
            PreferencesSetting.getInstance().saveUserInfo(mUserInfo);
            setUserInfo();
        }
    }

    /**
     * Shows kmeyy as the remaining voucher count when state is 0; any other state shows a fixed
     * no-vouchers message in a dialog with one button.
     */
    private void clickCourse2Item() {
        if (mUserInfo != null) {
            String msg;
            if (mUserInfo.state == 0) {
                msg = "尊敬的会员您好，当前剩余课时券：" + mUserInfo.kmeyy;
            } else {
                msg = "尊敬的会员您好，您无赠送课时券";
            }
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                }
            };
            builder.message(msg).title("提示")
                    .positiveAction("确定");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getFragmentManager(), null);
        }
    }

    /**
     * Same dialog as clickCourse2Item but reads kmsyy, again only when state is 0.
     */
    private void clickCourse3Item() {
        if (mUserInfo != null) {
            String msg;
            if (mUserInfo.state == 0) {
                msg = "尊敬的会员您好，当前剩余科目三课时券：" + mUserInfo.kmsyy;
            } else {
                msg = "尊敬的会员您好，您无科目三赠送课时券";
            }
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                }
            };
            builder.message(msg).title("提示")
                    .positiveAction("确定");
            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getFragmentManager(), null);
        }
    }

    /**
     * The action code is not used and a null object is ignored. The new profile is stored even
     * when no activity is attached, so the next setUserInfo call shows it.
     */
    @Override
    public void onDataChanged(int action, UserInfo object) {
        if (object != null) {
            mUserInfo = object;
            if (getActivity() != null) {
                setUserInfo();
            }
        }
    }

    /**
     * Each view is null-checked before use, and each count is written as text, for example coin 12
     * becomes "12".
     */
    private void setUserCoinAndCourseNum() {
        if (mUserInfo != null) {
            TextView coinTextView = (TextView) getRootView().findViewById(R.id.mine_coin_num_tv);
            if (coinTextView != null) {
                coinTextView.setText(String.valueOf(mUserInfo.coin));
            }

            TextView ke2TextView = (TextView) getRootView().findViewById(R.id.mine_course2_num_tv);
            if (ke2TextView != null) {
                ke2TextView.setText(String.valueOf(mUserInfo.kmeyy));
            }

            TextView ke3TextView = (TextView) getRootView().findViewById(R.id.mine_course3_num_tv);
            if (ke3TextView != null) {
                ke3TextView.setText(String.valueOf(mUserInfo.kmsyy));
            }
        }
    }
}
