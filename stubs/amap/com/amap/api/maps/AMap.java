/*
 * 高德地图 SDK AMap 的替身(stand-in)。真 SDK 用原生 3D 引擎画地图；替身把点标记、折线和视角都放在内存里，
 * 由替身 MapView 用一个简单的墨卡托投影画出(浅色底、折线、标记图标、信息窗)，并像地图那样回调：
 * animateCamera 后在主线程依次回调 onCameraChange、onCameraChangeFinish；拖动地图时随拖动回调
 * onCameraChange、松手回调 onCameraChangeFinish；地图加载完(MapView onCreate 后已布局或已 onResume)
 * 回调一次 onMapLoaded；点中标记时回调 onMarkerClick(监听不消费时弹出信息窗并把标记移到中心)。
 * 另有 SDK 没有的 performMarkerClick(Marker)、getPolylines()，供测试或 MapView 使用。
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.StandInOverlayHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers and polylines in plain lists and paints them with a flat Mercator projection that
 * ignores tilt and bearing. The AMap SDK renders real map data natively and animates camera moves.
 * Here every camera move is an instant jump.
 */
public class AMap {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    /** SDK 的初始视角：北京天安门，10 级。 */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.90923, 116.397428);
    private static final double MAX_LATITUDE = 85.0511287798d;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(DEFAULT_TARGET, 10f, 0f, 0f);
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private boolean destroyed;
    private BitmapDescriptor defaultIcon;

    private final StandInOverlayHost host = new StandInOverlayHost() {
        @Override
        public void onOverlayRemoved(Object overlay) {
            markers.remove(overlay);
            polylines.remove(overlay);
            mapView.invalidate();
        }

        @Override
        public void onOverlayChanged(Object overlay) {
            mapView.invalidate();
        }

        @Override
        public void onInfoWindowShown(Marker marker) {
            // 同一时间只显示一个信息窗
            for (Marker other : new ArrayList<>(markers)) {
                if (other != marker && other.isInfoWindowShown()) {
                    other.hideInfoWindow();
                }
            }
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ---------------------------------------------------------------- SDK 接口

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Applies the update at once and posts one onCameraChange followed by one
     * onCameraChangeFinish, whereas the SDK animates the move over time.
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, host);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, host);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    /** 移除所有点标记和折线。 */
    public void clear() {
        List<Marker> oldMarkers = new ArrayList<>(markers);
        List<Polyline> oldPolylines = new ArrayList<>(polylines);
        markers.clear();
        polylines.clear();
        for (Marker marker : oldMarkers) {
            marker.remove();
        }
        for (Polyline polyline : oldPolylines) {
            polyline.remove();
        }
        mapView.invalidate();
    }

    /** 地图上的点标记(替身返回所有未移除的可见标记，按添加顺序)。 */
    public List<Marker> getMapScreenMarkers() {
        // Markers outside the visible area are included here, while the SDK returns only the
        // markers within the current screen area.
        List<Marker> result = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                result.add(marker);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- 替身附加(SDK 没有)

    /** 地图上未移除的折线，按添加顺序。 */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /**
     * 像用户点中 marker 那样处理一次点击：回调 onMarkerClick；监听没有消费(返回 false 或未设置)时弹出信息窗
     * 并把标记移到地图中心。返回监听是否消费了点击；标记已移除时什么也不做，返回 false。
     */
    public boolean performMarkerClick(Marker marker) {
        if (destroyed || marker == null || marker.isRemoved() || !markers.contains(marker)) {
            return false;
        }
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed && !marker.isRemoved()) {
            marker.showInfoWindow();
            if (marker.getPosition() != null) {
                changeCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
            }
        }
        return consumed;
    }

    // ---------------------------------------------------------------- 内部：视角与回调

    private void changeCamera(CameraUpdate update) {
        if (update == null || destroyed) {
            return;
        }
        final CameraPosition position = update.apply(camera, mapWidth(), mapHeight(), worldSize(0f));
        camera = position;
        mapView.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /** 拖动地图(像素)：中心反向移动，回调 onCameraChange。 */
    void dragBy(float dx, float dy) {
        if (destroyed) {
            return;
        }
        LatLng target = fromScreen(mapWidth() / 2f - dx, mapHeight() / 2f - dy);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        mapView.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** 拖动结束：回调 onCameraChangeFinish。 */
    void dragFinished() {
        if (!destroyed && cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    void postMapLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    /** 恢复保存的视角(不回调)。 */
    void restoreCamera(CameraPosition position) {
        camera = position;
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** 点 (x,y) 处最上面的可见标记，没有时为 null。 */
    Marker markerAt(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            RectF rect = iconRect(marker);
            if (rect != null && marker.isVisible() && rect.contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 内部：投影

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** 纬度的墨卡托 y(0 为北端，1 为南端)。 */
    static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5d - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180d) / 360d;
    }

    /** 缩放级别 zoom 下整个世界的宽度(像素)：256dp × 2^zoom。 */
    double worldSize(float zoom) {
        return 256d * density() * Math.pow(2, zoom);
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    private int mapWidth() {
        if (mapView.getWidth() > 0) {
            return mapView.getWidth();
        }
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    private int mapHeight() {
        if (mapView.getHeight() > 0) {
            return mapView.getHeight();
        }
        DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    private float[] toScreen(LatLng point) {
        double ws = worldSize(camera.zoom);
        float x = (float) ((mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * ws + mapWidth() / 2d);
        float y = (float) ((mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * ws + mapHeight() / 2d);
        return new float[]{x, y};
    }

    private LatLng fromScreen(float x, float y) {
        double ws = worldSize(camera.zoom);
        double mx = mercatorX(camera.target.longitude) + (x - mapWidth() / 2d) / ws;
        double my = mercatorY(camera.target.latitude) + (y - mapHeight() / 2d) / ws;
        double longitude = mx * 360d - 180d;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    private BitmapDescriptor iconOf(Marker marker) {
        BitmapDescriptor icon = marker.getOptions().getIcon();
        if (icon == null || icon.getBitmap() == null) {
            if (defaultIcon == null) {
                defaultIcon = BitmapDescriptorFactory.defaultMarker();
            }
            icon = defaultIcon;
        }
        return icon;
    }

    private RectF iconRect(Marker marker) {
        if (marker.getPosition() == null) {
            return null;
        }
        BitmapDescriptor icon = iconOf(marker);
        float[] p = toScreen(marker.getPosition());
        float left = p[0] - marker.getOptions().getAnchorU() * icon.getWidth();
        float top = p[1] - marker.getOptions().getAnchorV() * icon.getHeight();
        return new RectF(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    // ---------------------------------------------------------------- 内部：绘制

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF3, 0xF1, 0xEC));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        Marker infoMarker = null;
        for (Marker marker : markers) {
            RectF rect = iconRect(marker);
            if (rect == null || !marker.isVisible()) {
                continue;
            }
            Bitmap bitmap = iconOf(marker).getBitmap();
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, rect.left, rect.top, null);
            }
            if (marker.isInfoWindowShown()) {
                infoMarker = marker;
            }
        }
        if (infoMarker != null) {
            drawInfoWindow(canvas, infoMarker, iconRect(infoMarker));
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, RectF iconRect) {
        List<String> lines = new ArrayList<>();
        if (marker.getTitle() != null && marker.getTitle().length() > 0) {
            lines.add(marker.getTitle());
        }
        if (marker.getSnippet() != null) {
            for (String line : marker.getSnippet().split("\n")) {
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        float d = density();
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.DKGRAY);
        text.setTextSize(14 * d);
        float pad = 8 * d;
        float lineHeight = text.getFontSpacing();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, text.measureText(line));
        }
        float boxWidth = width + 2 * pad;
        float boxHeight = lineHeight * lines.size() + 2 * pad;
        float left = iconRect.centerX() - boxWidth / 2;
        float bottom = iconRect.top - 4 * d;
        RectF box = new RectF(left, bottom - boxHeight, left + boxWidth, bottom);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 6 * d, 6 * d, bg);
        float y = box.top + pad - text.ascent();
        for (String line : lines) {
            canvas.drawText(line, box.left + pad, y, text);
            y += lineHeight;
        }
    }

    // ---------------------------------------------------------------- 回调接口

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
