/*
 * Exercises the meeting-room screens after logging in as zhangsan: the room list with each room's
 * status, the search popup, the booking form with its local and server-side refusals, a room's
 * bookings, my bookings with paging and reload, a booking's detail with its call action, and
 * revoking. Tests seed or change the in-memory server's rooms, bookings and users before opening
 * screens, then compare row texts built by calling the adapters' getView directly. Dialogs and
 * popups are driven through Robolectric's latest-dialog and latest-popup records, and the main
 * looper is idled after each pick so the click handlers run before the next step.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.MeetingRoomActivity;
import com.quanotix.china.zhongjin.activity.MeetingRoomBookActivity;
import com.quanotix.china.zhongjin.activity.MeetingRoomBookedDetailActivity;
import com.quanotix.china.zhongjin.activity.MeetingRoomBookedListActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oaserver.Rooms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Meeting rooms: the list, search, booking, a room's bookings, my bookings, a booking's detail, revoking. */
public class MeetingRoomTest extends OaTest {
    /**
     * Computed once when the class loads; booking dates in seeds and expectations are offsets from
     * it.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Test
    public void roomListShowsEachRoomWithItsStatusNow() {
        // Minutes 0 to 24 × 60 = 1440 cover the whole day, so r3, the third row 火星, is in use at
        // any time of day.
        server.rooms.add("r3", "u2", TODAY, 0, 24 * 60, "", "");
        MeetingRoomActivity rooms = openRooms();
        assertEquals("会议室列表", text(rooms, R.id.nav_title));
        // Rows come in the list's order, each as name, head count and status joined by spaces.
        assertEquals("[木星 12人 空闲, 水星 20人 空闲, 火星 6人 使用中, 金星 30人 空闲]", roomRows(rooms).toString());
    }

    @Test
    public void searchByDateHoursHeadCountAndEquipmentThenBackShowsAllAgain() {
        MeetingRoomActivity rooms = openRooms();
        // The search icon opens a popup whose content view holds every search field.
        rooms.findViewById(R.id.iv_nav_pop_car_search).performClick();
        View pop = latestPopup().getContentView();
        pop.findViewById(R.id.rl_pop_meeting_room_search_date).performClick();
        // Tomorrow, the day the seeded 木星 booking falls on.
        pickDate(TODAY.plusDays(1));
        pickHour(pop, R.id.tv_pop_meeting_room_search_start_time, 9);
        pickHour(pop, R.id.tv_pop_meeting_room_search_end_time, 10);
        ((EditText) pop.findViewById(R.id.et_pop_meeting_room_search_user_count)).setText("10");
        TextView projector = pop.findViewById(R.id.cb_pop_meeting_room_search_video);
        assertEquals("投影仪", projector.getText().toString()); // it sends ifSupportVoh, which the rooms show as 投影仪
        projector.performClick();
        // The search answer installs a new adapter, so the old one is kept to tell when the result
        // has arrived.
        Adapter before = list(rooms).getAdapter();
        pop.findViewById(R.id.btn_pop_meeting_room_search_submit).performClick();
        waitFor("the search", () -> list(rooms).getAdapter() != before);
        // 木星 is booked 09:00-10:00 tomorrow, 火星 holds 6, 金星 has no projector
        assertEquals("[水星 20人 空闲]", roomRows(rooms).toString());

        Adapter found = list(rooms).getAdapter();
        // Back on a search result reloads the full list instead of closing the screen.
        rooms.onBackPressed();
        waitFor("the full list", () -> list(rooms).getAdapter() != found);
        assertEquals(4, roomRows(rooms).size());
        assertFalse(rooms.isFinishing());
    }

    @Test
    public void bookARoomThenItIsInTheRoomsAndMyBookings() {
        MeetingRoomActivity rooms = openRooms();
        // Row 1 is 水星.
        MeetingRoomBookActivity book = bookRoom(rooms, 1);
        assertEquals("预约会议室", text(book, R.id.tv_title));
        // Tomorrow from 14:00 to 15:00, a slot with no booking on 水星.
        fill(book, TODAY.plusDays(1), 14, 15);
        book.findViewById(R.id.tv_meeting_room_book_leader).performClick();
        ListView leaders = (ListView) latestPopup().getContentView();
        // The leader popup fills its list from a request, so the test waits for all three entries
        // before picking one.
        waitFor("the leader list", () -> leaders.getAdapter().getCount() == 3);
        // Position 2 shows 公司领导 and is stored as leader type 2 in the booking checked below.
        leaders.performItemClick(null, 2, 2);
        idle();
        assertEquals("公司领导", text(book, R.id.tv_meeting_room_book_leader));
        book.findViewById(R.id.sw_meeting_room_book_highunit).performClick();
        TextView projector = book.findViewById(R.id.sw_meeting_room_boom_video);
        assertEquals("需要投影仪", projector.getText().toString()); // it sends ifNeedVoh
        projector.performClick();
        ((EditText) book.findViewById(R.id.et_pop_book_meeting_room_tel)).setText("13800000001");
        ((EditText) book.findViewById(R.id.et_meeting_room_book_other)).setText("季度会");
        book.findViewById(R.id.btn_meeting_room_book_submit).performClick();
        // A successful booking finishes the form; the success toast is checked after that.
        waitFor("the booking", book::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // Index 1, because the server starts with one booking, 李四's on 木星, and the new one is
        // appended after it.
        Rooms.Booking made = server.rooms.bookings.get(1);
        // Room 602 booked by u1, the logged-in user; 2 is the picked leader position, 1 the
        // switched-on higher-unit option, then the projector flag set and the video flag unset,
        // and the memo text.
        assertEquals("602 u1 " + TODAY.plusDays(1) + " 14:00-15:00 2 1 true false 季度会", made.roomNo + " " + made.createUserId
                + " " + made.bookedDate + " " + made.bookedInterval + " " + made.leaderType + " " + made.hasHigherUnit + " "
                + made.ifNeedVoh + " " + made.ifNeedVedio + " " + made.mome);

        String row = TODAY.plusDays(1) + "  14:00-15:00 正常 ";
        // The same booking is listed with the booker's name in the room's list and with the room's
        // name in my bookings.
        assertEquals(List.of(row + "张三"), bookingRows(roomBookings(rooms, 1)));
        assertEquals(List.of(row + "水星"), bookingRows(myBookings(rooms)));
    }

    @Test
    public void badBookingsAreRefusedWithTheirMessage() {
        MeetingRoomActivity rooms = openRooms();
        MeetingRoomBookActivity book = bookRoom(rooms, 0);
        // Each submit resets the toast record first, so each entry is the message shown at once,
        // before any request.
        String[] refused = {
                submit(book, TODAY.minusDays(1), 14, 15), submit(book, TODAY.plusDays(15), 14, 15),
                submit(book, TODAY.plusDays(1), 15, 14), submit(book, TODAY, 0, 23)};
        // Yesterday, 15 days ahead (past the 14-day limit), a start after the end, and today from
        // 00:00, which has already passed, are all refused by the form itself.
        assertEquals("[选择的日期不能早于当前日期, 只能预约14天之内的会议室, 开始时间不能晚于结束时间, 开始时间不能早于当前时间]",
                Arrays.toString(refused));

        // An equal start and end gets past the form, which refuses only a start later than the
        // end, and is then refused by the server.
        submit(book, TODAY.plusDays(1), 14, 14);
        waitFor("the server's refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("预约失败:结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
        // 09:00 to 11:00 on 木星 overlaps 李四's 09:00-10:00 booking tomorrow.
        submit(book, TODAY.plusDays(1), 9, 11);
        waitFor("the server's refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("预约失败:该时段会议室已被预订", ShadowToast.getTextOfLatestToast());
        assertFalse(book.isFinishing());
        // Neither refused attempt was stored, so only the seeded booking remains.
        assertEquals(1, server.rooms.bookings.size());
    }

    @Test
    public void aRoomsBookingsShowTheRoomAndWhoBookedWhen() {
        MeetingRoomActivity rooms = openRooms();
        // Row 0 is 木星, which carries the seeded booking.
        MeetingRoomBookedListActivity list = roomBookings(rooms, 0);
        assertEquals("会议室详情", text(list, R.id.tv_title));
        assertEquals("木星", text(list, R.id.tv_header_meeting_room_name));
        assertEquals("视频会议  投影仪", text(list, R.id.tv_header_meeting_room_devices));
        assertEquals(List.of(TODAY.plusDays(1) + "  09:00-10:00 正常 李四"), bookingRows(list));
        // zhangsan starts with the adminRoom permission; the revoke test removes it to show the
        // other case.
        assertEquals("a room admin may revoke anyone's booking", View.VISIBLE, revokeButton(list, 0).getVisibility());

        // The order button starts the booking form for this room, passing its id and the two flags
        // ifv and ifa.
        list.findViewById(R.id.btn_meeting_room_order_list_order).performClick();
        Intent order = shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingRoomBookActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("r1", order.getStringExtra("id"));
        assertTrue(order.getBooleanExtra("ifv", false) && order.getBooleanExtra("ifa", false));
    }

    @Test
    public void myBookingsPageByTenAndStayOpenWhileOneIsInUse() {
        server.rooms.add("r4", "u1", TODAY, 0, 24 * 60, "", ""); // in use now: the answer carries 使用中
        // Eleven more bookings at minutes 600 to 660, i.e. 10:00-11:00, on each of the next eleven
        // days make twelve in all, two more than a page.
        for (int day = 1; day <= 11; day++) server.rooms.add("r4", "u1", TODAY.plusDays(day), 600, 660, "", "");
        MeetingRoomActivity rooms = openRooms();
        ActivityController<MeetingRoomBookedListActivity> screen = myBookingsScreen(rooms);
        MeetingRoomBookedListActivity mine = screen.get();
        assertEquals("我的预约", text(mine, R.id.tv_title));
        assertFalse(mine.isFinishing());
        // The first page holds 10 of the 12 bookings.
        assertEquals(10, rows(mine).getCount());

        // Dragging up past the end of the list loads the next page, which adds the remaining two.
        pullUp(mine);
        waitFor("page 2", () -> rows(mine).getCount() == 12);
        // Index 11, the last row, is the booking eleven days ahead, so the rows are ordered by
        // date.
        assertEquals(TODAY.plusDays(11) + "  10:00-11:00 正常 金星", bookingRows(mine).get(11));

        ((PullToRefreshListView) mine.findViewById(R.id.plv_meeting_room_booked_list)).getRefreshableView()
                .performItemClick(null, 1, 0); // after the list's own header
        Intent open = waitForStarted(mine);
        assertEquals(MeetingRoomBookedDetailActivity.class.getName(), open.getComponent().getClassName());
        // The list screen is paused and stopped as if the detail screen now covered it.
        screen.pause().stop();
        ActivityController<MeetingRoomBookedDetailActivity> detail = Robolectric.buildActivity(MeetingRoomBookedDetailActivity.class, open).setup();
        waitFor("the detail", () -> text(detail.get(), R.id.tv_meeting_room_order_detail_name).length() > 0);
        detail.get().onBackPressed();
        assertTrue(detail.get().isFinishing());
        screen.restart().resume(); // back on my bookings, which reloads the list from page 1
        // The detail screen is torn down only after the list is back in front, as in a normal back
        // navigation.
        detail.pause().stop().destroy();
        // Waits until the reload replaces the two-page list.
        waitFor("the reload", () -> rows(mine).getCount() != 12);
        // The reload starts again from page 1: ten rows, the last being the booking nine days
        // ahead.
        assertEquals(10, rows(mine).getCount());
        assertEquals(TODAY.plusDays(9) + "  10:00-11:00 正常 金星", bookingRows(mine).get(9));
    }

    @Test
    public void aBookingsDetailShowsWhatWasBooked() {
        // The seeded booking is edited in place so the detail has leader, higher-unit and
        // projector values to show.
        Rooms.Booking booked = server.rooms.bookings.get(0);
        booked.leaderTypeStr = "公司领导";
        booked.hasHigherUnit = "1";
        booked.ifNeedVoh = true;
        MeetingRoomActivity rooms = openRooms();
        MeetingRoomBookedListActivity list = roomBookings(rooms, 0);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.plv_meeting_room_booked_list)).getRefreshableView();
        lv.performItemClick(null, 2, 0); // after the list's own header and the room header
        Intent open = shadowOf(list).getNextStartedActivity();
        MeetingRoomBookedDetailActivity detail = Robolectric.buildActivity(MeetingRoomBookedDetailActivity.class, open).setup().get();
        waitFor("the detail", () -> text(detail, R.id.tv_meeting_room_order_detail_name).length() > 0);
        int[] shown = {R.id.tv_meeting_room_order_detail_name, R.id.tv_meeting_room_order_detail_roomno,
                R.id.tv_meeting_room_order_detail_status, R.id.tv_meeting_room_order_detail_user,
                R.id.tv_meeting_room_order_detail_phone, R.id.tv_meeting_room_order_detail_date,
                R.id.tv_meeting_room_order_detail_time, R.id.tv_car_order_detail_leader, R.id.tv_car_order_detail_high_unit,
                R.id.tv_car_order_detail_foreign, R.id.tv_meeting_room_order_detail_devices, R.id.tv_car_order_detail_other};
        List<String> texts = new ArrayList<>();
        for (int id : shown) texts.add(text(detail, id));
        // hasHigherUnit "1" shows as 有, the foreign field as 无, and the projector flag as 投影仪 with
        // a trailing space.
        assertEquals(List.of("木星", "601", "正常", "李四", "13800000002", TODAY.plusDays(1).toString(), "09:00-10:00",
                "公司领导", "有", "无", "投影仪 ", "项目周会"), texts);

        // The number is called once the system grants CALL_PHONE, which it asks for on 确定.
        detail.findViewById(R.id.tv_meeting_room_order_detail_phone).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog button's handler, which makes the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(asked.requestedPermissions));
        // The permission is granted and the result delivered by hand, standing in for the system's
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13800000002", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void theCreatorRevokesABookingButNotAnothersWithoutRoomAdmin() {
        // The array is copied into an ArrayList because List.of gives an immutable list; adminRoom
        // is removed and the rest written back.
        List<String> permissions = new ArrayList<>(List.of(server.users.byId.get("u1").permissionList));
        permissions.remove("adminRoom");
        server.users.byId.get("u1").permissionList = permissions.toArray(new String[0]);
        // This is u1's only booking, so it is row 0 of my bookings.
        Rooms.Booking mineBooked = server.rooms.add("r4", "u1", TODAY.plusDays(2), 600, 660, "", "");
        MeetingRoomActivity rooms = openRooms();

        MeetingRoomBookedListActivity mine = myBookings(rooms);
        View revoke = revokeButton(mine, 0);
        assertEquals("the creator sees revoke", View.VISIBLE, revoke.getVisibility());
        revoke.performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the revoke in the dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the revoke", () -> "撤销预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is redrawn with 已撤销 once the list has updated.
        waitFor("the row to change", () -> bookingRows(mine).get(0).contains("已撤销"));
        assertEquals(View.GONE, revokeButton(mine, 0).getVisibility());
        // The server's record for the revoked booking now has status "0".
        assertEquals("0", mineBooked.status);
        // Without adminRoom, row 0 of 木星, 李四's booking, offers no revoke, and its status stays
        // "1".
        assertEquals(View.GONE, revokeButton(roomBookings(rooms, 0), 0).getVisibility()); // 李四's
        assertEquals("1", server.rooms.bookings.get(0).status);
    }

    @Test
    public void roomListClosesWhenTheServerCannotBeReached() {
        MainActivity home = homeWithRooms();
        // The server is stopped before the tile is tapped, so the first list request fails.
        server.stop();
        MeetingRoomActivity rooms = start(home);
        waitFor("the failure", rooms::isFinishing);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's steps ----

    /** Logs in as zhangsan, whose permissions put 会议室 on the home screen */
    private MainActivity homeWithRooms() {
        return loginToHome("zhangsan", "123456");
    }

    /** Taps the 会议室 tile and opens what it starts */
    private static MeetingRoomActivity start(MainActivity home) {
        Intent intent = tapTile(home, "会议室");
        assertEquals(MeetingRoomActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MeetingRoomActivity.class, intent).setup().get();
    }

    private MeetingRoomActivity openRooms() {
        MeetingRoomActivity rooms = start(homeWithRooms());
        // The list gets an adapter only once the room answer is shown.
        waitFor("the room list", () -> list(rooms).getAdapter() != null);
        return rooms;
    }

    private static ListView list(MeetingRoomActivity rooms) {
        return rooms.findViewById(R.id.lv_meeting_room);
    }

    /** name, head-count and status of each row as shown */
    private static List<String> roomRows(MeetingRoomActivity rooms) {
        List<String> rows = new ArrayList<>();
        ListView lv = list(rooms);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with no convert view and is not attached, which is enough
            // to read its texts and fire its buttons.
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(text(row, R.id.tv_item_meeting_room_list_name) + " " + text(row, R.id.tv_item_meeting_room_list_pcount)
                    + " " + text(row, R.id.tv_item_meeting_room_list_status));
        }
        return rows;
    }

    /** Taps 预约 on a room's row */
    private static MeetingRoomBookActivity bookRoom(MeetingRoomActivity rooms, int row) {
        ListView lv = list(rooms);
        // Clicks 预约 on a freshly inflated row, then builds the activity that click started.
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.btn_item_meeting_room_list_book).performClick();
        return Robolectric.buildActivity(MeetingRoomBookActivity.class, waitForStarted(rooms)).setup().get();
    }

    /** Taps a room's row */
    private static MeetingRoomBookedListActivity roomBookings(MeetingRoomActivity rooms, int row) {
        // This list has no header, so position and id both equal the row index.
        list(rooms).performItemClick(null, row, row);
        return bookings(shadowOf(rooms).getNextStartedActivity()).get();
    }

    /** Taps the "my bookings" icon */
    private static MeetingRoomBookedListActivity myBookings(MeetingRoomActivity rooms) {
        return myBookingsScreen(rooms).get();
    }

    /** My bookings as {@link #myBookings}, with its lifecycle for when other screens come in front of it. */
    private static ActivityController<MeetingRoomBookedListActivity> myBookingsScreen(MeetingRoomActivity rooms) {
        rooms.findViewById(R.id.iv_nav_pop_car_my).performClick();
        return bookings(shadowOf(rooms).getNextStartedActivity());
    }

    private static ActivityController<MeetingRoomBookedListActivity> bookings(Intent intent) {
        ActivityController<MeetingRoomBookedListActivity> screen = Robolectric.buildActivity(MeetingRoomBookedListActivity.class, intent).setup();
        MeetingRoomBookedListActivity list = screen.get();
        // The wait also ends when the screen finishes, so a screen closed by a failed load stops
        // the wait as well.
        waitFor("the bookings", () -> rows(list) != null || list.isFinishing());
        return screen;
    }

    private static Adapter rows(MeetingRoomBookedListActivity list) {
        Adapter a = ((PullToRefreshListView) list.findViewById(R.id.plv_meeting_room_booked_list)).getRefreshableView().getAdapter();
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; unwrapping leaves
        // only the bookings, so counts and positions match them.
        return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
    }

    /** date and hours, status and who (or which room, in my bookings) of each row */
    private static List<String> bookingRows(MeetingRoomBookedListActivity list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            // Each row is rendered fresh, with no convert view and no parent.
            View row = rows(list).getView(i, null, null);
            texts.add(text(row, R.id.tv_item_meeting_room_apt_date) + " " + text(row, R.id.tv_item_meeting_room_apt_status) + " "
                    + text(row, R.id.tv_item_meeting_room_apt_times));
        }
        return texts;
    }

    private static View revokeButton(MeetingRoomBookedListActivity list, int row) {
        return rows(list).getView(row, null, null).findViewById(R.id.btn_item_meeting_room_apt_revoke);
    }

    /** Drags the list up from its end */
    private static void pullUp(MeetingRoomBookedListActivity list) {
        PullToRefreshListView plv = list.findViewById(R.id.plv_meeting_room_booked_list);
        ListView lv = plv.getRefreshableView();
        // getCount includes the header and footer views, so count − 2 is the last booking row.
        lv.setSelection(lv.getCount() - 2); // scrolled to the last row (the footer is not selectable)
        // Re-measures and lays the list out at its current size so the new selection takes effect
        // before the drag.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        long t = SystemClock.uptimeMillis();
        // A press at y 400 followed by moves up to y 0, 20 ms apart, drags 400 pixels upward from
        // the list's end.
        int[] ys = {400, 380, 376, 370, 200, 0};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            plv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        // Releasing 100 ms after the press ends the drag, which the test expects to load the next
        // page.
        plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    private static void fill(MeetingRoomBookActivity book, LocalDate date, int startHour, int endHour) {
        book.findViewById(R.id.tv_meeting_room_book_date).performClick();
        pickDate(date);
        book.findViewById(R.id.tv_meeting_room_book_start_time).performClick();
        pickTime(startHour);
        book.findViewById(R.id.tv_meeting_room_book_end_time).performClick();
        pickTime(endHour);
    }

    /** Fills the form, taps 提交 and returns the toast it shows at once (null when it asks the server) */
    private static String submit(MeetingRoomBookActivity book, LocalDate date, int startHour, int endHour) {
        ShadowToast.reset();
        fill(book, date, startHour, endHour);
        book.findViewById(R.id.btn_meeting_room_book_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so LocalDate's month 1 to 12 is lowered by one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // the dialog's button handler runs on the main looper
    }

    private static void pickTime(int hour) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is set to 0, so every pick falls on the hour.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the hour field of the search and picks the hour from the list that pops up */
    private static void pickHour(View searchPop, int field, int hour) {
        searchPop.findViewById(field).performClick();
        ((ListView) latestPopup().getContentView().findViewById(R.id.lv_pop_time)).performItemClick(null, hour, hour);
        idle();
        // The field shows the hour with two digits, so 9 reads "09".
        assertEquals(String.format("%02d", hour), text(searchPop, field));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
