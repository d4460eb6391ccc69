/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which is not served by a registry.
 * Requests run on Apache HttpClient's DefaultHttpClient on a worker thread; every callback runs on
 * the main looper, as the library's do; a multipart upload reports its progress through onLoading.
 * Only the members the app calls are here.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Unlike xUtils 2's HttpUtils, which sets connection timeouts, a gzip Accept-Encoding header
     * with decompression, and a retry handler on its client, this client keeps the
     * DefaultHttpClient defaults.
     */
    private final DefaultHttpClient httpClient = new DefaultHttpClient();

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** A null store keeps the client's own fresh one. */
    public HttpUtils configCookieStore(CookieStore cookieStore) {
        if (cookieStore != null) httpClient.setCookieStore(cookieStore);
        return this;
    }

    public HttpUtils configSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, sslSocketFactory));
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        return run(method, url, params, callBack, (handler, entity) -> (T) (entity == null ? "" : EntityUtils.toString(entity, "UTF-8")));
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(HttpMethod.GET, url, target, null, callBack);
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params, RequestCallBack<File> callBack) {
        return run(method, url, params, callBack, (handler, entity) -> {
            if (handler.isCancelled()) return null;
            File file = new File(target);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long total = entity == null ? 0 : entity.getContentLength(), current = 0;
            try (InputStream in = entity == null ? InputStream.nullInputStream() : entity.getContent();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    if (handler.isCancelled()) return null;
                    out.write(buf, 0, n);
                    current += n;
                    final long done = current;
                    MAIN.post(() -> callBack.onLoading(total, done, false));
                }
            }
            return file;
        });
    }

    /** A multipart body reports its bytes as they are sent (onLoading with isUploading true). */
    private static HttpEntity counted(HttpEntity entity, RequestCallBack<?> callBack) {
        if (entity instanceof UrlEncodedFormEntity) return entity;
        final long total = entity.getContentLength();
        return new HttpEntityWrapper(entity) {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                super.writeTo(new FilterOutputStream(out) {
                    long current;

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                        final long done = current += len;
                        MAIN.post(() -> callBack.onLoading(total, done, true));
                    }
                });
            }
        };
    }

    private interface Reader<T> {
        T read(HttpHandler<T> handler, HttpEntity entity) throws Exception;
    }

    private <T> HttpHandler<T> run(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack, Reader<T> reader) {
        final HttpHandler<T> handler = new HttpHandler<>(callBack);
        callBack.onStart();
        handler.setFuture(EXECUTOR.submit(() -> {
            try {
                HttpRequestBase request;
                if (method == HttpMethod.POST) {
                    HttpPost post = new HttpPost(url);
                    if (params != null) post.setEntity(counted(params.getEntity(), callBack));
                    request = post;
                } else {
                    String query = params == null || params.getBodyParams().isEmpty() ? ""
                            : (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getBodyParams(), "UTF-8");
                    request = new HttpGet(url + query);
                }
                HttpResponse response = httpClient.execute(request);
                int code = response.getStatusLine().getStatusCode();
                if (code >= 300) {
                    String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                    // A status of 300 or more fails here with the response body as the message.
                    // xUtils 2 instead builds its HttpException from the status line's reason
                    // phrase and passes that message.
                    MAIN.post(() -> callBack.onFailure(new HttpException(code, body), body));
                    return;
                }
                T result = reader.read(handler, response.getEntity());
                if (handler.isCancelled()) return;
                ResponseInfo<T> info = new ResponseInfo<>(result);
                MAIN.post(() -> { if (!handler.isCancelled()) callBack.onSuccess(info); });
            } catch (Exception e) {
                if (!handler.isCancelled())
                    MAIN.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
            }
        }));
        return handler;
    }
}
