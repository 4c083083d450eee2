/*
 * Drives the coach screens of the app end to end under Robolectric: searching and filtering
 * coaches, profiles, reviews, favourites and booking lessons. Tests log in through AppTestBase,
 * launch MainActivity, then move between fragments by tapping views found by id or by the text
 * they show. They use later to advance the main looper's clock so that delayed loads fire, and
 * waitFor to poll until lists, toasts or views match. Some tests put a backend of their own in
 * place through withBackend, answering by the ActType in each decoded form, to force paging and
 * error cases; others check results against the server's record through serverState.
 */
package com.zenneza.c12student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.adapter.TeacherAdapter;
import com.zenneza.c12student.data.Course;
import com.zenneza.c12student.data.Teacher;
import com.zenneza.c12student.fragment.CoinOrderFragment;
import com.zenneza.c12student.fragment.CommentFragment;
import com.zenneza.c12student.fragment.CourseOrderFragment;
import com.zenneza.c12student.fragment.MainFragment;
import com.zenneza.c12student.fragment.TeacherCourseFragment;
import com.zenneza.c12student.fragment.TeacherDetailFragment;
import com.zenneza.c12student.fragment.TeacherFavoriteFragment;
import com.zenneza.c12student.fragment.TeacherSearchFragment;
import com.zenneza.c12student.fragment.UserInfoEditFragment;
import com.zenneza.c12student.http.operation.user.RegisterOperation;
import com.zenneza.c12student.views.CheckButton;
import com.zenneza.c12student.views.CourseTimePanel;
import com.zenneza.c12student.views.CustomToolBar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CoachTest extends AppTestBase {

    /**
     * Advances only the main looper's virtual clock, so posts due within ms run, such as lists
     * that load 400 ms after their screen opens; unlike waitFor, no real time passes for the
     * network.
     */
    private static void later(long ms) {
        // What is due runs first, so that a delay it posts counts from now.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Collects every view of the type in depth-first child order; once a view matches, its own
     * children are not searched. Index-based picks such as the time panel's get(11 + 1) depend on
     * this order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Taps the view that takes taps on the text shown. */
    private static void tap(View root, String text) {
        // Polls until the text is on screen, since rows and dialog buttons may appear only after a
        // load; the second find then returns the same first match.
        waitFor(text, () -> find(root, text) != null);
        View view = find(root, text);
        // Text usually sits in a child of the row or button that owns the listener, so this climbs
        // parents until it reaches the first view that takes taps.
        while (!view.isClickable() && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /**
     * Gives the dialog opened by the previous tap 10 ms of looper time to show, then taps inside
     * the newest dialog's window. Two calls in a row therefore step through a chain of dialogs,
     * one after the other.
     */
    private static void inDialog(String text) {
        later(10);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Searches from the root of the top fragment's view, after top has idled the looper, so views
     * of the fragment just launched are found.
     */
    private static View view(Activity activity, int id) {
        return top(activity).getRootView().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Assumes the list's adapter is a BaseQuickAdapter and returns its live data list, so polls
     * see rows as each page arrives.
     */
    private static List<?> rows(Activity activity, int listId) {
        return ((BaseQuickAdapter<?>) ((RecyclerView) view(activity, listId)).getAdapter()).getData();
    }

    /**
     * Each row is cast to Teacher, so this helper only serves the coach lists, never the review
     * list.
     */
    private static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        for (Object teacher : rows(activity, listId)) {
            names.add(((Teacher) teacher).name);
        }
        return names;
    }

    /** The lists load 400 ms after their screen opens, and again on each change. */
    private static void waitForCoaches(Activity activity, int listId, String... names) {
        // later(400) fires the delayed load; the poll then needs exactly these names in this
        // order, so a sort such as nearest first is checked as well as the set.
        later(400);
        waitFor(List.of(names).toString(), () -> names(activity, listId).equals(List.of(names)));
    }

    /**
     * Saves the seeded student before the launch, so MainActivity starts logged in; tests that
     * call launch directly start logged out, which bookingChecksAndShortCoins needs.
     */
    private static MainActivity main() {
        logIn(STUDENT, STUDENT_PWD);
        return launch(MainActivity.class);
    }

    /** From the Course tab's "+" to the coach's slots page. */
    private static void openCoach(Activity main, String name) {
        // The Course tab's fab opens the coach search; later(400) lets its first list load begin
        // before the row is looked for.
        click(main, R.id.fab);
        later(400);
        tap(view(main, R.id.teacher_search_recycler_view), name);
        assertTrue(top(main) instanceof TeacherCourseFragment);
    }

    /**
     * The header image leads from the slots page to the profile; the bottom bar turning visible is
     * what the test waits on as the sign that the profile has loaded.
     */
    private static void openProfile(Activity main, String name) {
        openCoach(main, name);
        later(400);
        click(main, R.id.teacher_course_header_iv);
        assertTrue(top(main) instanceof TeacherDetailFragment);
        later(400);
        waitFor("profile", () -> view(main, R.id.teacher_detail_bottom_bar).getVisibility() == View.VISIBLE);
    }

    /**
     * Each CheckButton's tag is read as a Course, and only those whose isCanOrder is true are
     * kept, in view order, so slots.get(0) is the first free slot on screen.
     */
    private static List<CheckButton> freeSlots(Activity activity) {
        later(400);
        waitFor("slots", () -> !find(top(activity).getRootView(), CheckButton.class).isEmpty());
        List<CheckButton> free = new ArrayList<>();
        for (CheckButton button : find(top(activity).getRootView(), CheckButton.class)) {
            if (((Course) button.getTag()).isCanOrder()) {
                free.add(button);
            }
        }
        return free;
    }

    /**
     * Scans the server's "favourites" array for the seeded student by id; the profile and slots
     * taps change it on the server, not only on screen.
     */
    private static boolean favourite(int coachId) throws Exception {
        JSONArray ids = serverState(STUDENT).getJSONArray("favourites");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == coachId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The shadow of this service lets tests push a position and see which location listeners are
     * registered.
     */
    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sends a full down and up pair as a key press does, then 500 ms of looper time for the
     * fragment change or panel close that back posts.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        later(500);
    }

    @Test
    public void findCoachNearestOrByName() {
        Activity main = main();
        click(main, R.id.fab);
        assertTrue(top(main) instanceof TeacherSearchFragment);
        int list = R.id.teacher_search_recycler_view;
        waitForCoaches(main, list, "张伟", "王芳", "李强", "赵敏", "陈刚");
        // a long press on a row reaches the list's long-press listener
        String[] pressed = {null};
        ((TeacherAdapter) ((RecyclerView) view(main, list)).getAdapter())
                .setOnItemLongClickListener((pos, coach) -> pressed[0] = ((Teacher) coach).name);
        // findViewById returns the first row in the tree, so the long press lands on the first
        // coach, 张伟, and the listener just set records that name.
        view(main, R.id.item_teacher_content).performLongClick();
        assertEquals("张伟", pressed[0]);

        // the position the app keeps from Android's location service while the screen is open
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.72);
        here.setLongitude(104.086);
        // The location reaches the listener the search screen registered; picking "near" then
        // sorts by distance from it, putting 赵敏 first at 1.0km.
        shadowOf(locations()).simulateLocation(here);
        tap(view(main, R.id.teacher_search_state_bar), "教练筛选");
        click(main, R.id.teacher_near);
        waitForCoaches(main, list, "赵敏", "陈刚", "张伟", "王芳", "李强");
        assertEquals("1.0km", ((Teacher) rows(main, list).get(0)).distance);
        View bar = view(main, R.id.teacher_search_state_bar);
        tap(bar, "驾币支付");
        click(main, R.id.consume_keshi);
        waitForCoaches(main, list, "张伟", "王芳");

        // The toolbar view tagged 1 opens the name dialog; confirming it empty gives the toast and
        // leaves the dialog up, so the same dialog is filled and confirmed again.
        click(((TeacherSearchFragment) top(main)).getCustomToolBar().findViewWithTag(1));
        inDialog("确定");
        waitForToast("请输入教练姓名");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_et)).setText("李");
        inDialog("确定");
        waitForCoaches(main, list, "李强");
        // A name search sets the bar's panels back to their defaults, which is why the time filter
        // below widens the list to four.
        assertNotNull("panels reset", find(bar, "全部教练"));
        // the filter the bar shows after the search: any pay type, tomorrow 09:00
        tap(bar, "时间");
        // Buttons run 11 a row, one row a day, with column c at (8 + c):00, as the 15:00 check at
        // 2 * 11 + 7 in the next test bears out; so 11 + 1 is row 1, column 1, the comment's
        // tomorrow 09:00.
        click(find(view(main, R.id.course_time_panel_select_view), CheckButton.class).get(11 + 1));
        waitForCoaches(main, list, "张伟", "王芳", "赵敏", "陈刚");
    }

    @Test
    public void aFailedLaterPageRetriesFromTheFirst() throws Throwable {
        // 21 coaches, 20 a page; the first ask for page 2 fails
        int[] failures = {1};
        // Any request but the coach search gets code 0, so other screens find nothing while this
        // test runs.
        withBackend(form -> {
            if (!form.contains("ActType=29&")) {
                return "{\"code\":\"0\"}";
            }
            // The page number is whatever follows the last "||" in the form.
            int page = Integer.parseInt(form.substring(form.lastIndexOf("||") + 2));
            // failures[0]-- > 0 holds only once: 1 > 0 passes and leaves 0, so only the first ask
            // for page 2 fails.
            if (page == 2 && failures[0]-- > 0) {
                return "{\"code\":\"0\",\"error_des\":\"服务器忙\"}";
            }
            StringBuilder rows = new StringBuilder();
            // Page 1 yields i from 0 to 19, coaches 1 to 20; page 2 yields only i = 20, coach 21,
            // since the bound is min(21, 40).
            for (int i = (page - 1) * 20; i < Math.min(21, page * 20); i++) {
                // i % 20 == 0 marks each page's first row, which gets no comma before it.
                rows.append(i % 20 == 0 ? "" : ",").append("{\"jlid\":").append(i + 1).append("}");
            }
            return "{\"code\":\"1\",\"result\":[" + rows + "]}";
        }, () -> {
            // Launched without logIn, since this backend answers any login-related request with
            // code 0.
            Activity main = launch(MainActivity.class);
            click(main, R.id.fab);
            later(400);
            int list = R.id.teacher_search_recycler_view;
            RecyclerView view = (RecyclerView) view(main, list);
            waitFor("page 1", () -> rows(main, list).size() == 20);
            // Scrolling to the last row makes the list ask for the next page.
            view.scrollToPosition(view.getAdapter().getItemCount() - 1);
            waitFor("page 2 failed", () -> find(view, "服务器忙点击重试") != null);
            // Tapping the error view's image reloads from page 1, so the list drops back to 20
            // rows before page 2 is asked for again and now succeeds.
            click(view.findViewById(R.id.empty_view_iv));
            waitFor("page 1 again", () -> rows(main, list).size() == 20);
            view.scrollToPosition(view.getAdapter().getItemCount() - 1);
            waitFor("page 2", () -> rows(main, list).size() == 21);
        });
    }

    @Test
    public void panelsFilterTheCoachesAndBackClosesAnOpenPanelFirst() {
        Activity main = main();
        click(main, R.id.fab);
        int list = R.id.teacher_search_recycler_view;
        View bar = view(main, R.id.teacher_search_state_bar);
        tap(bar, "教练筛选");
        // The five-star filter alone leaves one coach in the seeded data.
        click(main, R.id.teacher_star_5);
        waitForCoaches(main, list, "李强");

        tap(bar, "驾币支付");
        click(main, R.id.consume_keshi);
        // Pay by coins together with five stars matches nobody, so the empty view's text shows;
        // the bar's label now reads 五星教练, which is how that panel is reopened.
        waitFor("none at my school", () -> find(view(main, list), "未查询到任何数据") != null);
        tap(bar, "五星教练");
        click(main, R.id.teacher_all);
        waitForCoaches(main, list, "张伟", "王芳");

        tap(bar, "时间");
        // 2 * 11 + 7 is row 2, column 7 of the time panel, which the assertion pins to 15:00.
        CheckButton time = find(view(main, R.id.course_time_panel_select_view), CheckButton.class).get(2 * 11 + 7);
        assertEquals("15:00", time.getText());
        click(time);
        waitForCoaches(main, list, "张伟");

        // The search screen holds a location listener while it is open; after leaving it the list
        // must be empty again.
        assertFalse(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        tap(bar, "15:00");
        // With the time panel open, the first back only hides the panel and the search screen
        // stays on top; the second back leaves for MainFragment.
        back(main);
        assertTrue(top(main) instanceof TeacherSearchFragment);
        assertEquals(View.GONE, find(top(main).getRootView(), CourseTimePanel.class).get(0).getVisibility());
        back(main);
        assertTrue(top(main) instanceof MainFragment);
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void coachProfileWithReviewsAndDialer() {
        Activity main = main();
        openProfile(main, "张伟");
        assertEquals("张伟", text(main, R.id.teacher_header_name_tv));
        assertEquals("科目二：120", text(main, R.id.teacher_header_price_2_tv));
        assertEquals("13900000001", text(main, R.id.teacher_detail_tel_tv));
        assertEquals("大众捷达", text(main, R.id.teacher_detail_car_tv));
        assertEquals("平安驾校", text(main, R.id.teacher_detail_school_tv));
        assertEquals("耐心细致，擅长倒车入库和侧方停车。", text(main, R.id.teacher_detail_intro_tv));

        // the toolbar fades in as the header scrolls away
        CustomToolBar toolBar = ((TeacherDetailFragment) top(main)).getCustomToolBar();
        // The toolbar starts fully transparent over the header; a 50 px scroll is enough to raise
        // its alpha.
        assertEquals(0, toolBar.getBackgroundAlpha());
        view(main, R.id.teacher_detail_ScrollView).scrollTo(0, 50);
        assertTrue(toolBar.getBackgroundAlpha() > 0);

        click(main, R.id.teacher_detail_tel);
        // The phone tap starts a dial intent, not a call, carrying the coach's number as a tel:
        // URI.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        click(main, R.id.teacher_detail_comment);
        assertTrue(top(main) instanceof CommentFragment);
        later(400);
        // The seeded data holds one review of this coach; its text is read from the first row's
        // view.
        waitFor("reviews", () -> rows(main, R.id.comment_recycler_view).size() == 1);
        assertEquals("讲解很细致，进步很快。", text(main, R.id.comment_content_tv));
        back(main);

        click(main, R.id.teacher_detail_bottom_btn);
        assertTrue(top(main) instanceof TeacherCourseFragment);
    }

    @Test
    public void reviewsPageTwentyAtATime() throws Throwable {
        // 21 reviews of coach 1, answered 20 a page
        withBackend(form -> {
            // Only the review list of coach 1 is answered; page 1 gives reviews 0 to 19 and page 2
            // gives review 20 alone, as in the paging test above.
            if (!form.contains("ActType=19&param=1||")) {
                return "{\"code\":\"0\"}";
            }
            int page = Integer.parseInt(form.substring(form.lastIndexOf("||") + 2));
            StringBuilder rows = new StringBuilder();
            for (int i = (page - 1) * 20; i < Math.min(21, page * 20); i++) {
                rows.append(i % 20 == 0 ? "" : ",").append("{\"star\":4,\"content\":\"评价").append(i).append("\"}");
            }
            return "{\"code\":\"1\",\"result\":[" + rows + "]}";
        }, () -> {
            Activity main = launch(MainActivity.class);
            // The reviews screen is opened directly with coach id 1 rather than through a profile.
            top(main).launchFragment(CommentFragment.newInstance(1));
            later(400);
            RecyclerView list = (RecyclerView) view(main, R.id.comment_recycler_view);
            waitFor("page 1", () -> rows(main, R.id.comment_recycler_view).size() == 20);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            waitFor("page 2", () -> rows(main, R.id.comment_recycler_view).size() == 21);
        });
    }

    @Test
    public void favouriteOnTheProfileThenUnfavouriteOnTheSlotsPage() throws Exception {
        Activity main = main();
        openProfile(main, "王芳");
        // Lets the profile's own requests finish first, so the favourite state it shows comes from
        // the server before the tap toggles it.
        settle();
        click(main, R.id.teacher_header_favorite_iiv);
        waitForToast("已收藏");
        assertTrue(favourite(2));

        // the slots page below was told
        click(main, R.id.teacher_detail_bottom_btn);
        click(main, R.id.teacher_course_favorite_iiv);
        waitForToast("已取消收藏");
        assertFalse(favourite(2));
    }

    @Test
    public void myFavouriteCoaches() throws Exception {
        Activity main = main();
        // The bottom bar's mine tab holds the entry to the favourites list.
        click(main.findViewById(R.id.bb_menu_mine));
        click(main, R.id.mine_favorite_item);
        assertTrue(top(main) instanceof TeacherFavoriteFragment);
        int list = R.id.teacher_favorite_recycler_view;
        waitForCoaches(main, list, "张伟", "李强");

        // unfavoured on the coach's page: the list reloads
        tap(view(main, list), "张伟");
        // Tapping a favourite opens that coach's slots page, where the unfavourite happens.
        assertTrue(top(main) instanceof TeacherCourseFragment);
        settle();
        click(main, R.id.teacher_course_favorite_iiv);
        waitForToast("已取消收藏");
        // Coming back reloads the favourites list, which now holds only 李强.
        back(main);
        waitForCoaches(main, list, "李强");

        // The long press opens a menu dialog and then a confirm dialog, taken in turn by the two
        // inDialog calls.
        view(main, R.id.item_teacher_content).performLongClick();
        inDialog("取消收藏");
        inDialog("确定");
        waitForToast("已取消");
        waitFor("empty", () -> find(view(main, list), "您还未收藏任何教练") != null);
        assertEquals(0, serverState(STUDENT).getJSONArray("favourites").length());
    }

    @Test
    public void bookLessonsWithCoinsAndAVoucher() throws Exception {
        MainActivity main = main();
        openCoach(main, "张伟");
        // Books the first two free slots; the header text counts selected slots.
        List<CheckButton> slots = freeSlots(main);
        click(slots.get(0));
        click(slots.get(1));
        assertEquals("你已经选择了2个课时", text(main, R.id.teacher_course_select_num_tv));
        click(main, R.id.teacher_course_order_btn);
        inDialog("确定");
        assertTrue(top(main) instanceof CourseOrderFragment);
        RecyclerView orders = (RecyclerView) view(main, R.id.course_order_recycler_view);
        later(400);
        waitFor("my coins", () -> orders.getVisibility() == View.VISIBLE);
        TextView coins = (TextView) view(main, R.id.user_info_coin_tv);
        TextView vouchers = (TextView) view(main, R.id.user_info_card_2_tv);
        // The seeded student starts with 300 coins.
        assertEquals("300", coins.getText().toString());

        click(orders.findViewById(R.id.course_order_state_tv));
        inDialog("驾币支付");
        inDialog("确定");
        waitForToast("课时预约成功");
        // Paying the first order with coins lowers the shown balance from 300 to 180.
        waitFor("new balance", () -> coins.getText().toString().equals("180"));
        assertEquals("已支付", text(main, R.id.course_order_state_tv));

        orders.scrollToPosition(orders.getAdapter().getItemCount() - 1);
        tap(orders, "支付");
        inDialog("确定");
        waitForToast("课时预约成功");
        waitFor("a voucher less", () -> vouchers.getText().toString().equals("4"));
        // The second order is paid with a voucher, so the count drops to 4 while the server's coin
        // balance stays at 180.
        assertEquals(180, serverState(STUDENT).getInt("ye"));

        // the slots page let go of them, and the Course tab's booked lessons reloaded
        back(main);
        // Back on the slots page the selection has been cleared after booking.
        assertEquals("你已经选择了0个课时", text(main, R.id.teacher_course_select_num_tv));
        // The Course tab's fragment is found by the tag makeFragmentName gives for pager position
        // 0; only Course rows are counted, since the adapter may hold rows of other types.
        RecyclerView booked = main.getSupportFragmentManager().findFragmentByTag(
                DriveApplication.makeFragmentName(R.id.main_tab_viewpager, 0)).getView().findViewById(R.id.course_recycler_view);
        waitFor("3 booked", () -> ((BaseQuickAdapter<?>) booked.getAdapter()).getData().stream()
                .filter(o -> o instanceof Course).count() == 3);
    }

    @Test
    public void bookingChecksAndShortCoins() throws Exception {
        // Launched without logging in, so ordering later leads to the login screen.
        Activity main = launch(MainActivity.class);
        openCoach(main, "张伟");
        List<CheckButton> slots = freeSlots(main);
        click(main, R.id.teacher_course_order_btn);
        assertEquals("请选择课时。", ShadowToast.getTextOfLatestToast());
        // The fifth tap is refused with a toast and the count stays at 4.
        for (int i = 0; i < 5; i++) {
            click(slots.get(i));
        }
        assertEquals("一次性最多只能选择4个课时", ShadowToast.getTextOfLatestToast());
        assertEquals("你已经选择了4个课时", text(main, R.id.teacher_course_select_num_tv));

        // not logged in
        click(main, R.id.teacher_course_order_btn);
        // The first dialog picks a subject, the second confirms; being logged out, the app toasts
        // and starts LoginActivity.
        inDialog("科目三");
        inDialog("确定");
        later(400);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // a new user, with no name, ID or coins, logs in
        RegisterOperation register = RegisterOperation.create("13700000001", "13700000001", "abc123");
        register.start();
        waitFor("registered", () -> register.getOperationResult() != null);
        logIn("13700000001", "abc123");
        // Hands RESULT_OK back to the activity as if the login screen had finished, so the order
        // page loads with the new user.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        RecyclerView orders = (RecyclerView) view(main, R.id.course_order_recycler_view);
        waitFor("my coins", () -> orders.getVisibility() == View.VISIBLE);
        click(orders.findViewById(R.id.course_order_state_tv));
        // The new user has no name or ID, so paying leads to the profile editor first.
        assertEquals("请先完善个人信息", ShadowToast.getTextOfLatestToast());
        assertTrue(top(main) instanceof UserInfoEditFragment);

        ((EditText) view(main, R.id.edit_userinfo_nick_et)).setText("周新");
        ((EditText) view(main, R.id.edit_userinfo_idcard_et)).setText("510104200001011234");
        click(main, R.id.edit_userinfo_btn);
        waitForToast("信息更新成功");
        // After saving, the editor closes and the order page is back on top.
        later(400);
        assertTrue(top(main) instanceof CourseOrderFragment);
        click(orders.findViewById(R.id.course_order_state_tv));
        inDialog("确定");
        // With no coins the booking fails; confirming the failure dialog opens the coin purchase
        // screen.
        waitForToast("预约失败，您的驾币余额不足");
        inDialog("确定");
        assertTrue(top(main) instanceof CoinOrderFragment);
    }

    @Test
    public void coachWithADistanceInWordsIsListed() throws Throwable {
        // the search answers one coach whose distance is text, not a number
        withBackend(form -> form.contains("ActType=29&")
                ? "{\"code\":\"1\",\"result\":[{\"jlid\":1,\"xm\":\"张伟\",\"dis\":\"未知\"}]}"
                : "{\"code\":\"0\"}", () -> {
            Activity main = launch(MainActivity.class);
            click(main, R.id.fab);
            waitForCoaches(main, R.id.teacher_search_recycler_view, "张伟");
        });
    }

    @Test
    public void bookingPageSaysWhenMyCoinsFailToLoad() throws Throwable {
        // Logs in against the seeded backend first, since the test backend answers every request
        // except ActType=28 with code 0.
        logIn(STUDENT, STUDENT_PWD);
        withBackend(form -> form.contains("ActType=28&")
                ? "{\"code\":\"0\",\"error_des\":\"服务器忙\"}" : "{\"code\":\"0\"}", () -> {
            Activity main = launch(MainActivity.class);
            top(main).launchFragment(CourseOrderFragment.newInstance(new ArrayList<>(), 0));
            later(400);
            SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(main, R.id.course_order_refresh_layout);
            // the lessons tab below answers with a toast of its own, maybe later
            waitFor("toast", () -> ShadowToast.showedToast("服务器忙"));
            assertFalse(refresh.isRefreshing());
        });
    }
}
