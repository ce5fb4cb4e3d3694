/*
 * 高德 SDK 替身(stand-in)自带的小数据集，替身的定位、输入提示、逆地理编码和公交路线规划都只从这里取数据
 * (真 SDK 查询的是高德的在线服务，这里没有)。眉山、仁寿两地：几个地点(名称、门牌、坐标)和三条公交线路
 * (站点按上行顺序排列，站点带 id)。stubs/server 的种子数据与这里的站点、线路一致。
 * 坐标按高德坐标看待(本替身的 CoordinateConverter 不做换算)。距离用半正矢(haversine)公式计算。
 */
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    // 眉山站点
    private static final Stop MS_EAST_STATION = new Stop(1, "眉山东站", 30.0520, 103.8580);
    private static final Stop MS_DONGPO_LAKE = new Stop(2, "东坡湖广场", 30.0475, 103.8420);
    private static final Stop MS_SANSU = new Stop(3, "三苏祠", 30.0466, 103.8350);
    private static final Stop MS_MIDDLE_SCHOOL = new Stop(4, "眉山中学", 30.0505, 103.8262);
    private static final Stop MS_HOSPITAL = new Stop(5, "人民医院", 30.0558, 103.8195);
    private static final Stop MS_WEST_STATION = new Stop(6, "眉山西客站", 30.0612, 103.8102);
    private static final Stop MS_MINJIANG_BRIDGE = new Stop(7, "岷江大桥", 30.0335, 103.8252);
    private static final Stop MS_WETLAND = new Stop(8, "湿地公园", 30.0398, 103.8300);
    private static final Stop MS_WANDA = new Stop(9, "万达广场", 30.0540, 103.8400);
    private static final Stop MS_COLLEGE = new Stop(10, "职业技术学院", 30.0648, 103.8452);
    // 仁寿站点
    private static final Stop RS_BUS_STATION = new Stop(11, "仁寿汽车站", 29.9945, 104.1245);
    private static final Stop RS_WENLIN = new Stop(12, "文林广场", 29.9960, 104.1330);
    private static final Stop RS_HOSPITAL = new Stop(13, "仁寿县人民医院", 29.9975, 104.1378);
    private static final Stop RS_NO1_SCHOOL = new Stop(14, "仁寿一中", 29.9992, 104.1418);
    private static final Stop RS_EAST_CROSS = new Stop(15, "城东路口", 29.9935, 104.1480);
    private static final Stop RS_EAST_STATION = new Stop(16, "仁寿东站", 29.9870, 104.1560);

    public static final List<Stop> STOPS = Collections.unmodifiableList(Arrays.asList(
            MS_EAST_STATION, MS_DONGPO_LAKE, MS_SANSU, MS_MIDDLE_SCHOOL, MS_HOSPITAL, MS_WEST_STATION,
            MS_MINJIANG_BRIDGE, MS_WETLAND, MS_WANDA, MS_COLLEGE,
            RS_BUS_STATION, RS_WENLIN, RS_HOSPITAL, RS_NO1_SCHOOL, RS_EAST_CROSS, RS_EAST_STATION));

    public static final List<Line> LINES = Collections.unmodifiableList(Arrays.asList(
            new Line("1路", "眉山", MS_EAST_STATION, MS_DONGPO_LAKE, MS_SANSU, MS_MIDDLE_SCHOOL, MS_HOSPITAL, MS_WEST_STATION),
            new Line("2路", "眉山", MS_MINJIANG_BRIDGE, MS_WETLAND, MS_SANSU, MS_WANDA, MS_COLLEGE),
            new Line("仁寿1路", "仁寿", RS_BUS_STATION, RS_WENLIN, RS_HOSPITAL, RS_NO1_SCHOOL, RS_EAST_CROSS, RS_EAST_STATION)));

    public static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("三苏祠博物馆", "眉山", "纱縠行南段", "72号", 30.046776, 103.834728),
            new Place("东坡湖广场", "眉山", "湖滨路", "1号", 30.0480, 103.8428),
            new Place("眉山东站", "眉山", "东坡大道北段", "16号", 30.0524, 103.8588),
            new Place("眉山市人民医院", "眉山", "东坡大道南二段", "288号", 30.0562, 103.8190),
            new Place("眉山万达广场", "眉山", "万达路", "8号", 30.0545, 103.8405),
            new Place("眉山湿地公园", "眉山", "湿地路", "3号", 30.0395, 103.8296),
            new Place("仁寿文林广场", "仁寿", "文林路", "66号", 29.9963, 104.1334),
            new Place("仁寿汽车站", "仁寿", "陵州大道", "120号", 29.9948, 104.1240),
            new Place("仁寿一中", "仁寿", "书院路", "9号", 29.9995, 104.1421)));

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
