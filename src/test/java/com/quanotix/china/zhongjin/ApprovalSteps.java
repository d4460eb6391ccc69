package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.quanotix.china.zhongjin.activity.ApproveDetailActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.ToApproveActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** The user's steps through the approval screens, and the form page's part (the WebView runs no script here). */
public abstract class ApprovalSteps extends OaTest {
    /** The open detail screen, paused while the approval screen is in front of it. */
    protected ActivityController<ApproveDetailActivity> detail;

    /** App's static switches as a fresh process has them (TestApp clears only its lists). */
    @Before
    public void freshSwitches() {
        App.selectMode = false;
        App.buttonsExpanded = false;
        App.addSignOrder = 1;
        App.informAdapter = null;
    }

    /** Lets the answers still on their way arrive now: the next test's main looper would get them. */
    @After
    public void answersIn() throws Exception {
        Field f = HttpUtils.class.getDeclaredField("EXECUTOR");
        f.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
        waitFor("the last answers", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in as zhangsan and taps a home tile. */
    public <T extends Activity> T tile(String title, Class<T> type) {
        return tile("zhangsan", "123456", title, type);
    }

    public <T extends Activity> T tile(String user, String pass, String title, Class<T> type) {
        return open(type, tapTile(loginToHome(user, pass), title));
    }

    /** A list tile, once its first page is in. */
    public ToApproveActivity list(String title) {
        ToApproveActivity list = tile(title, ToApproveActivity.class);
        waitFor("the list", () -> !titles(list).isEmpty() || list.findViewById(R.id.rl_toapprove_nodata).getVisibility() == View.VISIBLE);
        return list;
    }

    public static ListView rows(ToApproveActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.pl_review_list)).getRefreshableView();
    }

    /** The row titles the list shows. */
    public static List<String> titles(ToApproveActivity list) {
        ListAdapter adapter = rows(list).getAdapter();
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        return texts(adapter, R.id.tv_item_review_title);
    }

    public static List<String> texts(ListAdapter adapter, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Pulls the list down (true) or up at its end (false), as the gesture ends. */
    public static void pull(ToApproveActivity list, boolean down) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(list.findViewById(R.id.pl_review_list));
        if (down) listener.onPullDownToRefresh(null);
        else listener.onPullUpToRefresh(null);
    }

    /** Taps the list row with this title and opens the detail it starts. */
    public ApproveDetailActivity openRow(ToApproveActivity list, String title) {
        rows(list).performItemClick(null, titles(list).indexOf(title) + 1, 0);
        return openDetail(waitForStarted(list));
    }

    /** Opens a task's detail and plays the page's load. */
    public ApproveDetailActivity openDetail(Intent intent) {
        detail = Robolectric.buildActivity(ApproveDetailActivity.class, intent).setup();
        ApproveDetailActivity d = detail.get();
        WebView web = d.findViewById(R.id.wv_review_detail);
        waitFor("the form", () -> d.isFinishing() || shadowOf(web).getLastLoadDataWithBaseURL() != null);
        if (!d.isFinishing()) {
            shadowOf(web).getWebViewClient().onPageFinished(web, App.APPHOST);
            bridge(d, "getactId", "opinion");
            waitFor("the buttons", () -> ((GridView) d.findViewById(R.id.gv_approve_detail)).getAdapter() != null);
        }
        return d;
    }

    /** Taps a button of the detail screen, unfolding them first when it is folded away. */
    public static void tap(ApproveDetailActivity d, String button) {
        GridView grid = d.findViewById(R.id.gv_approve_detail);
        if (!texts(grid.getAdapter(), R.id.tv_item_approve_detail).contains(button)) d.findViewById(R.id.iv_approve_detail_down).performClick();
        int at = texts(grid.getAdapter(), R.id.tv_item_approve_detail).indexOf(button);
        assertTrue(button, at >= 0);
        grid.performItemClick(null, at, 0);
    }

    /** Taps an item of the detail screen's 更多 menu. */
    public static void menu(ApproveDetailActivity d, int item) {
        d.findViewById(R.id.btn_review_detail_more).performClick();
        popup().getContentView().findViewById(item).performClick();
    }

    /** The approval screen the detail starts, with the detail paused behind it. */
    public <T extends Activity> T next(Class<T> type) {
        Intent intent = waitForStarted(detail.get());
        detail.pause().stop();
        return open(type, intent);
    }

    /** Back on the detail screen after the approval screen closed. */
    public ApproveDetailActivity back() {
        return detail.restart().resume().get();
    }

    /** Calls a method of the form page's bridge object, as the page's script does. */
    public static void bridge(ApproveDetailActivity d, String method, String... args) {
        bridge((WebView) d.findViewById(R.id.wv_review_detail), method, args);
    }

    /**
     * Plays the form page for the function the app called last: the page posts the call's JSON,
     * with its own task and instance ids and the fields the user typed on it, to the path it names
     * for that function, and hands the answer to the bridge. Returns the call's JSON.
     */
    public Map<String, String> page(ApproveDetailActivity d, String... typed) throws Exception {
        ShadowWebView web = shadowOf((WebView) d.findViewById(R.id.wv_review_detail));
        Matcher page = Pattern.compile("var T='(.*?)',I='(.*?)',R=(\\{.*?\\});").matcher(web.getLastLoadDataWithBaseURL().data);
        Matcher call = Pattern.compile("javascript:(\\w+)\\('(.*)'\\)").matcher(web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl(), page.find() && call.find());
        StringBuffer json = new StringBuffer();
        Matcher u = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(call.group(2));
        while (u.find()) u.appendReplacement(json, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16))));
        u.appendTail(json);
        Map<String, String> data = new Gson().fromJson(json.toString(), Map.class);
        Map<String, String> form = new Gson().fromJson(json.toString(), Map.class);
        form.putIfAbsent("taskId", page.group(1));
        form.putIfAbsent("instId", page.group(2));
        for (int i = 0; i < typed.length; i += 2) form.put(typed[i], typed[i + 1]);
        String path = (String) new Gson().fromJson(page.group(3), Map.class).get(call.group(1));
        Map<String, String> answer = new Gson().fromJson(post(path, form), Map.class);
        bridge(d, "androidReceiveData", answer.get("errorCode"), answer.get("message"));
        return data;
    }

    public String post(String path, Map<String, ?> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, ?> e : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue() == null ? "" : e.getValue()), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Taps the row of a list view that shows this text in the view with this id. */
    public static void pick(AdapterView<?> list, int id, String text) {
        int at = texts((ListAdapter) list.getAdapter(), id).indexOf(text);
        assertTrue(text, at >= 0);
        list.performItemClick(null, at, 0);
    }

    /** Hands the result the callee set back to the caller that started it with this request. */
    public static void returnTo(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    public static String text(android.app.Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }
}
