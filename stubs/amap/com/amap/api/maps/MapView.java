/*
 * 高德地图 SDK MapView 的替身(stand-in)：一个普通的 FrameLayout(可在布局里写 com.amap.api.maps.MapView)，
 * 不用原生渲染，由替身 AMap 把内存里的标记、折线、信息窗按简单墨卡托投影画出来。生命周期方法与 SDK 相同：
 * onCreate 之后，视图已布局或已 onResume 时回调一次 onMapLoaded；onDestroy 后不再回调。
 * 触摸：拖动手势开启时拖动地图(回调视角变化)，轻点标记时按点击标记处理。
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Draws only the stub map's overlays on a plain background and handles just one-finger drag and
 * marker taps. The SDK also renders map tiles and zooms, rotates and tilts by gesture.
 */
public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private final AMap map;
    private boolean created;
    private boolean resumed;
    private boolean loadedPosted;
    private boolean destroyed;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            double[] saved = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (saved != null && saved.length == 3) {
                map.restoreCamera(new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2], 0f, 0f));
            }
        }
        created = true;
        maybeLoaded();
    }

    public void onResume() {
        resumed = true;
        maybeLoaded();
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    public void onDestroy() {
        destroyed = true;
        map.destroy();
    }

    /** 地图"加载完成"：onCreate 之后，视图已布局或已 onResume 时，只回调一次。 */
    private void maybeLoaded() {
        if (loadedPosted || destroyed || !created) {
            return;
        }
        if (getWidth() > 0 || resumed) {
            loadedPosted = true;
            map.postMapLoaded();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maybeLoaded();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!destroyed) {
            map.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    map.dragBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.dragFinished();
                } else {
                    Marker marker = map.markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        map.performMarkerClick(marker);
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragFinished();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
