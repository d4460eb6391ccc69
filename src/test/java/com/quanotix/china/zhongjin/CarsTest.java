/*
 * Drives the car-booking screens end to end under Robolectric and checks what each screen lists
 * and what the base class's `server` records hold after each action. Each test logs in and opens a
 * first screen. It reaches each following screen by taking the intent the previous one started and
 * building that activity from it. Lists load asynchronously, so every step that changes a list
 * first waits until the adapter is replaced or the rows match, and only then reads them. The tests
 * also edit `server` records directly to set up a case, or read them to confirm what a tap
 * changed. The private helpers at the end read row texts from adapters, unwrapping header
 * adapters, and stand in for gestures such as pulling a list, picking a date or choosing a spinner
 * label.
 */
package com.quanotix.china.zhongjin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanotix.china.zhongjin.activity.ApproveActivity;
import com.quanotix.china.zhongjin.activity.BookCarActivity;
import com.quanotix.china.zhongjin.activity.CarActivity;
import com.quanotix.china.zhongjin.activity.CarAllocateActivity;
import com.quanotix.china.zhongjin.activity.CarAllocateInfoActivity;
import com.quanotix.china.zhongjin.activity.CarDetailActivity;
import com.quanotix.china.zhongjin.activity.CarOrderDetailActivity;
import com.quanotix.china.zhongjin.activity.DriverDetailActivity;
import com.quanotix.china.zhongjin.activity.DriverListActivity;
import com.quanotix.china.zhongjin.activity.DriverTaskActivity;
import com.quanotix.china.zhongjin.activity.DriverTaskDetailActivity;
import com.quanotix.china.zhongjin.activity.MainActivity;
import com.quanotix.china.zhongjin.activity.MyCarActivity;
import com.quanotix.china.zhongjin.activity.ToAllocateCarActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oaserver.Cars;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cars and drivers: the driver and car lists and their searches, a car's bookings, booking a car
 * through its approval, my bookings, a booking's detail, the allocation queue, allocating a car and
 * a driver, a driver's tasks, and the driver's own tasks.
 */
public class CarsTest extends ApprovalSteps {
    /**
     * Read once when the class loads; every expected booked date is built as an offset from this
     * day, so the assertions compare against the same calendar day the screens format.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Test
    public void driverListAndItsSearchByNameAndYears() {
        DriverListActivity drivers = drivers();
        assertEquals("用车管理", text(drivers, R.id.tv_title));
        ListView list = drivers.findViewById(R.id.lv_driver);
        assertEquals(List.of("赵强 待服务 8 年 13900000007", "周明 服务中 12 年 13900000008", "吴芳 停用 3 年 13900000009"),
                rows(list.getAdapter(), R.id.tv_item_driver_name, R.id.tv_item_driver_status, R.id.tv_item_driver_year,
                        R.id.tv_item_driver_mobile));

        // The search pop shared with the car list hides its car section for drivers, so only the
        // years field is filled.
        drivers.findViewById(R.id.iv_nav_pop_car_search).performClick();
        View pop = popup().getContentView();
        assertEquals(View.GONE, pop.findViewById(R.id.ll_pop_search_car_car).getVisibility());
        ((EditText) pop.findViewById(R.id.et_pop_search_car_driver_year)).setText("5");
        // The search replaces the list's adapter, so the old one is kept and the wait below
        // compares by identity rather than by content.
        Adapter before = list.getAdapter();
        pop.findViewById(R.id.btn_pop_search_car_submit).performClick();
        waitFor("the search", () -> list.getAdapter() != before);
        // With a minimum of 5 years, the drivers with 8 and 12 years stay and the one with 3 years
        // drops out.
        assertEquals(List.of("赵强", "周明"), rows(list.getAdapter(), R.id.tv_item_driver_name));
        // Submitting the search also closes the pop.
        assertFalse(popup().isShowing());
    }

    @Test
    public void carListSearchByStatusAndTypeThenBackShowsAllCars() {
        CarActivity cars = cars("zhangsan", "123456");
        assertEquals("司机列表", text(cars, R.id.title_tv));
        ListView list = cars.findViewById(R.id.lv_car);
        assertEquals(3, list.getAdapter().getCount());

        // Filtering by 停用 alone leaves the single stopped car, whose row hides its order button.
        search(cars, "", "不限", "停用");
        assertEquals(List.of("轿车 停用 5座 沪D45678"), carRows(list));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_item_car_order).getVisibility());

        Adapter found = list.getAdapter();
        // On a filtered list, back reloads the full list instead of closing the screen, so the
        // adapter changes and the activity is not finishing.
        cars.onBackPressed();
        waitFor("all cars", () -> list.getAdapter() != found);
        assertFalse(cars.isFinishing());
        // The full list after back has four rows, one more than the three the screen opened with.
        assertEquals(List.of("商务车 有预定 7座 沪A12345", "轿车 使用中 5座 沪B23456", "中巴 空闲 19座 沪C34567", "轿车 停用 5座 沪D45678"),
                carRows(list));
        search(cars, "", "轿车", "不限"); // the types come from the full list
        assertEquals(List.of("轿车 使用中 5座 沪B23456", "轿车 停用 5座 沪D45678"), carRows(list));
        assertEquals(View.GONE, cars.findViewById(R.id.tv_car_nodata).getVisibility());
        // A number prefix that matches no car empties the list, and the no-data view then shows.
        search(cars, "沪Z", "不限", "不限");
        assertEquals(List.of(), carRows(list));
        assertEquals(View.VISIBLE, cars.findViewById(R.id.tv_car_nodata).getVisibility());
    }

    @Test
    public void aCarsDetailListsItsBookingsAndOpensOne() {
        CarDetailActivity detail = carDetail(cars("zhangsan", "123456"), "沪A12345");
        assertEquals("车辆详情", text(detail, R.id.tv_nav_title));
        assertEquals("商务车 有预定 7座 沪A12345 带儿童座椅", text(detail, R.id.tv_header_car_detail_name) + " "
                + text(detail, R.id.t_header_car_detail_status) + " " + text(detail, R.id.tv_header_car_detail_pcount) + " "
                + text(detail, R.id.tv_header_car_detail_carno) + " " + text(detail, R.id.tv_header_car_detail_other));
        ListView list = detail.findViewById(R.id.lv_car_detail);
        // The list has a header, so rows are read from the wrapped adapter. The car has one past
        // and one future booking.
        assertEquals(List.of(TODAY.minusDays(3) + " 已完成 赵强 13900000007", TODAY.plusDays(2) + " 预约成功 赵强 13900000007"),
                rows(wrapped(list), R.id.tv_item_car_detail_datestr, R.id.tv_item_car_detail_statestr,
                        R.id.tv_item_car_detail_driverstr, R.id.tv_item_car_detail_phonestr));

        // Position 0 is the header, so position 2 is the second booking, the one dated TODAY plus
        // 2.
        list.performItemClick(null, 2, 0);
        CarOrderDetailActivity order = open(CarOrderDetailActivity.class, waitForStarted(detail));
        // The order detail fills its fields after its own load, so the car-number text being
        // non-empty marks the load as done.
        waitFor("the booking", () -> text(order, R.id.tv_car_order_detail_carno).length() > 0);
        // Texts are gathered in this order and compared as one list, so a mismatch shows every
        // field at once.
        int[] shown = {R.id.tv_car_order_detail_name, R.id.tv_car_order_detail_carno, R.id.tv_car_order_detail_date,
                R.id.tv_car_order_detail_start, R.id.tv_car_order_detail_end, R.id.tv_car_order_detail_pcount,
                R.id.tv_car_order_detail_isLeader, R.id.tv_car_order_detail_other, R.id.tv_car_order_detail_user,
                R.id.tv_car_order_detail_apply_time};
        List<String> texts = new ArrayList<>();
        for (int id : shown) texts.add(text(order, id));
        assertEquals(List.of("商务车", "沪A12345", TODAY.plusDays(2).toString(), "公司", "苏州", "4", "是", "项目考察", "张三",
                "2024-05-07 10:00"), texts);
    }

    @Test
    public void bookACarThroughItsApprovalThenItIsInMyBookings() throws Exception {
        CarActivity cars = cars("zhangsan", "123456");
        // The controller is kept so the detail can be paused and stopped while the booking form
        // covers it, and then restarted.
        ActivityController<CarDetailActivity> shown = carDetailScreen(cars, "沪C34567");
        CarDetailActivity detail = shown.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_car_detail_nodata).getVisibility()); // 暂无预约记录
        detail.findViewById(R.id.btn_car_detail_order).performClick();
        BookCarActivity book = open(BookCarActivity.class, waitForStarted(detail));
        // Mirrors Android moving the covered detail screen to the stopped state; the restart below
        // depends on it.
        shown.pause().stop();
        // The user, department and mobile are filled in from the logged-in user before anything is
        // typed.
        assertEquals("zhangsan 综合管理部 13800000001", text(book, R.id.et_book_car_user) + " "
                + text(book, R.id.et_book_car_dept) + " " + text(book, R.id.et_book_car_user_mobile));
        int[] fields = {R.id.et_book_car_start, R.id.et_book_car_end, R.id.et_book_car_pcount, R.id.rl_book_car_time,
                R.id.et_book_car_reason};
        String[] values = {"公司", "火车站", "12", "", "团队外出"};
        List<String> refused = new ArrayList<>();
        // Runs one pass more than there are fields. Each pass submits, records the refusal toast,
        // then fills the field that was refused. For example, on pass 0 nothing is filled, the
        // toast asks for the start, and the start is set to 公司. The final pass, i = 5, submits a
        // complete form and records nothing.
        for (int i = 0; i <= fields.length; i++) {
            book.findViewById(R.id.btn_book_car_submit).performClick();
            if (i < fields.length) {
                refused.add(ShadowToast.getTextOfLatestToast());
                // The time is a row that opens a date dialog rather than a text field, so its
                // empty entry in values is never used.
                if (fields[i] == R.id.rl_book_car_time) {
                    book.findViewById(fields[i]).performClick();
                    pickDate(TODAY.plusDays(3));
                } else {
                    ((EditText) book.findViewById(fields[i])).setText(values[i]);
                }
            }
        }
        // The order of the refusals shows the order in which the form checks its fields.
        assertEquals(List.of("请输入起点", "请输入终点", "请输入用车人数", "请选择用车时间", "请输入用车事由"), refused);

        Intent approval = waitForStarted(book);
        // The car id c3 is the id of 沪C34567.
        assertEquals("carForm CarApply c3", approval.getStringExtra("flag") + " " + approval.getStringExtra("flagType") + " "
                + approval.getStringExtra("carId"));
        ApproveActivity approve = open(ApproveActivity.class, approval);
        ListView approvers = approve.findViewById(R.id.lv_review_user);
        assertEquals(List.of("综合管理部经理:  张三", "业务一部经理:  李四"), rows(approvers.getAdapter(), R.id.tv_item_review_user));
        // Picks the second of the two approvers offered.
        pick(approvers, R.id.tv_item_review_user, "业务一部经理:  李四");
        approve.findViewById(R.id.btn_review_submit).performClick();
        waitFor("the submission", approve::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        shown.restart().resume(); // back on the car's detail, which reloads its bookings
        ListView bookings = detail.findViewById(R.id.lv_car_detail);
        // The car had no bookings before, so exactly one row means the new booking has been
        // loaded.
        waitFor("the new booking", () -> wrapped(bookings).getCount() == 1);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_car_detail_nodata).getVisibility());
        // The new reservation is the fifth record, index 4. Its approval instance's first open
        // task is assigned to u2.
        Cars.Reservation made = server.cars.reservations.get(4);
        assertEquals("PENDING c3 " + TODAY.plusDays(3) + " 12 u2", made.reservationStatus + " " + made.carId + " "
                + made.bookedDate + " " + made.personCount + " " + server.approvals.open(server.approvals.inst(made.instId)).get(0).assignee);

        MyCarActivity mine = myCars(cars);
        // Row 0 of my bookings is the new one, still waiting for approval.
        assertEquals(TODAY.plusDays(3) + " 待审批 沪C34567 12人", myRows(mine).get(0));
        // 李四 approves on the task's form page, which posts with its user's name and password
        String task = server.approvals.open(server.approvals.inst(made.instId)).get(0).id;
        // The approval is posted straight to the server, so the list only changes once it is
        // pulled down to reload.
        post("/m/activiti/approve.json", Map.of("taskId", task, "userName", "lisi", "passWord", "654321", "msg", "Y"));
        pull(mine, true);
        // After approval the booking's state moves on to 待调配.
        waitFor("the reload", () -> myRows(mine).get(0).contains("待调配"));
    }

    @Test
    public void aLeadersBookingMadeOutOfTownThenNoLeadersIsTheOutOfTownForm() {
        CarDetailActivity detail = carDetail(cars("zhangsan", "123456"), "沪C34567");
        detail.findViewById(R.id.btn_car_detail_order).performClick();
        BookCarActivity book = open(BookCarActivity.class, waitForStarted(detail));
        // Three taps leave 市外 on and the leader switch off again.
        for (int id : new int[] {R.id.sw_book_car_type3, R.id.sw_book_car_type1, R.id.sw_book_car_type3}) {
            book.findViewById(id).performClick(); // 领导用车 on, 市外, 领导用车 off
        }
        int[] fields = {R.id.et_book_car_start, R.id.et_book_car_end, R.id.et_book_car_pcount, R.id.et_book_car_reason};
        String[] values = {"公司", "苏州", "3", "项目考察"};
        for (int i = 0; i < fields.length; i++) ((EditText) book.findViewById(fields[i])).setText(values[i]);
        book.findViewById(R.id.rl_book_car_time).performClick();
        pickDate(TODAY.plusDays(3));
        book.findViewById(R.id.btn_book_car_submit).performClick();

        Intent approval = waitForStarted(book);
        // The approval intent carries the out-of-town form type, with validFlag 1 and isLeader 0,
        // because the leader switch ended up off.
        assertEquals("市外 CarApply_1 1 0", text(book, R.id.tv_book_car_type1) + " " + approval.getStringExtra("flagType") + " "
                + approval.getStringExtra("validFlag") + " " + approval.getStringExtra("isLeader"));
    }

    @Test
    public void myBookingsNowAndPastPageByFifteenAndRevokeOne() throws Exception {
        // Adds 15 waiting bookings for u1, dated TODAY+10 through TODAY+24. Together with u1's
        // existing current booking, that makes one more than a page of 15.
        for (int day = 10; day < 25; day++) {
            Cars.Reservation x = new Cars.Reservation();
            x.createUserId = "u1";
            x.reservationStatus = "WAITING";
            x.bookedDate = TODAY.plusDays(day).toString();
            x.personCount = "1";
            server.cars.add(x);
        }
        MyCarActivity mine = myCars(cars("zhangsan", "123456"));
        assertEquals("我的用车", text(mine, R.id.tv_title));
        // Page 1 holds 15 rows, the latest date first.
        assertEquals(15, myRows(mine).size());
        assertEquals(TODAY.plusDays(24) + " 待调配 1人", myRows(mine).get(0));
        // Pulling up at the end loads page 2, which holds the single remaining booking, dated
        // TODAY+2.
        pull(mine, false);
        waitFor("page 2", () -> myRows(mine).size() == 16);
        assertEquals(TODAY.plusDays(2) + " 预约成功 沪A12345 4人 赵强 13900000007", myRows(mine).get(15));
        // Another pull up finds nothing more and says so with a toast.
        pull(mine, false);
        waitFor("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

        // Row 15 is the TODAY+2 booking. Revoking it asks for confirmation first, and the positive
        // button then confirms.
        revokeRow(mine, 15).performClick();
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the revoke", () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        // That booking is the reservation at index 1 on the server.
        assertEquals("CANCEL", server.cars.reservations.get(1).reservationStatus);
        // After the revoke the list reloads from page 1. The 15 waiting bookings fill it, because
        // the revoked one is no longer current.
        waitFor("page 1 again", () -> myRows(mine).size() == 15); // not the empty page the list had reached

        ((View) mine.findViewById(R.id.rb_my_car_2)).performClick();
        waitFor("the past bookings", () -> myRows(mine).size() == 2);
        assertEquals(List.of(TODAY.minusDays(3) + " 已完成 沪A12345 2人 赵强 13900000007",
                TODAY.plusDays(2) + " 已取消 沪A12345 4人 赵强 13900000007"), myRows(mine));
        // A cancelled booking cannot be revoked again, so its button is hidden.
        assertEquals(View.GONE, revokeRow(mine, 1).getVisibility());
    }

    @Test
    public void allocationQueueWaitingAndAllocated() {
        ToAllocateCarActivity queue = queue();
        assertEquals("车辆调配", text(queue, R.id.title));
        // The waiting booking has no car or driver yet, so those views are hidden and their spaces
        // remain in the joined text.
        assertEquals(List.of(" 状态 待调配  " + TODAY.plusDays(1) + " 李四 13800000002  "), queueRows(queue));
        ((View) queue.findViewById(R.id.rb_to_allocate_3)).performClick();
        waitFor("the allocated", () -> queueRows(queue).get(0).startsWith("沪A12345"));
        assertEquals(List.of("沪A12345  " + TODAY.plusDays(2) + " 张三 13800000001 赵强 13900000007"), queueRows(queue));

        // The pull-to-refresh list has a header at position 0, so position 1 is the first booking.
        rows(queue).performItemClick(null, 1, 0);
        DriverTaskDetailActivity task = open(DriverTaskDetailActivity.class, waitForStarted(queue));
        assertTrue(details(task).containsAll(List.of("车牌号 沪A12345", "预约状态 已分配", "用车人 张三", "领导用车 是", "用车地点 市外")));
        // Task details opened from the queue have no driver-phone row.
        assertTrue("the queue passes no driver's phone", details(task).stream().noneMatch(row -> row.startsWith("司机电话")));
        // An allocated booking has no action left, so its deal button is hidden.
        assertEquals(View.GONE, task.findViewById(R.id.btn_driver_task_detail_deal).getVisibility());
    }

    @Test
    public void allocateACarAndADriverToABooking() {
        ToAllocateCarActivity queue = queue();
        // On the waiting tab, position 1 is 李四's booking that still needs a car.
        rows(queue).performItemClick(null, 1, 0);
        DriverTaskDetailActivity task = open(DriverTaskDetailActivity.class, waitForStarted(queue));
        assertTrue(details(task).contains("用车人 李四"));
        task.findViewById(R.id.btn_driver_task_detail_deal).performClick();
        Intent allocation = waitForStarted(task);
        CarAllocateActivity allocate = open(CarAllocateActivity.class, allocation);
        // The allocation form starts out with the booking's user and route.
        assertEquals("李四 上海站 浦东机场", text(allocate, R.id.et_car_allocate_user) + " " + text(allocate, R.id.et_car_allocate_from)
                + " " + text(allocate, R.id.et_car_allocate_to));
        // The form looks up the booking's creator; it must neither close nor show any toast while
        // doing so.
        waitFor("the booking's creator", () -> !allocate.isFinishing() && ShadowToast.shownToastCount() == 0);

        CarAllocateInfoActivity carPicker = picker(allocate, R.id.et_car_allocate_car);
        assertEquals("用车信息", text(carPicker, R.id.title));
        // A stopped car is refused with a toast, and the picker stays open so another car can be
        // chosen.
        pick(carPicker.findViewById(R.id.lv_car_info), R.id.tv_item_car_info_carNo, "沪D45678"); // stopped
        assertEquals("该车已停用，请选择其他车辆！", ShadowToast.getTextOfLatestToast());
        assertFalse(carPicker.isFinishing());
        pick(carPicker.findViewById(R.id.lv_car_info), R.id.tv_item_car_info_carNo, "沪C34567");
        // The picker intent is still queued on the allocation screen because picker only peeked at
        // it; here it is taken off and passed to returnTo.
        returnTo(allocate, shadowOf(allocate).getNextStartedActivity(), carPicker);
        assertEquals("沪C34567", text(allocate, R.id.et_car_allocate_car));
        allocate.findViewById(R.id.btn_car_allocate_submit).performClick();
        // A car alone is not enough; submitting without a driver is refused.
        assertEquals("请选择司机", ShadowToast.getTextOfLatestToast());

        CarAllocateInfoActivity driverPicker = picker(allocate, R.id.et_car_allocate_driver);
        assertEquals("司机信息", text(driverPicker, R.id.title));
        // The driver picker uses the same row layout, so the driver's name sits in the car-number
        // view.
        pick(driverPicker.findViewById(R.id.lv_car_info), R.id.tv_item_car_info_carNo, "周明");
        returnTo(allocate, shadowOf(allocate).getNextStartedActivity(), driverPicker);
        allocate.findViewById(R.id.btn_car_allocate_submit).performClick();
        waitFor("the allocation", allocate::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Cars.Reservation r1 = server.cars.reservations.get(0);
        // The first reservation now has car c3 and driver u8, and its status is CARSUCCESS.
        assertEquals("CARSUCCESS c3 u8", r1.reservationStatus + " " + r1.carId + " " + r1.driverId);
    }

    @Test
    public void aDriversDetailListsTheirTasksReadOnly() {
        DriverListActivity drivers = drivers();
        ((ListView) drivers.findViewById(R.id.lv_driver)).performItemClick(null, 0, 0);
        DriverDetailActivity driver = open(DriverDetailActivity.class, waitForStarted(drivers));
        assertEquals("司机详情 赵强 待服务 8 年 男 13900000007", text(driver, R.id.tv_common_title) + " "
                + text(driver, R.id.tv_driver_detail_name) + " " + text(driver, R.id.tv_driver_detail_status) + " "
                + text(driver, R.id.tv_driver_detail_year) + " " + text(driver, R.id.tv_driver_detail_gender) + " "
                + text(driver, R.id.tv_driver_detail_phone));
        ListView tasks = driver.findViewById(R.id.lv_driver_detail);
        waitFor("the tasks", () -> tasks.getAdapter() != null);
        // The view ids are read in this order; as the expected rows show, together they give the
        // date, state, car and department.
        assertEquals(List.of(TODAY.minusDays(3) + " 已完成 沪A12345 综合管理部", TODAY.plusDays(2) + " 已分配 沪A12345 综合管理部"),
                rows(tasks.getAdapter(), R.id.tv_driver_detail_name, R.id.tv_driver_detail_path, R.id.tv_driver_detail_date,
                        R.id.tv_driver_detail_dp));

        tasks.performItemClick(null, 1, 0);
        DriverTaskDetailActivity task = open(DriverTaskDetailActivity.class, waitForStarted(driver));
        List<String> rows = details(task);
        assertTrue(rows.containsAll(List.of("预约状态 已分配", "用车事由 项目考察", "起点 公司")));
        // 司机详情 passes neither the place (validFlag) nor the driver's phone
        assertTrue(rows.toString(), rows.stream().noneMatch(row -> row.startsWith("用车地点") || row.startsWith("司机电话")));
        assertEquals(View.GONE, task.findViewById(R.id.btn_driver_task_detail_deal).getVisibility());
        // The first, completed task also shows its total mileage.
        tasks.performItemClick(null, 0, 0);
        assertTrue(details(open(DriverTaskDetailActivity.class, waitForStarted(driver))).contains("总里程 356"));
    }

    @Test
    public void theDriverReceivesATaskThenGivesItBackToTheQueue() {
        // Logs in as the driver, whose menu offers the driver's tasks in place of management.
        CarActivity cars = cars("zhaoqiang", "777777");
        cars.findViewById(R.id.iv_car_more).performClick();
        TextView second = cars.findViewById(R.id.tv_car_2);
        assertEquals("司机", second.getText().toString()); // a driver, no car manager
        second.performClick();
        DriverTaskActivity tasks = open(DriverTaskActivity.class, waitForStarted(cars));
        ListView list = tasks.findViewById(R.id.lv_driver);
        waitFor("the new tasks", () -> list.getAdapter() != null);
        assertEquals(List.of("沪A12345 张三 " + TODAY.plusDays(2) + " 赵强 13800000001 13900000007"), rows(list.getAdapter(),
                R.id.tv_driver_detail_name, R.id.tv_driver_detail_path, R.id.tv_driver_detail_date, R.id.tv_driver_detail_dp,
                R.id.tv_driver_detail_path_2, R.id.tv_driver_detail_dp_2));

        // The first new task belongs to the reservation at index 1 on the server; receiving it
        // changes its status.
        DriverTaskDetailActivity task = openTask(tasks, list);
        assertEquals("接收任务", text(task, R.id.btn_driver_task_detail_deal));
        task.findViewById(R.id.btn_driver_task_detail_deal).performClick();
        waitFor("the answer", task::isFinishing);
        assertEquals("RECEIVE", server.cars.reservations.get(1).reservationStatus);

        ((View) tasks.findViewById(R.id.rb_driver_2)).performClick();
        waitFor("the tasks under way", () -> rows(list.getAdapter(), R.id.tv_driver_detail_status).equals(List.of("已接收")));
        task = openTask(tasks, list);
        assertEquals("开始出车", text(task, R.id.btn_driver_task_detail_deal));
        // Cancelling from the under-way task hands it back: its status returns to WAITING, the
        // reason is recorded, and the driver is cleared.
        task.findViewById(R.id.btn_driver_task_detail_cancel).performClick();
        waitFor("the answer", task::isFinishing);

        Cars.Reservation given = server.cars.reservations.get(1);
        assertEquals("WAITING 司机取消任务 null", given.reservationStatus + " " + given.refuseReason + " " + given.driverId);
        // Gives this user car-management permission so the same login can open the allocation
        // queue.
        server.users.byId.get("u7").permissionList = new String[] {"carInfoAndMyCar", "carMange", "oa"};
        ToAllocateCarActivity queue = queue("zhaoqiang", "777777");
        // In the queue, the handed-back booking is marked as refused, while the other row's label
        // stays empty.
        assertEquals(List.of("", "已拒绝"), rows(wrapped(rows(queue)), R.id.tv_item_to_allocate_isback));
    }

    /** A list row reused for another item shows that item's own state (a scrolled list reuses rows). */
    @Test
    public void reusedRowsShowTheirOwnItem() {
        CarActivity cars = cars("zhangsan", "123456");
        search(cars, "", "不限", "不限");
        ListView list = cars.findViewById(R.id.lv_car);
        // The stopped car at position 3 has its order button hidden; that row is then reused for
        // position 0, whose car can be booked.
        View stopped = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, stopped, list).findViewById(R.id.btn_item_car_order).getVisibility());

        // Reservation 0 is marked as refused and reservation 2 is returned to waiting, so the
        // queue holds a refused row and a plain one.
        server.cars.reservations.get(0).refuseReason = "司机取消任务";
        server.cars.reservations.get(2).reservationStatus = "WAITING";
        ToAllocateCarActivity queue = queue();
        Adapter rows = wrapped(rows(queue));
        View refused = rows.getView(0, null, null);
        // The refused row, reused for the plain booking, must clear its label.
        assertEquals("", text(rows.getView(1, refused, null), R.id.tv_item_to_allocate_isback));

        // Cancelling reservation 3 and clearing its driver gives the car's detail a booking row
        // without a phone.
        server.cars.reservations.get(3).reservationStatus = "CANCEL";
        server.cars.reservations.get(3).driverId = null;
        CarDetailActivity detail = carDetail(cars("zhangsan", "123456"), "沪A12345");
        Adapter bookings = wrapped(detail.findViewById(R.id.lv_car_detail));
        View noPhone = bookings.getView(0, null, null);
        // That row, reused for a booking that has a driver, must show the phone again.
        assertEquals(View.VISIBLE, bookings.getView(1, noPhone, null).findViewById(R.id.tv_item_car_detail_phonestr).getVisibility());
    }

    @Test
    public void driverListClosesWhenTheServerCannotBeReached() {
        MainActivity home = loginToHome("zhangsan", "123456");
        // Stopping the server before the channel opens makes the driver list's first load fail.
        server.stop();
        DriverListActivity drivers = open(DriverListActivity.class, tapOaChannel(home, "用车管理"));
        waitFor("the failure", drivers::isFinishing);
        assertEquals("服务器异常,请稍后重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownBookingsDetailCloses() {
        CarDetailActivity detail = carDetail(cars("zhangsan", "123456"), "沪A12345");
        // The detail has already listed its bookings, so the tap below asks for a booking that the
        // server no longer has.
        server.cars.reservations.clear(); // the bookings are gone meanwhile
        ((ListView) detail.findViewById(R.id.lv_car_detail)).performItemClick(null, 2, 0);
        CarOrderDetailActivity order = open(CarOrderDetailActivity.class, waitForStarted(detail));
        waitFor("the answer", order::isFinishing);
        assertEquals("未知异常", ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's steps ----

    private DriverListActivity drivers() {
        // The driver list is ready once its list has any adapter.
        DriverListActivity drivers = driverList("zhangsan", "123456");
        waitFor("the drivers", () -> ((ListView) drivers.findViewById(R.id.lv_driver)).getAdapter() != null);
        return drivers;
    }

    private CarActivity cars(String user, String pass) {
        // Opens the car list from its tile and waits for the first adapter.
        CarActivity cars = tile(user, pass, "用车", CarActivity.class);
        waitFor("the drivers", () -> ((ListView) cars.findViewById(R.id.lv_car)).getAdapter() != null);
        return cars;
    }

    /** Searches the car list with the pop: number, type and status as labelled. */
    private static void search(CarActivity cars, String carNo, String type, String status) {
        cars.findViewById(R.id.iv_nav_pop_car_search).performClick();
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.et_pop_search_car_no)).setText(carNo);
        choose(pop.findViewById(R.id.sp_pop_search_car_type), type);
        choose(pop.findViewById(R.id.sp_pop_search_car_status), status);
        ListView list = cars.findViewById(R.id.lv_car);
        Adapter before = list.getAdapter();
        pop.findViewById(R.id.btn_pop_search_car_submit).performClick();
        waitFor("the cars", () -> list.getAdapter() != before);
    }

    private static void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Sets the selection at each matching label, so the last match wins. If no item
            // matches, the selection does not change and the assertion fails.
            if (label.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        assertEquals(label, spinner.getSelectedItem());
    }

    private static List<String> carRows(ListView list) {
        // Views are read in display order: name, status, seats, number.
        return rows(list.getAdapter(), R.id.tv_item_car_name, R.id.tv_item_car_status, R.id.tv_item_car_person_count, R.id.tv_item_car_no);
    }

    /** Lists this car (by its number), then taps its row. */
    private static CarDetailActivity carDetail(CarActivity cars, String carNo) {
        // Keeps only the activity; its controller is dropped.
        return carDetailScreen(cars, carNo).get();
    }

    /** The car's detail as {@link #carDetail}, with its lifecycle for when other screens come in front of it. */
    private static ActivityController<CarDetailActivity> carDetailScreen(CarActivity cars, String carNo) {
        // Searching by the full number leaves the car as row 0, so the tap opens that car.
        search(cars, carNo, "不限", "不限");
        ((ListView) cars.findViewById(R.id.lv_car)).performItemClick(null, 0, 0);
        Intent intent = waitForStarted(cars);
        assertEquals(CarDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Built through setup rather than opened, so the caller keeps the controller and can drive
        // the screen's lifecycle.
        ActivityController<CarDetailActivity> detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup();
        waitFor("the bookings", () -> ((ListView) detail.get().findViewById(R.id.lv_car_detail)).getAdapter() != null);
        return detail;
    }

    private static MyCarActivity myCars(Activity from) {
        // Every screen passed here must have the my-bookings nav button.
        from.findViewById(R.id.iv_nav_pop_car_my).performClick();
        MyCarActivity mine = open(MyCarActivity.class, waitForStarted(from));
        waitFor("my bookings", () -> rows(mine).getAdapter() != null);
        return mine;
    }

    private static ListView rows(Activity screen) {
        // The rows sit in the ListView inside the pull-to-refresh wrapper.
        return list(screen).getRefreshableView();
    }

    private static PullToRefreshListView list(Activity screen) {
        // Any screen other than MyCarActivity is taken to be the allocation queue.
        return screen.findViewById(screen instanceof MyCarActivity ? R.id.rlv_my_car : R.id.plv_to_allocate_car);
    }

    private static List<String> myRows(MyCarActivity mine) {
        List<String> texts = rows(wrapped(rows(mine)), R.id.tv_item_my_car_date, R.id.tv_item_my_car_state, R.id.tv_item_my_car_no,
                R.id.tv_item_my_car_pcount, R.id.tv_item_my_car_driver, R.id.tv_item_my_car_phone);
        // Hidden views are skipped, but a visible empty text still leaves a doubled space.
        // Collapsing runs of spaces and trimming keeps the expected rows short.
        texts.replaceAll(s -> s.replaceAll(" +", " ").trim());
        return texts;
    }

    private static View revokeRow(MyCarActivity mine, int row) {
        // Builds a fresh row for that position and returns its revoke button.
        return wrapped(rows(mine)).getView(row, null, null).findViewById(R.id.btn_item_my_car_revoke);
    }

    /** Pulls the list down (true) or up at its end (false), as the gesture ends. */
    private static void pull(Activity screen, boolean down) throws Exception {
        // The listener sits in a private field, read here by reflection. Calling it directly
        // stands in for the gesture's end, with null as the refresh view.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<?> listener = (PullToRefreshBase.OnRefreshListener2<?>) f.get(list(screen));
        if (down) listener.onPullDownToRefresh(null);
        else listener.onPullUpToRefresh(null);
    }

    /** 用车管理, a car manager's channel in 综合办公's list. */
    private DriverListActivity driverList(String user, String pass) {
        // Logs in and taps the channel in the home screen's OA list.
        return open(DriverListActivity.class, tapOaChannel(loginToHome(user, pass), "用车管理"));
    }

    /** The allocation queue from 用车管理's menu (调配 for a car manager). */
    private ToAllocateCarActivity queue(String user, String pass) {
        // The management menu's second entry must read 车辆调配 before it is tapped.
        DriverListActivity drivers = driverList(user, pass);
        drivers.findViewById(R.id.btn_car_more).performClick();
        TextView allocate = popup().getContentView().findViewById(R.id.tv_car_manager_2);
        assertEquals("车辆调配", allocate.getText().toString());
        allocate.performClick();
        ToAllocateCarActivity queue = open(ToAllocateCarActivity.class, waitForStarted(drivers));
        // The queue is ready once its inner list has an adapter.
        waitFor("the queue", () -> rows(queue).getAdapter() != null);
        return queue;
    }

    private ToAllocateCarActivity queue() {
        return queue("zhangsan", "123456");
    }

    private static List<String> queueRows(ToAllocateCarActivity queue) {
        // Views are read in display order; the car and driver views are hidden on rows that do not
        // have them yet.
        return rows(wrapped(rows(queue)), R.id.tv_item_to_allocate_carNoStr, R.id.tv_item_to_allocate_br,
                R.id.tv_item_to_allocate_brStr, R.id.tv_item_to_allocate_isback, R.id.tv_item_to_allocate_bookDateStr,
                R.id.tv_item_to_allocate_bookUserStr, R.id.tv_item_to_allocate_user_phone, R.id.tv_item_to_allocate_driverStr,
                R.id.tv_item_to_allocate_driver_phone);
    }

    /** The label and value of each row the task's detail shows. */
    private static List<String> details(DriverTaskDetailActivity task) {
        // Each child of the detail container is one label and value row, read in the order shown.
        ViewGroup rows = task.findViewById(R.id.ll_driver_task_detail);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(text(rows.getChildAt(i), R.id.tv_item_driver_task_detail_label) + " "
                    + text(rows.getChildAt(i), R.id.tv_item_driver_task_detail_value));
        }
        return texts;
    }

    private static DriverTaskDetailActivity openTask(DriverTaskActivity tasks, ListView list) {
        // Position 0 is the first task, since this list has no header.
        list.performItemClick(null, 0, 0);
        return open(DriverTaskDetailActivity.class, waitForStarted(tasks));
    }

    /** Taps the car or driver field and opens the picker it starts, once its list is in. */
    private static CarAllocateInfoActivity picker(CarAllocateActivity allocate, int field) {
        allocate.findViewById(field).performClick();
        // Only peeks at the started intent, leaving it queued for the caller to take off and hand
        // to returnTo.
        CarAllocateInfoActivity picker = open(CarAllocateInfoActivity.class, shadowOf(allocate).peekNextStartedActivity());
        ListView list = picker.findViewById(R.id.lv_car_info);
        waitFor("the choices", () -> list.getAdapter() != null);
        return picker;
    }

    private static void pickDate(LocalDate date) {
        // The latest dialog must be the date picker that the time row just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 and LocalDate months from 1; for example, March is 3 in
        // LocalDate and 2 here.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the date", () -> true);
    }

    private static Adapter wrapped(ListView list) {
        Adapter a = list.getAdapter();
        // Unwrapping the header adapter makes positions count from the first data row; a plain
        // adapter is returned unchanged.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Each row's texts of those of these views that it shows, joined by spaces. */
    private static List<String> rows(Adapter adapter, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no view to reuse, so no other item's state carries
            // over into the texts read here.
            View row = adapter.getView(i, null, null);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                // Every id must exist in the row; only visible ones are joined, so rows can have
                // different numbers of texts.
                if (row.findViewById(id).getVisibility() == View.VISIBLE) texts.add(text(row, id));
            }
            rows.add(String.join(" ", texts));
        }
        return rows;
    }
}
