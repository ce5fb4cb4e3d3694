/*
 * Shows one chosen bus path drawn on an AMap map. The launching intent supplies the route result,
 * the chosen path and a header title; initViews reads them, gets the map and builds a route
 * overlay, which is drawn and zoomed only after the map reports that it has loaded. The activity
 * forwards its create, resume, pause, save-state and destroy calls to the MapView.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.lordero.bus.overlay.BusRouteOverlay;

/**
 * 功能:公交详细路线地图
 */
public class BusRouteMapActivity extends BaseActivity implements AMap.OnMapLoadedListener {

    private AMap aMap;
    private MapView mapView;
    private BusRouteResult busRouteResult;
    private BusRouteOverlay mBusrouteOverlay;
    private BusPath busPath;
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bus_route_map);
        mapView = (MapView) findViewById(R.id.activity_bus_route_map_view);
        // The MapView gets its own onCreate with the saved state, and getMap is called on it later
        // in initAMap; the lifecycle overrides below forward the other calls the same way.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);
        // busRouteResult is dereferenced in initBusRouteMap, so starting this screen without the
        // "busRouteResult" extra ends in a NullPointerException.
        busRouteResult = getIntent().getParcelableExtra("busRouteResult");
        busPath = getIntent().getParcelableExtra("busPath");
        String title = getIntent().getStringExtra("title");
        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(title);
        // initAMap has to run first, because the overlay is built with aMap and would otherwise
        // get null.
        initAMap();
        initBusRouteMap();
    }

    private void initBusRouteMap() {
        mBusrouteOverlay = new BusRouteOverlay(this, aMap,
                busPath, busRouteResult.getStartPos(),
                busRouteResult.getTargetPos());

        // The overlay is only built and cleared here; drawing waits for onMapLoaded, once the map
        // can size the camera to the route.
        mBusrouteOverlay.removeFromMap();
    }

    @Override
    public void onMapLoaded() {
        // Guards against the load callback arriving before initBusRouteMap has created the
        // overlay; in that case nothing is drawn.
        if (mBusrouteOverlay != null) {
            mBusrouteOverlay.addToMap();
            mBusrouteOverlay.zoomToSpan();
        }
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {

    }

    private void initAMap() {
        // The null check means the map is fetched and the load listener registered only once,
        // however often this runs.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapLoadedListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
