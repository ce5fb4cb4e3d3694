/*
 * Draws one AMap public-transit plan. The constructor turns the plan into lists of polyline
 * options, marker options and every point drawn. It traces a running end position from the start
 * through each step's walk, first bus line, railway and taxi legs, and bridges gaps with short
 * walk lines. addToMap turns the options into live map objects kept for removeFromMap, and
 * zoomToSpan fits the camera to the collected points. The options are built once, so the overlay
 * can be added and removed repeatedly without recomputing.
 */
package com.lordero.bus.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RailwayStationItem;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteRailwayItem;
import com.amap.api.services.route.WalkStep;
import com.lordero.bus.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上画一条公交换乘方案:起点/终点标记,步行段和公交/地铁/打车段的折线,上车站和途经站的标记。
 * 构造时只算好要画的内容,addToMap() 才加到地图上,removeFromMap() 从地图上移除。
 */
public class BusRouteOverlay {

    /**
     * One stroke width is shared by all legs, which differ only in color.
     */
    private static final float LINE_WIDTH = 18f;
    private static final int WALK_COLOR = Color.parseColor("#6DB74D");
    private static final int BUS_COLOR = Color.parseColor("#537EDC");
    private static final int RAILWAY_COLOR = Color.parseColor("#443C7B");
    private static final int TAXI_COLOR = Color.parseColor("#F2B140");

    private final Context context;
    private final AMap aMap;
    private final LatLng startPoint;
    private final LatLng endPoint;

    /**
     * Filled once by the constructor and not changed afterwards. addToMap reads these lists every
     * time it runs.
     */
    private final List<MarkerOptions> markerOptionsList = new ArrayList<>();
    private final List<PolylineOptions> polylineOptionsList = new ArrayList<>();
    /**
     * Every vertex of every drawn line plus every marker position. Only zoomToSpan reads it.
     */
    private final List<LatLng> allPoints = new ArrayList<>();

    /**
     * Live objects from the last addToMap, cleared by removeFromMap.
     */
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    /**
     * @param context 上下文
     * @param aMap    地图
     * @param busPath 换乘方案
     * @param start   起点
     * @param end     终点
     */
    public BusRouteOverlay(Context context, AMap aMap, BusPath busPath, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.aMap = aMap;
        // A null start or end becomes a null LatLng. buildRoute then skips that marker and any
        // line to it.
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        // Runs after the fields above are set, because it reads startPoint and endPoint.
        buildRoute(busPath);
    }

    /**
     * 把方案画到地图上(先移除上一次画的)
     */
    public void addToMap() {
        // Removing first means a second addToMap call leaves no duplicate lines or markers.
        removeFromMap();
        for (PolylineOptions options : polylineOptionsList) {
            Polyline polyline = aMap.addPolyline(options);
            // A null return from the map is not kept, so removeFromMap only touches real objects.
            if (polyline != null) {
                polylines.add(polyline);
            }
        }
        for (MarkerOptions options : markerOptionsList) {
            Marker marker = aMap.addMarker(options);
            if (marker != null) {
                markers.add(marker);
            }
        }
    }

    /**
     * 从地图上移除本方案画的标记和折线
     */
    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    /**
     * 移动镜头,让整条方案都在屏幕内
     */
    public void zoomToSpan() {
        // With no points there is nothing to fit, so the camera stays where it is.
        if (allPoints.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : allPoints) {
            builder.include(latLng);
        }
        // The padding is 50 dp converted to pixels: 150 px on a density-3 screen.
        int padding = (int) (50 * context.getResources().getDisplayMetrics().density);
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    private void buildRoute(BusPath busPath) {
        // 上一段结束的位置,下一段和它之间有空隙时用步行线连上
        LatLng last = startPoint;
        // A null plan or step list still gets the start and end markers. If both points exist and
        // differ, it also gets one straight walk line between them.
        if (busPath != null && busPath.getSteps() != null) {
            for (BusStep step : busPath.getSteps()) {
                // Within a step the legs are chained in the order walk, bus, railway, taxi. Each
                // leg starts where the previous one ended.
                last = addWalk(step.getWalk(), last);
                List<RouteBusLineItem> busLines = step.getBusLines();
                if (busLines != null && !busLines.isEmpty()) {
                    // 同一段有多条可乘线路时,画第一条
                    last = addBusLine(busLines.get(0), last);
                }
                if (step.getRailway() != null) {
                    last = addRailway(step.getRailway(), last);
                }
                // A taxi leg is drawn only when an end point exists, and it always ends at
                // endPoint. After a final taxi leg, the closing connect draws nothing because last
                // equals endPoint.
                if (step.getTaxi() != null && endPoint != null) {
                    // 打车段都是打车到终点
                    List<LatLng> points = new ArrayList<>();
                    addPoint(points, last);
                    addPoint(points, endPoint);
                    // When last is null only one point remains and addLine draws nothing, but last
                    // still becomes endPoint.
                    addLine(points, TAXI_COLOR);
                    if (last != null) {
                        addMarker(last, "打车", null, R.mipmap.amap_car);
                    }
                    last = endPoint;
                }
            }
        }
        // Closes any gap between the end of the last leg and the destination with a walk line.
        connect(last, endPoint);
        if (startPoint != null) {
            // Start and end markers are added after all leg markers, so they come last in
            // markerOptionsList.
            addMarker(startPoint, "起点", null, R.mipmap.amap_start);
        }
        if (endPoint != null) {
            addMarker(endPoint, "终点", null, R.mipmap.amap_end);
        }
    }

    private LatLng addWalk(RouteBusWalkItem walk, LatLng last) {
        // An empty walk returns last unchanged, so the next leg connects from the same spot.
        if (walk == null || walk.getSteps() == null || walk.getSteps().isEmpty()) {
            return last;
        }
        List<LatLng> points = new ArrayList<>();
        // Putting last first joins the walk to the previous leg without a separate connect line.
        addPoint(points, last);
        for (WalkStep walkStep : walk.getSteps()) {
            addPoints(points, walkStep.getPolyline());
        }
        addLine(points, WALK_COLOR);
        // points can only be empty here when last is null and no walk step has a polyline.
        if (points.isEmpty()) {
            return last;
        }
        // The walk marker sits at the walk's first point, which is last whenever last is known.
        addMarker(points.get(0), "步行", null, R.mipmap.amap_man);
        return points.get(points.size() - 1);
    }

    private LatLng addBusLine(RouteBusLineItem busLine, LatLng last) {
        BusStationItem departure = busLine.getDepartureBusStation();
        BusStationItem arrival = busLine.getArrivalBusStation();
        List<LatLng> points = new ArrayList<>();
        // The line's own polyline is preferred. Lines between stations are used only when it is
        // missing or empty.
        addPoints(points, busLine.getPolyline());
        if (points.isEmpty()) {
            // 没有线路轨迹时按站点连线
            addPoint(points, departure == null ? null : toLatLng(departure.getLatLonPoint()));
            if (busLine.getPassStations() != null) {
                for (BusStationItem station : busLine.getPassStations()) {
                    addPoint(points, toLatLng(station.getLatLonPoint()));
                }
            }
            addPoint(points, arrival == null ? null : toLatLng(arrival.getLatLonPoint()));
        }
        if (points.isEmpty()) {
            return last;
        }
        // The gap from the previous leg to the start of the bus line is drawn as walking.
        connect(last, points.get(0));
        addLine(points, BUS_COLOR);

        if (departure != null && departure.getLatLonPoint() != null) {
            // The departure marker's title is the line name, with the station name as its snippet.
            addMarker(toLatLng(departure.getLatLonPoint()), busLine.getBusLineName(),
                    departure.getBusStationName(), R.mipmap.amap_bus);
        }
        if (busLine.getPassStations() != null) {
            for (BusStationItem station : busLine.getPassStations()) {
                if (station.getLatLonPoint() != null) {
                    addMarker(toLatLng(station.getLatLonPoint()), station.getBusStationName(), null,
                            R.mipmap.dir_station);
                }
            }
        }
        if (arrival != null && arrival.getLatLonPoint() != null) {
            addMarker(toLatLng(arrival.getLatLonPoint()), arrival.getBusStationName(), null,
                    R.mipmap.dir_station);
            // When the arrival station has a position, the next leg starts there even if the
            // polyline ends elsewhere. Otherwise the last polyline vertex is used.
            return toLatLng(arrival.getLatLonPoint());
        }
        return points.get(points.size() - 1);
    }

    /**
     * The railway line runs through the departure, via and arrival stops in that order. Stops
     * without a location are skipped.
     */
    private LatLng addRailway(RouteRailwayItem railway, LatLng last) {
        List<RailwayStationItem> stations = new ArrayList<>();
        if (railway.getDeparturestop() != null) {
            stations.add(railway.getDeparturestop());
        }
        if (railway.getViastops() != null) {
            stations.addAll(railway.getViastops());
        }
        if (railway.getArrivalstop() != null) {
            stations.add(railway.getArrivalstop());
        }
        List<LatLng> points = new ArrayList<>();
        for (RailwayStationItem station : stations) {
            addPoint(points, toLatLng(station.getLocation()));
        }
        if (points.isEmpty()) {
            return last;
        }
        connect(last, points.get(0));
        addLine(points, RAILWAY_COLOR);
        for (RailwayStationItem station : stations) {
            LatLng latLng = toLatLng(station.getLocation());
            if (latLng != null) {
                // Every stop, including departure and arrival, gets the station icon, with the
                // railway name as its snippet.
                addMarker(latLng, station.getName(), railway.getName(), R.mipmap.dir_station);
            }
        }
        return points.get(points.size() - 1);
    }

    /**
     * 两段之间不相连时补一段步行线
     */
    private void connect(LatLng from, LatLng to) {
        // A null end or two equal positions draw nothing.
        if (from == null || to == null || from.equals(to)) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        points.add(from);
        points.add(to);
        addLine(points, WALK_COLOR);
    }

    private void addLine(List<LatLng> points, int color) {
        // Lists with fewer than two points are dropped, and their points are not added to
        // allPoints.
        if (points.size() < 2) {
            return;
        }
        polylineOptionsList.add(new PolylineOptions().addAll(points).width(LINE_WIDTH).color(color));
        // Only lines that are kept add points to the zoom span.
        allPoints.addAll(points);
    }

    private void addMarker(LatLng position, String title, String snippet, int iconRes) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(iconRes);
        // An anchor of 0.5, 0.5 centers the icon on the position.
        MarkerOptions options = new MarkerOptions().position(position).title(title).anchor(0.5f, 0.5f);
        if (snippet != null) {
            options.snippet(snippet);
        }
        // When the descriptor is null, no icon is set on the options.
        if (icon != null) {
            options.icon(icon);
        }
        markerOptionsList.add(options);
        // Marker positions widen the zoom span too, even when no line passes through them.
        allPoints.add(position);
    }

    private static void addPoints(List<LatLng> points, List<LatLonPoint> latLonPoints) {
        if (latLonPoints == null) {
            return;
        }
        for (LatLonPoint point : latLonPoints) {
            addPoint(points, toLatLng(point));
        }
    }

    /**
     * Null points are skipped in every list, so the lists hold only real coordinates.
     */
    private static void addPoint(List<LatLng> points, LatLng latLng) {
        if (latLng != null) {
            points.add(latLng);
        }
    }

    private static LatLng toLatLng(LatLonPoint point) {
        // Converts the search service's point type to the map's LatLng, keeping null as null.
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }
}
