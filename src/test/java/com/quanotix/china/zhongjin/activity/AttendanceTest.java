/*
 * Tests of attendance against the test server's attendance model, whose clock each test fixes
 * through serverTime before anything signs. The shadowed AMap client supplies ADDRESS as the
 * phone's location whenever the screen asks for one. open() logs in, taps 考勤 in the OA list and,
 * when location is granted, waits until today's status has loaded. Detail and complaint screens
 * are built by hand from the intents their links start, and a complaint's result is handed back to
 * the detail screen explicitly. Server-side records are also made directly with sign, to reach
 * states the screen alone would not.
 */
package com.quanotix.china.zhongjin.activity;

import static com.quanotix.china.zhongjin.ShadowAMapLocationClient.ADDRESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.quanotix.china.zhongjin.App;
import com.quanotix.china.zhongjin.OaTest;
import com.quanotix.china.zhongjin.R;
import com.quanotix.china.zhongjin.ShadowAMapLocationClient;
import com.quanotix.china.zhongjin.util.SharedPreferencesUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import oaserver.Attendance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attendance (考勤): today's status and clock, signing in and out, the record's detail, complaints. */
@Config(shadows = ShadowAMapLocationClient.class)
public class AttendanceTest extends OaTest {

    @Test
    public void todaysStatusWithTheLocatedAddressAndTheServersClock() {
        // The server's clock reads 08:30:05; the screen's clock below starts from that value.
        serverTime(8, 30, 5);
        AttendanceActivity screen = open(true).get();
        assertEquals("考勤", text(screen, R.id.title));
        // The date line is the ISO date, two spaces, then the weekday's name in Chinese.
        assertEquals(LocalDate.now() + "  " + DateTimeFormatter.ofPattern("EEEE", Locale.CHINA).format(LocalDate.now()),
                text(screen, R.id.tv_attendance_time_date));
        assertEquals("默认班次:  09:00-17:30", text(screen, R.id.tv_attendance_time_worktime));
        assertEquals(ADDRESS, text(screen, R.id.tv_attendance_location));
        // The located address is also saved under the "address" preference.
        assertEquals(ADDRESS, SharedPreferencesUtil.getStringData(screen, "address", null));
        // Nobody has signed in today yet, so the sign-in row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_attendance_signin).getVisibility());
        // the clock runs from the server's time, not the phone's; its first tick already adds a second
        assertEquals("08:30:06", text(screen, R.id.tv_attendance_sign_time));
        // Advancing the main looper by one second makes the clock tick once, from :06 to :07.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("08:30:07", text(screen, R.id.tv_attendance_sign_time));
    }

    @Test
    public void signInThenSignOutWithTheLocatedAddress() {
        // 08:50 is before the shift's 09:00 start, so this sign-in is on time.
        serverTime(8, 50, 0);
        AttendanceActivity screen = open(true).get();
        screen.findViewById(R.id.btn_sign).performClick();
        // The sign-in request answers asynchronously; the row shows once it has.
        waitFor("signed in", () -> screen.findViewById(R.id.rl_attendance_signin).getVisibility() == View.VISIBLE);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // This is the server's record for u1, the user open() logs in as zhangsan.
        Attendance.Record record = server.attendance.today("u1");
        assertEquals(ADDRESS, record.address);
        assertEquals("MOBILE", record.signInDevice);
        assertEquals("08:50", text(screen, R.id.tv_attendance_signin_time));
        // The MOBILE device code is shown as 移动端.
        assertEquals("移动端", text(screen, R.id.tv_attendance_signintype));
        // An on-time sign-in offers no complaint link.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_attendance_signin_cp).getVisibility());
        // After signing in, the same button offers sign-out.
        assertEquals("签退", text(screen, R.id.tv_attendance_sign_state));

        // 17:45 is after the shift's 17:30 end, so the server marks the sign-out NORMAL.
        serverTime(17, 45, 0);
        screen.findViewById(R.id.btn_sign).performClick();
        waitFor("signed out", () -> screen.findViewById(R.id.rl_attendance_signout).getVisibility() == View.VISIBLE);
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        assertEquals("NORMAL", record.signOutResult);
        assertEquals("17:45", text(screen, R.id.tv_attendance_signout_time));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_attendance_signout_cp).getVisibility());
    }

    @Test
    public void recordDetailOfALateSignInTakesAComplaint() {
        // Signing directly on the server at 09:20, after 09:00, makes the record late before the
        // screen opens.
        serverTime(9, 20, 0);
        server.attendance.sign("u1", "in", ADDRESS, "MOBILE");
        AttendanceActivity screen = open(true).get();
        assertEquals("迟到", text(screen, R.id.tv_attendance_signin_info));
        screen.findViewById(R.id.rl_attendance_signin).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("SIGNIN", started.getStringExtra("flag"));
        AttendanceDetailActivity detail = Robolectric.buildActivity(AttendanceDetailActivity.class, started).setup().get();
        assertEquals("09:20  签到", text(detail, R.id.tv_attendance_detail_time));
        assertEquals("迟到", text(detail, R.id.tv_attendance_detail_info));
        // The detail line joins the device name and the address with " , ".
        assertEquals("移动端 , " + ADDRESS, text(detail, R.id.tv_attendance_detail_device));

        detail.findViewById(R.id.btn_attendance_detail_cp).performClick();
        // The complaint is started for a result with request code 1; Robolectric does not deliver
        // results by itself, so its result code and intent are passed to the detail screen by
        // hand.
        ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(1, forResult.requestCode);
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, forResult.intent).setup().get();
        submit(complaint, "地铁故障");
        waitFor("the complaint", complaint::isFinishing);
        detail.onActivityResult(1, shadowOf(complaint).getResultCode(), shadowOf(complaint).getResultIntent());
        assertEquals("地铁故障", text(detail, R.id.tv_attendance_cpinfo));
        // Once a complaint is on file, the complaint button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_attendance_detail_cp).getVisibility());
        assertEquals("SIGNIN", server.attendance.explanations.get(0).type);
    }

    @Test
    public void complaintOnALateSignInIsEditedUntilHandledThenReadsHandled() {
        serverTime(9, 30, 0);
        server.attendance.sign("u1", "in", ADDRESS, "MOBILE");
        ActivityController<AttendanceActivity> controller = open(true);
        AttendanceActivity screen = controller.get();
        ComplaintActivity complaint = complaintFrom(screen, R.id.tv_attendance_signin_cp);
        assertEquals("签到", text(complaint, R.id.tv_complaint_sign_type));
        assertEquals("迟到", text(complaint, R.id.tv_complaint_sign_info));

        // Whitespace alone counts as empty: a toast, no finish and nothing sent.
        submit(complaint, "  ");
        assertEquals("请输入申诉内容", ShadowToast.getTextOfLatestToast());
        assertFalse(complaint.isFinishing());
        assertTrue(server.attendance.explanations.isEmpty());
        submit(complaint, "堵车");
        // The counter shows the typed length against a maximum of 340, and "堵车" is two characters.
        assertEquals("2 / 340", text(complaint, R.id.tv_complaint_length));
        waitFor("the complaint", complaint::isFinishing);
        assertEquals("申诉成功", ShadowToast.getTextOfLatestToast());

        // back on the screen it reloads once; the pending complaint opens for editing
        controller.pause().resume();
        // The latest dialog is the reload's progress dialog; it is captured before waiting so the
        // wait watches that one dialog.
        Dialog reloading = ShadowDialog.getLatestDialog();
        waitFor("the reload", () -> !reloading.isShowing());
        // While the complaint is pending, the link still reads 申诉 and reopens it with its text.
        complaint = complaintFrom(screen, R.id.tv_attendance_signin_cp);
        assertEquals("堵车", ((EditText) complaint.findViewById(R.id.et_complaint)).getText().toString());
        submit(complaint, "堵车，已附出租车票");
        waitFor("the edit", complaint::isFinishing);
        // The edit replaces the pending complaint rather than adding one.
        assertEquals(1, server.attendance.explanations.size());
        assertEquals("堵车，已附出租车票", server.attendance.explanations.get(0).memo);

        // Once the complaint's status is FINISHED, the link reads 已处理 and tapping it starts
        // nothing.
        server.attendance.explanations.get(0).status = "FINISHED"; // the office handles it
        controller.pause().resume();
        waitFor("已处理", () -> text(screen, R.id.tv_attendance_signin_cp).equals("已处理"));
        screen.findViewById(R.id.tv_attendance_signin_cp).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void signOutComplaintShowsTheSignOutDevice() {
        // A PC sign-in at 08:40 is on time, so only sign-out gets a link; a mobile sign-out at
        // 16:00, before 17:30, is early.
        serverTime(8, 40, 0);
        server.attendance.sign("u1", "in", "办公室", "PC");
        serverTime(16, 0, 0);
        server.attendance.sign("u1", "out", ADDRESS, "MOBILE");
        AttendanceActivity screen = open(true).get();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_attendance_signin_cp).getVisibility());
        ComplaintActivity complaint = complaintFrom(screen, R.id.tv_attendance_signout_cp);
        assertEquals("签退", text(complaint, R.id.tv_complaint_sign_type));
        assertEquals("早退", text(complaint, R.id.tv_complaint_sign_info));
        // The complaint shows the sign-out's device, not the sign-in's PC.
        assertEquals("移动端", text(complaint, R.id.tv_complaint_device));
    }

    @Test
    public void signInAlreadyMadeAtThePcShowsTheServersMessageAndReloads() {
        serverTime(8, 45, 0);
        AttendanceActivity screen = open(true).get();
        // The screen loaded before the PC sign-in, so it still offers sign-in when tapped.
        assertEquals("签到", text(screen, R.id.tv_attendance_sign_state));
        server.attendance.sign("u1", "in", "办公室", "PC");
        screen.findViewById(R.id.btn_sign).performClick();
        waitFor("the reload", () -> screen.findViewById(R.id.rl_attendance_signin).getVisibility() == View.VISIBLE);
        // The server refuses the second sign-in with this message, and the screen reloads to show
        // the PC's record.
        assertEquals("今天已签到", ShadowToast.getTextOfLatestToast());
        assertEquals("电脑端", text(screen, R.id.tv_attendance_signintype));
        // The refused mobile attempt leaves the PC record's address unchanged.
        assertEquals("办公室", server.attendance.today("u1").address);
        assertEquals("签退", text(screen, R.id.tv_attendance_sign_state));
    }

    @Test
    public void refusedLocationAsksOnceMoreThenSendsToTheAppSettings() {
        // Without the permission, the screen asks for location with request code 1.
        AttendanceActivity screen = open(false).get();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The first denial brings up the dialog; its positive button asks again and stores "1"
        // under location_agree.
        deny(screen);
        clickPositive();
        assertEquals("1", SharedPreferencesUtil.getStringData(screen, "location_agree", null));
        // With location_agree set, a second denial's positive button opens the app's settings page
        // instead of asking again.
        deny(screen);
        clickPositive();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
        // With no location, no status is loaded and no record is made.
        assertEquals("", text(screen, R.id.tv_attendance_sign_state));
        assertNull(server.attendance.today("u1"));
    }

    @Test
    public void goneSessionClosesTheScreen() {
        // Only coarse location is granted here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity home = loginToHome("zhangsan", "123456");
        // With the cookies cleared, the server rejects the request; the screen shows a toast and
        // finishes.
        App.cookieStore.clear(); // the server no longer knows the session
        AttendanceActivity screen = Robolectric.buildActivity(AttendanceActivity.class, attendance(home)).setup().get();
        waitFor("the answer", screen::isFinishing);
        assertEquals("服务器端异常", ShadowToast.getTextOfLatestToast());
    }

    /** 考勤 in 综合办公's list. */
    private static Intent attendance(MainActivity home) {
        // tapOaChannel returns the intent the channel row starts; the check makes sure 考勤 leads to
        // AttendanceActivity.
        Intent intent = tapOaChannel(home, "考勤");
        assertEquals(AttendanceActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens 考勤 from the home screen as its channel does, with or without the location permission. */
    private ActivityController<AttendanceActivity> open(boolean locationGranted) {
        // The permissions are granted before the activity is built, so it skips the request
        // dialog.
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        ActivityController<AttendanceActivity> controller =
                Robolectric.buildActivity(AttendanceActivity.class, attendance(loginToHome("zhangsan", "123456"))).setup();
        // Waiting only when location is granted, because without it the status stays empty.
        if (locationGranted) {
            waitFor("today's status", () -> text(controller.get(), R.id.tv_attendance_sign_state).length() > 0);
        }
        return controller;
    }

    private void serverTime(int hour, int minute, int second) {
        // Today's date at the given time, in the system zone, as epoch milliseconds: 08:30:05
        // today, for instance.
        long at = LocalDate.now().atTime(hour, minute, second).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The clock returns one fixed instant, so server times stay put until the next serverTime
        // call.
        server.attendance.clock = () -> at;
    }

    private static ComplaintActivity complaintFrom(AttendanceActivity screen, int link) {
        // The link must read 申诉 before it is tapped; 已处理 starts nothing.
        assertEquals("申诉", text(screen, link));
        screen.findViewById(link).performClick();
        return Robolectric.buildActivity(ComplaintActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static void submit(ComplaintActivity complaint, String text) {
        ((EditText) complaint.findViewById(R.id.et_complaint)).setText(text);
        // The header's save text submits the complaint.
        complaint.findViewById(R.id.tv_head_save).performClick();
    }

    private static void deny(Activity screen) {
        // A denial is simulated by calling the callback directly with request code 1, the code of
        // the screen's request.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    }

    private static void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("授权后才可使用该功能", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs posted work, so the next dialog or started intent is ready before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
