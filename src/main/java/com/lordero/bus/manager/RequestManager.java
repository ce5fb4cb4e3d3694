/*
 * Runs async form POSTs and GETs on OkHttpManager's shared client. Every outcome comes back on the
 * main thread as a Result tagged with this instance's tag. Call showDialog before a request to add
 * a loading fragment, and deliver dismisses it before invoking the callback. One instance holds a
 * single dialog field, so overlapping requests on the same instance share it, and the first result
 * to arrive dismisses it.
 */
package com.lordero.bus.manager;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lordero.bus.activity.R;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.view.LoadingDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步网络请求: 结果 (包括网络失败) 总是在主线程回调, 回调前关闭加载框
 */
public class RequestManager {

    public interface ResultCallback {
        void findDataCallBack(Result result);
    }

    /**
     * One main-looper Handler is shared by all instances.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String tag;
    private final ResultCallback resultCallback;
    private LoadingDialog loadingDialog;

    /**
     * tag goes into every Result, so one callback can tell its requests apart. With a null
     * callback, results are dropped.
     */
    public RequestManager(String tag, ResultCallback resultCallback) {
        this.tag = tag;
        this.resultCallback = resultCallback;
    }

    /**
     * 请求期间显示加载框, fragmentManager 为 null 时不显示
     */
    public void showDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null)
            return;
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("strId", R.string.loading);
        loadingDialog.setArguments(bundle);
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.add(loadingDialog, "loadingDialog");
        // commitAllowingStateLoss avoids an exception when this runs after onSaveInstanceState,
        // but the add may then be lost if the activity is restored.
        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * POST 表单提交
     */
    public void postAsync(String url, List<NormalParam> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null list sends an empty form body.
        if (params != null) {
            for (NormalParam param : params) {
                // Null values are sent as empty strings, and keys are passed as given.
                builder.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build());
    }

    /**
     * GET 请求, 参数已拼在 url 上
     */
    public void getAsync(String url) {
        enqueue(new Request.Builder().url(url).get().build());
    }

    private void enqueue(Request request) {
        // Both callbacks run on an OkHttp worker thread, which is why every result goes through
        // deliver.
        OkHttpManager.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure, including timeouts from the client's settings, maps to
                // the same network-error Result.
                deliver(OkHttpManager.errorResult(tag, "网络异常,请检查网络连接!"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Result result;
                try {
                    // The body is read here on the worker thread. The finally block closes the
                    // response even when parsing throws.
                    result = OkHttpManager.parseResponse(tag, response);
                } catch (IOException e) {
                    result = OkHttpManager.errorResult(tag, "网络异常,请检查网络连接!");
                } finally {
                    response.close();
                }
                deliver(result);
            }
        });
    }

    private void deliver(final Result result) {
        // Posting moves the dialog and callback work onto the UI thread, in the order the results
        // arrive.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before the callback runs, and the field is cleared so
                // later deliveries skip it.
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    loadingDialog = null;
                }
                if (resultCallback != null)
                    resultCallback.findDataCallBack(result);
            }
        });
    }
}
