/*
 * Settings screen that sends taps on its rows to other screens, to share and market intents, to a
 * version check and to app exit. On first creation it registers as an observer of the shared
 * VersionManager and shows any version info that manager already holds. Later query results arrive
 * through onDataChanged, which also closes the progress dialog opened by the update row.
 * Registration is undone in onDestroy. Exit asks for confirmation only while a download is
 * running, and stops the version manager before the application exits.
 */
package com.zenneza.c12student.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenneza.c12student.DriveApplication;
import com.zenneza.c12student.R;
import com.zenneza.c12student.data.VersionInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.base.ToolBarFragment;
import com.zenneza.c12student.listener.DataChangeObserver;
import com.zenneza.c12student.tools.Common;
import com.zenneza.c12student.version.VersionManager;

/**
 * 类描述: 设置界面
 */
public class SettingFragment extends ToolBarFragment implements DataChangeObserver<VersionInfo> {

    /**
     * 版本更新
     */
    private VersionManager mVersionManager = null;

    /**
     * 查询版本信息进度条
     */
    private ProgressDialog mProgressDialog = null;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected void onFirstActivityCreated(Bundle savedInstanceState) {
        // Each id registered here has a matching case in onRxViewClick.
        addRxViewClick(R.id.setting_modify_userinfo);
        addRxViewClick(R.id.setting_about);
        addRxViewClick(R.id.setting_comment);
        addRxViewClick(R.id.setting_share);
        addRxViewClick(R.id.setting_update);
        addRxViewClick(R.id.setting_exit_btn);
        addRxViewClick(R.id.setting_modify_pwd);

        mVersionManager = VersionManager.getInstance(getActivity());
        // Pairs with unregisterVersionObserver in onDestroy. The cached value read next lets the
        // label show without waiting for a new query.
        mVersionManager.registerVersionObserver(this);
        VersionInfo versionInfo = mVersionManager.getVersionInfo();
        if (versionInfo != null) {
            setVersionInfo(versionInfo);
        }
    }

    /**
     * Only a server versionCode strictly larger than the installed one counts as new. Example:
     * server 12 against installed 11 shows the new-version text with versionName in deep orange,
     * while 11 against 11 shows the up-to-date text in the secondary colour. A null argument
     * leaves the label unchanged.
     */
    private void setVersionInfo(VersionInfo versionInfo) {
        if (versionInfo != null) {
            TextView versionTV = (TextView) getRootView().findViewById(R.id.setting_new_version_tv);
            int code = Common.getVersionCode(getActivity());
            if (versionInfo.versionCode > code) {
                versionTV.setText("有新版本V:" + versionInfo.versionName);
                versionTV.setTextColor(getResources().getColor(R.color.md_deep_orange_800));
            } else {
                versionTV.setText("已经最新版本");
                versionTV.setTextColor(getResources().getColor(R.color.color_text_secondary));
            }
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onRxViewClick(View view) {
        switch (view.getId()) {
            case R.id.setting_modify_userinfo:
                launchFragment(UserInfoEditFragment.newInstance(null, false));
                break;
            case R.id.setting_modify_pwd:
                launchFragment(ModifyPwdFragment.newInstance());
                break;
            case R.id.mine_score_item:
                break;
            case R.id.setting_about:
                launchFragment(AboutFragment.newInstance());
                break;
            case R.id.setting_share:
                share();
                break;
            case R.id.setting_comment:
                goodAssessment();
                break;
            case R.id.setting_update:
                // The progress dialog opens only when queryVersionInfo returns true; onDataChanged
                // closes it when the result arrives. On false, nothing is shown.
                if (mVersionManager.queryVersionInfo()) {
                    mProgressDialog = ProgressDialog.showProgress(getActivity(), "正在查询最新版本");
                }
                break;
            case R.id.setting_exit_btn:
                exit();
                break;
            default:
                super.onRxViewClick(view);
        }
    }

    /**
     * 退出
     */
    private void exit() {
        // During a download, exit waits for the user to confirm and cancelling keeps the app open.
        // Otherwise the app exits at once.
        if (mVersionManager.isDownloading()) {
            new MaterialDialog.Builder(getActivity())
                    .title("提示")
                    .content("新版本正在下载，是否确定退出？")
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            doExit();
                        }
                    }).show();
        } else {
            doExit();
        }
    }

    private void doExit() {
        // The version manager is told to quit before the application-wide exit runs.
        mVersionManager.quit();
        DriveApplication.getApplication().exit();
    }

    /**
     * 分享给好友
     */
    private void share() {
        // Shares plain text holding only the app name, through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, "分享给好友"));
    }

    /**
     * 好评一下
     */
    private void goodAssessment() {
        try {
            // Opens the market details page for this package. Any exception from startActivity,
            // such as ActivityNotFoundException when nothing handles the market scheme, is caught
            // and only logged.
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        mVersionManager.unregisterVersionObserver(this);
        super.onDestroy();
    }


    @Override
    public void onDataChanged(int action, VersionInfo versionInfo) {
        // Any result closes the update progress dialog if it is still showing. A null info counts
        // as a failed query: it only toasts and leaves the label as it was.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (versionInfo != null) {
            setVersionInfo(versionInfo);
        } else {
            toast("最新版本查询失败");
        }
    }
}
