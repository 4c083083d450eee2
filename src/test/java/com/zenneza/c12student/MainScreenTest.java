/*
 * Robolectric tests that drive the student app's main screen through its bottom-bar tabs against
 * the backend, using AppTestBase helpers such as logIn, launch, click, waitFor, withBackend and
 * serverState. Each test logs in first. Tab pages are looked up by the fragment tag built from the
 * pager id and current index. Dialog text is read by collecting the text of every TextView in a
 * view tree. Tests advance the paused main looper with idle or idleFor, so delayed page loads and
 * dialog actions run before their results are asserted.
 */
package com.zenneza.c12student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.zenneza.c12student.adapter.MsgInfoAdapter;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.fragment.CourseFragment;
import com.zenneza.c12student.fragment.ExamFragment;
import com.zenneza.c12student.fragment.MessageDetailFragment;
import com.zenneza.c12student.fragment.MessageFragment;
import com.zenneza.c12student.fragment.MineFragment;
import com.zenneza.c12student.http.HttpUnit;
import com.zenneza.c12student.http.operation.user.UserHeaderImgOperation;
import com.zenneza.c12student.tools.PreferencesSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

public class MainScreenTest extends AppTestBase {

    /** Logs the student in and opens the main screen, as the login screen does. */
    private static MainActivity startMain() {
        logIn(STUDENT, STUDENT_PWD);
        return launch(MainActivity.class);
    }

    /**
     * The pager holding the tab pages; the tests expect index 0 at start, 1 after the exam tab and
     * 3 after the mine tab.
     */
    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.main_tab_viewpager);
    }

    /** Taps the bottom bar tab and returns the page it shows. */
    private static Fragment tab(Activity activity, int tabId) {
        click(activity.findViewById(tabId));
        ViewPager pager = pager(activity);
        // The tag comes from DriveApplication.makeFragmentName applied to the pager id and the
        // index the click switched to, so the fragment returned is the page now shown; a page that
        // was never created gives null from findFragmentByTag.
        return ((BaseActivity) activity).getSupportFragmentManager().findFragmentByTag(
                DriveApplication.makeFragmentName(R.id.main_tab_viewpager, pager.getCurrentItem()));
    }

    private static MessageFragment messages(Activity activity) {
        MessageFragment fragment = (MessageFragment) tab(activity, R.id.bb_menu_msg);
        // Runs the main looper's clock 400 ms ahead so the message page's delayed first load
        // starts before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return fragment;
    }

    private static RecyclerView messageList(Fragment fragment) {
        return fragment.getView().findViewById(R.id.message_recycler_view);
    }

    /**
     * Depth-first walk that appends each TextView's text plus a newline; views that are neither
     * TextViews nor groups add nothing, so callers check the result with contains.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The rey SimpleDialog the screen shows last. */
    private static Dialog reyDialog(Activity activity) {
        List<Fragment> fragments = ((BaseActivity) activity).getSupportFragmentManager().getFragments();
        // Walks from the end so the most recently added rey DialogFragment is returned when an
        // earlier one is still in the list; a missing dialog fails the test instead of returning
        // null.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof com.rey.material.app.DialogFragment) {
                return ((com.rey.material.app.DialogFragment) fragments.get(i)).getDialog();
            }
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void tabsSwitchAndTheSelectedTabSurvivesARestart() throws Exception {
        logIn(STUDENT, STUDENT_PWD);
        // Built with a controller rather than launch so the same activity can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(0, pager(main).getCurrentItem());
        ExamFragment exam = (ExamFragment) tab(main, R.id.bb_menu_exam);
        assertEquals(1, pager(main).getCurrentItem());
        WebView web = exam.getView().findViewById(R.id.exam_web_view);
        assertEquals(HttpUnit.EXAM_URL, shadowOf(web).getLastLoadedUrl());
        // The shadow WebView only records the URL it was given, so the exam page is fetched
        // directly to check that the backend serves it.
        try (InputStream in = new URL(HttpUnit.EXAM_URL).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>约考</h1>"));
        }
        assertTrue(tab(main, R.id.bb_menu_msg) instanceof MessageFragment);
        assertTrue(tab(main, R.id.bb_menu_mine) instanceof MineFragment);
        assertEquals(3, pager(main).getCurrentItem());

        // Recreating the activity checks that saved state restores both pager index 3 and the
        // selected state of the mine tab button.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity restarted = controller.get();
        assertEquals(3, pager(restarted).getCurrentItem());
        assertTrue(restarted.findViewById(R.id.bb_menu_mine).isSelected());
        assertTrue(tab(restarted, R.id.bb_menu_course) instanceof CourseFragment);
    }

    @Test
    public void messagesPageTwentyAtATimeAndOpenTheDetail() {
        MainActivity main = startMain();
        MessageFragment fragment = messages(main);
        RecyclerView list = messageList(fragment);
        MsgInfoAdapter adapter = (MsgInfoAdapter) list.getAdapter();
        // The first request fills 20 rows; scrolling to the last row loads the next page, which
        // adds the remaining 2 of 22 messages.
        waitFor("page 1", () -> adapter.getDataSize() == 20);
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitFor("page 2", () -> adapter.getDataSize() == 22);
        // The item count equals the data size once loading ends, so no extra loading row is left
        // in the list.
        assertEquals(22, adapter.getItemCount());
        assertEquals("隐私政策更新", adapter.getData().get(21).title);

        // findViewHolderForAdapterPosition only returns laid-out holders, so row 21 is scrolled
        // into view and the looper idled before the click.
        list.scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idle();
        click(list.findViewHolderForAdapterPosition(21).itemView);
        assertTrue(top(main) instanceof MessageDetailFragment);
        View detail = top(main).getView();
        assertEquals("隐私政策更新", ((TextView) detail.findViewById(R.id.msg_title_tv)).getText().toString());
        assertEquals("我们更新了隐私政策，详情请见设置页面。",
                ((TextView) detail.findViewById(R.id.msg_content_tv)).getText().toString());
    }

    @Test
    public void messagesShowTheErrorViewAndOnRetryTheEmptyView() throws Throwable {
        logIn(STUDENT, STUDENT_PWD);
        // A backend that fails every call, then answers with no messages.
        String[] reply = {"{\"code\":\"0\",\"error_des\":\"服务器维护中\"}"};
        withBackend(form -> reply[0], () -> {
            MainActivity main = launch(MainActivity.class);
            MsgInfoAdapter adapter = (MsgInfoAdapter) messageList(messages(main)).getAdapter();
            // The adapter reports errors through its empty view; the single item counted is that
            // view.
            waitFor("error view", () -> adapter.getEmptyView() != null);
            View empty = adapter.getEmptyView();
            TextView text = empty.findViewById(R.id.empty_view_tv);
            // The shown text is the server's error_des followed by the retry prompt.
            assertEquals("服务器维护中请点击重试", text.getText().toString());
            assertEquals(1, adapter.getItemCount());

            // Code "1" with an empty result is a success carrying no messages, so the same
            // TextView changes to the no-messages text.
            reply[0] = "{\"code\":\"1\",\"result\":[]}";
            empty.findViewById(R.id.empty_view_iv).performClick();
            waitFor("empty view", () -> "没有任何消息".equals(text.getText().toString()));
            assertEquals(1, adapter.getItemCount());
        });
    }

    @Test
    public void myPageShowsTheStoredUserAfterARefreshAndTheVouchers() {
        // Saving a coin count of 1 makes the asserted 300 possible only through the refresh the
        // mine tab performs, which also writes the fresh user back to the preferences.
        UserInfo stale = logIn(STUDENT, STUDENT_PWD);
        stale.coin = 1;
        PreferencesSetting.getInstance().saveUserInfo(stale);
        MainActivity main = launch(MainActivity.class);
        View mine = tab(main, R.id.bb_menu_mine).getView();
        TextView coins = mine.findViewById(R.id.mine_coin_num_tv);
        waitFor("refreshed coins", () -> "300".equals(coins.getText().toString()));
        assertEquals(300, PreferencesSetting.getInstance().getUserInfo().coin);
        assertEquals("李明", ((TextView) mine.findViewById(R.id.mine_header_name_tv)).getText().toString());
        assertEquals("科目一通过", ((TextView) mine.findViewById(R.id.mine_learn_state_tv)).getText().toString());
        assertEquals("平安驾校", ((TextView) mine.findViewById(R.id.mine_orgname_tv)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_header_authenticated_tv).getVisibility());
        assertEquals("5", ((TextView) mine.findViewById(R.id.mine_course2_num_tv)).getText().toString());
        assertEquals("3", ((TextView) mine.findViewById(R.id.mine_course3_num_tv)).getText().toString());

        // Each voucher item opens a rey dialog quoting the same count its row shows.
        click(mine.findViewById(R.id.mine_course2_item));
        assertTrue(texts(reyDialog(main).getWindow().getDecorView()).contains("尊敬的会员您好，当前剩余课时券：5"));
        click(mine.findViewById(R.id.mine_course3_item));
        assertTrue(texts(reyDialog(main).getWindow().getDecorView()).contains("尊敬的会员您好，当前剩余科目三课时券：3"));
    }

    @Test
    public void headerPhotoIsPickedCroppedCompressedAndUploaded() throws Exception {
        MainActivity main = startMain();
        MineFragment mine = (MineFragment) tab(main, R.id.bb_menu_mine);
        View header = mine.getView().findViewById(R.id.mine_header_iv);
        // The app targets API 22, so the storage permission is granted at install.
        click(header);
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(choose.getView()).contains("更换头像"));
        // Position 1 of the choice list is the entry whose click starts an ACTION_GET_CONTENT
        // pick.
        choose.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The gallery hands back a picture, then the cropper its square copy.
        File picked = new File(main.getCacheDir(), "picked.png");
        // A 480 by 480 PNG returned as the pick result makes the fragment start the cropper next.
        ImageIO.write(new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Robolectric records started activities without running them, so the crop output is
        // produced by copying the picked file to the EXTRA_OUTPUT path.
        Files.copy(picked.toPath(), new File(output.getPath()).toPath());
        Intent cropped = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output);
        // With no SD card mounted there is nowhere to save the compressed copy.
        mine.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, cropped);
        waitForToast("图片保存失败");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // After mounting, the same result goes through the activity, matched to the recorded crop
        // intent.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, cropped);

        // The stored header URL changes only after the upload succeeds and the new user data is
        // saved.
        waitFor("new photo", () -> PreferencesSetting.getInstance().getUserInfo().headerUrl.contains("avatar-"));
        String url = PreferencesSetting.getInstance().getUserInfo().headerUrl;
        // The header now shows the uploaded photo.
        assertTrue(((SimpleDraweeView) header).getController().toString().contains("uri=" + url + ","));
        BufferedImage uploaded = ImageIO.read(new URL(url));
        // The 480-pixel crop arrives on the server as 240 by 240, so the compress step scaled it
        // down.
        assertEquals(240, uploaded.getWidth());
        assertEquals(240, uploaded.getHeight());
        // The backend's own record of the student must hold the same picture URL.
        assertEquals(url, serverState(STUDENT).getString("pic"));
    }

    @Test
    public void headerPhotoWhoseFileIsGoneFailsTheUpload() throws Throwable {
        int userId = logIn(STUDENT, STUDENT_PWD).id;
        // A backend that takes whatever upload arrives, even one with no picture in it.
        withBackend(form -> "{\"code\":\"1\",\"result\":[{\"pic\":\"" + HttpUnit.IMAGE_URL + "a.jpg\"}]}", () -> {
            // The backend always reports success, so the null data and network error can only come
            // from the client failing with the missing file.
            UserHeaderImgOperation upload = UserHeaderImgOperation.create(userId, "target/no-such-photo.jpg", null);
            upload.start();
            // The operation runs off the test thread; its result stays null until it finishes.
            waitFor("upload", () -> upload.getOperationResult() != null);
            assertNull(upload.getOperationResult().data);
            assertEquals("网络错误", upload.getOperationResult().error.msg);
        });
    }

    @Test
    public void logOutOpensTheLoginScreenWithTheNameFilledIn() throws Exception {
        MainActivity main = startMain();
        View mine = tab(main, R.id.bb_menu_mine).getView();
        int userId = DriveApplication.getApplication().getUserId();
        click(mine.findViewById(R.id.mine_quit_account_item));
        Dialog confirm = reyDialog(main);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("是否确定退出当前账号？"));
        // Declining must leave the user logged in and start nothing, even after 1000 ms of looper
        // time.
        confirm.findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(userId, DriveApplication.getApplication().getUserId());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(mine.findViewById(R.id.mine_quit_account_item));
        // Confirming clears the user id as soon as the looper idles; finishing and opening the
        // login screen follow after a further delay, hence the extra 400 ms.
        reyDialog(main).findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DriveApplication.getApplication().getUserId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(main.isFinishing());
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        // The login screen opens with the student's phone number already filled in.
        assertEquals(STUDENT, ((com.rey.material.widget.EditText) login.findViewById(R.id.login_phone_et)).getText().toString());
    }
}
