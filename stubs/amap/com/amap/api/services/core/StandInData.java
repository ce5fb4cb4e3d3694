/*
 * 高德 SDK 替身(stand-in)的小数据集，替身的定位、输入提示、逆地理编码和公交路线规划都只从这里取数据
 * (真 SDK 查询的是高德的在线服务，这里没有)。数据读自替身服务器的种子文件 stubs/server/stubserver/seed.json：
 * 眉山、仁寿两地的地点(名称、门牌、坐标)和公交线路(站点按上行顺序排列，站点带 id)。
 * 坐标按高德坐标看待(本替身的 CoordinateConverter 不做换算)。距离用半正矢(haversine)公式计算。
 */
package com.amap.api.services.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInData {

    /** 地球平均半径(米)。 */
    public static final double EARTH_RADIUS = 6371000d;
    /** 步行速度(米/秒)。 */
    public static final double WALK_SPEED = 1.2d;
    /** 公交平均行驶速度(米/秒，约 20 公里/时)。 */
    public static final double BUS_SPEED = 20d / 3.6d;
    /** 公交每过一站的停靠时间(秒)。 */
    public static final int STOP_DWELL = 30;
    /** 每次换乘的候车时间(秒)。 */
    public static final int TRANSFER_WAIT = 300;
    /** 到站或离站最多步行的距离(米)，超出则不给出方案。 */
    public static final double MAX_WALK = 3000d;

    /** 一个地点：输入提示和逆地理编码用。 */
    public static final class Place {
        public final String name;
        public final String city;
        public final String street;
        public final String number;
        public final double latitude;
        public final double longitude;

        Place(String name, String city, String street, String number, double latitude, double longitude) {
            this.name = name;
            this.city = city;
            this.street = street;
            this.number = number;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** 一个公交站点。 */
    public static final class Stop {
        public final int id;
        public final String name;
        public final double latitude;
        public final double longitude;

        Stop(int id, String name, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** 一条公交线路，stops 为上行方向的站点顺序，下行为其倒序。 */
    public static final class Line {
        public final String name;
        public final String city;
        public final List<Stop> stops;

        Line(String name, String city, Stop... stops) {
            this.name = name;
            this.city = city;
            this.stops = Collections.unmodifiableList(Arrays.asList(stops));
        }
    }

    public static final List<Stop> STOPS = new ArrayList<>();
    public static final List<Line> LINES = new ArrayList<>();
    public static final List<Place> PLACES = new ArrayList<>();

    static {
        load();
    }

    /** 从类路径上的 stubserver/seed.json(替身服务器的种子数据)读出站点、线路与地点；没有该文件时为空 */
    private static void load() {
        InputStream in = StandInData.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            Map<Integer, Stop> stopsById = new HashMap<>();
            for (JsonElement e : seed.getAsJsonArray("stops")) {
                JsonObject s = e.getAsJsonObject();
                Stop stop = new Stop(s.get("s_id").getAsInt(), s.get("s_name").getAsString(),
                        s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble());
                stopsById.put(stop.id, stop);
                STOPS.add(stop);
            }
            for (JsonElement e : seed.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                List<Stop> stops = new ArrayList<>();
                for (JsonElement id : l.getAsJsonArray("stops")) {
                    stops.add(stopsById.get(id.getAsInt()));
                }
                LINES.add(new Line(l.get("l_name").getAsString(), l.get("city").getAsString(), stops.toArray(new Stop[0])));
            }
            for (JsonElement e : seed.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                PLACES.add(new Place(p.get("name").getAsString(), p.get("city").getAsString(), p.get("street").getAsString(),
                        p.get("number").getAsString(), p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()));
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("stubserver/seed.json 读取失败", e);
        }
    }

    private StandInData() {
    }

    /** 两点间的球面距离(米)，半正矢公式。 */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = Math.toRadians(lat2 - lat1);
        double dLambda = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(a)));
    }

    /** 离给定点最近、且在 radius 米以内的地点；没有则返回 null。 */
    public static Place nearestPlace(double latitude, double longitude, double radius) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : PLACES) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return bestDistance <= radius ? best : null;
    }

    /** 某城市的线路；城市为空或没有该城市的线路时返回全部线路。 */
    public static List<Line> linesIn(String city) {
        List<Line> result = new ArrayList<>();
        if (city != null && city.length() > 0) {
            for (Line line : LINES) {
                if (city.contains(line.city) || line.city.contains(city)) {
                    result.add(line);
                }
            }
        }
        return result.isEmpty() ? LINES : result;
    }
}
