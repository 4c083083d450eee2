/*
 * Robolectric tests for the settings reached from the mine tab: password change and its checks,
 * the version check and apk download with resume, about, rate and share, sharing a coach's
 * details, exit during a download, and push channel binding. Helpers open the settings page, wait
 * for the update dialog, fill and submit the password form, and check chooser intents.
 * VersionManager's static instance is cleared before and after each test. External storage starts
 * unmounted, and the download tests mount it through ShadowEnvironment.
 */
package com.zenneza.c12student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenneza.c12student.fragment.AboutFragment;
import com.zenneza.c12student.fragment.ModifyPwdFragment;
import com.zenneza.c12student.fragment.SettingFragment;
import com.zenneza.c12student.fragment.TeacherDetailFragment;
import com.zenneza.c12student.http.operation.user.LoginOperation;
import com.zenneza.c12student.http.operation.user.ModifyPwdOperation;
import com.zenneza.c12student.tools.FileUtils;
import com.zenneza.c12student.tools.PreferencesSetting;
import com.zenneza.c12student.version.VersionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class SettingsTest extends AppTestBase {

    /**
     * The apk address the backend serves; its bytes are fetched to compare with the downloaded
     * file.
     */
    private static final String DOWN_URL = "http://api.school.example/download/c12student-1.1.apk";
    /**
     * The toast shown whenever the old or new password fails the local length check.
     */
    private static final String PWD_PROMPT = "密码长度为6-20位数字+字母组合";

    /**
     * VersionManager keeps the first activity it is given for the process: forget it with the
     * test's application.
     */
    @Before
    @After
    public void forgetVersionManager() throws Exception {
        Field field = VersionManager.class.getDeclaredField("mThis");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logged in: the main screen, the Mine tab, its settings item. */
    private static MainActivity openSettings() {
        logIn(STUDENT, STUDENT_PWD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.bb_menu_mine);
        click(main, R.id.mine_setting_item);
        assertTrue(top(main) instanceof SettingFragment);
        return main;
    }

    /** The update dialog (the server has version 2, the app 1). */
    private static MaterialDialog updateDialog() {
        // Polls because the version check answers asynchronously; matching the title keeps some
        // other MaterialDialog from passing.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "检测到有新版本更新，是否立即下载更新？".equals(String.valueOf(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText())));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void submit(Activity activity, String oldPwd, String newPwd) {
        type(activity, R.id.modify_pwd_old_et, oldPwd);
        type(activity, R.id.modify_pwd_new_et, newPwd);
        // Clears earlier toasts so the latest toast read after the click belongs to this submit.
        ShadowToast.reset();
        click(activity, R.id.modify_complete_btn);
    }

    private static void assertSent(Intent sent, String text) {
        // Sharing goes through a chooser wrapping a text/plain ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        Intent share = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The screens load after a delay on the paused clock. */
    private static void wait400() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void changedPasswordWorksAtNextLogin() {
        MainActivity main = openSettings();
        click(main, R.id.setting_modify_pwd);
        assertTrue(top(main) instanceof ModifyPwdFragment);
        submit(main, STUDENT_PWD, "xyz789");

        // The success dialog is found by its text; its OK button returns to the settings page.
        waitFor("success dialog", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "密码修改成功") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertTrue(top(main) instanceof SettingFragment);

        // The old password must now be refused by the server, while logIn below succeeds with the
        // new one.
        LoginOperation old = LoginOperation.create(STUDENT, STUDENT_PWD);
        old.start();
        waitFor("old password refused", () -> old.getOperationResult() != null);
        assertFalse(old.getOperationResult().succ);
        logIn(STUDENT, "xyz789");

        // Sets the password back so the account keeps STUDENT_PWD for other tests; waits until the
        // change succeeds.
        ModifyPwdOperation back = ModifyPwdOperation.create(STUDENT_PWD, "xyz789");
        back.start();
        waitFor("password back", () -> back.getOperationResult() != null && back.getOperationResult().succ);
    }

    @Test
    public void passwordLengthAndOldPasswordAreChecked() {
        MainActivity main = openSettings();
        click(main, R.id.setting_modify_pwd);
        // "abc" is 3 characters, below the range of 6 to 20.
        submit(main, STUDENT_PWD, "abc");
        assertEquals(PWD_PROMPT, ShadowToast.getTextOfLatestToast());
        // This password is 21 characters, one above the limit.
        submit(main, STUDENT_PWD, "abcdefghij0123456789x");
        assertEquals(PWD_PROMPT, ShadowToast.getTextOfLatestToast());
        // A short old password fails the same local check, before any request.
        submit(main, "abc", "xyz789");
        assertEquals(PWD_PROMPT, ShadowToast.getTextOfLatestToast());
        // "wrong1" passes the length check, so the server answers and the page stays open.
        submit(main, "wrong1", "xyz789");
        waitForToast("原密码错误");
        assertTrue(top(main) instanceof ModifyPwdFragment);
    }

    @Test
    public void newerVersionDownloadsResumingTheCutOffFile() throws Exception {
        byte[] served = fetch(DOWN_URL);
        // Opening the settings queries the version; without storage there is nowhere to save.
        MainActivity main = openSettings();
        // Accepting the update with no storage mounted shows the SD card message instead of
        // starting a download.
        updateDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("有新版本V:1.1",
                ((TextView) main.findViewById(R.id.setting_new_version_tv)).getText().toString());
        assertEquals("请确认SDCard是否可用！",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The partial download lives in the .temp file and the finished one in the .apk file under
        // the same name.
        String name = FileUtils.getAppDir() + File.separator + "C12学车2";
        File temp = new File(name + ".temp");
        File apk = new File(name + ".apk");
        // A download cut off after 1000 bytes.
        Files.write(temp.toPath(), Arrays.copyOf(served, 1000));
        click(main, R.id.setting_update);
        updateDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("正在后台下载", ShadowToast.getTextOfLatestToast());
        // The main looper waits, so the first progress notice comes once the file is there.
        long end = System.currentTimeMillis() + 15000;
        // The download runs on its own thread, not the paused looper, so real time is polled; the
        // 15 s cap ends the wait and leaves the asserts to fail if no file appears.
        while (!apk.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowNotificationManager notes = shadowOf((NotificationManager) main.getSystemService(
                Context.NOTIFICATION_SERVICE));
        // Runs main-looper tasks one at a time until the first progress notification is posted.
        while (notes.size() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        // The finished apk holds exactly the served bytes and the .temp file no longer exists.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertFalse(temp.exists());
        Notification note = notes.getAllNotifications().get(0);
        assertEquals("正在下载新版本", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The progress text counts bytes as downloaded/total; both are the full length here.
        assertEquals("已下载" + served.length + "/" + served.length,
                note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The result takes the progress notification away.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notes.size());
        // The served file is not signed like this app: no install.
        assertFalse(VersionManager.getInstance(main).isDownloading());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void resumeAnsweredWithTheWholeFileStartsItAgain() throws Throwable {
        // 3000 characters, of which the .temp file below holds the first 1000.
        String whole = "0123456789".repeat(300);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = FileUtils.getAppDir() + File.separator + "C12学车2";
        File apk = new File(name + ".apk");
        Files.write(new File(name + ".temp").toPath(), whole.substring(0, 1000).getBytes());
        openSettings();
        MaterialDialog update = updateDialog();
        // A server that ignores the range and sends the whole file with 200.
        withBackend(form -> whole, () -> {
            update.getActionButton(DialogAction.POSITIVE).performClick();
            // The apk must equal the 3000-character body, not the 1000-character partial with the
            // full body appended.
            waitFor("saved file", apk::exists);
        });
        assertEquals(whole, new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void aboutShowsNameAndVersionName() {
        MainActivity main = openSettings();
        click(main, R.id.setting_about);
        assertTrue(top(main) instanceof AboutFragment);
        // The app name followed by V and the version name.
        assertEquals("C12学车 V1.0",
                ((TextView) top(main).getRootView().findViewById(R.id.about_version_tv)).getText().toString());
    }

    @Test
    public void rateOpensTheMarketAndShareTheChooser() {
        MainActivity main = openSettings();
        click(main, R.id.setting_comment);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zenneza.c12student", market.getDataString());

        click(main, R.id.setting_share);
        // The shared text is the app name.
        assertSent(shadowOf(main).getNextStartedActivity(), "C12学车");
    }

    @Test
    public void coachProfileSharesNameAndPhone() {
        logIn(STUDENT, STUDENT_PWD);
        MainActivity main = launch(MainActivity.class);
        wait400();
        // Waits for the booked lesson list; the first matching row is the one tapped.
        waitFor("booked lessons", () -> main.findViewById(R.id.item_course_content) != null);
        click(main.findViewById(R.id.item_course_content));
        wait400();
        waitFor("lesson", () -> top(main).getRootView().findViewById(R.id.teacher_content_view).isShown());
        click(main, R.id.teacher_content_view);
        assertTrue(top(main) instanceof TeacherDetailFragment);
        View root = top(main).getRootView();
        wait400();
        waitFor("coach", () -> root.findViewById(R.id.teacher_detail_tel_tv).isShown());
        String name = ((TextView) root.findViewById(R.id.teacher_header_name_tv)).getText().toString();
        String tel = ((TextView) root.findViewById(R.id.teacher_detail_tel_tv)).getText().toString();
        click(root.findViewById(R.id.toolbar_menu_icon));
        // The coach's name and phone number are shared, joined by a space.
        assertSent(shadowOf(main).getNextStartedActivity(), name + " " + tel);
    }

    @Test
    public void exitAsksDuringDownloadThenClosesEveryActivity() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Starting the login screen first lets the test check that exit finishes more than the
        // main activity.
        LoginActivity login = launch(LoginActivity.class);
        MainActivity main = openSettings();
        View exit = top(main).getRootView().findViewById(R.id.setting_exit_btn);
        // No looper turn in between: the download is still running for the app.
        updateDialog().getActionButton(DialogAction.POSITIVE).performClick();
        click(exit);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本正在下载，是否确定退出？", ask.getContentView().getText().toString());
        // The exit button only asks while the download runs; nothing finishes until the answer.
        assertFalse(main.isFinishing());

        // Confirming finishes every activity and removes all notifications.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals(0, shadowOf((NotificationManager) main.getSystemService(
                Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void pushChannelIsBoundForTheLoggedInUser() throws Exception {
        logIn(STUDENT, STUDENT_PWD);
        String channel = PreferencesSetting.getInstance().getChannelId();
        // Login stores a non-empty push channel id, and the server record must hold that channel
        // with device set to 1.
        assertFalse(channel.isEmpty());
        waitFor("channel on the server", () -> {
            try {
                JSONObject state = serverState(STUDENT);
                return channel.equals(state.getString("channel")) && state.getInt("device") == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
