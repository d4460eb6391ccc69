package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.OAActivity;
import com.quanotix.china.zhongjin.bean.ChannelBean;
import com.quanotix.china.zhongjin.receiver.PushReceiver;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests: a fresh stand-in OA server on a free port for every test, the "hostip"
 * setting pointed at it, and the user's steps (start the app, log in, wait for an answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OaTest {
    protected OaServer server;

    @Before
    public void startServer() throws Exception {
        server = OaServer.start(0);
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "hostip", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on a worker thread). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the launcher does. */
    public static LoginActivity launch() {
        return launcher().setup().get();
    }

    private static ActivityController<LoginActivity> launcher() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher);
    }

    /** Types the user and password and taps 登录. */
    public static void typeAndLogin(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The intent the activity started last, once it has started one. */
    public static Intent waitForStarted(Activity activity) {
        waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent started last from outside an activity (a receiver, a service), once there is one. */
    public static Intent waitForStarted(android.app.Application app) {
        waitFor("an activity to start", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The text of a TextView on a screen or in a row. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in as a seeded user and opens the home screen as the login screen asks for it. */
    public MainActivity loginToHome(String user, String pass) {
        return homeScreen(user, pass).get();
    }

    /** The home screen in front; the login screen, which finished itself, is stopped as the system stops it. */
    public ActivityController<MainActivity> homeScreen(String user, String pass) {
        ActivityController<LoginActivity> login = launcher().setup();
        typeAndLogin(login.get(), user, pass);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, waitForStarted(login.get())).setup();
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
        return home;
    }

    /** A tap on a push notification, as the push service hands it to the app's receiver. */
    public static void push(String code, String id) {
        new PushReceiver().onNotificationClicked(RuntimeEnvironment.getApplication(), "新任务", "您有一条新消息",
                "{\"id\":\"" + id + "\",\"businessCode\":\"" + code + "\",\"actionName\":\"contract\"}");
    }

    /** Calls a method of a page's bridge object ("injectedObject"), as the page's script does. */
    public static void bridge(WebView view, String method, String... args) {
        Object bridge = shadowOf(view).getJavascriptInterface("injectedObject");
        try {
            for (Method m : bridge.getClass().getDeclaredMethods()) {
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    m.invoke(bridge, (Object[]) args);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor("the page's answer", () -> true);
    }

    /** Taps the home tile with this title ("" for 主界面更多) and returns what it starts. */
    public static Intent tapTile(MainActivity home, String title) {
        List<String> tiles = StartTest.tiles(home);
        assertTrue(title + " in " + tiles, tiles.contains(title));
        ((GridView) home.findViewById(R.id.gv_main)).performItemClick(null, tiles.lastIndexOf(title), 0);
        return waitForStarted(home);
    }

    /** Taps the 综合办公 tile, then the row of this channel in its list, and returns what it starts. */
    public static Intent tapOaChannel(MainActivity home, String title) {
        OAActivity oa = Robolectric.buildActivity(OAActivity.class, tapTile(home, "综合办公")).setup().get();
        ListView channels = oa.findViewById(R.id.lv_oa);
        for (int i = 0; i < channels.getCount(); i++) {
            if (title.equals(((ChannelBean) channels.getItemAtPosition(i)).title)) {
                channels.performItemClick(null, i, 0);
                return waitForStarted(oa);
            }
        }
        throw new AssertionError(title + " is not in 综合办公");
    }
}
