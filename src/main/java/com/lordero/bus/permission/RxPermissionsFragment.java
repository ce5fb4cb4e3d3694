/*
 * Headless fragment that issues permission requests and routes each result to the callback
 * registered under its request code. Codes come from a counter starting at 1, and a callback is
 * removed when its result arrives, so a result whose code has no callback is ignored.
 */
package com.lordero.bus.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * RxPermissions 使用的无界面 Fragment, 负责发起权限申请并接收系统的申请结果
 */
public class RxPermissionsFragment extends Fragment {

    interface PermissionsCallback {
        void onResult(boolean granted);
    }

    private final Map<Integer, PermissionsCallback> callbacks = new HashMap<>();
    private int nextRequestCode = 1;

    void requestPermissions(String[] permissions, PermissionsCallback callback) {
        // Post-increment: the first request uses code 1 and the next uses 2, so overlapping
        // requests keep separate callbacks.
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        super.requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removing the callback here means a second delivery for the same code is ignored.
        PermissionsCallback callback = callbacks.remove(requestCode);
        if (callback == null)
            return;
        // 申请被打断时 grantResults 为空, 按未授予处理
        boolean granted = grantResults.length > 0;
        // A single denial makes the whole request false; for example, GRANTED followed by DENIED
        // gives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        callback.onResult(granted);
    }
}
