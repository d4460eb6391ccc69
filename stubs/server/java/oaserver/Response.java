/* One answer of the stand-in OA server. */
package oaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Response {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    int status = 200;
    String contentType;
    byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Response(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    public static Response json(Object value) {
        return new Response("application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Response html(String html) {
        return new Response("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(byte[] data, String contentType) {
        return new Response(contentType, data);
    }

    public static Response status(int status, String text) {
        Response r = new Response("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        r.status = status;
        return r;
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
