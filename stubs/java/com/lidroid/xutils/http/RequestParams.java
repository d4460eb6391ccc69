/* Stand-in for xUtils 2's RequestParams: form fields sent as the body of a POST (or the query of a GET). */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    private final List<NameValuePair> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public HttpEntity getEntity() throws UnsupportedEncodingException {
        return new UrlEncodedFormEntity(bodyParams, "UTF-8");
    }
}
