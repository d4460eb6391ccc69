/*
 * Stand-in for the OA server the app calls (the real one is not available): a small HTTP server on
 * the JDK's com.sun.net.httpserver. State lives in memory, seeded from the data files beside it
 * (stubs/server/data); every answer is computed from the request and that state. Each module of
 * the app has its own class that registers its paths here.
 * Run alone: java -cp <test classpath> oaserver.OaServer [port] (default 8787, Config.URL's port).
 */
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class OaServer {

    /** Answers one request; return null for 404. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> openRoutes = new LinkedHashMap<>();
    /** session id -> logged-in user id ("" until login) */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Users users;
    public final H5Pages h5;
    public final Exams exams;
    public final Attendance attendance;
    public final Contacts contacts;
    public final Rooms rooms;
    public final Targets targets;
    public final Meetings meetings;
    public final Cloud cloud;
    public final Approvals approvals;
    public final Cars cars;

    public OaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::dispatch);
        users = new Users(this);
        h5 = new H5Pages(this);
        exams = new Exams(this);
        attendance = new Attendance(this);
        contacts = new Contacts(this);
        rooms = new Rooms(this);
        targets = new Targets(this);
        meetings = new Meetings(this);
        cloud = new Cloud(this);
        // one download path for the meetings' attachments and the cloud's files
        route("/base/downloadAttachment", r -> {
            byte[] bytes = meetings.store.get(r.param("id", ""));
            return bytes != null ? Response.bytes(bytes, "application/octet-stream") : cloud.download(r);
        });
        approvals = new Approvals(this);
        // a task's attachments (approvals, by instId) and a meeting project's documents (meetings, by
        // projectId) share one path
        Handler taskFiles = openRoutes.get("/m/activiti/projectData.json");
        openRoute("/m/activiti/projectData.json", r -> r.param("projectId") == null ? taskFiles.handle(r) : null);
        new Unread(this);
        cars = new Cars(this);
    }

    public static OaServer start(int port) throws IOException {
        OaServer server = new OaServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        OaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("stand-in OA server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A path that needs a logged-in session. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A path that answers without a session. */
    public void openRoute(String path, Handler handler) {
        openRoutes.put(path, handler);
    }

    String newSession() {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, "");
        return id;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange, this);
            String path = request.path;
            Handler open = openRoutes.get(path);
            Handler handler = routes.get(path);
            // an open path may pass (null) a request to the session path of the same name
            response = open == null ? null : open.handle(request);
            if (response != null || handler == null) {
                // answered, or no such path
            } else if (request.userId == null) {
                // what the real server shows when the session is gone; the app looks for this text
                response = Response.html("<html><body><img src=\"/images/login-logo.png\"/>"
                        + "<p>服务器端异常：请重新登录</p></body></html>");
            } else {
                response = handler.handle(request);
            }
            if (response == null) response = Response.status(404, "no such path: " + path);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.status(500, "服务器端异常：" + e);
        }
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }
}
