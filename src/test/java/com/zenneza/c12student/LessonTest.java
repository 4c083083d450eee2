/*
 * Checks the student's lesson screens under Robolectric against seeded backend data: the booked
 * list on the first tab, a lesson's detail with its map and dialer, cancelling with a refund,
 * rating a finished lesson, and the history and cancel-record pages with paging. main() logs in
 * and waits for the booked list; history() and openDetail() navigate by toolbar tag and by the row
 * that shows a text, then idle past the 400 ms first-load delay before waiting. shown() flattens
 * visible texts into newline-joined lines, which most checks match against. done() runs a
 * BaseHttpOperation directly to seed or read server state, and the cancelling test books its
 * lesson again so the other tests see the same data.
 */
package com.zenneza.c12student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.data.Comment;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.data.TeacherCourseTime;
import com.zenneza.c12student.dialog.CommentDialog;
import com.zenneza.c12student.fragment.CancelRecordFragment;
import com.zenneza.c12student.fragment.CourseDetailFragment;
import com.zenneza.c12student.fragment.CourseRecordFragment;
import com.zenneza.c12student.fragment.TeacherSearchFragment;
import com.zenneza.c12student.fragment.base.BaseFragment;
import com.zenneza.c12student.views.CustomImageView;
import com.zenneza.c12student.http.BaseHttpOperation;
import com.zenneza.c12student.http.operation.comment.TeacherCommentListOperation;
import com.zenneza.c12student.http.operation.course.CancelCourseOperation;
import com.zenneza.c12student.http.operation.course.OrderCourseOperation;
import com.zenneza.c12student.http.operation.course.TeacherCourseTimeOperation;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

/**
 * Issue 7: the student's lessons, from the first tab: the booked list, a lesson's detail, calling
 * the coach, the field on a map, cancelling, rating, the history and the cancel records.
 */
@Config(qualifiers = "h800dp")
public class LessonTest extends AppTestBase {

    /**
     * Computed once from the local date in ISO yyyy-MM-dd form, the form the lists show.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    @Test
    public void bookedLessonsShowByDateOnTheFirstTab() {
        MainActivity main = main();
        String list = shown(main.findViewById(R.id.course_recycler_view));
        // The whole row's texts, in layout order and one a line, must follow the date; a second
        // coach's name must not appear at all.
        assertTrue(list, list.contains(TOMORROW + "\n张伟\n科目二\n10:00\n平安驾校城南训练场\n车型: 川A·D1234"));
        assertFalse(list, list.contains("王芳"));

        // The add button opens the coach search.
        click(main.findViewById(R.id.fab));
        assertTrue(top(main) instanceof TeacherSearchFragment);
    }

    @Test
    public void lessonDetailShowsCoachTimePriceFieldAndMap() {
        MainActivity main = main();
        // left at once: its first load, 400 ms on, starts nothing for the page that is gone
        click(row(main.findViewById(R.id.course_recycler_view), "张伟"));
        View left = top(main).getRootView();
        click(left.findViewById(R.id.toolbar_back));
        // Idling past 400 ms and settling lets any first load that was still going to run do so
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
        assertFalse(((SwipeRefreshLayout) left.findViewById(R.id.course_detail_refresh_layout)).isRefreshing());

        View detail = openDetail(main, main.findViewById(R.id.course_recycler_view), "张伟");
        String shown = shown(detail);
        // Each piece must appear somewhere in the detail's visible texts.
        for (String s : new String[]{"张伟", "13900000001", TOMORROW + " 10:00", "120", "驾币", "川A·D1234", "科目二",
                "平安驾校城南训练场", "请提前10分钟到训练场", "取消课程"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        String map = ((CustomImageView) detail.findViewById(R.id.train_map_view))
                .getController().toString();
        // The map view's image request names the static map URL centred on the field's
        // coordinates.
        assertTrue(map, map.contains("api.map.baidu.com/staticimage?center=104.0521,30.6212"));

        click(detail.findViewById(R.id.toolbar_back));
        // A past lesson, chosen by its 09:00 time in the history, shows its comment and has no
        // cancel button.
        detail = openDetail(main, history(main).getRootView(), "09:00");
        shown = shown(detail);
        assertTrue(shown, shown.contains("讲解很细致，进步很快。"));
        assertFalse(shown, shown.contains("取消课程"));

        // the booking of another lesson leaves this one as it is
        Course booked = (Course) ((BaseQuickAdapter<?>) ((RecyclerView) main.findViewById(R.id.course_recycler_view))
                .getAdapter()).getData().stream().filter(o -> o instanceof Course).findFirst().get();
        // Booking the first lesson of the booked list through the app must not add a cancel button
        // to this page.
        DriveApplication.getApplication().orderCourse(booked);
        assertFalse(shown(detail).contains("取消课程"));
    }

    @Test
    public void callingTheCoachOpensTheDialer() {
        MainActivity main = main();
        // The phone icon in a row asks first; confirming starts the dialer.
        click(row(main.findViewById(R.id.course_recycler_view), "张伟").findViewById(R.id.item_course_tel_iv));
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定拨打电话：13900000001", confirm.getContentView().getText().toString());
        click(confirm.getActionButton(DialogAction.POSITIVE));
        assertDial(main);

        View detail = openDetail(main, main.findViewById(R.id.course_recycler_view), "张伟");
        // The detail's phone icon dials with no dialog.
        click(detail.findViewById(R.id.teacher_tel_iv));
        assertDial(main);
    }

    @Test
    public void theFieldOpensInTheMapAppOrAsksForIt() {
        MainActivity main = main();
        View map = openDetail(main, main.findViewById(R.id.course_recycler_view), "张伟").findViewById(R.id.train_map_view);
        click(map);
        // Without the map app installed, a toast appears and no activity starts.
        assertEquals("请先安装百度地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // Installing the package in the shadow package manager makes the same click start the map
        // app.
        shadowOf(main.getPackageManager()).installPackage(baiduMap);
        click(map);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", intent.getPackage());
        // The field's name is Uri-encoded into the marker content, while the coordinates match the
        // static map's centre.
        assertEquals("bdapp://map/marker?location=104.0521,30.6212&title=场地&content=" + Uri.encode("平安驾校城南训练场")
                + "&src=示例公司|C12学车", intent.getData().toString());
    }

    @Test
    public void cancellingNeedsAReasonThenRefundsAndReloadsTheLists() {
        MainActivity main = main();
        BaseFragment record = history(main);
        // The balance before cancelling; a 120-coin lesson makes 500 come back as 620.
        int ye = coins();
        View detail = openDetail(main, record.getRootView(), "等待上课");
        // Kept so the lesson can be booked again at the end.
        int courseId = top(main).getArguments().getInt("courseId");
        click(detail.findViewById(R.id.course_detail_cancel_btn));
        Dialog dialog = reyDialog(main);

        ((EditText) dialog.findViewById(R.id.input_et)).setText("ab");
        click(dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        assertEquals("课程取消原因不能少于3个字", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(top(main) instanceof CourseDetailFragment);

        ((EditText) dialog.findViewById(R.id.input_et)).setText("临时有事");
        click(dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        // After the cancel, the page returns to the history, and both lists and the balance must
        // catch up.
        waitForToast("已取消");
        assertTrue(top(main) instanceof CourseRecordFragment);
        waitFor("history reloaded", () -> !shown(record.getRootView()).contains("等待上课"));
        waitFor("booked list reloaded",
                () -> shown(main.findViewById(R.id.course_recycler_view)).contains("您还未预约任何课程"));
        waitFor("refund", () -> coins() == ye + 120);

        // book the lesson again for the other tests
        done(OrderCourseOperation.create(courseId, 0, 0));
    }

    @Test
    public void ratingAFinishedLessonShowsTheComment() {
        MainActivity main = main();
        View detail = openDetail(main, history(main).getRootView(), "王芳");
        // Opening a finished, unrated lesson shows the rating dialog at once.
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back in the dialog and back in the activity are both refused with toasts while the
        // dialog stays.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("亲,请评价一下吧,您的评价是我们的动力。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("请先评价'", ShadowToast.getTextOfLatestToast());

        // star_item_4 stores four stars; the quick phrase is joined to the typed text with a
        // colon.
        click(dialog.findViewById(R.id.star_item_4));
        click(dialog.findViewById(R.id.quick_item_button_0));
        String phrase = ((TextView) dialog.findViewById(R.id.quick_item_button_0)).getText().toString();
        ((EditText) dialog.findViewById(R.id.comment_content_et)).setText("很耐心");
        click(dialog.findViewById(R.id.comment_submit_btn));
        waitForToast("评论成功。");
        assertFalse(dialog.isShowing());
        assertEquals(phrase + ":很耐心", ((TextView) detail.findViewById(R.id.comment_content_tv)).getText().toString());
        // A comment just made shows the just-now time text.
        assertEquals("刚刚", ((TextView) detail.findViewById(R.id.comment_time_tv)).getText().toString());

        // Read back from the server to prove the content and the stars were stored.
        Comment comment = ((List<Comment>) done(TeacherCommentListOperation.create(2, 1))).get(0);
        assertEquals(phrase + ":很耐心", comment.content);
        assertEquals(4, comment.star);
    }

    @Test
    public void historyAndCancelRecordsOpenFromTheToolbars() {
        MainActivity main = main();
        BaseFragment record = history(main);
        String shown = shown(record.getRootView());
        // The history's rows as shown, including a lesson paid with a voucher and a rated past
        // one.
        assertTrue(shown, shown.contains("张伟\n科目二\n10:00\n车型: 川A·D1234\n120\n驾币\n等待上课"));
        assertTrue(shown, shown.contains("王芳\n科目二\n10:00\n车型: 川A·F5678\n课时券\n"));
        assertTrue(shown, shown.contains(LocalDate.now().minusDays(3) + "\n张伟\n科目二\n09:00\n车型: 川A·D1234\n120\n驾币\n已评价"));

        // The toolbar item tagged 1 opens the cancel records.
        click(toolbarItem(record, 1));
        BaseFragment cancels = top(main);
        assertTrue(cancels instanceof CancelRecordFragment);
        waitForRows(cancels, "李强");
        shown = shown(cancels.getRootView());
        String seeded = LocalDate.now().minusDays(2).toString();
        assertTrue(shown, shown.contains(seeded + "\n李强\n科目三\n15:00\n取消人：我\n取消时间："));
        assertTrue(shown, shown.contains("取消原因：临时有事，改天再约"));

        // 21 more cancelled lessons in one day: the second page goes on under the first page's last date
        String day = LocalDate.now().plusDays(2).toString();
        // Counts up to 21 slots on that day across coaches 1 and 5; each is booked then cancelled
        // so it lands in the records.
        int cancelled = 0;
        for (int coach : new int[]{1, 5}) {
            for (Object slots : (List<?>) done(TeacherCourseTimeOperation.create(coach))) {
                for (Course slot : ((TeacherCourseTime) slots).courseTimeList) {
                    if (slot.date.equals(day) && cancelled < 21) {
                        done(OrderCourseOperation.create(slot.id, 0, 0));
                        done(CancelCourseOperation.create(slot.id, "改天再约"));
                        cancelled++;
                    }
                }
            }
        }
        // Leaving and opening again makes the records load fresh, with the new rows.
        click(cancels.getRootView().findViewById(R.id.toolbar_back));
        click(toolbarItem(record, 1));
        BaseFragment paged = top(main);
        waitForRows(paged, day);
        RecyclerView list = paged.getRootView().findViewById(R.id.course_record_recycler_view);
        List<?> rows = ((BaseQuickAdapter<?>) list.getAdapter()).getData();
        // Each poll scrolls to the end and idles 20 ms, so load-more keeps fetching until the
        // older seeded date is among the rows.
        waitFor("second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows.contains(seeded);
        });
        // The date header must appear once: the second page continues under the first page's last
        // date instead of repeating it.
        assertEquals(rows.toString(), 1, Collections.frequency(rows, day));
    }

    // ---- helpers ----

    private static MainActivity main() {
        logIn(STUDENT, STUDENT_PWD);
        MainActivity main = launch(MainActivity.class);
        // A short idle, then wait until the booked list shows at least one line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View list = main.findViewById(R.id.course_recycler_view);
        waitFor("booked lessons", () -> shown(list).contains("\n"));
        return main;
    }

    private static void waitForRows(BaseFragment fragment, String text) {
        // Idles past the 400 ms first-load delay, then waits for the text to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(text, () -> shown(fragment.getRootView()).contains(text));
    }

    private static Object done(BaseHttpOperation operation) {
        operation.start();
        // Waits for any result, requires it to succeed and hands back its data.
        waitFor("reply", () -> operation.getOperationResult() != null);
        assertTrue(operation.getOperationResult().succ);
        return operation.getOperationResult().data;
    }

    /** The history, from the booked lessons' toolbar. */
    private static BaseFragment history(MainActivity main) {
        // The first tab's fragment is found by the tag the view pager gives position 0; its
        // toolbar item tagged 0 opens the history.
        click(toolbarItem((BaseFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DriveApplication.makeFragmentName(R.id.main_tab_viewpager, 0)), 0));
        BaseFragment record = top(main);
        assertTrue(record instanceof CourseRecordFragment);
        waitForRows(record, "张伟");
        return record;
    }

    /** The detail of the lesson in the row that shows this text. */
    private static View openDetail(MainActivity main, View list, String text) {
        click(row(list, text));
        waitFor("detail", () -> top(main) instanceof CourseDetailFragment);
        View detail = top(main).getRootView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The content view turns visible once the detail has loaded.
        waitFor("lesson detail", () -> detail.findViewById(R.id.course_detail_content_view).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static void assertDial(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:13900000001", intent.getData().toString());
    }

    private static View toolbarItem(BaseFragment fragment, int id) {
        // Toolbar items are found by their tag within the toolbar's menu area.
        return fragment.getRootView().findViewById(R.id.toolbar_menu_content).findViewWithTag(id);
    }

    private static Dialog reyDialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The rey DialogFragment holds the cancel-reason dialog; its Dialog is returned for
            // findViewById.
            if (f instanceof com.rey.material.app.DialogFragment) {
                return ((com.rey.material.app.DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no dialog");
    }

    /** The row of a list that shows this text. */
    private static View row(View list, String text) {
        View view = find(list, text);
        assertNotNull(text, view);
        // Climbs from the matching text view to the row's root, the ancestor with id
        // item_course_content.
        while (view.getId() != R.id.item_course_content) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The texts a view shows, one a line, in layout order. */
    private static String shown(View view) {
        // Views that are not VISIBLE give nothing, so hidden texts never match; a group with texts
        // "A" and "B" in that order gives "A\nB\n".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
