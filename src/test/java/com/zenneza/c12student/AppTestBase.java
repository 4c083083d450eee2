package com.zenneza.c12student;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.widget.EditText;
import com.squareup.okhttp.ConnectionPool;
import com.sun.net.httpserver.HttpServer;
import com.zenneza.c12student.data.UserInfo;
import com.zenneza.c12student.fragment.base.BaseFragment;
import com.zenneza.c12student.http.operation.user.LoginOperation;
import com.zenneza.c12student.tools.PreferencesSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/server), started afresh in
 * its own process for each test class and reached through the JVM's HTTP proxy settings, as the
 * start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String STUDENT = "13800138000";
    public static final String STUDENT_PWD = "abc123";

    private static Process sServer;
    private static final Map<View, Long> sLastClicks = new WeakHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new ProcessBuilder("java", "-cp", "target/classes", "stubserver.BackendServer", "0",
                "stubs/server/seed.json", "target/stub-files", "target/sms-outbox.txt")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(sServer.getInputStream())).readLine();
        assertNotNull("backend stand-in did not start", line);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
    }

    /**
     * The app's singletons outlive one test's application: forget them.
     */
    @After
    public void forgetSingletons() {
        PreferencesSetting.pThis = null;
    }

    /**
     * Runs the main looper, with real time passing for the network, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Waits until every request on its way has answered and the answer has reached its screen.
     */
    public static void settle() {
        waitFor("answers", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A tap; the app takes one tap a view a second, so a second tap on the same view waits.
     */
    public static void click(View view) {
        Long last = sLastClicks.get(view);
        long wait = last == null ? 0 : last + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        sLastClicks.put(view, System.currentTimeMillis());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int viewId) {
        View view = top(activity).getRootView().findViewById(viewId);
        assertNotNull("no view " + viewId, view);
        click(view);
    }

    public static BaseFragment top(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((BaseActivity) activity).getTopFragment();
    }

    public static <T extends Activity> T launch(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Follows the activity the given one started last.
     */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Logs in through the app's own login call and stores the user as the login screen does.
     */
    public static UserInfo logIn(String loginName, String pwd) {
        LoginOperation operation = LoginOperation.create(loginName, pwd);
        operation.start();
        waitFor("login", () -> operation.getOperationResult() != null);
        UserInfo user = (UserInfo) operation.getOperationResult().data;
        assertNotNull("login failed", user);
        PreferencesSetting.getInstance().saveUserInfo(user);
        return user;
    }

    /**
     * Runs the body with a backend of the test's own in place of the stand-in: reply gets each
     * request's decoded form and gives the JSON to answer.
     */
    public static void withBackend(Function<String, String> reply, ThrowingRunnable body) throws Throwable {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), "UTF-8");
            byte[] answer = reply.apply(form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // No connection to the stand-in may stay in use, to be pooled and taken again.
        settle();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ConnectionPool.getDefault().evictAll();
        try {
            body.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            ConnectionPool.getDefault().evictAll();
            server.stop(0);
        }
    }

    /**
     * The backend stand-in's record of a user.
     */
    public static JSONObject serverState(String login) throws Exception {
        try (InputStream in = new URL("http://api.school.example/stub/state?user=" + login).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) top(activity).getRootView().findViewById(id)).setText(text);
    }

    /** The student's coin balance on the server. */
    public static int coins() {
        try {
            return serverState(STUDENT).getInt("ye");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The view in the tree that shows this text, or null.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The last SMS code the backend stand-in sent to this phone.
     */
    public static String lastSmsCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(new File("target/sms-outbox.txt").toPath(), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] fields = lines.get(i).split("\t");
            if (fields[0].equals(phone)) {
                return fields[1];
            }
        }
        return null;
    }
}
