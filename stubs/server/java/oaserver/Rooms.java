/*
 * Meeting rooms of the stand-in OA server (/roomApp/*, /base/getParameters?parameters=leaderType):
 * rooms, leader types and bookings seeded from rooms.json (a seeded booking's date is given in days
 * from today). The room list shows each room's status now; a search lists only the rooms that hold
 * the head-count, have the equipment asked for and are free in the searched hours. A booking that
 * does not end after it starts or clashes with another is refused. Bookings are listed per room and
 * per user, ten to a page; the creator or a room admin ("adminRoom") revokes one.
 */
package oaserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Rooms {
    static final int PAGE = 10;

    public static class Room {
        public String id, name, location, roomNo, roomStatus, roomStatusStr, personCount, mome, ownerName, contactInfo,
                roomUsingUser;
        public boolean ifSupportVedio, ifSupportVoh;
    }

    /** A booking, in the shape the app reads in the lists and in the detail. */
    public static class Booking {
        public String id, roomName, roomNo, userName, status = "1", contactInfo, createUserId, reservationStatus = "正常",
                bookedDate, bookedInterval, mome, leaderType, leaderTypeStr, hasForeignGuest, hasHigherUnit;
        public boolean ifNeedVoh, ifNeedVedio;
        transient String roomId;
        /** minutes of the day */
        transient int from, to;
    }

    static class Data {
        List<Room> rooms;
        List<Map<String, String>> leaderType;
        List<Map<String, String>> bookings;
    }

    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final List<Booking> bookings = new ArrayList<>();
    private final List<Map<String, String>> leaderTypes;
    private final Users users;

    Rooms(OaServer server) {
        users = server.users;
        Data data = Seed.load("rooms.json", Data.class);
        for (Room room : data.rooms) rooms.put(room.id, room);
        leaderTypes = data.leaderType;
        for (Map<String, String> b : data.bookings) {
            add(b.get("room"), b.get("user"), LocalDate.now().plusDays(Integer.parseInt(b.get("day"))),
                    minutes(b.get("from")), minutes(b.get("to")), b.get("contactInfo"), b.get("mome"));
        }
        server.route("/roomApp/queryAllRoom", this::list);
        server.route("/base/getParameters", r -> "leaderType".equals(r.param("parameters"))
                ? Response.json(Map.of("leaderType", leaderTypes)) : null);
        server.route("/roomApp/saveRoomReservation", this::book);
        server.route("/roomApp/roomForm", r -> {
            Room room = rooms.get(r.param("id", ""));
            return room == null ? answer("0", "会议室不存在") : page(b -> b.roomId.equals(room.id), r, room);
        });
        server.route("/roomApp/queryMyRoomReservation", r -> page(b -> b.createUserId.equals(r.userId), r, null));
        server.route("/roomApp/queryReservationById", r -> {
            Booking b = byId(r.param("id"));
            return b == null ? answer("0", "预约不存在") : Response.json(Map.of("errorCode", "1", "data", b));
        });
        server.route("/roomApp/cancelRoomReservation", this::cancel);
    }

    /** Books the room for the user on that date, from and to in minutes of the day. */
    public synchronized Booking add(String roomId, String userId, LocalDate date, int from, int to, String contactInfo,
            String mome) {
        Room room = rooms.get(roomId);
        Booking b = new Booking();
        b.id = "b" + (bookings.size() + 1);
        b.roomId = roomId;
        b.roomName = room.name;
        b.roomNo = room.roomNo;
        b.createUserId = userId;
        b.userName = users.byId.get(userId).userName;
        b.bookedDate = date.toString();
        b.from = from;
        b.to = to;
        b.bookedInterval = String.format("%02d:%02d-%02d:%02d", from / 60, from % 60, to / 60, to % 60);
        b.contactInfo = contactInfo;
        b.mome = mome;
        bookings.add(b);
        return b;
    }

    private synchronized Response list(Request r) {
        String freeDate = r.param("freeDate");
        List<Room> shown = new ArrayList<>();
        for (Room room : rooms.values()) {
            status(room);
            if (freeDate != null) {
                LocalDate date = freeDate.isEmpty() ? LocalDate.now() : LocalDate.parse(freeDate);
                if (Integer.parseInt(room.personCount) < r.intParam("personCount", 0)
                        || "1".equals(r.param("ifSupportVedio")) && !room.ifSupportVedio
                        || "1".equals(r.param("ifSupportVoh")) && !room.ifSupportVoh
                        || clash(room.id, date, r.intParam("startHour", 0) * 60, r.intParam("endHour", 24) * 60) != null) {
                    continue;
                }
                // free in the searched hours
                room.roomStatus = "0";
                room.roomStatusStr = "空闲";
                room.roomUsingUser = "";
            }
            shown.add(room);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", "1");
        answer.put("msg", "SUCCESS");
        answer.put("data", shown);
        return Response.json(answer);
    }

    private synchronized Response book(Request r) {
        Room room = rooms.get(r.param("room.id", ""));
        int from = r.intParam("startHour", -1) * 60 + r.intParam("startMinute", 0);
        int to = r.intParam("endHour", -1) * 60 + r.intParam("endMinute", 0);
        LocalDate date;
        try {
            date = LocalDate.parse(r.param("bookedDate", ""));
        } catch (DateTimeParseException e) {
            return answer("0", "预约日期有误");
        }
        if (room == null) return answer("0", "会议室不存在");
        if (from < 0 || to <= from) return answer("0", "结束时间须晚于开始时间");
        if (clash(room.id, date, from, to) != null) return answer("0", "该时段会议室已被预订");
        Booking b = add(room.id, r.userId, date, from, to, r.param("contactInfo"), r.param("mome"));
        b.leaderType = r.param("leaderType");
        for (Map<String, String> type : leaderTypes) {
            if (type.get("value").equals(b.leaderType)) b.leaderTypeStr = type.get("name");
        }
        b.hasForeignGuest = r.param("hasForeignGuest");
        b.hasHigherUnit = r.param("hasHigherUnit");
        b.ifNeedVoh = "1".equals(r.param("ifNeedVoh"));
        b.ifNeedVedio = "1".equals(r.param("ifNeedVedio"));
        return answer("1", "预约成功");
    }

    /**
     * One page of the bookings that match, by date and hour, with the room's status now; for the
     * user's own bookings (room null) 使用中 while one of them runs.
     */
    private synchronized Response page(Predicate<Booking> which, Request r, Room room) {
        List<Booking> list = bookings.stream().filter(which)
                .sorted(Comparator.comparing((Booking b) -> b.bookedDate).thenComparingInt(b -> b.from))
                .collect(Collectors.toList());
        int current = Math.max(1, r.intParam("current", 1)), now = now();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", String.valueOf(list.size()));
        data.put("rows", list.subList(Math.min(list.size(), (current - 1) * PAGE), Math.min(list.size(), current * PAGE)));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", "1");
        answer.put("roomStatusStr", room != null ? status(room)
                : list.stream().anyMatch(b -> clash(b.roomId, LocalDate.now(), now, now + 1) == b) ? "使用中" : "");
        answer.put("data", data);
        return Response.json(answer);
    }

    private synchronized Response cancel(Request r) {
        Booking b = byId(r.param("id"));
        if (b == null || !b.status.equals("1")) return answer("0", "预约不存在或已撤销");
        if (!b.createUserId.equals(r.userId)
                && !Arrays.asList(users.byId.get(r.userId).permissionList).contains("adminRoom")) {
            return answer("0", "只能撤销自己的预约");
        }
        b.status = "0";
        b.reservationStatus = "已撤销";
        return answer("1", "撤销成功");
    }

    /** Sets the room's status now: 使用中 while a booking runs, 已预订 with one later today, else 空闲. */
    private String status(Room room) {
        int now = now();
        Booking using = clash(room.id, LocalDate.now(), now, now + 1), next = clash(room.id, LocalDate.now(), now, 24 * 60);
        room.roomStatus = using != null ? "2" : next != null ? "1" : "0";
        room.roomUsingUser = next == null ? "" : (using != null ? using : next).userName;
        return room.roomStatusStr = using != null ? "使用中" : next != null ? "已预订" : "空闲";
    }

    /** The room's booking on that date that overlaps from..to, not revoked, or null. */
    private Booking clash(String roomId, LocalDate date, int from, int to) {
        for (Booking b : bookings) {
            if (b.roomId.equals(roomId) && b.status.equals("1") && b.bookedDate.equals(date.toString()) && b.from < to && from < b.to) {
                return b;
            }
        }
        return null;
    }

    private Booking byId(String id) {
        for (Booking b : bookings) if (b.id.equals(id)) return b;
        return null;
    }

    private static Response answer(String errorCode, String msg) {
        return Response.json(Map.of("errorCode", errorCode, "msg", msg));
    }

    private static int now() {
        return LocalTime.now().toSecondOfDay() / 60;
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }
}
