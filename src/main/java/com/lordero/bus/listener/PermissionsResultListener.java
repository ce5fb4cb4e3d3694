/*
 * Callback carrying one boolean that reports the outcome of a permission request.
 */
package com.lordero.bus.listener;

/**
 * 权限申请结果回调, isEnable 为所有申请的权限是否都已授予
 */
public interface PermissionsResultListener {
    void checkPermissionsResult(boolean isEnable);
}
