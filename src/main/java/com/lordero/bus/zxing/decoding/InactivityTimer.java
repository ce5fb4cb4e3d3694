/*
 * Finishes the activity after five minutes without an onActivity call, using one delayed Runnable
 * on the main looper. Each onActivity removes and reposts the task, and shutdown cancels it and
 * stops any reposting.
 */
package com.lordero.bus.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页面长时间没有扫到内容时自动关闭页面,免得相机一直开着耗电。
 * 创建时开始计时,每次 onActivity() 重新计时,shutdown() 停止计时。
 */
public final class InactivityTimer {

    /**
     * 5*60*1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean shutdown;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有操作(扫到结果)时重新计时
     */
    public void onActivity() {
        // Removing first keeps at most one pending finish.
        handler.removeCallbacks(finishTask);
        if (!shutdown) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    /**
     * 页面销毁时停止计时
     */
    public void shutdown() {
        // The flag is set first, so a later onActivity cannot re-arm the timer.
        shutdown = true;
        handler.removeCallbacks(finishTask);
    }
}
