/*
 * Checks the server for a newer app version, prompts the user, downloads the APK in the background
 * with resume support, and opens the installer once the file's package and signatures match this
 * app. queryVersionInfo starts a VersionOperation whose result returns through
 * onHttpOperationFinished, is cached and pushed to observers, and leads to checkVersionExist when
 * the server's version code is higher. DownloadVersion runs on its own thread and reports only
 * through mWeakHandler, so finishing and the progress notification happen on the handler's thread.
 * mDownloadVersion is the busy flag that blocks new queries and downloads.
 */
package com.zenneza.c12student.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenneza.c12student.MainActivity;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.VersionInfo;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.OnHttpOperationListener;
import com.zenneza.c12student.http.OperationResult;
import com.zenneza.c12student.http.operation.VersionOperation;
import com.zenneza.c12student.listener.DataChangeObservable;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.Common;
import com.zenneza.c12student.tools.FileUtils;
import com.zenneza.c12student.tools.WeakHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class VersionManager implements OnHttpOperationListener, WeakHandler.WeakHandlerHolder {

    /**
     * Result codes a download reports as arg1 of MSG_DOWN_RET; success is 1, not 0, so compare
     * against ERROR_NONE rather than testing for zero.
     */
    public static final int ERROR_NONE = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_URL_ERROR = 3;
    public static final int ERROR_FILE_ERROR = 4;
    public static final int ERROR_CANCEL = 5;

    /**
     * what values posted to mWeakHandler: the download result, the connection with the total
     * length in arg1, and the self-repeating progress refresh.
     */
    public static final int MSG_DOWN_RET = 0;
    public static final int MSG_DOWN_CONNECTED = 1;
    public static final int MSG_DOWN_REFRESH = 2;

    private static VersionManager mThis = null;

    /**
     * Last version info received successfully; a failed query leaves the previous value in place.
     */
    private VersionInfo mVersionInfo = null;

    private final DataChangeObservable<VersionInfo> mVersionInfoObservable = new DataChangeObservable<>();
    /**
     * The query in flight or the last one started; results from any other operation are ignored.
     */
    private VersionOperation mVersionOperation = null;
    private Context mContext = null;
    /**
     * Created in the constructor, so handleMessage runs on the looper of the thread that created
     * this manager.
     */
    private WeakHandler mWeakHandler = null;

    /**
     * Set from the start of a download until its MSG_DOWN_RET is handled.
     */
    private DownloadVersion mDownloadVersion = null;

    /**
     * One fixed notification id, shared by notify and cancel, so progress updates replace each
     * other and a finished download removes them.
     */
    private static final int UPDATE_NOTIFY_ID = R.drawable.ic_notify;

    /**
     * Builders are kept and reused across refreshes; sendNotify picks one by platform level.
     */
    private Notification.Builder mNotify = null;
    private NotificationCompat.Builder mCompatBuilder = null;
    private NotificationManager mManager;
    private Notification mNotification;

    public VersionManager(Context context){
        mContext = context;
        mWeakHandler = new WeakHandler(this);
    }

    /**
     * The context passed on the first call is kept for good; later calls return the same instance
     * and ignore their argument.
     */
    public static VersionManager getInstance(Context context){
        if(mThis == null){
            synchronized (VersionManager.class){
                if(mThis == null){
                    mThis = new VersionManager(context);
                }
            }
        }
        return mThis;
    }

    public void registerVersionObserver(DataChangeObserver<VersionInfo> observer) {
        mVersionInfoObservable.registerObserver(observer);
    }

    public void unregisterVersionObserver(DataChangeObserver<VersionInfo> observer) {
        mVersionInfoObservable.unregisterObserver(observer);
    }

    /**
     * Returns the cached info, or null after starting a query when none is cached yet; the answer
     * then arrives through registered observers.
     */
    public VersionInfo getVersionInfo(){
        if(mVersionInfo != null){
            return mVersionInfo;
        }else{
            queryVersionInfo();
        }
        return null;
    }

    /**
     * Returns false only when a download is running; true means a query was started now or is
     * already running.
     */
    public boolean queryVersionInfo(){
        if(isDownloading()){
            Toast.makeText(mContext, "正在下载最新版本", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mVersionOperation != null && mVersionOperation.isRunning()){
            Toast.makeText(mContext, "正在查询新版本", Toast.LENGTH_SHORT).show();
            return true;
        }
        mVersionOperation = VersionOperation.create();
        mVersionOperation.addOperationListener(this);
        mVersionOperation.start();
        return true;
    }

    public boolean isDownloading(){
        return mDownloadVersion != null;
    }

    /**
     * The download thread stops before its next read and still posts its result; cancelAll clears
     * every notification this app has posted.
     */
    public void quit(){
        BaseHttpOperation.cancelIfRunning(mVersionOperation);
        if(mDownloadVersion != null) {
            mDownloadVersion.cancel();
        }
        if(mManager != null){
            mManager.cancelAll();
        }
    }

    private void queryVersionInfoFinished(OperationResult result){
        // On failure or a wrong data type the cached value stays, and observers are still notified
        // with it, which may be null.
        if(result != null && result.succ && (result.data instanceof VersionInfo)){
            mVersionInfo = (VersionInfo)result.data;
        }
        mVersionInfoObservable.notifyEdited(mVersionInfo);

        //判断是否存在未安装的该版本
        if(mVersionInfo != null) {
            int versionCurrent = Common.getVersionCode(mContext);
            // A prompt is shown only when the server's version code is above the installed one,
            // e.g. installed 14 and server 15.
            if (versionCurrent < mVersionInfo.versionCode) {
                checkVersionExist();
            }
        }
    }

    @Override
    public void onHttpOperationFinished(
            BaseHttpOperation operation,
            OperationResult result) {
        // Only the current query counts, so a finished older operation cannot overwrite the cache.
        if(operation == mVersionOperation){
            queryVersionInfoFinished(result);
        }
    }


    /**
     * Needs mVersionInfo to be set. For example, versionCode 15 gives "<app
     * dir>/<app_name>15.apk". The name is tied to the version code, so a file left by an older
     * version is never taken as this one. Null when there is no usable storage.
     */
    private String getApkPath(){
        String archiveFilePath = FileUtils.getAppDir();
        if(archiveFilePath != null){
            archiveFilePath += File.separator+mContext.getString(R.string.app_name)
                    + mVersionInfo.versionCode +".apk";
        }
        return archiveFilePath;
    }

    public void checkVersionExist(){
        //检测是否存在未安装的新版本
        String savePath = getApkPath();
        if(savePath != null) {
            PackageManager pm = mContext.getPackageManager();
            // Null when the file is missing or can't be parsed as an APK, which leads to the
            // download prompt below.
            PackageInfo info = pm.getPackageArchiveInfo(savePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                int version = info.versionCode;
                // A leftover file is offered for install only if it has exactly the expected
                // version code and the same package and signatures as this app; otherwise the user
                // is asked to download.
                if (mVersionInfo.versionCode == version && isSignedLikeThisApp(savePath)) { //安装
                    showUpdateDialog(savePath);
                    return;
                }
            }
        }
        showUpdateDialog(null);
    }

    private boolean isSignedLikeThisApp(String apkPath){
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            // Rejects an archive without signatures or with another package name before comparing
            // anything.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null) {
                return false;
            }
            // Compared as sets, so signature order doesn't matter, but every signature must match
            // on both sides; one extra signature in the archive makes this false.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // An installed package that can't be found also counts as not matching.
            return false;
        }
    }

    private void showUpdateDialog(final String localFilePath){
        String title;
        // A non-null path means a verified APK is already on disk, so the prompt offers to install
        // rather than download.
        if(localFilePath != null){
            title = "最新版本已经下载，是否立即更新？";
        }else{
            title = "检测到有新版本更新，是否立即下载更新？";
        }

        String msg = "更新内容：\n";
        msg += mVersionInfo.description;

        // Only the positive button has a callback; cancelling just closes the dialog and nothing
        // is remembered, so the prompt returns after the next query.
        new MaterialDialog.Builder(mContext)
                .title(title)
                .content(msg)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(localFilePath != null) {
                            installApk(localFilePath);
                        }else{
                            downloadNewVersion();
                        }
                    }
                })
                .show();
    }

    /**
     * 安装apk文件
     */
    private void installApk(final String filePath){
        File apkfile = new File(filePath);
        Intent i = new Intent();
        // Needed because mContext need not be an Activity, and starting an activity from another
        // context requires a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // A file Uri to the APK with the package-archive MIME type, so the system installer
        // handles it.
        i.setDataAndType(Uri.fromFile(apkfile), type);
        mContext.startActivity(i);
    }

    /**
     * Needs mVersionInfo, as getApkPath does. At most one download runs; a call while
     * mDownloadVersion is set does nothing.
     */
    public void downloadNewVersion(){
        String savePath = getApkPath();

        if(savePath != null) {
            if(Common.isStoragePermissionEnable(mContext)) {
                // Downloads into a sibling .temp file and renames it only when complete, so a
                // partial file never sits at the .apk path; e.g. <app_name>15.apk becomes
                // <app_name>15.temp.
                String tempFilePath = savePath.replace(".apk", ".temp");
                if (mDownloadVersion == null) {
                    mDownloadVersion = new DownloadVersion(mVersionInfo.downUrl, new File(tempFilePath), savePath);
                    new Thread(mDownloadVersion).start();
                    // Starts the progress notification loop, which handleMessage repeats every
                    // 1000 ms while mDownloadVersion is set.
                    mWeakHandler.sendEmptyMessage(MSG_DOWN_REFRESH);
                    Toast.makeText(mContext, "正在后台下载", Toast.LENGTH_SHORT).show();
                }
            }else{
                new MaterialDialog.Builder(mContext)
                        .title(R.string.prompt)
                        .content("程序未获取到存储权限，请先开启应用存储权限。")
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                goAppDetailSettingIntent();
                            }
                        })
                        .show();
            }

        }else{
            new MaterialDialog.Builder(mContext)
                    .title(R.string.prompt)
                    .content("请确认SDCard是否可用！")
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    private void goAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SDK_INT 9 and later open the app details screen for this package; older levels use the
        // legacy settings component, and that branch covers every remaining level.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        mContext.startActivity(localIntent);
    }

    public class DownloadVersion implements Runnable{
        /**
         * Size of each read from the connection and write to the temp file, 64 KiB.
         */
        public static final int BUFFER_SZIE = 1024 * 64;

        private String mUrl = null;
        private File mtempFile = null;
        /**
         * Total size in bytes including any resumed part, known only after the server answers;
         * zero until then.
         */
        private int mContentLength = 0;
        /**
         * Bytes already in the temp file, used as the resume offset and updated as data is
         * written.
         */
        private int mDownTotalLength = 0;
        // Set from the start, so a cancel before run() begins is not undone.
        private volatile boolean mIsRunning = true;
        private String mSavePath = null;

        private int mRet = ERROR_NONE;

        public DownloadVersion(String url, File file, String savePath){
            mUrl = url;
            mSavePath = savePath;
            mtempFile = file;

            // Resumes from an existing temp file, stepping back one byte so the last stored byte
            // is fetched again and overwritten; e.g. a 1000-byte file resumes at offset 999.
            if(file.exists()){
                mDownTotalLength = (int)file.length();

                if(mDownTotalLength > 0){
                    mDownTotalLength--;
                }
            }else{
                mDownTotalLength = 0;
            }
        }

        public int getDownProgress(){
            // Integer percentage, 0 before the length is known; e.g. 999 of 2000 bytes gives 49.
            if(mContentLength == 0 || mDownTotalLength == 0){
                return 0;
            }
            return mDownTotalLength * 100 / mContentLength;
        }

        public boolean isDownCompleted(){
            return mContentLength > 0 && mContentLength == mDownTotalLength;
        }

        /**
         * Only clears the flag; the loop stops before its next read and the result is ERROR_CANCEL
         * unless the file was already complete.
         */
        public void cancel(){
            mIsRunning = false;
        }

        @Override
        public void run() {
            // Runs on the download thread; the result goes back only as a MSG_DOWN_RET message
            // with the code in arg1.
            mRet = downLoadFile();
            mIsRunning = false;

            Message msg = Message.obtain();
            msg.what = MSG_DOWN_RET;
            msg.arg1 = mRet;
            mWeakHandler.sendMessage(msg);
        }

        private int downLoadFile() {
            RandomAccessFile raf = null;
            InputStream is = null;
            int ret = ERROR_NONE;
            try {
                // Mode rwd writes each change to the file content synchronously to storage;
                // seeking to the offset makes new bytes continue the existing temp data.
                raf = new RandomAccessFile(mtempFile, "rwd");
                raf.seek(mDownTotalLength);

                URL url = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Range and the other headers are sent only when resuming; a fresh download is a
                // plain request.
                if (mDownTotalLength > 0) {
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Referer", url.toString());
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Range", "bytes=" + mDownTotalLength + "-");
                }
                conn.connect();
                int reponse_code = conn.getResponseCode();
                // 206 is a partial answer to the range request; any other code is treated as a
                // network failure.
                if (reponse_code == 200 || reponse_code == 206) {
                    // A 200 answer ignored the range and sends the whole file: start it again.
                    if (reponse_code == 200) {
                        mDownTotalLength = 0;
                        raf.setLength(0);
                    }
                    // The reported length covers only the remaining bytes, so the offset is added
                    // back; e.g. resuming at 999 with 1001 bytes left gives a total of 2000.
                    mContentLength = conn.getContentLength() + mDownTotalLength;
                    if (mContentLength != -1) {
                        Message msg = Message.obtain();
                        msg.what = MSG_DOWN_CONNECTED;
                        msg.arg1 = mContentLength;
                        mWeakHandler.sendMessage(msg);
                        is = conn.getInputStream();
                        byte[] buffer = new byte[BUFFER_SZIE];
                        int offest = 0;
                        // Stops at end of stream or when cancel clears mIsRunning; the flag is
                        // checked before each read, so a read already blocking finishes first.
                        while (mIsRunning && (offest = is
                                .read(buffer)) != -1) {
                            try {
                                raf.write(buffer, 0, offest);
                            } catch (IOException e) {
                                ret = ERROR_FILE_ERROR;
                                e.printStackTrace();
                                // Returns early on a write error; the finally block still closes
                                // both streams.
                                return ret;
                            }
                            mDownTotalLength += offest;
                        }

                        // Complete when the byte count reaches the total; the temp file then
                        // replaces any APK already at the save path.
                        if (mDownTotalLength >= mContentLength) {
                            mIsRunning = false;
                            //下载完毕后，重命名目标文件名
                            if (null != mSavePath) {
                                File newFile = new File(mSavePath);
                                if (newFile.exists()) {
                                    newFile.delete();
                                }
                                // renameTo returns false rather than throwing, which is reported
                                // as a file error.
                                boolean rename = mtempFile.renameTo(newFile);
                                if (rename) {
                                    ret = ERROR_NONE;
                                } else {
                                    ret = ERROR_FILE_ERROR;
                                }
                            } else {
                                ret = ERROR_FILE_ERROR;
                            }
                        } else {
                            // Still running here means the stream ended early, a network error; a
                            // cleared flag means the download was cancelled.
                            if (mIsRunning) {
                                ret = ERROR_NETWORK;
                            } else {
                                ret = ERROR_CANCEL;
                            }
                        }
                    } else {
                        ret = ERROR_NETWORK;
                    }
                } else {
                    ret = ERROR_NETWORK;
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, as MalformedURLException below is;
                // both map to ERROR_URL_ERROR, including a temp file that can't be opened.
                e.printStackTrace();
                ret = ERROR_URL_ERROR;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                ret = ERROR_URL_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                ret = ERROR_NETWORK;
            } finally {
                // Each stream is closed separately so a failure closing one does not skip the
                // other.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return ret;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what){
            // Updates the notification and re-posts itself after 1000 ms; the loop ends once
            // MSG_DOWN_RET clears mDownloadVersion.
            case MSG_DOWN_REFRESH:{
                sendNotify(mContext);
                if(mDownloadVersion != null){
                    mWeakHandler.sendEmptyMessageDelayed(MSG_DOWN_REFRESH, 1000);
                }
                break;
            }
            case MSG_DOWN_RET:{
                // Installs only after a successful download whose archive is signed like this app.
                // Clearing mDownloadVersion afterwards stops the refresh loop and allows a new
                // download; the progress notification goes with it.
                if(mDownloadVersion != null && msg.arg1 == ERROR_NONE
                        && isSignedLikeThisApp(mDownloadVersion.mSavePath)){
                    installApk(mDownloadVersion.mSavePath);
                }
                mDownloadVersion = null;
                if(mManager != null){
                    mManager.cancel(UPDATE_NOTIFY_ID);
                }
                break;
            }
        }
    }

    private void sendNotify(Context context){
        // A refresh arriving after the download finished does nothing.
        if(mDownloadVersion == null){
            return;
        }

        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);

        if(mManager == null) {
            mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String text;
        // Shows downloaded and total byte counts once the size is known, e.g. 999/2000, otherwise
        // a generic downloading text.
        if(mDownloadVersion.mContentLength > 0) {
            text = "已下载" + mDownloadVersion.mDownTotalLength + "/" + mDownloadVersion.mContentLength;
        }else{
            text = "下载中..";
        }

        // Before JELLY_BEAN the support builder is used, since Notification.Builder.build() needs
        // API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (mCompatBuilder == null) {
                mCompatBuilder = new NotificationCompat.Builder(context);

            }
            mCompatBuilder
                    .setSmallIcon(R.drawable.ic_notify)
                    .setTicker("提示")
                    .setContentTitle("正在下载新版本")
                    .setContentText(text)
                    .setContentIntent(pi);

            mNotification = mCompatBuilder.build();
        } else {
            if (mNotify == null) {
                mNotify = new Notification.Builder(context);
            }

            mNotify
                    .setSmallIcon(R.drawable.ic_notify)
                    .setTicker("提示")
                    .setContentTitle("正在下载新版本")
                    .setContentText(text)
                    .setContentIntent(pi);

            mNotification = mNotify.build();
        }
        // Assigning replaces the builder's flags, so the notification is only marked to be
        // dismissed when tapped.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // The same id is used every time, so each refresh replaces the previous notification
        // instead of adding a new one.
        mManager.notify(UPDATE_NOTIFY_ID, mNotification);
    }
}
