/*
 * Checks what the home screen does once a login succeeds against the in-process test server. It
 * checks the unread badges on the grid tiles, the version check that a background push triggers,
 * the idle logout run by the command service, and the poll that reports a second login of the same
 * user. Services are not left to the system. Their intents are taken from the app's queue and run
 * by hand, through Robolectric's service controller or by calling the work method reflectively in
 * handle(). The update prompt is found among the window manager's views rather than as a dialog.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.service.CommandService;
import com.quanotix.china.zhongjin.service.UpdateLoginStateService;
import com.quanotix.china.zhongjin.service.UpdateService;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import oaserver.Approvals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the home screen looks after: unread badges, the update check, idle logout, logins elsewhere. */
public class HomeDutiesTest extends OaTest {
    /**
     * The application whose queues of started services and activities the tests read and drain.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void badgesCountTheOpenTasksNewNoticesAndStartedMeetingsAndRefreshAfterAPushLogin() {
        ActivityController<MainActivity> screen = homeScreen("zhangsan", "123456");
        MainActivity home = screen.get();
        // The counts arrive asynchronously, so the first one is awaited and the others are read
        // once it is in: 6 open tasks, 1 notice, 2 meetings, and no badge on contacts.
        waitFor("the badges", () -> "6".equals(badge(home, "待审")));
        assertEquals("1", badge(home, "知会"));
        assertEquals("2", badge(home, "会议"));
        assertNull(badge(home, "联系人"));

        // A seventh open task is added on the server; the badge only changes once the app queries
        // the server again.
        Approvals.Task task = new Approvals.Task();
        task.id = "t99";
        task.instId = "i1";
        task.assignee = "u1";
        server.approvals.tasks.add(task);
        screen.pause().stop();
        push("01", "t99"); // tapped in the background: the app logs in again, which refreshes the counts
        waitFor("the new count", () -> "7".equals(badge(home, "待审")));
    }

    @Test
    public void aPushInTheBackgroundChecksTheVersionAndUpdateOpensTheServersDownloadPage() {
        ActivityController<MainActivity> home = homeScreen("zhangsan", "123456");
        home.pause().stop();
        assertNull("the same version shows nothing", updateWindowAfterPush());
        server.users.companyConfig.configMap.MobileVersionNo = null;
        assertNull("no version shows nothing", updateWindowAfterPush());

        server.users.companyConfig.configMap.MobileVersionNo = "1.2.3"; // not newer than the app's, not the same
        // Cancel removes the window, which is gone only after the main looper has run.
        updateWindowAfterPush().findViewById(R.id.btn_update_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateWindow());
        updateWindowAfterPush().findViewById(R.id.btn_update).performClick();
        // Update starts a view intent for the server's download page, named by the company code.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url() + "/base/downLoadClient?companyCode=zhongjin", page.getDataString());
    }

    @Test
    public void idleTimeCountsFromTheLoginAndFifteenIdleMinutesLogOut() throws Exception {
        // the last touch of an earlier session, half an hour ago (the test plays the clock through it)
        SharedPreferencesUtil.saveStringData(app, "touchtime", String.valueOf(System.currentTimeMillis() - 30 * 60 * 1000));
        // The touch time set 30 minutes back does not cause a logout below, which shows that idle
        // time is counted from this login.
        MainActivity home = loginToHome("zhangsan", "123456");
        // The login starts the login-state poll first; one minute of looper time later, the idle
        // check is started.
        assertEquals(UpdateLoginStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CommandService.class.getName(), check.getComponent().getClassName());
        // The check runs synchronously and leaves the app running with user u1 still in the
        // database.
        handle(check);
        assertFalse(TestApp.exited);
        assertEquals("u1", new SqlUtil(app).selectUserId());

        // A touch 16 minutes back passes the fifteen-minute limit, so the same check ends the app,
        // finishes home, clears the user and opens login.
        SharedPreferencesUtil.saveStringData(app, "touchtime", String.valueOf(System.currentTimeMillis() - 16 * 60 * 1000));
        handle(check);
        assertTrue(TestApp.exited);
        assertTrue(home.isFinishing());
        assertNull(new SqlUtil(app).selectUserId());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginOnAnotherDeviceIsReportedByThePollAndEndsTheApp() throws Exception {
        loginToHome("zhangsan", "123456");
        Intent poll = shadowOf(app).getNextStartedService();
        assertEquals(UpdateLoginStateService.class.getName(), poll.getComponent().getClassName());
        // The poll's start command runs directly. Waiting until the server records a visit ensures
        // this session is known before the second login.
        Robolectric.buildService(UpdateLoginStateService.class, poll).create().startCommand(0, 1);
        waitFor("the first poll", () -> !server.users.lastSeen.isEmpty());
        android.app.Dialog before = ShadowDialog.getLatestDialog(); // the login's wait dialog

        loginElsewhere("zhangsan", "123456");
        // Thirty seconds of looper time lets the poll run again and learn of the other login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The new dialog is detected by identity, because the latest dialog stops being the one
        // saved earlier.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该用户已在其他设备登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestApp.exited);
    }

    /**
     * Returns the badge text of the tile with the given title, or null while the badge is hidden,
     * and fails if no tile has that title.
     */
    private static String badge(MainActivity home, String title) {
        GridView grid = home.findViewById(R.id.gv_main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is built fresh from the adapter with no view to reuse, so it shows the
            // adapter's current counts.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) tile.findViewById(R.id.tv_channel)).getText().toString())) {
                TextView badge = tile.findViewById(R.id.tv_main_unread);
                return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /**
     * A push tapped with the app in the background: the app logs in again and checks the version;
     * runs the update service that the home screen starts then and returns its window, if it shows one.
     */
    private View updateWindowAfterPush() {
        while (shadowOf(app).getNextStartedService() != null) ;
        push("01", "t11");
        // The update service is started asynchronously after the re-login, so the test waits until
        // one is queued.
        waitFor("the update check", () -> shadowOf(app).peekNextStartedService() != null);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        while (shadowOf(app).getNextStartedActivity() != null) ; // the pushed task
        // The service's start command is run by hand; the window it may show is looked up
        // afterwards.
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        return updateWindow();
    }

    /** The update prompt's window, if one is on the screen. */
    private View updateWindow() {
        // Walks the views held by the window manager's shadow and picks the one that contains the
        // update prompt's cancel button.
        for (View v : org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowWindowManagerImpl>extract(
                app.getSystemService(android.content.Context.WINDOW_SERVICE)).getViews()) {
            if (v.findViewById(R.id.btn_update_cancel) != null) return v;
        }
        return null;
    }

    /** Runs the idle check as the system runs an IntentService's work. */
    private static void handle(Intent intent) throws Exception {
        // Only create() is called, so the service's own start command never queues the work.
        CommandService service = Robolectric.buildService(CommandService.class, intent).create().get();
        // onHandleIntent is protected in IntentService, so it is called through reflection on the
        // test thread, which waits for it to finish.
        Method work = CommandService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
    }

    /** The same user logs in from another device: a session of its own, then the login. */
    private void loginElsewhere(String user, String pass) throws Exception {
        // The image servlet sets a session cookie, and only its name=value part before the first
        // ';' is sent back with the login.
        HttpURLConnection image = (HttpURLConnection) new URL(server.url() + "/servlet/imageServlet").openConnection();
        String cookie = image.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection login = (HttpURLConnection) new URL(server.url() + "/base/loginCheck").openConnection();
        login.setRequestProperty("Cookie", cookie);
        login.setDoOutput(true);
        // Writing a form-encoded body with output enabled makes the request a POST.
        login.getOutputStream().write(("userName=" + user + "&password=" + pass).getBytes());
        // Success is judged only by the response text containing "loginSuccess":true.
        assertTrue(new String(login.getInputStream().readAllBytes()).contains("\"loginSuccess\":true"));
    }
}
