/*
 * MobSDK 中 OperationCallback 的替身 (stand-in)：异步操作的结果回调。
 */
package com.mob;

public abstract class OperationCallback<T> {

    public void onComplete(T data) {
    }

    public void onFailure(Throwable t) {
    }
}
