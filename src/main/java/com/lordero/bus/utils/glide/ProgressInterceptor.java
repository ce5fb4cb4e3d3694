/*
 * OkHttp interceptor that wraps a response body in ProgressResponseBody when a listener is
 * registered for the request URL. Listeners live in a static concurrent map keyed by URL string,
 * which ProgressResponseBody reads again on each progress change. Registering the same URL again
 * replaces its listener; null URLs and null listeners are ignored.
 */
package com.lordero.bus.utils.glide;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp拦截器: 按图片url把下载进度通知给注册的监听
 */
public class ProgressInterceptor implements Interceptor {

    /**
     * url → 进度监听
     */
    static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();

    /**
     * 注册某个url的下载进度监听
     */
    public static void addListener(String url, ProgressListener listener) {
        if (url != null && listener != null) {
            LISTENER_MAP.put(url, listener);
        }
    }

    /**
     * 移除某个url的下载进度监听
     */
    public static void removeListener(String url) {
        if (url != null) {
            LISTENER_MAP.remove(url);
        }
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String url = request.url().toString();
        ResponseBody body = response.body();
        // The lookup uses the full URL string, so a registered key must equal
        // request.url().toString() exactly, query included; responses without a body or listener
        // pass through unchanged.
        if (body == null || !LISTENER_MAP.containsKey(url)) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(url, body)).build();
    }
}
