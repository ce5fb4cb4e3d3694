/*
 * Draws one bus line on an AMap map and keeps its buses moving. initViews reads the line and
 * obtains the map, then asks LinePresenter for the route coordinates. findDataCallBack parses them
 * from JSON, or gives up and passes null. showRouteAndSites draws the polyline when there are
 * coordinates, then always places the station markers, the current bus markers and the user's last
 * known location, and only then registers with DataChange. Later bus broadcasts for this line
 * move, add or remove bus markers, which are tracked by plate number in markerMaps. The MapView
 * lifecycle callbacks are forwarded from the activity's own.
 */
package com.lordero.bus.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusInfo;
import com.lordero.bus.entity.CordInfo;
import com.lordero.bus.entity.LineBusInfos;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.LinePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.observer.DataWatcher;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * 线路地图详情 界面
 */
public class LineMapActivity extends BaseMvpActivity<IBaseView,LinePresenter> implements DataWatcher, IBaseView {

    /**
     * 地图
     */
    private MapView mapView;

    /**
     * Null until initAMap runs in initViews. Every drawing method below depends on it.
     */
    private AMap aMap;

    /**点击返回*/
    private ImageButton leftIb;
    /**
     *  线路
     */
    private LineInfo lineInfo;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_line_map);
        mapView = (MapView) findViewById(R.id.activity_line_map_view);
        // MapView must receive onCreate with the saved state before use. The matching onResume,
        // onPause, onSaveInstanceState and onDestroy calls are forwarded further down.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public void initViews() {

        markerParam=(MarkerParam)getIntent().getSerializableExtra("markerParam");

        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);

        lineInfo = getIntent().getParcelableExtra("lineInfo");

        // A missing line ends the screen before the map is fetched or the presenter is called.
        if(lineInfo == null){
           UIHelper.showToast("没有找到对应的线路信息!") ; finish();  return;}

        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(lineInfo.getL_name());

        // initAMap must come before initData, because the presenter callback draws on aMap.
        initAMap();// 初始化地图
        initData();
    }

    private void initData() {
        // The line is requested by copy id and state, and the answer arrives in findDataCallBack.
        mPresenter.findLineCords(lineInfo.getL_copy_id(),lineInfo.getState());
    }

    @Override
    public void findDataCallBack(Result result, Object object) {

        // A route is drawn only for a SUCCESS status with code 101 and non-empty data. Every other
        // outcome falls through to showRouteAndSites(null), so stations and buses still appear,
        // only without the polyline.
        if (result.getStatus() == Constants.SUCCESS) {
            if (result.getCode() == 101){

                    if (!StringUtils.isEmpty(result.getData())) {
                        Type typeToken = new TypeToken<List<CordInfo>>() {
                        }.getType();
                        // The TypeToken keeps the generic element type, so Gson builds CordInfo
                        // objects rather than maps.
                        List<CordInfo> list = (List<CordInfo>) new Gson().fromJson(result.getData(), typeToken);
                        showRouteAndSites(list);
                        return;
                    }
            }

        }
            showRouteAndSites(null);
    }

    /**
     * 绘制线路并显示站点
     */
    private void showRouteAndSites(List<CordInfo> list) {

        // A null list skips the polyline entirely, while an empty list adds a polyline with no
        // points.
        if (list != null) {

            List<LatLng> latLngs = new ArrayList<>();
            for (CordInfo cordInfo : list) {
                latLngs.add(new LatLng(cordInfo.getLatitude(), cordInfo.getLongitude()));
            }

            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(getRouteWidth())
                    .color(getBusColor())
                    .addAll(latLngs);

            addPolyLine(polylineOptions);
        }

        // This runs whether or not the route loaded, and it is where the observer gets registered.
        setSiteLocation();
    }

    /**
     * 站点定位
     */
    private void setSiteLocation() {
        // The order is stations first, then buses, then the user's location. Bus broadcasts are
        // subscribed to only after the first bus markers exist.
        addBusRouteOverlay(lineInfo.getSiteList());
        setBusMapDisplay(lineInfo.getBusList());
        setMyLocationOverlay();
        // 注册观察者
        DataChange.Instance().addObserver(this);
    }

    /**
     * 显示我的位置
     */
    private void setMyLocationOverlay() {

      AMapLocation aMapLocation = BusApp.Companion.getAMapLocation();
        // The location is read once, from BusApp, and drawn only when it carries a success error
        // code. It is not refreshed afterwards.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            //可在其中解析amapLocation获取相应内容。

            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.site_marker_icon, null);
            imageView.setImageResource(R.mipmap.my_loc_pic);

            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            MarkerOptions options = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(imageView));
            aMap.addMarker(options);
        }

    }

    /**
     * 在地图上添加站点(GPS 转高德坐标)
     *
     * @param list
     */
    private void addBusRouteOverlay(List<SiteInfo> list) {

        // Only the first and last stations are added to the bounds, so the camera fits those two
        // ends with 50 px of padding. Middle stations are labelled i + 1, so the third station
        // reads "3", and they are anchored at their centre. The end markers keep the default
        // anchor.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < list.size(); i++) {
            LatLng siteLatLng = Tools.getSiteGpsConverterAmap(list.get(i), this);

            if (i == 0) {
                ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.site_marker_icon, null);
                imageView.setImageResource(R.mipmap.bubble_start);
                MarkerOptions options = new MarkerOptions()
                        .position(siteLatLng)
                        .icon(BitmapDescriptorFactory.fromView(imageView));
                builder.include(new LatLng(siteLatLng.latitude, siteLatLng.longitude));
                // 在地图上添加Marker，并显示
                aMap.addMarker(options);

            } else if (i == list.size() - 1) {
                ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.site_marker_icon, null);
                imageView.setImageResource(R.mipmap.bubble_end);
                MarkerOptions options = new MarkerOptions()
                        .position(siteLatLng)
                        .icon(BitmapDescriptorFactory.fromView(imageView));
                builder.include(new LatLng(siteLatLng.latitude, siteLatLng.longitude));

                // 在地图上添加Marker，并显示
                aMap.addMarker(options);
            } else {
                TextView txtView = (TextView) getLayoutInflater().inflate(R.layout.site_marker_txt, null);
                txtView.setText(String.valueOf(i + 1));
                MarkerOptions options = new MarkerOptions()
                        .position(siteLatLng)
                        .icon(BitmapDescriptorFactory.fromView(txtView));

                Marker mark = aMap.addMarker(options);
                mark.setAnchor(0.5f, 0.5f);
            }
        }
        aMap.animateCamera(CameraUpdateFactory
                .newLatLngBounds(builder.build(), 50));
    }

    /**
     * Overridable hook: a null option set draws nothing.
     */
    protected void addPolyLine(PolylineOptions polylineOptions) {
        if (polylineOptions == null) {
            return;
        }
        aMap.addPolyline(polylineOptions);
    }

    /**
     * Route width and colour are protected methods, so a subclass can restyle the polyline.
     */
    protected float getRouteWidth() {
        return 18f;
    }
    protected int getBusColor() {
        return Color.parseColor("#537edc");
    }


    /**
     * Bus markers keyed by plate number survive between updates, so an existing bus is moved
     * instead of being drawn again.
     */
    private final HashMap<String, Marker> markerMaps = new HashMap<>();
    private MarkerParam markerParam;
    /**
     * 移动车辆的位置 (Marker)
     *
     * @param info 车辆集合
     */
    private void setBusMapDisplay(List<BusInfo> info) {

        // Once markers exist, each bus in the update is moved or added, and any plate missing from
        // the update loses its marker. For example, with markers {A, B} and an update [B, C], B
        // moves, C is added and A is removed. A null or empty update leaves the existing markers
        // as they are.
        if (markerMaps.size() > 0) {
            List<String> plateNumList = new ArrayList<>();
            if (info != null && info.size() > 0) {
                for (BusInfo bus : info) {
                    // 车牌
                    String plateNum = bus.getB_plate_num();
                    Marker marker = markerMaps.get(plateNum);
                    plateNumList.add(plateNum);
                    if (marker != null) {
                        marker.setPosition(Tools.getBusGpsConverterAmap(bus, this));
                    } else {
                        addBusMarker(bus);
                    }
                }
                // The keys are copied to an array first, so removing entries from markerMaps
                // inside the loop does not disturb the iteration.
                Object[] plateNums = markerMaps.keySet().toArray();
                for (Object obj : plateNums) {
                    if (!plateNumList.contains(obj)) {
                        Marker marker = markerMaps.get(obj);
                        markerMaps.remove(obj);
                        marker.remove();
                    }
                }
            }

        } else {
            if (info != null && info.size() > 0) {
                for (BusInfo bus : info) {
                    addBusMarker(bus);
                }
            }
        }
    }

    private void addBusMarker(BusInfo bus) {

        // New markers convert the raw latitude and longitude through getGpsConverterAmap, whereas
        // moves in setBusMapDisplay use getBusGpsConverterAmap on the BusInfo.
        LatLng latLng = Tools.getGpsConverterAmap(new LatLng(bus.getB_latitude(), bus.getB_longitude()), this);

        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.site_marker_icon, null);
        imageView.setImageResource(R.mipmap.bus_icon);
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromView(imageView));

        Marker marker = aMap.addMarker(options);
        String plateNum = bus.getB_plate_num();
        // Recording the marker under its plate is what lets later updates find, move or remove it.
        markerMaps.put(plateNum, marker);
        marker.setAnchor(0.5f, 0.5f);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the MapView can save its own state alongside the activity's.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        // The map object is obtained only once, even if initAMap is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    public void update(Observable o, Object object) {
        ObserverInfo info = (ObserverInfo) object;

        // The same filter as the list screen applies: only type 1 broadcasts whose tag equals copy
        // id + "_" + state update the markers.
        switch (info.getType()) {
            /** 公交车位置 */
            case 1:
                LineBusInfos busLocation = (LineBusInfos) info.getObject();
                String thisTag = lineInfo.getL_copy_id() + "_" + lineInfo.getState();
                if (thisTag.equals(busLocation.getTag())) {

                    final List<BusInfo> busInfos = UIHelper.getLineBusFilter(busLocation.getBusInfos(), lineInfo);
                    // Marker changes touch the map, so they are posted to the UI thread, since
                    // update may arrive on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBusMapDisplay(busInfos);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Observation stops before the MapView is destroyed.
        DataChange.Instance().deleteObserver(this);
        mapView.onDestroy();
        super.onDestroy();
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
    public LinePresenter createPresenter() {
        // Creates the presenter for BaseMvpActivity; initData sends its coordinate request through
        // mPresenter.
        return new LinePresenter();
    }
}
