/*
 * Drives the gesture-lock screens and push-notification taps through Robolectric, on top of the
 * helpers it inherits. Each test opens a screen and hands the intent that screen starts to pad(),
 * which builds the pattern pad. drawn() turns cell numbers into touch events on that pad and
 * returns the prompt shown afterwards. pref() reads the results back from shared preferences.
 * forget() empties the queue of started screens and services before a push, so the next intent
 * awaited is the one the push caused, and lockedPushed() chains login, lock() and a background
 * push to reach the unlock pad.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Switch;

import com.quanotix.china.zhongjin.activity.ApproveDetailActivity;
import com.quanotix.china.zhongjin.activity.GestureActivity;
import com.quanotix.china.zhongjin.activity.LoginActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.MeetingDetailActivity;
import com.quanotix.china.zhongjin.activity.SetGestureActivity;
import com.quanotix.china.zhongjin.service.ReloginService;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;
import com.quanotix.china.zhongjin.view.GesturePasswordView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock, and a push notification's click that opens the pushed item. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GestureTest extends OaTest {
    /**
     * The application that records every started activity and service; pref(), forget() and the
     * waits all read it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gestureIsSwitchedOnDrawnTwiceChangedAndSwitchedOff() {
        MainActivity home = loginToHome("zhangsan", "123456");
        home.findViewById(R.id.tv_main_gesture).performClick();
        ActivityController<GestureActivity> settings = Robolectric.buildActivity(GestureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        Switch lock = settings.get().findViewById(R.id.switch_gesture);
        lock.setChecked(true);
        // Turning the switch on writes the lock state at once, before any pattern exists.
        assertEquals("1", pref("gesture_state"));
        Button draw = settings.get().findViewById(R.id.btn_set_gesture);
        assertEquals("绘制手势密码", draw.getText().toString());

        draw.performClick();
        SetGestureActivity pad = pad(shadowOf(settings.get()).getNextStartedActivity()).get();
        // Three cells are rejected; the fourth cell in the next try is what makes the pad ask for
        // a repeat.
        assertEquals("至少要连接4个点，请重试", drawn(pad, 0, 1, 2));
        assertEquals("请再次绘制", drawn(pad, 0, 1, 2, 5));
        // The mismatch keeps the first pattern, so the single matching draw on the next line
        // completes the pair.
        assertEquals("两次绘制的图案不一样，请重新绘制", drawn(pad, 0, 3, 6, 7));
        drawn(pad, 0, 1, 2, 5);
        assertEquals("解锁图案绘制成功", ShadowToast.getTextOfLatestToast());
        // Each cell is stored as its row then its column: cells 0, 1 and 2 give 00, 01 and 02, and
        // cell 5 (row 1, column 2) gives 12.
        assertEquals("00010212", pref("gesture_pass"));
        // The settings screen is paused and resumed, as when the pad closes over it, before its
        // button label is checked again.
        settings.pause().resume();
        assertEquals("修改手势密码", draw.getText().toString());

        draw.performClick();
        pad = pad(shadowOf(settings.get()).getNextStartedActivity()).get();
        assertEquals("请绘制旧图案", text(pad, R.id.tv_set_gesture_warn));
        // With a pattern saved, the button starts the change flow, which asks for the old pattern
        // first and keeps asking while it is wrong.
        assertEquals("旧图案错误，请重试", drawn(pad, 0, 3, 6, 7));
        assertEquals("请绘制新图案", drawn(pad, 0, 1, 2, 5));
        // Two equal draws of the new pattern replace the stored one.
        drawn(pad, 2, 4, 6, 7, 8);
        drawn(pad, 2, 4, 6, 7, 8);
        assertEquals("手势图案修改成功", ShadowToast.getTextOfLatestToast());
        // Cells 2, 4, 6, 7 and 8 become 02, 11, 20, 21 and 22.
        assertEquals("0211202122", pref("gesture_pass"));

        // Turning the lock off removes the stored pattern as well as setting the state to 0.
        lock.setChecked(false);
        assertEquals("0", pref("gesture_state"));
        assertNull(pref("gesture_pass"));
    }

    @Test
    public void pushClickInFrontOpensTheTaskAndInTheBackgroundLogsInAgainFirst() {
        ActivityController<MainActivity> home = homeScreen("zhangsan", "123456");
        // In front there is no "bg" flag, and the tap opens the approval screen at once, read
        // straight from the app's queue.
        assertNull("the app is in front", pref("bg"));
        forget();
        push("01", "t11");
        assertEquals(ApproveDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Stopping the home screen sets the flag. The pushed screen then only arrives through
        // waitForStarted, carrying the id, flag and actionName extras.
        home.pause().stop();
        assertEquals("the app went to the background", "1", pref("bg"));
        forget();
        push("01", "t11");
        Intent task = waitForStarted(app);
        assertEquals(ApproveDetailActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("t11", task.getStringExtra("id"));
        assertEquals("0", task.getStringExtra("flag"));
        assertEquals("contract", task.getStringExtra("actionName"));

        forget();
        // A type 03 push opens the meeting screen instead of the approval screen.
        push("03", "m1");
        Intent meeting = waitForStarted(app);
        assertEquals(MeetingDetailActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("m1", meeting.getStringExtra("id"));

        // Starting the home screen again clears the flag.
        home.start();
        assertNull("back in the foreground", pref("bg"));
    }

    @Test
    public void pushWithTheGestureLockAsksForTheGestureAndFourWrongOnesSendToLogin() {
        SetGestureActivity pad = lockedPushed();
        assertEquals("请绘制解锁图案", text(pad, R.id.tv_set_gesture_warn));
        // Each of the first three wrong unlock draws shows the retry prompt; the fourth draw ends
        // the session.
        for (int i = 0; i < 3; i++) assertEquals("图案错误，请重试", drawn(pad, 0, 3, 6, 7));
        drawn(pad, 0, 3, 6, 7);
        assertEquals("错误次数太多，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        // Being sent to login also drops the saved pattern.
        assertNull(pref("gesture_pass"));
    }

    @Test
    public void pushWithTheGestureLockAndTheRightGestureLogsInAgainAndOpensTheTask() {
        SetGestureActivity pad = lockedPushed();
        forget();
        drawn(pad, 0, 1, 2, 5);
        // The right pattern closes the pad and starts the re-login service, and the pushed task is
        // only awaited after that.
        assertTrue(pad.isFinishing());
        assertEquals(ReloginService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ApproveDetailActivity.class.getName(), waitForStarted(app).getComponent().getClassName());
    }

    @Test
    public void forgettingTheGestureAfterLoginClearsTheSavedUser() {
        SetGestureActivity pad = lockedPushed(); // the login screen closed the database on its way out
        pad.findViewById(R.id.tv_gesture_forget).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        // The database is reopened only to read the user table, which the forget link emptied.
        App.initDB();
        try (android.database.Cursor users = App.readableDatabase.rawQuery("select * from user_info", null)) {
            assertEquals(0, users.getCount());
        }
    }

    /** Logged in, the gesture lock on, the app in the background, then a push tapped: the gesture pad it asks for. */
    private SetGestureActivity lockedPushed() {
        ActivityController<MainActivity> home = homeScreen("zhangsan", "123456");
        lock(home.get());
        home.pause().stop();
        forget();
        push("01", "t11");
        // The push is sent only after the lock is set and home is stopped, so the screen it starts
        // is the unlock pad and not the task.
        return pad(waitForStarted(app)).get();
    }

    /** Forgets the screens and services started so far, so that the next one awaited is the new one. */
    private void forget() {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedService() != null) ;
    }

    /**
     * Switches the gesture lock on from the home screen, draws 0-1-2-5 twice and goes back home;
     * the system stops and destroys the screens that closed.
     */
    private static void lock(MainActivity home) {
        home.findViewById(R.id.tv_main_gesture).performClick();
        ActivityController<GestureActivity> settings = Robolectric.buildActivity(GestureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ((Switch) settings.get().findViewById(R.id.switch_gesture)).setChecked(true);
        settings.get().findViewById(R.id.btn_set_gesture).performClick();
        ActivityController<SetGestureActivity> pad = pad(shadowOf(settings.get()).getNextStartedActivity());
        drawn(pad.get(), 0, 1, 2, 5);
        drawn(pad.get(), 0, 1, 2, 5);
        assertEquals("解锁图案绘制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pad.get().isFinishing());
        pad.pause().stop().destroy();
        settings.get().onBackPressed();
        settings.pause().stop().destroy();
    }

    /**
     * Returns the stored string, or null when the key has no value.
     */
    private String pref(String key) {
        return SharedPreferencesUtil.getStringData(app, key, null);
    }

    private static ActivityController<SetGestureActivity> pad(Intent intent) {
        // The test fails unless the intent targets the pattern pad. setup() and visible() attach
        // the pad to a window, so the view is laid out on the 360x640dp screen configured above.
        assertEquals(SetGestureActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SetGestureActivity> pad = Robolectric.buildActivity(SetGestureActivity.class, intent).setup().visible();
        GesturePasswordView view = pad.get().findViewById(R.id.view_gesture);
        // The view is drawn once onto a bitmap of its own size before any touch is dispatched.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return pad;
    }

    /** Draws through the 3x3 cells (0 top left .. 8 bottom right) and returns the prompt then shown. */
    private static String drawn(SetGestureActivity pad, int... cells) {
        GesturePasswordView view = pad.findViewById(R.id.view_gesture);
        // The grid is taken to be the largest centred square. For a 720x1000 px view, side is 720,
        // left is 0 and top is 140.
        float side = Math.min(view.getWidth(), view.getHeight());
        float left = (view.getWidth() - side) / 2, top = (view.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Each cell's centre lies at an odd sixth of the square. Cell 5 is column 2 and row 1,
            // so x = left + side*5/6 and y = top + side*3/6.
            float x = left + side * (2 * (cells[i] % 3) + 1) / 6, y = top + side * (2 * (cells[i] / 3) + 1) / 6;
            // All events share the down time t and are one millisecond apart; the first is a DOWN
            // and the rest are MOVEs.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The last cell also gets an UP at the same spot, which ends the stroke; a one-cell
            // draw is just a DOWN followed by an UP.
            if (i == cells.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Advancing the main looper by 300 ms runs the pad's delayed work after the stroke, before
        // the prompt is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return text(pad, R.id.tv_set_gesture_warn);
    }
}
