/*
 * Robolectric tests that drive the account screens through their views, using helpers from
 * AppTestBase. Each test reaches the login screen through loginScreen and clicks its way forward.
 * It checks every validation toast in turn, then the stored PreferencesSetting user and the
 * server's state. SMS codes are fetched only after the outbox file has grown, so each step reads a
 * freshly sent code.
 */
package com.zenneza.c12student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.EditText;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.dialog.ProgressDialog;
import com.zenneza.c12student.fragment.FindPwd2Fragment;
import com.zenneza.c12student.fragment.FindPwd3Fragment;
import com.zenneza.c12student.fragment.InputPwdFragment;
import com.zenneza.c12student.fragment.LoginFragment;
import com.zenneza.c12student.fragment.Register2Fragment;
import com.zenneza.c12student.fragment.UserInfoEditFragment;
import com.zenneza.c12student.http.operation.user.RegisterOperation;
import com.zenneza.c12student.tools.PreferencesSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Issue 5: log in (J4), register (J2) and complete the profile (J3), recover a password (J5).
 */
public class AccountTest extends AppTestBase {

    /**
     * The password-rule toast, shared by the register and reset screens; "abc12" fails it with
     * five characters, and "abc123" passes.
     */
    private static final String PWD_RULE = "密码长度为6-20位数字+字母组合";

    /** The app from its start, as a returning user: splash, then the login screen. */
    private static Activity loginScreen() throws Exception {
        // The guide is turned off so the welcome screen leads straight to login.
        PreferencesSetting.getInstance().setShowGuide(false);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // The 1.5 seconds of looper time must cover the welcome screen's timed hand-off, or
        // next(welcome) finds no login activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity login = next(welcome);
        assertTrue(top(login) instanceof LoginFragment);
        return login;
    }

    private static void expectToast(Activity activity, int id, String text) {
        // Cleared before the click, so a toast left from the previous step cannot satisfy the
        // wait.
        ShadowToast.reset();
        click(activity, id);
        waitForToast(text);
    }

    private static void waitForTop(Activity activity, Class<?> screen) {
        // Polls until the top fragment is an instance of the class; subclasses also match.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(top(activity)));
    }

    /** The SMS button takes its taps on the text inside its ripple, where the user touches it. */
    private static void tapSmsButton(Activity activity) {
        ViewGroup button = top(activity).getRootView().findViewById(R.id.register_sms_code_btn);
        // The tap goes to the first child of the button's first child.
        click(((ViewGroup) button.getChildAt(0)).getChildAt(0));
    }

    private static int outboxLines() {
        File outbox = new File("target/sms-outbox.txt");
        try {
            // A missing outbox counts as 0 lines. I/O errors are rethrown unchecked so this can be
            // called inside waitFor's lambda.
            return outbox.exists() ? Files.readAllLines(outbox.toPath()).size() : 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The code the app sent to this phone after the outbox had this many lines. */
    private static String smsCode(String phone, int linesBefore) throws Exception {
        // Line count taken before the triggering tap, so growth proves a new message rather than
        // an earlier one's code.
        waitFor("sms to " + phone, () -> outboxLines() > linesBefore);
        return lastSmsCode(phone);
    }

    private static void logInOnScreen(Activity login, String account, String pwd) throws Exception {
        type(login, R.id.login_phone_et, account);
        type(login, R.id.login_pwd_et, pwd);
        click(login, R.id.login_btn);
        waitFor("login done", login::isFinishing);
        // Login ends with RESULT_OK, and the next activity started is MainActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void logInSavesTheUserAndOpensTheMainScreen() throws Exception {
        // Saved with only a login name, as loginOut leaves it, so the login field is expected to
        // be pre-filled.
        UserInfo loggedOut = new UserInfo();
        loggedOut.loginName = STUDENT;
        PreferencesSetting.getInstance().saveUserInfo(loggedOut);
        Activity login = loginScreen();
        assertEquals(STUDENT, ((EditText) login.findViewById(R.id.login_phone_et)).getText().toString());

        logInOnScreen(login, STUDENT, STUDENT_PWD);
        UserInfo stored = PreferencesSetting.getInstance().getUserInfo();
        assertEquals("李明", stored.name);
        // The in-memory user must match the stored one and be non-zero, since 0 means logged out.
        assertEquals(stored.id, DriveApplication.getApplication().getUserId());
        assertTrue(stored.id != 0);
    }

    @Test
    public void logInChecksItsFieldsAndShowsTheServersMessage() throws Exception {
        Activity login = loginScreen();
        // Checks run in order: empty account, then empty password, then the server's rejection;
        // the user id stays 0 throughout.
        expectToast(login, R.id.login_btn, "请输入登录账号");
        type(login, R.id.login_phone_et, STUDENT);
        expectToast(login, R.id.login_btn, "请输入密码");
        type(login, R.id.login_pwd_et, "wrong1");
        expectToast(login, R.id.login_btn, "账号或密码错误");
        assertFalse(login.isFinishing());
        assertEquals(0, DriveApplication.getApplication().getUserId());
    }

    @Test
    public void registerThenCompleteTheProfileEndsInTheMainScreen() throws Exception {
        // Each test registers its own number (…0001, …0002, …0003), so registrations do not
        // collide on the shared server.
        String phone = "13712340001";
        Activity login = loginScreen();
        click(login, R.id.login_register);
        type(login, R.id.register_account_et, phone);
        click(login, R.id.register_next_btn);
        waitForTop(login, Register2Fragment.class);

        int lines = outboxLines();
        tapSmsButton(login);
        type(login, R.id.register_code_et, smsCode(phone, lines));
        click(login, R.id.register_next_btn);
        waitForTop(login, InputPwdFragment.class);

        type(login, R.id.input_pwd_et, "pwd123");
        click(login, R.id.register_complete_btn);
        waitForTop(login, UserInfoEditFragment.class);
        // The password step's toast is still the latest one when the profile screen appears.
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_userinfo_nick_et, "赵新");
        type(login, R.id.edit_userinfo_idcard_et, "510104200001011234");
        click(login, R.id.edit_userinfo_btn);
        waitForToast("注册完成");
        // Gives the screen's delayed close time to run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(login.isFinishing());
        assertTrue(next(login) instanceof MainActivity);

        UserInfo stored = PreferencesSetting.getInstance().getUserInfo();
        assertEquals(phone, stored.loginName);
        assertEquals("赵新", stored.name);
        assertEquals("510104200001011234", stored.sfno);
        // The profile must reach the server, not only local storage.
        JSONObject server = serverState(phone);
        assertEquals("赵新", server.getString("name"));
        assertEquals("510104200001011234", server.getString("sfno"));
    }

    @Test
    public void registerChecksPhoneCodePasswordAndProfile() throws Exception {
        String phone = "13712340002";
        Activity login = loginScreen();
        click(login, R.id.login_register);
        expectToast(login, R.id.register_next_btn, "请输入手机号码");
        type(login, R.id.register_account_et, "1380013800");
        // A ten-digit number is rejected as malformed, and STUDENT as already registered.
        expectToast(login, R.id.register_next_btn, "请输入正确的手机号码");
        type(login, R.id.register_account_et, STUDENT);
        expectToast(login, R.id.register_next_btn, "该手机号码已存在");
        type(login, R.id.register_account_et, phone);
        click(login, R.id.register_next_btn);
        waitForTop(login, Register2Fragment.class);

        expectToast(login, R.id.register_next_btn, "请输入短信验证码");
        int lines = outboxLines();
        tapSmsButton(login);
        String code = smsCode(phone, lines);
        // The wrong code is always different from the real one: "0000", unless the real code is
        // "0000", and then "1111".
        type(login, R.id.register_code_et, code.equals("0000") ? "1111" : "0000");
        expectToast(login, R.id.register_next_btn, "短信验证码有误");
        type(login, R.id.register_code_et, code);
        click(login, R.id.register_next_btn);
        waitForTop(login, InputPwdFragment.class);

        type(login, R.id.input_pwd_et, "abc12");
        expectToast(login, R.id.register_complete_btn, PWD_RULE);
        type(login, R.id.input_pwd_et, "abc123");
        click(login, R.id.register_complete_btn);
        waitForTop(login, UserInfoEditFragment.class);

        expectToast(login, R.id.edit_userinfo_btn, "请输入姓名");
        type(login, R.id.edit_userinfo_nick_et, "钱多");
        expectToast(login, R.id.edit_userinfo_btn, "请输入身份证号码");
        assertFalse(login.isFinishing());
        // The profile was never submitted, so the server holds no trace of the name.
        assertFalse(serverState(phone).toString().contains("钱多"));
    }

    @Test
    public void recoverAPasswordThenLogInWithIt() throws Exception {
        String phone = "13712340003";
        // The account is created directly through the operation, not the screens, with "old123" as
        // its password.
        RegisterOperation register = RegisterOperation.create(phone, phone, "old123");
        register.start();
        waitFor("register", () -> register.getOperationResult() != null);
        assertTrue(register.getOperationResult().succ);

        Activity login = loginScreen();
        click(login, R.id.login_forget_pwd);
        type(login, R.id.register_phone_et, phone);
        int lines = outboxLines();
        click(login, R.id.register_next_btn);
        waitForTop(login, FindPwd2Fragment.class);
        String hint = ((TextView) top(login).getRootView().findViewById(R.id.find_pwd2_hint_tv)).getText().toString();
        // The bound number is shown with its last four digits masked: 13712340003 becomes
        // 1371234****.
        assertTrue(hint, hint.startsWith("当前账号：" + phone + "\n绑定的手机号码为：1371234****"));

        type(login, R.id.register_code_et, smsCode(phone, lines));
        click(login, R.id.register_next_btn);
        waitForTop(login, FindPwd3Fragment.class);
        type(login, R.id.input_pwd_et, "new456");
        click(login, R.id.register_complete_btn);
        // The progress dialog is excluded explicitly, since it may also pass the MaterialDialog
        // check.
        waitFor("result dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("密码重设成功", dialog.getContentView().getText().toString());
        // Confirming closes this login activity and opens a fresh LoginActivity, where the new
        // password must work.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());

        Activity again = next(login);
        assertTrue(again instanceof LoginActivity);
        logInOnScreen(again, phone, "new456");
        assertEquals(phone, PreferencesSetting.getInstance().getUserInfo().loginName);
    }

    @Test
    public void recoveryChecksAccountCodeAndPasswordAndShowsAFailedReset() throws Throwable {
        Activity login = loginScreen();
        click(login, R.id.login_forget_pwd);
        expectToast(login, R.id.register_next_btn, "请输入账号");
        type(login, R.id.register_phone_et, "12345");
        // Five digits are rejected as too short, while the well-formed 13712349999 is rejected as
        // unknown.
        expectToast(login, R.id.register_next_btn, "请输入的账号太短");
        type(login, R.id.register_phone_et, "13712349999");
        expectToast(login, R.id.register_next_btn, "账号不存在");
        type(login, R.id.register_phone_et, STUDENT);
        // Here the SMS goes out on the first screen's next button, so the count is taken before
        // that click.
        int lines = outboxLines();
        click(login, R.id.register_next_btn);
        waitForTop(login, FindPwd2Fragment.class);

        String code = smsCode(STUDENT, lines);
        expectToast(login, R.id.register_next_btn, "请输入短信验证码");
        type(login, R.id.register_code_et, code.equals("0000") ? "1111" : "0000");
        expectToast(login, R.id.register_next_btn, "短信验证码输入不正确");
        type(login, R.id.register_code_et, code);
        click(login, R.id.register_next_btn);
        waitForTop(login, FindPwd3Fragment.class);

        type(login, R.id.input_pwd_et, "abc12");
        expectToast(login, R.id.register_complete_btn, PWD_RULE);
        // A reset the server refuses shows its message, not the success dialog.
        type(login, R.id.input_pwd_et, "new456");
        // The stubbed backend answers every form with code 0 and the message the toast check
        // expects.
        withBackend(form -> "{\"code\":\"0\",\"error_des\":\"重设失败\"}",
                () -> expectToast(login, R.id.register_complete_btn, "重设失败"));
        // The latest dialog is still the progress one, so no result dialog was created after it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
