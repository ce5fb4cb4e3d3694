/*
 * 高德搜索 SDK GeocodeSearch 的替身(stand-in)。真 SDK 向高德在线服务查询；替身只做逆地理编码：
 * 在 StandInData 的地点里找离查询点最近、且在查询半径以内的一个，回答它的街道和门牌；半径内没有地点时
 * 街道门牌为空串(与高德在无名区域的回答一样)。结果在主线程回调，成功码 1000，查询点为空时 1901。
 * 正向地理编码没有替身(回调接口保留)。
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInData;

public class GeocodeSearch {

    /** 高德坐标。 */
    public static final String AMAP = "autonavi";
    /** GPS 原始坐标。 */
    public static final String GPS = "gps";

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** 逆地理编码，结果在主线程回调 onRegeocodeSearched。 */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result;
        final int code;
        // Here the lookup runs synchronously on the calling thread and only the callback is
        // posted, while the SDK's getFromLocationAsyn queries its online service on a worker
        // thread.
        LatLonPoint point = query == null ? null : query.getPoint();
        if (point == null) {
            result = null;
            code = CODE_INVALID_PARAMETER;
        } else {
            RegeocodeAddress address = new RegeocodeAddress();
            StandInData.Place place = StandInData.nearestPlace(point.getLatitude(), point.getLongitude(), query.getRadius());
            if (place != null) {
                address.getStreetNumber().setStreet(place.street);
                address.getStreetNumber().setNumber(place.number);
            }
            result = new RegeocodeResult(address);
            code = CODE_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
