/*
 * Drives the student app's coin screens under Robolectric against the backend at API: top-up with
 * and without a paid answer from PayService, the paged order history, and withdrawing with its
 * records and input checks. Each test begins with mine(), which logs in, keeps the user id in
 * mUserId and opens the Mine tab. call and http seed server rows with form POSTs before a screen
 * opens, so lists have more than one page. The list and balance helpers idle the main looper past
 * the 400 ms first-load delay before waiting on the view, and unpaid() clears the payer after each
 * test so one test's payer does not carry into the next.
 */
package com.zenneza.c12student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.fragment.CoinOrderFragment;
import com.zenneza.c12student.fragment.HistoryOrderListFragment;
import com.zenneza.c12student.fragment.PaySuccFragment;
import com.zenneza.c12student.fragment.TakeFragment;
import com.zenneza.c12student.fragment.TakeListFragment;
import com.zenneza.c12student.fragment.base.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.pay.PayService;

public class CoinTest extends AppTestBase {

    /**
     * Every seeding call posts here; the ActType field picks the server operation and param
     * carries its "||"-joined arguments.
     */
    private static final String API = "http://api.driving.example/Interface/InterFace/MainInterFace.php";

    /**
     * Set by mine(); the seeding calls put it first in param so the seeded rows belong to the
     * logged-in student.
     */
    private int mUserId;

    @After
    public void unpaid() {
        // The first top-up test sets no payer and expects a failed payment, so a payer left by the
        // paid test would break it.
        PayService.setPayer(null);
    }

    @Test
    public void topUpAnsweredUnpaidFailsAndChecksTheAmount() throws Exception {
        // Read from the server before the flow so the end can prove a failed payment left the
        // balance unchanged.
        int before = coins();
        Activity main = mine();
        BaseFragment coin = open(main, R.id.mine_coin_item, CoinOrderFragment.class);
        RecyclerView list = list(coin, R.id.coin_order_recycler_view);
        // Paying before any row is chosen must only toast.
        click(main, R.id.coin_order_pay_coin_btn);
        assertEquals("请选择需要充值的驾币。", ShadowToast.getTextOfLatestToast());

        // The row at position 5 has the custom-amount content, which opens the DialogFragment that
        // inputDialog finds among the support fragments.
        click(list.getLayoutManager().findViewByPosition(5).findViewById(R.id.item_coin_order_diy_content));
        DialogFragment input = inputDialog(main);
        // Empty, non-numeric and zero input must each give the same toast; the toast is reset per
        // case so an earlier one cannot satisfy the check.
        for (String wrong : new String[] {"", "12a", "0"}) {
            ShadowToast.reset();
            ((EditText) input.getDialog().findViewById(R.id.coin_num_et)).setText(wrong);
            input.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
            assertEquals(wrong, "请输入正确的数字", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) input.getDialog().findViewById(R.id.coin_num_et)).setText("12");
        input.getDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
        // Idling lets the dialog's dismissal commit, so isAdded turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(input.isAdded());
        // One coin costs one yuan: 12 coins price as ￥12.00.
        assertEquals("￥12.00", text(coin.getRootView(), R.id.coin_order_pay_price_tv));

        click(main, R.id.coin_order_pay_coin_btn);
        // With no payer set the payment fails, the coin screen stays on top and the server balance
        // is unchanged.
        waitForToast("支付失败");
        assertTrue(top(main) instanceof CoinOrderFragment);
        assertEquals(before, coins());
    }

    @Test
    public void topUpPaidCreditsTheCoinsAndShowsTheBalance() throws Exception {
        // What the payment service does for a paid order: it notifies the server, then answers paid.
        PayService.setPayer((orderId, amount, notifyUrl) -> {
            try {
                // The notify form carries the amount with two decimals in Locale.US, so 100
                // becomes "100.00" whatever the default locale's decimal sign.
                http(notifyUrl, "out_trade_no=" + orderId + "&trade_status=TRADE_SUCCESS&total_amount="
                        + String.format(Locale.US, "%.2f", amount));
                return true;
            } catch (IOException e) {
                // The payer lambda cannot throw the checked IOException, so it is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        int before = coins();
        Activity main = mine();
        BaseFragment coin = open(main, R.id.mine_pay_coin_item, CoinOrderFragment.class);
        RecyclerView list = list(coin, R.id.coin_order_recycler_view);
        // Position 2 is the 100-coin row, as its label check confirms before it is chosen.
        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("100 驾币", text(row, R.id.item_coin_order_name_tv));
        click(row.findViewById(R.id.item_coin_order_content));
        assertEquals("￥100.00", text(coin.getRootView(), R.id.coin_order_pay_price_tv));

        click(main, R.id.coin_order_pay_coin_btn);
        // The payer answered true, so the app moves to PaySuccFragment.
        waitFor("PaySuccFragment", () -> top(main) instanceof PaySuccFragment);
        BaseFragment succ = top(main);
        // The success page loads the balance 400 ms after opening; idling moves the clock past
        // that before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // With 35 coins before, the text must read "剩余驾币：135".
        waitFor("balance", () -> ("剩余驾币：" + (before + 100)).equals(text(succ.getRootView(), R.id.pay_succ_coin_tv)));
        assertEquals(before + 100, coins());
        // The app's cached user info must be updated as well as the server row.
        assertEquals(before + 100, DriveApplication.getApplication().getUserInfo().coin);

        // A balance the server refuses (an unknown user) shows its message and offers a retry.
        DriveApplication.getApplication().getUserInfo().id = 9999;
        // The view tagged 1 requests the balance again, now for user 9999.
        click(succ.getRootView().findViewWithTag(1));
        waitFor("hint", () -> succ.getRootView().findViewById(R.id.pay_succ_coin_hint_tv).isShown());
        assertEquals("用户不存在，请重新登录\n点击屏幕重试", text(succ.getRootView(), R.id.pay_succ_coin_hint_tv));
    }

    @Test
    public void orderHistoryShowsEveryPage() throws Exception {
        Activity main = mine();
        // Twenty one-coin orders through ActType 32 make the history longer than its first page.
        for (int i = 0; i < 20; i++) {
            call("32", mUserId + "||1");
        }
        BaseFragment orders = open(main, R.id.mine_order_item, HistoryOrderListFragment.class);
        RecyclerView list = list(orders, R.id.history_order_recycler_view);
        View first = list.getLayoutManager().findViewByPosition(0);
        // The first row is one of the seeded one-coin orders, still unpaid.
        assertEquals("1驾币", text(first, R.id.item_history_order_title_tv));
        assertEquals("- 1.00", text(first, R.id.item_history_order_fee_tv));
        assertEquals("未支付", text(first, R.id.item_history_order_state_tv));

        // More than 20 rows after scrolling proves a second page was appended; its last row is an
        // older paid 200-coin order.
        View last = scrollToEnd(list);
        assertTrue(((BaseQuickAdapter<?>) list.getAdapter()).getDataSize() > 20);
        assertEquals("200驾币", text(last, R.id.item_history_order_title_tv));
        assertEquals("已支付", text(last, R.id.item_history_order_state_tv));
    }

    @Test
    public void orderHistoryLeftAtOnceAsksNothing() throws Throwable {
        Activity main = mine();
        // A student with no orders yet leaves the list before its first load.
        List<String> asked = new CopyOnWriteArrayList<>();
        // For the block, every form sent is recorded and answered with an empty success, the case
        // of a student with no orders.
        withBackend(form -> {
            asked.add(form);
            return "{\"code\":\"1\",\"result\":[]}";
        }, () -> {
            open(main, R.id.mine_order_item, HistoryOrderListFragment.class);
            click(main, R.id.toolbar_back);
            // Idling past 400 ms covers the list's first-load delay after the page is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            settle();
            assertFalse(top(main) instanceof HistoryOrderListFragment);
            // No form with ActType=4 may have been sent once the page is left.
            assertFalse(asked.toString(), asked.toString().contains("ActType=4&"));
        });
    }

    @Test
    public void withdrawShowsTheRequestInTheRecords() throws Exception {
        Activity main = mine();
        for (int i = 0; i < 20; i++) {
            // Twenty earlier withdrawals, accounts old0 to old19, fill more than one page of
            // records.
            call("42", mUserId + "||支付宝||old" + i + "||1");
        }
        BaseFragment take = open(main, R.id.mine_take_item, TakeFragment.class);
        // The balance must be on screen before submitting.
        balance(take);
        ((EditText) take.getRootView().findViewById(R.id.take_account_et)).setText("wx_li");
        ((EditText) take.getRootView().findViewById(R.id.take_coin_et)).setText("20");
        // The WeChat choice shows as 微信 in the records.
        click(main, R.id.take_rb_weixin);
        click(main, R.id.take_btn);
        // A MaterialDialog signals success; its positive button closes both the dialog and
        // TakeFragment.
        waitFor("success dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("取现请求提交成功,请等待后台处理。", done.getContentView().getText().toString());
        click(done.getActionButton(DialogAction.POSITIVE));
        assertFalse(done.isShowing());
        assertFalse(top(main) instanceof TakeFragment);

        take = open(main, R.id.mine_take_item, TakeFragment.class);
        // The toolbar item tagged 1 opens the records list.
        click(take.getRootView().findViewWithTag(1));
        BaseFragment records = top(main);
        assertTrue(records instanceof TakeListFragment);
        RecyclerView list = list(records, R.id.take_list_recycler_view);
        // The new request comes first, with its amount, account, type and submitted state.
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("20元", text(first, R.id.take_item_cion_tv));
        assertEquals("wx_li", text(first, R.id.take_item_account_tv));
        assertEquals("微信", text(first, R.id.take_item_account_type_tv));
        assertEquals("提交申请", text(first, R.id.take_item_state_tv));

        View last = scrollToEnd(list);
        // 20 seeded rows plus the new request plus one older refunded row make 22 once the second
        // page is in.
        assertEquals(22, ((BaseQuickAdapter<?>) list.getAdapter()).getDataSize());
        assertEquals("13800138000", text(last, R.id.take_item_account_tv));
        assertEquals("已退款", text(last, R.id.take_item_state_tv));
    }

    @Test
    public void withdrawChecksTheAmount() throws Exception {
        Activity main = mine();
        BaseFragment take = open(main, R.id.mine_take_item, TakeFragment.class);
        EditText account = take.getRootView().findViewById(R.id.take_account_et);
        EditText amount = take.getRootView().findViewById(R.id.take_coin_et);
        int coins = balance(take);
        // Each case is account, amount and expected toast; the amount coins + 1 exceeds the
        // balance that balance() read from the server.
        String[][] cases = {
                {"", "5", "请输入取现账号"},
                {"wx_li", "", "请输入取现金额"},
                {"wx_li", "10.5", "金额必须为整数"},
                {"wx_li", "0", "金额必须大于1元"},
                {"wx_li", String.valueOf(coins + 1), "取现额度不能大于驾币数。"}};
        for (String[] c : cases) {
            account.setText(c[0]);
            amount.setText(c[1]);
            click(main, R.id.take_btn);
            // The amount is the failure message, naming the case that failed.
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // No case may get as far as the success dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    /**
     * The main screen of the logged-in student, on the Mine tab.
     */
    private Activity mine() {
        // The id is kept for the seeding calls of the test.
        mUserId = logIn(STUDENT, STUDENT_PWD).id;
        Activity main = launch(MainActivity.class);
        click(main.findViewById(R.id.bb_menu_mine));
        return main;
    }

    /**
     * Clicks the item and requires the top fragment to be exactly the given class, not a subclass.
     */
    private static BaseFragment open(Activity main, int itemId, Class<? extends BaseFragment> screen) {
        click(main, itemId);
        BaseFragment fragment = top(main);
        assertEquals(screen, fragment.getClass());
        return fragment;
    }

    /**
     * The screen's list once its first load (400 ms after opening) has come back.
     */
    private static RecyclerView list(BaseFragment fragment, int id) {
        RecyclerView list = fragment.getRootView().findViewById(id);
        // The first load starts 400 ms after opening; idle past it, wait for a visible non-empty
        // list, then lay out so findViewByPosition returns views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor("list", () -> list.getVisibility() == View.VISIBLE
                && ((BaseQuickAdapter<?>) list.getAdapter()).getDataSize() > 0);
        layout();
        return list;
    }

    /**
     * Scrolls to the last row, waits for the next page, and returns that page's last row.
     */
    private static View scrollToEnd(RecyclerView list) {
        BaseQuickAdapter<?> adapter = (BaseQuickAdapter<?>) list.getAdapter();
        int size = adapter.getDataSize();
        // getItemCount also counts the adapter's load-more row, so scrolling to it starts the next
        // page load.
        list.scrollToPosition(adapter.getItemCount() - 1);
        layout();
        waitFor("next page", () -> adapter.getDataSize() > size);
        // Scrolls to the last data row once the new page is in, so its view exists for the return.
        list.scrollToPosition(adapter.getDataSize() - 1);
        layout();
        return list.getLayoutManager().findViewByPosition(adapter.getDataSize() - 1);
    }

    private static void layout() {
        // Runs the posted layout and scroll work so rows are bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static int balance(BaseFragment take) throws Exception {
        // The server balance is read first, then the screen must show the same number.
        int coins = coins();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor("balance", () -> ("剩余驾币：" + coins).equals(text(take.getRootView(), R.id.take_coin_tv)));
        return coins;
    }

    private static DialogFragment inputDialog(Activity main) {
        // The first rey DialogFragment among the support fragments is the input dialog.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no input dialog");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void call(String act, String param) throws IOException {
        // The param is URL-encoded in UTF-8 because it holds "||" and Chinese text.
        http(API, "ActType=" + act + "&param=" + URLEncoder.encode(param, "UTF-8"));
    }

    /**
     * A form POST through the JVM's proxy settings.
     */
    private static void http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the request a POST with the form as its body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Opening the response sends the request, and it throws IOException on an error status, so
        // a failed seed fails the test.
        c.getInputStream().close();
    }
}
