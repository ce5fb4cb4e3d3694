/*
 * Holds the single OkHttpClient used across the app and turns server replies into Result objects.
 * getSync runs a blocking GET, parseResponse reads the JSON envelope and errorResult builds
 * failure Results. RequestManager reuses the client and both helpers for its async calls, so all
 * requests share the same timeouts and error messages.
 */
package com.lordero.bus.manager;

import com.lordero.bus.entity.Result;
import com.lordero.bus.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 共用的 OkHttpClient 和服务器返回 {status, code, msg, data} 的解析
 */
public class OkHttpManager {

    /**
     * 整个应用共用一个 OkHttpClient (共用连接池和线程池)
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * 同步 GET 请求 (阻塞当前线程, 不能在主线程调用), 任何失败都返回 status 为 Constants.ERROR 的结果
     */
    public Result getSync(String url) {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response and its body on every path, including the error
        // returns.
        try (Response response = CLIENT.newCall(request).execute()) {
            return parseResponse(url, response);
        } catch (IOException e) {
            return errorResult(url, "网络异常,请检查网络连接!");
        }
    }

    /**
     * 把服务器返回解析成 Result; data 保持文本 (对象/数组为其 JSON 文本)
     */
    static Result parseResponse(String tag, Response response) throws IOException {
        // A non-2xx status or a missing body becomes an error Result whose message includes the
        // HTTP code, for example 404.
        if (!response.isSuccessful() || response.body() == null) {
            return errorResult(tag, "服务器异常(" + response.code() + ")");
        }
        // string() reads the whole body, which cannot be read a second time.
        String body = response.body().string();
        try {
            JSONObject json = new JSONObject(body);
            // A JSON null or absent data stays null. A nested object or array becomes its JSON
            // text, so data {"id":1} gives the string {"id":1}.
            String data = json.isNull("data") ? null : json.optString("data");
            // A missing status counts as ERROR, and a missing code becomes 0.
            Result result = new Result(tag, json.optInt("status", Constants.ERROR), json.optInt("code"), data);
            result.setMsg(json.isNull("msg") ? null : json.optString("msg"));
            return result;
        } catch (JSONException e) {
            // Ends here when the body is not a JSON object.
            return errorResult(tag, "数据解析异常!");
        }
    }

    /**
     * Error Results always have code 0 and null data.
     */
    static Result errorResult(String tag, String msg) {
        Result result = new Result(tag, Constants.ERROR, 0, null);
        result.setMsg(msg);
        return result;
    }
}
