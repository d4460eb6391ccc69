/*
 * Tests of the login screen's hidden server settings, the saved-host list, About, the OA channel
 * list and its editor, and the H5 pages, run through Robolectric activity controllers. Each test
 * starts from the login or home screen given by OaTest's helpers, then builds every next screen by
 * hand from the intent the previous one started. Results are checked where the app leaves them:
 * App.APPHOST, the "hostip" preference, SqlUtil's host table, toasts, started intents, the
 * WebView's loaded data and the cookie store. The settings and swipeLeft helpers carry the
 * gestures needed to reach the settings screen and a list row's swipe menu.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.china.zhongjin.activity.AboutActivity;
import com.quanotix.china.zhongjin.activity.HostListActivity;
import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.LoginSettingActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.OAActivity;
import com.quanotix.china.zhongjin.activity.WebViewActivity;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.util.SqlUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The login screen's server settings, About, the OA channel list and editor, and the H5 pages. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellTest extends OaTest {

    /**
     * The first host field holds the current server's address, which is also the first row of the
     * saved list.
     */
    @Test
    public void serverAddressIsTypedPickedFromTheSavedListAndDeletedBySwiping() {
        LoginActivity login = launch();
        ActivityController<LoginSettingActivity> settings = settings(login);
        EditText host = settings.get().findViewById(R.id.et_server_login_setting);
        assertEquals(server.url(), host.getText().toString()); // the current host, saved in the list

        // An empty address is refused with a toast and the settings screen stays open.
        host.setText("");
        settings.get().findViewById(R.id.btn_server_login_setting).performClick();
        assertEquals("请输入连接地址", ShadowToast.getTextOfLatestToast());
        // A new address is accepted: the screen finishes, and the address becomes both App.APPHOST
        // and the "hostip" preference.
        host.setText("http://127.0.0.1:9");
        settings.get().findViewById(R.id.btn_server_login_setting).performClick();
        assertTrue(settings.get().isFinishing());
        assertEquals("http://127.0.0.1:9", App.APPHOST);
        assertEquals("http://127.0.0.1:9", SharedPreferencesUtil.getStringData(login, "hostip", null));

        // Reopening lists the saved hosts; populateItems lays out the rows so getChildAt returns
        // them, here the server's address and the one just typed.
        settings = settings(login);
        ListView hosts = settings.get().findViewById(R.id.slv_login_setting);
        shadowOf(hosts).populateItems();
        assertEquals(2, hosts.getCount());
        // Clicking row 0 copies that saved host into the address field.
        hosts.performItemClick(hosts.getChildAt(0), 0, 0);
        host = settings.get().findViewById(R.id.et_server_login_setting);
        assertEquals(server.url(), host.getText().toString());

        // After the swipe opens row 1's menu, the first child of the row's second child is
        // clicked; only the server's own address is left in SqlUtil's host list.
        swipeLeft(hosts, 1);
        ((ViewGroup) ((ViewGroup) hosts.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(List.of(server.url()), new SqlUtil(login).getHostList());
    }

    @Test
    public void hostPickedFromTheSavedHostsIsUsedAndSelectedOnesAreDeleted() {
        // Each pass opens settings anew and saves one address, so the list ends as the server's
        // address, then :9, then :10, which is why position 1 below is :9.
        LoginActivity login = launch();
        for (String typed : new String[] {"http://127.0.0.1:9", "http://127.0.0.1:10"}) {
            LoginSettingActivity typing = settings(login).get();
            ((EditText) typing.findViewById(R.id.et_server_login_setting)).setText(typed);
            typing.findViewById(R.id.btn_server_login_setting).performClick();
        }
        ActivityController<LoginSettingActivity> settings = settings(login);
        // The icon next to the field starts HostListActivity, which is built from that intent.
        settings.get().findViewById(R.id.iv_server_login_setting).performClick();
        HostListActivity list = Robolectric.buildActivity(HostListActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        ListView hosts = list.findViewById(R.id.lv_hostlist);
        // A plain click on position 1 picks :9: App.APPHOST changes at once and the list screen
        // finishes.
        hosts.performItemClick(null, 1, 0);
        assertTrue(list.isFinishing());
        assertEquals("http://127.0.0.1:9", App.APPHOST);
        // Pausing and resuming makes the settings screen reload its field from the chosen host.
        settings.pause().resume();
        assertEquals("http://127.0.0.1:9", ((EditText) settings.get().findViewById(R.id.et_server_login_setting)).getText().toString());
        // Only the confirm button writes the choice to the "hostip" preference.
        settings.get().findViewById(R.id.btn_server_login_setting).performClick();
        assertEquals("http://127.0.0.1:9", SharedPreferencesUtil.getStringData(list, "hostip", null));

        settings = settings(login);
        settings.get().findViewById(R.id.iv_server_login_setting).performClick();
        list = Robolectric.buildActivity(HostListActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        hosts = list.findViewById(R.id.lv_hostlist);
        // Tapping the right navigation icon first means the click on position 1 does not pick and
        // close; after the delete button, :9 is gone from the table.
        list.findViewById(R.id.nav_iv_right).performClick();
        hosts.performItemClick(null, 1, 0);
        list.findViewById(R.id.btn_hostlist_del).performClick();
        assertEquals(List.of(server.url(), "http://127.0.0.1:10"), new SqlUtil(list).getHostList());
        assertNull("the deleted host is no longer the chosen one", SharedPreferencesUtil.getStringData(list, "hostip", null));
    }

    /**
     * The About entry sits on the home screen, so the test logs in first.
     */
    @Test
    public void aboutShowsTheVersion() {
        MainActivity home = loginToHome("zhangsan", "123456");
        home.findViewById(R.id.tv_main_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.tv_nav_title)).getText().toString());
        // The version text is compared with a fixed string, so it must change whenever the app's
        // version does.
        assertEquals("版本号: 1.2.3.0.2", ((TextView) about.findViewById(R.id.tv_act_about_version)).getText().toString());
    }

    @Test
    public void oaListOpensAnH5PageWithTheSessionAndTheEditorPutsChannelsOnTheHomeScreen() {
        // homeScreen keeps the controller so the home screen can be paused and resumed once the
        // editor saves.
        ActivityController<MainActivity> home = homeScreen("zhangsan", "123456");
        OAActivity oa = Robolectric.buildActivity(OAActivity.class, tapTile(home.get(), "综合办公")).setup().get();
        ListView channels = oa.findViewById(R.id.lv_oa);
        // The list is counted from the adapter, so the count holds whether or not the rows are
        // laid out.
        assertEquals("考试, 会议室 and 用车 are not listed here", 10, channels.getCount());
        // Row 0 starts WebViewActivity with the extra type "0".
        channels.performItemClick(null, 0, 0);
        Intent page = shadowOf(oa).getNextStartedActivity();
        assertEquals("0", page.getStringExtra("type"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webView);
        // The page arrives asynchronously; the test waits until loadDataWithBaseURL has been
        // called.
        waitFor("the page", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("元旦放假安排"));
        // The base URL is the server, and a JSESSIONID cookie for that URL carries the session
        // into the page.
        assertEquals(server.url(), shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(CookieManager.getInstance().getCookie(server.url()).startsWith("JSESSIONID="));
        // The back key only shows a toast and leaves the page open; the page's own control is the
        // way out.
        web.onBackPressed();
        assertEquals("请使用顶部返回键", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        // the page's own top back control
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("onclick=\"injectedObject.closeWindow()\""));
        // bridge calls closeWindow on the page's injected JavaScript object, which finishes the
        // activity.
        bridge(view, "closeWindow");
        assertTrue(web.isFinishing());

        // The tile with an empty title, the last one, opens the same activity as a channel editor
        // with a save button.
        OAActivity editor = Robolectric.buildActivity(OAActivity.class, tapTile(home.get(), "")).setup().get();
        assertEquals("保存", ((TextView) editor.findViewById(R.id.nav_add)).getText().toString());
        channels = editor.findViewById(R.id.lv_oa);
        channels.performItemClick(null, 0, 0); // 公告
        channels.performItemClick(null, 6, 0); // 考勤
        // Saving finishes the editor; the home screen shows the new tiles only after it resumes
        // and reloads.
        editor.findViewById(R.id.nav_add).performClick();
        assertTrue(editor.isFinishing());
        home.pause().resume();
        List<String> tiles = StartTest.tiles(home.get());
        // The chosen channels come before the blank tile, which stays last, hence the last three
        // titles.
        assertEquals(List.of("公告", "考勤", ""), tiles.subList(tiles.size() - 3, tiles.size()));
    }

    @Test
    public void h5PageWhoseSessionIsGoneSendsTheUserToLogin() {
        // The 任务 page is reached through 综合办公's channel list, with the session still valid at
        // first.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, tapOaChannel(loginToHome("zhangsan", "123456"), "任务")).setup().get();
        WebView view = web.findViewById(R.id.webView);
        waitFor("the page", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("整理年度合同台账"));

        // the page of a lost session shows the login logo, as the stand-in's error page does
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, server.url() + "/images/login-logo.png");
        // Requesting that image through the WebViewClient starts LoginActivity and calls App.exit,
        // which TestApp records in exited instead of ending the JVM.
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestApp.exited);
    }

    /** Ten taps on the login screen's logo show the server settings entry (once); opens the screen it starts. */
    static ActivityController<LoginSettingActivity> settings(LoginActivity login) {
        // At most ten taps, and the loop stops as soon as the entry is visible, so a second call
        // on the same login screen taps no more.
        for (int i = 0; i < 10 && login.findViewById(R.id.iv_login_setting).getVisibility() != View.VISIBLE; i++) {
            login.findViewById(R.id.iv_login_show_setting).performClick();
        }
        login.findViewById(R.id.iv_login_setting).performClick();
        // visible() attaches the window so the list rows get laid out with sizes, which
        // swipeLeft's coordinates and getChildAt depend on.
        return Robolectric.buildActivity(LoginSettingActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible();
    }

    /** A finger swiping a row of the list to the left, as the swipe menu expects. */
    static void swipeLeft(ListView list, int row) {
        // The gesture runs along the row's vertical middle, starting 20 px in from the list's
        // right edge.
        View item = list.getChildAt(row);
        // At 360dp xhdpi the list is 720 px wide, so x is 700; the finger moves to 550, then lifts
        // at 400.
        float y = item.getTop() + item.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        // The events are 50 ms apart and share one down time, so the list sees them as one
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 300, y, 0));
        // The row is not left pressed, so the gesture was taken as a swipe, not a tap.
        assertFalse(item.isPressed());
    }
}
