/* Stand-in for xUtils 2's HttpHandler: the running request, which cancel() stops. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import com.lidroid.xutils.http.callback.RequestCallBack;
import java.util.concurrent.Future;

public class HttpHandler<T> {
    private final RequestCallBack<T> callBack;
    private volatile Future<?> future;
    private volatile boolean cancelled;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        if (cancelled) return;
        cancelled = true;
        // xUtils also aborts the HTTP request itself, but this stub only interrupts the worker
        // thread.
        if (future != null) future.cancel(true);
        new Handler(Looper.getMainLooper()).post(callBack::onCancelled);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
