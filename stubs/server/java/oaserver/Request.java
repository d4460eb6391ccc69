/* One request to the stand-in OA server: its path, its query and form parameters and the session's user. */
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final byte[] body;
    /** the session's id, or null when the request carries none the server knows */
    public final String sessionId;
    /** the logged-in user's id, or null */
    public final String userId;
    final HttpExchange exchange;

    Request(HttpExchange exchange, OaServer server) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery());
        body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
        String sid = null;
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && server.sessions.containsKey(kv[1])) sid = kv[1];
            }
        }
        sessionId = sid;
        String user = sid == null ? null : server.sessions.get(sid);
        userId = user == null || user.isEmpty() ? null : user;
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
