/*
 * Users, sessions and login of the stand-in OA server: GET /servlet/imageServlet opens a session
 * (one cookie), POST /base/loginCheck checks the seeded users' names and passwords and binds the
 * session to the user.
 */
package oaserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Users {

    public static class User {
        public String id, name, userName, password, mobile, email, organizationName, isDriver;
        public boolean isAdmin, enableFlag = true, isLocked;
        public String[] permissionList;
    }

    public static class ConfigMap {
        public String CompanyCode, MobileMaxLoginNumber, AndroidUpdateUrl, MobileLoginNumber, MobileVersionNo,
                LoginRetryTimes, MandatoryUpdate, roomAdminFlag;
    }

    public static class CompanyConfig {
        public String companyCode, companyName, processPath;
        public ConfigMap configMap;
    }

    static class Data {
        CompanyConfig companyConfig;
        String versionContent;
        List<User> users;
    }

    public final Map<String, User> byId = new LinkedHashMap<>();
    /** user id -> the session of the user's latest login; an older session is "logged in elsewhere" */
    final Map<String, String> latestSession = new java.util.concurrent.ConcurrentHashMap<>();
    /** session -> when its device last reported itself logged in (updateMobileLogingTime) */
    public final Map<String, Long> lastSeen = new java.util.concurrent.ConcurrentHashMap<>();
    public final CompanyConfig companyConfig;
    private final String versionContent;

    Users(OaServer server) {
        Data data = Seed.load("seed.json", Data.class);
        companyConfig = data.companyConfig;
        // the seed holds the download page's path; the app hands on a full address, on this server
        companyConfig.configMap.AndroidUpdateUrl = server.url() + companyConfig.configMap.AndroidUpdateUrl;
        versionContent = data.versionContent;
        for (User u : data.users) byId.put(u.id, u);

        server.openRoute("/servlet/imageServlet", r -> Response.bytes(new byte[0], "image/jpeg")
                .header("Set-Cookie", "JSESSIONID=" + server.newSession() + "; Path=/"));
        server.openRoute("/base/loginCheck", r -> login(server, r));
        server.route("/m/activiti/updateMobileLogingTime.json", r -> {
            lastSeen.put(r.sessionId, System.currentTimeMillis());
            Map<String, Object> answer = new LinkedHashMap<>();
            boolean elsewhere = !r.sessionId.equals(latestSession.get(r.userId));
            answer.put("code", elsewhere ? "1" : "0");
            answer.put("msg", elsewhere ? "该用户已在其他设备登录" : "");
            return Response.json(answer);
        });
    }

    public User byLoginName(String name) {
        for (User u : byId.values()) if (u.name.equals(name)) return u;
        return null;
    }

    private Response login(OaServer server, Request r) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String latest = companyConfig.configMap.MobileVersionNo;
        answer.put("versionNo", latest);
        answer.put("versionContent", versionContent);
        answer.put("ifUpdate", latest != null && older(r.param("versionNo", "0"), latest) ? "Y" : "N");
        User user = byLoginName(r.param("userName", ""));
        if (user == null || !user.password.equals(r.param("password")) || r.sessionId == null) {
            answer.put("loginSuccess", false);
            answer.put("message", r.sessionId == null ? "会话已失效，请重新登录" : "用户名或密码错误");
            return Response.json(answer);
        }
        server.sessions.put(r.sessionId, user.id);
        latestSession.put(user.id, r.sessionId);
        User shown = Response.GSON.fromJson(Response.GSON.toJson(user), User.class);
        shown.password = null;
        answer.put("loginSuccess", true);
        answer.put("message", "登录成功");
        answer.put("user", shown);
        answer.put("companyConfig", companyConfig);
        return Response.json(answer);
    }

    /** Dotted versions compared part by part as numbers: 1.2.10 is newer than 1.2.9. */
    static boolean older(String version, String than) {
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
