/*
 * Lets the user pick a point by panning the map under a marker and returns its coordinates and
 * street address to the caller. The start position is the "latLonPoint" extra, else the app's last
 * successful location, else a fixed coordinate. Each time the camera settles, the centre is stored
 * in mLatLon and reverse-geocoded; the answer creates the marker the first time and afterwards
 * refreshes its info window text. While the camera moves the marker follows the centre with its
 * window hidden, and confirming is accepted only while the window is shown, so an address is
 * returned only after a lookup has refreshed it.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.utils.AMapUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;

/**
 * 地图设置坐标点
 */
public class MapSetPointActivity extends BaseActivity implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private AMap aMap;
    /**
     * Zoom level used for both camera moves this screen makes.
     */
    private final float zoom = 16.5F;
    private MapView mapView;
    private ImageButton leftIb;
    /**
     * The point returned on confirm; set from the extra, then overwritten by every camera change
     * and finish.
     */
    private LatLng mLatLon;
    private Button rightBt;
    private GeocodeSearch geocodeSearch;
    /**
     * Null until the first reverse-geocode answer; onCameraChange only moves it once it exists.
     */
    private Marker locationMarker;
    /**
     * From the "direction" extra; shown as the header title and, in brackets, as the marker title.
     */
    private String direction;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_map_set_point);
        mapView = super.findViewById(R.id.activity_map_set_point_view);
        // MapView needs its lifecycle calls forwarded: onCreate here, and onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        rightBt = super.findViewById(R.id.header_layout_right_operate_ib);

        LatLonPoint latLonPoint = super.getIntent().getParcelableExtra("latLonPoint");
        direction = super.getIntent().getStringExtra("direction");
        if (latLonPoint != null)
            mLatLon = AMapUtils.getLatLng(latLonPoint);

        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(direction);
        rightBt.setText("确定");

        // Order matters: aMap and its camera listener must exist before initLocation animates the
        // camera, and geocodeSearch must be ready for the lookup that the finished camera move
        // triggers.
        initAMap();
        initGeoSearch();
        initLocation();
    }

    @Override
    public void initListener() {//设置点击事件
        rightBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    private void initGeoSearch() {
        try {
            // If creation throws, geocodeSearch stays null and onCameraChangeFinish skips lookups,
            // so no marker appears and confirming keeps asking the user to wait.
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            UIHelper.log("初始化搜索失败:" + e.getMessage());
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        String address = null;
        // Street and number are read only when rCode is 1000; any other code, or an empty address,
        // falls back to "无名路".
        if (rCode == 1000) {
            StreetNumber streetNumber = regeocodeResult.getRegeocodeAddress().getStreetNumber();
            address = streetNumber.getStreet() + streetNumber.getNumber();
        }

        if (StringUtils.isEmpty(address))
            address = "无名路";
        // The first answer places the marker at mLatLon; later answers only replace the text and
        // reopen the window.
        if (locationMarker == null) {
            mapAddMarker(mLatLon, address);
        } else {
            locationMarker.setSnippet(formatSnippet(address));
            locationMarker.showInfoWindow();
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_ib) {
            // The snippet is taken only while the info window is shown, which onCameraChange
            // prevents during a drag; the "\r\n" breaks added by formatSnippet are replaced with
            // StringUtils.getStrFormat(null) before returning.
            String snippet = null;
            if (locationMarker != null && locationMarker.isInfoWindowShown())
                snippet = locationMarker.getSnippet();
            if (StringUtils.isEmpty(snippet)) {
                UIHelper.showToast("请等待获取位置信息!");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("latLonPoint", AMapUtils.getLatLonPoint(mLatLon));
            intent.putExtra("snippet", snippet.replace("\r\n", StringUtils.getStrFormat(null)));
            super.setResult(Activity.RESULT_OK, intent);
            super.finish();
        }
    }

    private void initLocation() {
        // A passed-in point wins; otherwise locationRequest chooses where the camera starts.
        if (mLatLon == null) {
            locationRequest();
        } else {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLon, zoom));
        }
    }


    /**
     * 初始化地图
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnCameraChangeListener(this);
        }
    }

    /**
     * 获取定位
     */
    private void locationRequest() {
        AMapLocation aMapLocation = BusApp.Companion.getAMapLocation();
        LatLng latLon = null;
        // The stored location is used only when its error code reports success; otherwise the
        // fixed coordinate below is used.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS)
            latLon = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        if (latLon == null)
            latLon = new LatLng(30.046776, 103.834728);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLon, this.zoom));
    }

    /**
     * 添加图标到地图
     *
     * @param result 地址评估结果坐标
     */
    private void mapAddMarker(LatLng result, String addr) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(result);
        markerOption.title("[" + direction + "]");
        markerOption.snippet(formatSnippet(addr));
        markerOption.icon(BitmapDescriptorFactory.defaultMarker());

        locationMarker = aMap.addMarker(markerOption);
        locationMarker.showInfoWindow();
    }

    /**
     * 格式化内容
     *
     * @param snippet 内容
     * @return 返回格式
     */
    private String formatSnippet(String snippet) {
        float n = (float) snippet.length() / 16f;
        if (n > 1) {
            StringBuffer toSnippet = new StringBuffer();
            for (int i = 0; i < n; i++) {
                if (i != 0)
                    toSnippet.append("\r\n");
                String data;
                // The last pass takes the remainder, so substring never runs past the end.
                if (i >= n - 1) {
                    data = snippet.substring(i * 16);
                } else {
                    data = snippet.substring(i * 16, (i + 1) * 16);
                }
                toSnippet.append(data);
            }
            return toSnippet.toString();
        } else {
            return snippet;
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

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // During a drag the marker tracks the camera centre and its window is hidden, so the
        // previous address is not shown for a new point.
        if (locationMarker != null) {
            mLatLon = cameraPosition.target;
            locationMarker.setPosition(mLatLon);
            if (locationMarker.isInfoWindowShown()) {
                locationMarker.hideInfoWindow();
            }
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // When the camera settles, the centre is looked up within a 200-metre radius in AMap
        // coordinates; the answer arrives in onRegeocodeSearched.
        mLatLon = cameraPosition.target;
        LatLonPoint point = new LatLonPoint(mLatLon.latitude, mLatLon.longitude);
        RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
        if (geocodeSearch != null) {
            geocodeSearch.getFromLocationAsyn(query);
        }
    }
}
