/*
 * 高德搜索 SDK RouteSearch 的替身(stand-in)。真 SDK 向高德在线服务查询；替身只做公交路线规划，
 * 用 StandInData 里的线路现算：为起点和终点在每条线路(上行、下行)上找最近的站，同一线路上先经过
 * 上车站、后经过下车站即为直达方案；另找两条线路的共用站换乘一次的方案；不如直接步行的方案和比最快
 * 方案慢一倍以上的方案不给出，其余按时间排序。步行和乘车距离都用半正矢
 * 公式计算，步行与公交的时间按 StandInData 里的速度、停站和换乘候车时间估算。结果在主线程回调，成功码 1000
 * (高德的成功码)，参数无效时 1901。驾车、步行、骑行规划没有替身(回调接口保留)。
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plans bus routes on the calling thread before calculateBusRouteAsyn returns, unlike the SDK,
 * whose query runs in the background. Only the listener call is posted to the main looper, and it
 * reads the listener when it runs, so a result is dropped if no listener is set by then.
 */
public class RouteSearch {

    /** 公交规划模式：最快捷(默认)。 */
    public static final int BUS_DEFAULT = 0;

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored in this stub, while the SDK uses it to reach its service.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** 公交路线规划，结果在主线程回调 onBusRouteSearched。 */
    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final BusRouteResult result;
        final int code;
        if (query == null || query.getFromAndTo() == null
                || query.getFromAndTo().getFrom() == null || query.getFromAndTo().getTo() == null) {
            result = null;
            code = CODE_INVALID_PARAMETER;
        } else {
            LatLonPoint from = query.getFromAndTo().getFrom();
            LatLonPoint to = query.getFromAndTo().getTo();
            result = new BusRouteResult();
            result.setStartPos(from);
            result.setTargetPos(to);
            result.setPaths(planBusPaths(from, to, query.getCity()));
            code = CODE_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBusRouteSearched(result, code);
                }
            }
        });
    }

    // ---------------------------------------------------------------- 规划

    /** 一段乘车：某线路某方向的站序 stops 上，从第 board 站坐到第 alight 站。 */
    private static final class Ride {
        final StandInData.Line line;
        final List<StandInData.Stop> stops;
        final int board;
        final int alight;

        Ride(StandInData.Line line, List<StandInData.Stop> stops, int board, int alight) {
            this.line = line;
            this.stops = stops;
            this.board = board;
            this.alight = alight;
        }
    }

    private static List<BusPath> planBusPaths(LatLonPoint from, LatLonPoint to, String city) {
        List<StandInData.Line> lines = StandInData.linesIn(city);
        List<BusPath> paths = new ArrayList<>();
        // 直达
        for (StandInData.Line line : lines) {
            for (List<StandInData.Stop> stops : directions(line)) {
                int i = nearestStop(stops, from);
                int j = nearestStop(stops, to);
                if (i < j && walkable(from, stops.get(i)) && walkable(to, stops.get(j))) {
                    paths.add(buildPath(from, to, Collections.singletonList(new Ride(line, stops, i, j))));
                }
            }
        }
        // 换乘一次：第一条线路坐到共用站，再换第二条线路
        for (StandInData.Line first : lines) {
            for (StandInData.Line second : lines) {
                if (first == second) {
                    continue;
                }
                for (List<StandInData.Stop> s1 : directions(first)) {
                    for (List<StandInData.Stop> s2 : directions(second)) {
                        BusPath best = transferPath(from, to, first, s1, second, s2);
                        if (best != null) {
                            paths.add(best);
                        }
                    }
                }
            }
        }
        // 去掉不如直接步行的方案(步行距离不少于起终点直线距离)和比最快方案慢一倍以上的方案
        double straight = StandInData.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        List<BusPath> useful = new ArrayList<>();
        for (BusPath path : paths) {
            if (path.getWalkDistance() < straight) {
                useful.add(path);
            }
        }
        Collections.sort(useful, (a, b) -> Long.compare(a.getDuration(), b.getDuration()));
        List<BusPath> result = new ArrayList<>();
        for (BusPath path : useful) {
            if (path.getDuration() <= 2 * useful.get(0).getDuration()) {
                result.add(path);
            }
        }
        return result;
    }

    private static BusPath transferPath(LatLonPoint from, LatLonPoint to,
                                        StandInData.Line first, List<StandInData.Stop> s1,
                                        StandInData.Line second, List<StandInData.Stop> s2) {
        int i = nearestStop(s1, from);
        int j = nearestStop(s2, to);
        if (!walkable(from, s1.get(i)) || !walkable(to, s2.get(j))) {
            return null;
        }
        BusPath best = null;
        for (int a = i + 1; a < s1.size(); a++) {
            int b = s2.indexOf(s1.get(a));
            if (b >= 0 && b < j) {
                List<Ride> rides = new ArrayList<>();
                rides.add(new Ride(first, s1, i, a));
                rides.add(new Ride(second, s2, b, j));
                BusPath candidate = buildPath(from, to, rides);
                if (best == null || candidate.getDuration() < best.getDuration()) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    /** 线路的两个方向：上行(原顺序)和下行(倒序)。 */
    private static List<List<StandInData.Stop>> directions(StandInData.Line line) {
        List<StandInData.Stop> down = new ArrayList<>(line.stops);
        Collections.reverse(down);
        List<List<StandInData.Stop>> result = new ArrayList<>();
        result.add(line.stops);
        result.add(down);
        return result;
    }

    private static int nearestStop(List<StandInData.Stop> stops, LatLonPoint point) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < stops.size(); i++) {
            double d = distance(point, stops.get(i));
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private static boolean walkable(LatLonPoint point, StandInData.Stop stop) {
        return distance(point, stop) <= StandInData.MAX_WALK;
    }

    private static double distance(LatLonPoint point, StandInData.Stop stop) {
        return StandInData.distance(point.getLatitude(), point.getLongitude(), stop.latitude, stop.longitude);
    }

    private static LatLonPoint pointOf(StandInData.Stop stop) {
        return new LatLonPoint(stop.latitude, stop.longitude);
    }

    private static BusPath buildPath(LatLonPoint from, LatLonPoint to, List<Ride> rides) {
        List<BusStep> steps = new ArrayList<>();
        float walkDistance = 0;
        float busDistance = 0;
        long duration = 0;
        LatLonPoint cursor = from;
        for (Ride ride : rides) {
            BusStep step = new BusStep();
            StandInData.Stop boardStop = ride.stops.get(ride.board);
            RouteBusWalkItem walk = walk(cursor, pointOf(boardStop));
            if (walk != null) {
                step.setWalk(walk);
                walkDistance += walk.getDistance();
                duration += walk.getDuration();
            }
            RouteBusLineItem busLine = busLine(ride);
            step.setBusLine(busLine);
            busDistance += busLine.getDistance();
            duration += Math.round(busLine.getDuration());
            if (!steps.isEmpty()) {
                duration += StandInData.TRANSFER_WAIT;
            }
            steps.add(step);
            cursor = pointOf(ride.stops.get(ride.alight));
        }
        RouteBusWalkItem lastWalk = walk(cursor, to);
        if (lastWalk != null) {
            BusStep step = new BusStep();
            step.setWalk(lastWalk);
            walkDistance += lastWalk.getDistance();
            duration += lastWalk.getDuration();
            steps.add(step);
        }
        BusPath path = new BusPath();
        path.setSteps(steps);
        path.setWalkDistance(walkDistance);
        path.setDistance(walkDistance + busDistance);
        path.setDuration(duration);
        return path;
    }

    /** 从 a 步行到 b；不足 1 米时不用步行，返回 null。 */
    private static RouteBusWalkItem walk(LatLonPoint a, LatLonPoint b) {
        float d = (float) StandInData.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
        if (d < 1f) {
            return null;
        }
        long seconds = Math.round(d / StandInData.WALK_SPEED);
        WalkStep step = new WalkStep();
        // Each walk here is a straight two-point polyline whose time is the great-circle distance
        // divided by walking speed, not a street route as the service returns.
        List<LatLonPoint> polyline = new ArrayList<>();
        polyline.add(a);
        polyline.add(b);
        step.setPolyline(polyline);
        RouteBusWalkItem walk = new RouteBusWalkItem();
        walk.setDistance(d);
        walk.setDuration(seconds);
        List<WalkStep> walkSteps = new ArrayList<>();
        walkSteps.add(step);
        walk.setSteps(walkSteps);
        return walk;
    }

    private static RouteBusLineItem busLine(Ride ride) {
        List<StandInData.Stop> stops = ride.stops;
        RouteBusLineItem item = new RouteBusLineItem();
        // 与高德一样，线路名后带方向：线路名(起点站--终点站)
        item.setBusLineName(ride.line.name + "(" + stops.get(0).name + "--" + stops.get(stops.size() - 1).name + ")");
        item.setDepartureBusStation(station(stops.get(ride.board)));
        item.setArrivalBusStation(station(stops.get(ride.alight)));
        List<BusStationItem> pass = new ArrayList<>();
        List<LatLonPoint> polyline = new ArrayList<>();
        double distance = 0;
        for (int k = ride.board; k <= ride.alight; k++) {
            StandInData.Stop stop = stops.get(k);
            polyline.add(pointOf(stop));
            if (k > ride.board && k < ride.alight) {
                pass.add(station(stop));
            }
            if (k > ride.board) {
                StandInData.Stop prev = stops.get(k - 1);
                distance += StandInData.distance(prev.latitude, prev.longitude, stop.latitude, stop.longitude);
            }
        }
        item.setPassStations(pass);
        item.setPolyline(polyline);
        item.setDistance((float) distance);
        item.setDuration((float) (distance / StandInData.BUS_SPEED + StandInData.STOP_DWELL * (ride.alight - ride.board)));
        return item;
    }

    private static BusStationItem station(StandInData.Stop stop) {
        BusStationItem item = new BusStationItem();
        item.setBusStationName(stop.name);
        item.setLatLonPoint(pointOf(stop));
        return item;
    }

    // ---------------------------------------------------------------- 查询参数与回调

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    /** 路线的起点和终点。 */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    /** 公交规划查询：起终点、模式、城市、是否含夜班车(0 不含)；替身不用模式和夜班车。 */
    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;
        private final String city;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.city = city;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public String getCity() {
            return city;
        }
    }
}
