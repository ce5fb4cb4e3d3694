/*
 * Wraps RxPermissions for camera, location and storage access, building a new instance from the
 * given FragmentManager on every call. The single-argument overloads return the current grant
 * state at once and test one permission each. The listener overloads start a request and pass each
 * boolean it emits to PermissionsResultListener.checkPermissionsResult.
 */
package com.lordero.bus.utils

import android.Manifest
import androidx.fragment.app.FragmentManager
import com.lordero.bus.listener.PermissionsResultListener
import com.lordero.bus.permission.RxPermissions

class PermissionsUtils {

    companion object {

        fun checkCameraPermissions(fragmentManager : FragmentManager): Boolean {
            return RxPermissions(fragmentManager).isGranted(Manifest.permission.CAMERA)
        }

        fun checkLocationPermissions(fragmentManager : FragmentManager): Boolean {
            // Only fine location is tested here, while the request overload below asks for both
            // fine and coarse location.
            return RxPermissions(fragmentManager).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        fun checkStoragePermissions(fragmentManager : FragmentManager): Boolean {
            // Only write access is tested; the request overload also asks for read access.
            return RxPermissions(fragmentManager).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        fun checkCameraPermissions(
            fragmentManager : FragmentManager,
            permissionsResultListener: PermissionsResultListener
        ) {
            // The returned Disposable is dropped, and the listener receives each boolean the
            // request emits.
            RxPermissions(fragmentManager).request(Manifest.permission.CAMERA).subscribe { aBoolean ->
                permissionsResultListener.checkPermissionsResult(
                    aBoolean
                )
            }
        }

        fun checkLocationPermissions(
            fragmentManager : FragmentManager,
            permissionsResultListener: PermissionsResultListener
        ) {
            // Both location permissions go into one request, and the listener sees only the
            // booleans that request emits, not a result per permission.
            RxPermissions(fragmentManager).request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ).subscribe { aBoolean ->
                permissionsResultListener.checkPermissionsResult(
                    aBoolean
                )
            }
        }

        fun checkStoragePermissions(
            fragmentManager : FragmentManager,
            permissionsResultListener: PermissionsResultListener
        ) {
            RxPermissions(fragmentManager).request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).subscribe { aBoolean ->
                permissionsResultListener.checkPermissionsResult(
                    aBoolean
                )
            }
        }
    }
}
