/*
 * Wraps Android runtime permission requests in an RxJava Observable. request first drops the
 * permissions isGranted already reports as granted, and emits true at once if none remain.
 * Otherwise it hands the rest to a headless RxPermissionsFragment, which is found or added by TAG
 * on the given FragmentManager, then emits that fragment's single result and completes.
 */
package com.lordero.bus.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.lordero.bus.application.BusApp;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * 运行时权限申请: 通过一个不显示界面的 Fragment 向系统申请权限, 结果以 Observable 发出
 * (与 RxPermissions 开源库的做法相同)
 */
public class RxPermissions {

    /**
     * Fragment tag, so repeated requests reuse the fragment already attached instead of adding
     * another one.
     */
    static final String TAG = "RxPermissions";

    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * 权限是否已授予 (不会弹出申请)
     */
    public boolean isGranted(String permission) {
        // Below API 23 permissions are granted at install time, so the check short-circuits to
        // true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(BusApp.mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限 (须在主线程订阅), 全部授予时发出 true, 否则发出 false
     */
    public Observable<Boolean> request(final String... permissions) {
        // The body runs on each subscription, so every subscribe re-checks the permissions and may
        // prompt again.
        return Observable.create(emitter -> {
            List<String> notGranted = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission))
                    notGranted.add(permission);
            }
            if (notGranted.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            // Only the missing permissions are requested, and the callback reports one all-granted
            // flag for that subset.
            getPermissionsFragment().requestPermissions(notGranted.toArray(new String[0]), granted -> {
                emitter.onNext(granted);
                emitter.onComplete();
            });
        });
    }

    private RxPermissionsFragment getPermissionsFragment() {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // Commits synchronously so the fragment is attached before requestPermissions is
            // called on it; allowing state loss lets the commit go ahead even after the host's
            // state was saved.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
