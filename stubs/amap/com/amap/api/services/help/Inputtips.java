/*
 * 高德搜索 SDK Inputtips 的替身(stand-in)。真 SDK 向高德在线服务查询；替身在 StandInData 的地点里
 * 按关键字做子串匹配(名称或地址含关键字)，cityLimit 为真时只取查询城市的地点。
 * 结果在主线程回调，成功码 1000(可能是空表)，关键字为空时 1901(参数无效)。
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInData;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        // Here the matching runs synchronously on the calling thread and only the callback is
        // posted, while the SDK's requestInputtipsAsyn queries its online service on a worker
        // thread.
        final List<Tip> tips = new ArrayList<>();
        final int code;
        String keyword = query == null ? null : query.getKeyword();
        if (keyword == null || keyword.trim().length() == 0) {
            code = CODE_INVALID_PARAMETER;
        } else {
            keyword = keyword.trim();
            String city = query.getCity();
            boolean limit = query.getCityLimit() && city != null && city.length() > 0;
            for (StandInData.Place place : StandInData.PLACES) {
                if (limit && !(city.contains(place.city) || place.city.contains(city))) {
                    continue;
                }
                String address = place.street + place.number;
                if (place.name.contains(keyword) || address.contains(keyword)) {
                    Tip tip = new Tip();
                    tip.setName(place.name);
                    tip.setPostion(new LatLonPoint(place.latitude, place.longitude));
                    tip.setAddress(address);
                    tip.setDistrict(place.city);
                    tips.add(tip);
                }
            }
            code = CODE_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, code);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tipList, int rCode);
    }
}
