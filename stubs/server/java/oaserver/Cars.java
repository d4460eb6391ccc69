/*
 * Cars and drivers of the stand-in OA server (/carApp/*, /CarApply/*, /carReservation/saveArrangeCar):
 * cars, drivers and reservations seeded from cars.json (a seeded reservation's date is given in days
 * from today). A booking starts the approval of its form (CarApply, CarApply_1 市外, CarApply_2 领导用车:
 * processes of Approvals) and is PENDING until that ends: approved it waits for a car (WAITING),
 * refused or stopped it is REFUSED. A car manager ("carMange") allocates a car and a driver that are
 * free that day (CARSUCCESS); the driver receives the task (RECEIVE), sets out (USING) and finishes it
 * (FASHION), or gives it back to the queue marked refused. The applicant revokes a booking that no
 * driver has received yet (CANCEL). A car's and a driver's status follow their reservations.
 */
package oaserver;

import static oaserver.Approvals.map;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Cars {
    static final List<String> ACTIVE = List.of("PENDING", "WAITING", "CARSUCCESS", "RECEIVE", "USING");
    static final List<String> ALLOCATED = List.of("CARSUCCESS", "RECEIVE", "USING");
    /** a driver's step (updateCarReservation status): the status it leads to, then the ones it starts from */
    static final Map<String, List<String>> STEPS = Map.of("01", List.of("RECEIVE", "CARSUCCESS"), "02", List.of("USING", "RECEIVE"),
            "03", List.of("FASHION", "USING"), "04", List.of("WAITING", "CARSUCCESS", "RECEIVE"));
    /** the driver's task tabs (getDriverCarReservationList status): 新任务, 未完成, 已完成 */
    static final Map<String, List<String>> TABS = Map.of("01", List.of("CARSUCCESS"), "02", ALLOCATED, "03", List.of("FASHION"));

    /** status: STOP as seeded, else what its reservations make it */
    public static class Car { public String id, carNo, carType, carTypeStr, personCount, personCountStr, memo, status; }

    /** driverStatus: STOP as seeded, else SERVICE (on the road), WAITING (a task to drive) or "" (free) */
    public static class Driver { public String id, driverName, gender, driverYear, mobile, driverStatus; }

    public static class Reservation {
        public String id, reservationStatus, bookedDate, startPlace, destination, reason, personCount, useCarType, isLeader,
                createDate, endDate, refuseReason, createUserId, carId, driverId, instId, totalDistance;
        public boolean validFlag;
        /** a seeded reservation's date, in days from today */
        int day;
    }

    static class Data {
        List<Car> cars;
        List<Driver> drivers;
        List<Reservation> reservations;
    }

    public final List<Car> cars;
    public final List<Driver> drivers;
    public final List<Reservation> reservations = new ArrayList<>();
    private final OaServer server;

    Cars(OaServer server) {
        this.server = server;
        Data data = Seed.load("cars.json", Data.class);
        cars = data.cars;
        drivers = data.drivers;
        for (Reservation x : data.reservations) {
            x.bookedDate = LocalDate.now().plusDays(x.day).toString();
            add(x);
        }
        on("/carApp/getCarDriverList", r -> answer(drivers.stream().filter(d -> d.driverName.contains(r.param("driverName", ""))
                && Integer.parseInt(d.driverYear) >= r.intParam("driverYear", 0)).collect(Collectors.toList())));
        on("/carApp/queryCar.json", r -> pageOrNone(cars(r, true), r));
        on("/carApp/queryCar", r -> answer(page(cars(r, false), r)));
        on("/carApp/carForm", r -> car(r.param("id")) == null ? result("0", "车辆不存在")
                : answer(page(rows(x -> car(r.param("id")).id.equals(x.carId), true), r)));
        on("/CarApply/applyOA.json", r -> {
            Approvals.Process p = server.approvals.processByKey(r.param("key", ""));
            return p == null ? Response.html("<html><body>表单不存在</body></html>") : Response.json(map("processId", p.id));
        });
        on("/CarApply/appStartExecution", this::book);
        on("/carApp/queryMyCarReservation", r -> mine(r, true));
        on("/carApp/queryMyCarFashion", r -> mine(r, false));
        on("/carApp/cancelCarReservation", this::cancel);
        on("/carApp/queryMyCarFashionDetail", r -> byId(r.param("id")) == null ? result("0", "预约不存在") : answer(row(byId(r.param("id")))));
        on("/carApp/queryCarReservation", r -> !manager(r) ? result("0", "没有调配权限")
                : answer(page(rows(x -> x.reservationStatus.equals(r.param("reservationStatus")), false), r)));
        on("/carApp/arrangeCar", r -> {
            Reservation x = byId(r.param("id"));
            return x == null ? result("0", "预约不存在")
                    : answer(map("id", x.id, "reservationStatus", x.reservationStatus, "createUserId", x.createUserId));
        });
        on("/carReservation/saveArrangeCar", this::arrange);
        on("/carApp/getReservationListByDriver", r -> answer(rows(x -> r.param("driverId", "").equals(x.driverId), true)));
        on("/carApp/getDriverCarReservationList", r -> answer(rows(x -> r.param("driverId", "").equals(x.driverId)
                && TABS.getOrDefault(r.param("status", ""), List.of()).contains(x.reservationStatus), false)));
        on("/carApp/updateCarReservation", this::step);
    }

    /** A path whose answers see the reservations, cars and drivers as they stand now. */
    private void on(String path, OaServer.Handler handler) {
        server.route(path, r -> {
            synchronized (this) {
                refresh();
                return handler.handle(r);
            }
        });
    }

    public synchronized Reservation add(Reservation x) {
        x.id = "r" + (reservations.size() + 1);
        reservations.add(x);
        return x;
    }

    /** A booking waiting on its approval follows it; cars and drivers follow their reservations. */
    private void refresh() {
        for (Reservation x : reservations) {
            if (!"PENDING".equals(x.reservationStatus) || x.instId == null) continue;
            String status = server.approvals.inst(x.instId).status;
            if ("2".equals(status)) x.reservationStatus = "WAITING";
            if ("4".equals(status) || "6".equals(status)) x.reservationStatus = "REFUSED";
            if ("5".equals(status)) x.reservationStatus = "CANCEL";
        }
        for (Car c : cars) {
            if ("STOP".equals(c.status)) continue;
            c.status = using(x -> c.id.equals(x.carId), "USING") ? "USING" : using(x -> c.id.equals(x.carId), "CARSUCCESS", "RECEIVE")
                    ? "BOOKED" : using(x -> c.id.equals(x.carId), "PENDING", "WAITING") ? "WAITING" : "AVAILABLE";
        }
        for (Driver d : drivers) {
            if ("STOP".equals(d.driverStatus)) continue;
            d.driverStatus = using(x -> d.id.equals(x.driverId), "USING") ? "SERVICE"
                    : using(x -> d.id.equals(x.driverId), "CARSUCCESS", "RECEIVE") ? "WAITING" : "";
        }
    }

    private boolean using(Predicate<Reservation> which, String... statuses) {
        return reservations.stream().anyMatch(x -> which.test(x) && Arrays.asList(statuses).contains(x.reservationStatus));
    }

    /** The cars that match the search: number contained, type, seats and (for the car list) status. */
    private List<Car> cars(Request r, boolean byStatus) {
        return cars.stream().filter(c -> c.carNo.contains(r.param("carNo", "")) && c.carType.equals(r.param("carType", c.carType))
                && c.personCount.equals(r.param("personCount", c.personCount))
                && (!byStatus || c.status.equals(r.param("status", c.status)))).collect(Collectors.toList());
    }

    /** The user's bookings, newest first: those under way, or those that ended. */
    private Response mine(Request r, boolean active) {
        return pageOrNone(rows(x -> x.createUserId.equals(r.userId) && ACTIVE.contains(x.reservationStatus) == active, true), r);
    }

    /** A page, or null data when it holds no rows: the lists show their no-data text only for null. */
    private static Response pageOrNone(List<?> all, Request r) {
        Map<String, Object> page = page(all, r);
        return answer(((List<?>) page.get("rows")).isEmpty() ? null : page);
    }

    private Response book(Request r) {
        Approvals.Process p = server.approvals.processes.stream().filter(x -> x.id.equals(r.param("processId"))).findFirst().orElse(null);
        if (p == null) return result("0", "用车流程不存在");
        Reservation x = new Reservation();
        x.reservationStatus = "PENDING";
        x.createUserId = r.userId;
        x.carId = car(r.param("carId")) == null ? null : r.param("carId");
        x.bookedDate = r.param("carDate");
        x.startPlace = r.param("startPlace");
        x.destination = r.param("destination");
        x.reason = r.param("reason");
        x.personCount = r.param("numnber");
        x.useCarType = r.param("useCarType");
        x.isLeader = "1".equals(r.param("isLeader")) ? "Y" : "N";
        x.validFlag = "1".equals(r.param("validFlag"));
        x.createDate = now();
        // the chosen approver, or the node's own (ffrId) when it has one
        Approvals.Instance in = server.approvals.apply(p, r.userId, x.reason, null, r.param("assignee", r.param("ffrId")));
        if (in == null) return result("0", "请选择下一节点处理人");
        x.instId = in.id;
        add(x);
        return result("1", "提交成功");
    }

    private Response cancel(Request r) {
        Reservation x = byId(r.param("id"));
        if (x == null || !x.createUserId.equals(r.userId) || !List.of("PENDING", "WAITING", "CARSUCCESS").contains(x.reservationStatus)) {
            return result("0", "该预约不能撤销");
        }
        if ("PENDING".equals(x.reservationStatus)) server.approvals.end(server.approvals.inst(x.instId), "5");
        x.reservationStatus = "CANCEL";
        return result("1", "撤销成功");
    }

    /** Allocates a car and a driver, neither stopped nor allocated elsewhere that day (CodeBean: msg "success"). */
    private Response arrange(Request r) {
        Reservation x = byId(r.param("id"));
        Car c = car(r.param("car.id"));
        Driver d = drivers.stream().filter(y -> y.id.equals(r.param("driver.id"))).findFirst().orElse(null);
        String error = !manager(r) ? "没有调配权限"
                : x == null || !List.of("WAITING", "CARSUCCESS").contains(x.reservationStatus) ? "该预约不需调配"
                : c == null || "STOP".equals(c.status) ? "请选择可用的车辆"
                : d == null || "STOP".equals(d.driverStatus) ? "请选择可用的司机"
                : busy(x, y -> c.id.equals(y.carId)) ? "该车辆当天已有安排"
                : busy(x, y -> d.id.equals(y.driverId)) ? "该司机当天已有安排" : null;
        if (error != null) return Response.json(map("msg", error));
        x.carId = c.id;
        x.driverId = d.id;
        x.refuseReason = null;
        x.reservationStatus = "CARSUCCESS";
        return Response.json(map("msg", "success"));
    }

    private boolean busy(Reservation x, Predicate<Reservation> which) {
        return reservations.stream().anyMatch(y -> y != x && which.test(y) && y.bookedDate.equals(x.bookedDate) && ALLOCATED.contains(y.reservationStatus));
    }

    /** The task's driver (or a car manager) moves it one step; giving it back returns it to the queue, refused. */
    private Response step(Request r) {
        Reservation x = byId(r.param("id"));
        List<String> step = STEPS.get(r.param("status", ""));
        if (x == null || !r.userId.equals(x.driverId) && !manager(r)) return result("0", "任务不存在");
        if (step == null || !step.subList(1, step.size()).contains(x.reservationStatus)) return result("0", "任务状态已变化");
        x.reservationStatus = step.get(0);
        if ("FASHION".equals(x.reservationStatus)) x.endDate = now();
        if ("WAITING".equals(x.reservationStatus)) {
            x.refuseReason = "司机取消任务";
            x.carId = null;
            x.driverId = null;
        }
        return result("1", "success");
    }

    /** The reservations that match, in the order made or newest first, as the lists and details read them. */
    private List<Object> rows(Predicate<Reservation> which, boolean newestFirst) {
        List<Object> rows = reservations.stream().filter(which).map(this::row).collect(Collectors.toList());
        if (newestFirst) Collections.reverse(rows);
        return rows;
    }

    private Map<String, Object> row(Reservation x) {
        Car c = car(x.carId);
        Driver d = drivers.stream().filter(y -> y.id.equals(x.driverId)).findFirst().orElse(null);
        Users.User u = server.users.byId.get(x.createUserId);
        Map<String, Object> m = map("id", x.id, "reservationStatus", x.reservationStatus, "bookedDate", x.bookedDate,
                "startPlace", x.startPlace, "destination", x.destination, "reason", x.reason, "personCount", x.personCount,
                "personCountStr", x.personCount + "人", "useCarType", x.useCarType, "isLeader", x.isLeader, "validFlag", x.validFlag,
                "createDate", x.createDate, "carApplyTime", x.createDate, "endDate", x.endDate, "refuseReason", x.refuseReason, "totalDistance", x.totalDistance,
                "createUserId", x.createUserId, "creatorName", u.userName, "userName", u.userName, "createName", u.userName,
                "creatorMobile", u.mobile, "organizationName", u.organizationName);
        m.put("carNo", c == null ? "" : c.carNo);
        m.put("carType", c == null ? "" : c.carTypeStr);
        m.put("carTypeStr", c == null ? "" : c.carTypeStr);
        m.put("driverName", d == null ? "" : d.driverName);
        m.put("driverContactInfo", d == null ? "" : d.mobile);
        return m;
    }

    private Car car(String id) {
        return cars.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    private Reservation byId(String id) {
        return reservations.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
    }

    private boolean manager(Request r) {
        return Arrays.asList(server.users.byId.get(r.userId).permissionList).contains("carMange");
    }

    /** One page (current, rowCount; all when no rowCount is sent) with the paging the beans read. */
    private static Map<String, Object> page(List<?> all, Request r) {
        int size = r.intParam("rowCount", Math.max(1, all.size())), current = Math.max(1, r.intParam("current", 1));
        int from = Math.min(all.size(), (current - 1) * size);
        return map("current", current, "rowCount", size, "total", all.size(), "rows", all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Response answer(Object data) {
        return Response.json(map("errorCode", "1", "msg", "SUCCESS", "data", data));
    }

    private static Response result(String errorCode, String msg) {
        return Response.json(map("errorCode", errorCode, "msg", msg));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
