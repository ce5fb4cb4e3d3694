/*
 * Static helpers around AMap types. They convert between the map LatLng and the search
 * LatLonPoint, returning null for null input, and compute great-circle distance with the haversine
 * formula. They also build a bus route's title and summary text, which getBusPathTitle and
 * getBusPathDes assemble with the private formatters for line names, durations and lengths.
 */
package com.lordero.bus.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteRailwayItem;

import java.util.List;

/**
 * 高德地图相关工具类(坐标转换、距离计算、公交方案文字)
 */
public class AMapUtils {

    /**
     * 地球平均半径(米)
     */
    private static final double EARTH_RADIUS = 6371008.8D;

    /**
     * 搜索坐标转地图坐标
     */
    public static LatLng getLatLng(LatLonPoint latLonPoint) {
        if (latLonPoint == null) {
            return null;
        }
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 地图坐标转搜索坐标
     */
    public static LatLonPoint getLatLonPoint(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    /**
     * 计算两点间的直线距离(球面距离, haversine公式), 单位米
     */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        // A null endpoint gives 0 instead of throwing.
        if (start == null || end == null) {
            return 0F;
        }
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double sinLat = Math.sin(dLat / 2);
        double sinLng = Math.sin(dLng / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        // This is the atan2 form of 2·asin(√a), and max(0, 1 - a) keeps rounding that pushes a
        // just past 1 from taking a square root of a negative. Two points 1° of latitude apart
        // give c ≈ 0.01745 rad, about 111 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0D, 1 - a)));
        return (float) (EARTH_RADIUS * c);
    }

    /**
     * 公交方案标题: 依次乘坐的线路名, 如 "1路 > 3路"; 同一段可选多条线路时用 " / " 隔开
     */
    public static String getBusPathTitle(BusPath busPath) {
        if (busPath == null || busPath.getSteps() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (BusStep busStep : busPath.getSteps()) {
            StringBuilder title = new StringBuilder();
            // Alternative lines for the same step are joined with " / ", and null entries are
            // skipped.
            List<RouteBusLineItem> busLines = busStep.getBusLines();
            if (busLines != null) {
                for (RouteBusLineItem busLine : busLines) {
                    if (busLine == null) {
                        continue;
                    }
                    if (title.length() > 0) {
                        title.append(" / ");
                    }
                    title.append(getSimpleBusLineName(busLine.getBusLineName()));
                }
            }
            RouteRailwayItem railway = busStep.getRailway();
            // The railway name is used only when the step has no bus line names; a step with
            // neither adds no text and no " > ".
            if (title.length() == 0 && railway != null && !StringUtils.isEmpty(railway.getName())) {
                title.append(railway.getName());
            }
            if (title.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(" > ");
                }
                sb.append(title);
            }
        }
        return sb.toString();
    }

    /**
     * 公交方案描述: 耗时 | 全程距离 | 步行距离, 如 "35分钟 | 8.2公里 | 步行600米"
     */
    public static String getBusPathDes(BusPath busPath) {
        if (busPath == null) {
            return "";
        }
        String time = getFriendlyTime(busPath.getDuration());
        String distance = getFriendlyLength(busPath.getDistance());
        String walkDistance = getFriendlyLength(busPath.getWalkDistance());
        // For example, 2100 s, 8250 m and a 600 m walk give "35分钟 | 8.2公里 | 步行600米".
        return time + " | " + distance + " | 步行" + walkDistance;
    }

    /**
     * 去掉线路名中括号里的起止站说明, 如 "1路(火车站--客运中心)" → "1路"
     */
    private static String getSimpleBusLineName(String busLineName) {
        if (busLineName == null) {
            return "";
        }
        // Non-greedy patterns remove each bracketed group separately, for both ASCII and
        // full-width parentheses, so text between two groups is kept.
        return busLineName.replaceAll("\\(.*?\\)", "").replaceAll("（.*?）", "");
    }

    /**
     * 秒数转为 "X小时Y分钟" / "Y分钟"
     */
    private static String getFriendlyTime(long second) {
        // Rounds up to whole minutes: 61 s gives 2 minutes, and 0 s gives 0 minutes. 3720 s gives
        // 62 minutes, shown as "1小时2分钟", while 3600 s gives "1小时".
        long minute = (second + 59) / 60;
        if (minute < 60) {
            return minute + "分钟";
        }
        long hour = minute / 60;
        long rest = minute % 60;
        return rest == 0 ? hour + "小时" : hour + "小时" + rest + "分钟";
    }

    /**
     * 米数转为 "N米" / "X.X公里"
     */
    private static String getFriendlyLength(float meter) {
        // Truncates instead of rounding: 1999.9 m becomes 1999, then 19, shown as "1.9公里"; values
        // under 1000 show whole metres.
        int lenMeter = (int) meter;
        if (lenMeter >= 1000) {
            int dis = lenMeter / 100;
            return (dis / 10) + "." + (dis % 10) + "公里";
        }
        return lenMeter + "米";
    }
}
