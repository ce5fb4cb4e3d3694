/*
 * MobTech MobSDK 的替身 (stand-in)。
 * 真正的 SDK 把用户的隐私授权结果提交给 Mob 的服务器；该服务没有重建，这里只把结果保存在本进程里
 * (SMSSDK 替身不依赖它)，并在后台线程里回调 onComplete，与真实 SDK 异步回调的方式一致。
 */
package com.mob;

public class MobSDK {

    private static volatile Boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted) {
        submitPolicyGrantResult(granted, null);
    }

    public static void submitPolicyGrantResult(final boolean granted, final OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only onComplete is ever called here, never onFailure, which the real SDK
                    // uses when submission fails.
                    callback.onComplete(null);
                }
            }, "MobSDK-policy");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** 最后一次提交的隐私授权结果，未提交时为 null (替身的读取方法)。 */
    public static Boolean getPolicyGrantResult() {
        return policyGranted;
    }
}
