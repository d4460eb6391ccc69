/*
 * Attendance of the stand-in OA server: today's record of the session's user (isSign), signing in
 * and out from the phone with the located address (late or early against the work time), and
 * complaints (explanations) on a record. Seeded from attendance.json (the work time).
 */
package oaserver;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

public class Attendance {

    /** One day's record of one user, in the shape the app's AttendanceBean.AttendanceInfo reads. */
    public static class Record {
        public String id, userId, day, address, workTime;
        public String signInTime, signInDevice, inDevice, signInResult, inResult;
        public String signOutTime, signOutDevice, outDevice, signOutResult, outResult;
    }

    /** A complaint on a record; status "FINISHED" once the office has handled it. */
    public static class Explanation {
        public String id, sid, type, status, memo;
    }

    static class Data {
        String workTime;
        List<Record> records;
        List<Explanation> explanations;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The work time "HH:mm-HH:mm": signing in after its start is late, signing out before its end early. */
    public String workTime;
    public final List<Record> records;
    public final List<Explanation> explanations;
    /** The server's clock (ms). */
    public LongSupplier clock = System::currentTimeMillis;
    private int nextId;

    Attendance(OaServer server) {
        Data data = Seed.load("attendance.json", Data.class);
        workTime = data.workTime;
        records = data.records;
        explanations = data.explanations;
        server.route("/attendance/isSign.json", r -> isSign(r.userId));
        server.route("/attendance/siginMobileAttendance.json",
                r -> sign(r.userId, r.param("inOrOut", ""), r.param("address"), "MOBILE"));
        server.route("/explaination/submitMobileExplaination.json", r -> explain(r.userId, r.param("sid"),
                r.param("type"), r.param("cpContent"), r.param("explanId")));
    }

    private LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(clock.getAsLong()), ZoneId.systemDefault());
    }

    /** The user's record of today, or null. */
    public Record today(String userId) {
        String day = now().toLocalDate().toString();
        for (Record record : records) {
            if (record.userId.equals(userId) && record.day.equals(day)) return record;
        }
        return null;
    }

    private Response isSign(String userId) {
        Record record = today(userId);
        List<Explanation> own = new ArrayList<>();
        for (Explanation e : explanations) {
            if (record != null && e.sid.equals(record.id)) own.add(e);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", "0");
        answer.put("workTime", workTime);
        answer.put("msg", record == null ? "fail" : "success");
        answer.put("serverDate", clock.getAsLong());
        answer.put("attendance", record);
        answer.put("explaination", own);
        return Response.json(answer);
    }

    /** Signs the user in ("in") or out (any other) now from a device ("MOBILE", "PC"); errorCode "1" refuses. */
    public synchronized Response sign(String userId, String inOrOut, String address, String device) {
        Record record = today(userId);
        LocalDateTime now = now();
        String time = now.format(TIME);
        String[] shift = workTime.split("-");
        String deviceName = device.equals("MOBILE") ? "移动端" : "电脑端";
        if (inOrOut.equals("in")) {
            if (record != null) return result("1", "今天已签到");
            record = new Record();
            record.id = "a" + (++nextId);
            record.userId = userId;
            record.day = now.toLocalDate().toString();
            record.workTime = workTime;
            boolean late = now.toLocalTime().withSecond(0).withNano(0).isAfter(LocalTime.parse(shift[0]));
            record.signInTime = time;
            record.signInDevice = device;
            record.inDevice = deviceName;
            record.signInResult = late ? "LATE" : "NORMAL";
            record.inResult = late ? "迟到" : "正常";
            record.address = address;
            records.add(record);
            return result("0", "签到成功");
        }
        if (record == null) return result("1", "请先签到");
        boolean early = now.toLocalTime().isBefore(LocalTime.parse(shift[1]));
        record.signOutTime = time;
        record.signOutDevice = device;
        record.outDevice = deviceName;
        record.signOutResult = early ? "EARLY" : "NORMAL";
        record.outResult = early ? "早退" : "正常";
        record.address = address;
        return result("0", "签退成功");
    }

    /** Files a complaint on one of the user's records, or edits the user's unhandled one (explanId). */
    private synchronized Response explain(String userId, String sid, String type, String memo, String explanId) {
        Record record = null;
        for (Record r : records) {
            if (r.id.equals(sid) && r.userId.equals(userId)) record = r;
        }
        if (record == null) return result("1", "考勤记录不存在");
        Explanation explanation = null;
        for (Explanation e : explanations) {
            if (e.id.equals(explanId) && e.sid.equals(sid)) explanation = e;
        }
        if (explanation == null) {
            explanation = new Explanation();
            explanation.id = "e" + (++nextId);
            explanation.sid = sid;
            explanation.type = type;
            explanations.add(explanation);
        } else if (explanation.status.equals("FINISHED")) {
            return result("1", "申诉已处理");
        }
        explanation.status = "UNFINISHED";
        explanation.memo = memo;
        return result("0", "申诉成功");
    }

    private static Response result(String errorCode, String msg) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("errorCode", errorCode);
        answer.put("msg", msg);
        return Response.json(answer);
    }
}
