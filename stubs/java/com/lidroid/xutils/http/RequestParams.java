/*
 * Stand-in for xUtils 2's RequestParams: form fields sent as the body of a POST (or the query of a
 * GET); with a file among them the POST body is multipart/form-data (httpmime).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    private final List<NameValuePair> bodyParams = new ArrayList<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public HttpEntity getEntity() throws UnsupportedEncodingException {
        // With no fields and no files this returns an empty form entity, whereas xUtils 2 returns
        // null in that case.
        if (fileParams.isEmpty()) return new UrlEncodedFormEntity(bodyParams, "UTF-8");
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
        for (NameValuePair p : bodyParams)
            builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), ContentType.create("text/plain", StandardCharsets.UTF_8));
        fileParams.forEach((name, file) -> builder.addBinaryBody(name, file, ContentType.APPLICATION_OCTET_STREAM, file.getName()));
        return builder.build();
    }
}
