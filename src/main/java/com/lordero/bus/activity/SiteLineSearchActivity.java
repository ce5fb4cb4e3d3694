/*
 * Lets the user pick a destination and plans a bus route to it from the current location with the
 * AMap search services. Typed text goes out as an input-tips query limited to the current city;
 * tips with coordinates fill the list as BusAddSearch items, and tapping one starts an
 * asynchronous bus route query while the choice is saved to a history kept as JSON in preferences
 * under "busAddSearchTxt". A successful route result opens BusRoutesActivity and writes the trip
 * to the local database. Fields carry state between these steps: busAddSearch, startTxt and endTxt
 * are set before the route query and read in its callback, and loadingDialog holds the most
 * recently shown dialog.
 */
package com.lordero.bus.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lordero.bus.adapter.BusAddAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusAddSearch;
import com.lordero.bus.entity.SearchAddressInfo;
import com.lordero.bus.utils.AMapUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 站,线路搜索
 *
 */
public class SiteLineSearchActivity extends BaseActivity implements TextView.OnEditorActionListener,
        RouteSearch.OnRouteSearchListener,TextWatcher,Inputtips.InputtipsListener {
    private View addressLayout;
    private ListView mAddressLv;
    private BusAddAdapter mBusAddAdapter;
    private View clearRecordTv;
    private ImageButton searchIb,rightIb,leftIb;
    private EditText searchEt;
    private LoadingDialog loadingDialog;
    private RouteSearch mRouteSearch;
    private BusAddSearch busAddSearch;
    private String startTxt,endTxt;
    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_site_line_search);
    }

    @Override
    public void initViews() {
        mAddressLv = (ListView)findViewById(R.id.activity_site_line_search_address_lv);
        clearRecordTv = findViewById(R.id.activity_site_line_search_clear_record_tv);
        addressLayout = findViewById(R.id.activity_site_line_search_address_layout);
        searchIb = (ImageButton)findViewById(R.id.activity_site_line_search_ib);
        rightIb = (ImageButton)findViewById(R.id.header_layout_right_operate_ib);
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        searchEt = (EditText)findViewById(R.id.activity_site_line_search_et);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);

        rightIb.setImageResource(R.mipmap.line_icon);
        leftIb.setImageResource(R.mipmap.back_icon);
        mBusAddAdapter = new BusAddAdapter(this);
        mAddressLv.setAdapter(mBusAddAdapter);
        contentTv.setText(R.string.app_name);

        // Saved history is shown first; the list switches to tips only after a search.
        initRecordData();

        initRouteSearch();
    }

    @Override
    public void initListener() {
        searchEt.setOnEditorActionListener(this);
        searchEt.addTextChangedListener(this);
        leftIb.setOnClickListener(new ClickListener());
        rightIb.setOnClickListener(new ClickListener());
        searchIb.setOnClickListener(new ClickListener());
        clearRecordTv.setOnClickListener(new ClickListener());
        mAddressLv.setOnItemClickListener(new ClickItemListener());
    }


    /**
     * If RouteSearch cannot be constructed the error is only logged, mRouteSearch stays null and
     * busRouteSearch sends no query.
     */
    private void initRouteSearch(){
        try {
            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);
        }catch (Exception e){
            UIHelper.log("地图搜索初始化失败:" + e.getMessage());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing does not search by itself; only clearing the field brings back the saved history.
        // Searches run from the IME search action or the search button.
        String txt = s.toString().trim();
        if(StringUtils.isEmpty(txt)){
            initRecordData();
        }
    }

    /**
     * 初始化记录数据
     */
    private void initRecordData(){
        // The history section and its clear button are visible only when at least one saved
        // destination exists.
        List<BusAddSearch> addList = Tools.findSearchBusAdds();
        if(addList != null && addList.size() != 0){
            addressLayout.setVisibility(View.VISIBLE);
            clearRecordTv.setVisibility(View.VISIBLE);
        }else{
            addressLayout.setVisibility(View.GONE);
            clearRecordTv.setVisibility(View.GONE);
        }
        mBusAddAdapter.onRefresh(addList,true);
    }

    @Override
    protected void onDelayClick(View view) {
        if(view.getId() == R.id.activity_site_line_search_clear_record_tv){
            // Writing null under the history key empties the saved list, and the reload then hides
            // the section.
            Tools.updateBusLiftSp("busAddSearchTxt",null);
            initRecordData();
        }else if(view.getId() == R.id.header_layout_right_operate_ib){
            startActivity(new Intent(mActivity,AllLineActivity.class));
        }else if(view.getId() == R.id.activity_site_line_search_ib){
            searchAddress();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes only the IME search action from the search field; every other
        // action keeps its default handling.
        if(v.getId() == R.id.activity_site_line_search_et){
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                searchAddress();
                return true;
            }
        }
        return false;
    }

    private void searchAddress(){
        String txt = searchEt.getText().toString();
        if(StringUtils.isEmpty(txt)){
            UIHelper.showToast("请输入你要去的地方!");
            return;
        }
        //输入提示
        InputtipsQuery inputquery = new InputtipsQuery(txt, Tools.getCityName());
        // City limiting is on, so tips come only from the city returned by Tools.getCityName().
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(SiteLineSearchActivity.this, inputquery);
        inputTips.setInputtipsListener(this);
        // The dialog is shown before the async request and dismissed in onGetInputtips whatever
        // the outcome.
        showDialogs(R.string.loading);
        inputTips.requestInputtipsAsyn();
    }

    //输入提示关键字
    @Override
    public void onGetInputtips(List<Tip> list, int rcode) {
        // Tips without a point are dropped because a route query needs coordinates. If the return
        // code is not 1000 or no tip has a point, a toast is shown and the list cleared; when tips
        // remain, the clear-history button is hidden since the list now holds tips, not history.
        if(loadingDialog != null){
            loadingDialog.dismissAllowingStateLoss();
        }
        if (rcode == 1000) {// 正确返回
            List<BusAddSearch> tipList = new ArrayList<>();
            for (Tip tip : list) {
                if (tip.getPoint() != null) {
                    tipList.add(new BusAddSearch(tip.getName(),tip.getPoint()));
                }
            }
            if(tipList.size() != 0){
                clearRecordTv.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                mBusAddAdapter.onRefresh(tipList,true);
                return;
            }
        }
        UIHelper.showToast("没有找到你想要的信息!");
        mBusAddAdapter.clear();
    }

    /**
     * Falls back to a fixed coordinate when no location is cached or the last fix reported an
     * error, so a starting point is always chosen.
     */
    private LatLonPoint getMyLocation(){
        LatLng from;
        AMapLocation locationInfo = BusApp.Companion.getAMapLocation();
        if(locationInfo == null || locationInfo.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            from = new LatLng(30.046776,103.834728);
        }else{
            from = new LatLng(locationInfo.getLatitude(),locationInfo.getLongitude());
        }
        return AMapUtils.getLatLonPoint(from);
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // busAddSearch is kept in a field because saveNativeDB reads it later in the route
        // callback. The history save runs right after the query is sent, whether or not a route is
        // found.
        busAddSearch = (BusAddSearch) parent.getItemAtPosition(position);
        showDialogs(R.string.search_bus_route);
        busRouteSearch(busAddSearch);
        saveSearchRecord(busAddSearch);
    }

    private void busRouteSearch(BusAddSearch busAddSearch){
        AMapLocation locationInfo = BusApp.Companion.getAMapLocation();
        LatLonPoint to = busAddSearch.getLatLonPoint();
        LatLonPoint from = getMyLocation();
        endTxt = busAddSearch.getAddress();
        // Without a valid location no query is sent, so the loading dialog opened by the caller is
        // dismissed here.
        if(locationInfo == null || locationInfo.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            loadingDialog.dismissAllowingStateLoss();
            UIHelper.showToast("没有获取到你的位置信息,可手动定位!");
        }else{
            // startTxt is the street plus street number of the current fix; with a valid fix
            // getMyLocation returns that same live point as the query's origin.
            startTxt = locationInfo.getStreet() + locationInfo.getStreetNum();
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,0,Tools.getCityName(),0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
            if(mRouteSearch != null){
                mRouteSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
            }
        }
    }

    /**
     * Treats a destination as already saved when any stored one lies under 20 m away, as
     * calculateLineDistance measures metres. A pick 15 m from a stored entry is skipped; one 25 m
     * away is appended and the whole list is re-serialized with Gson.
     */
    private void saveSearchRecord(BusAddSearch busAddSearch){
        List<BusAddSearch> busAdds = Tools.findSearchBusAdds();
        if(busAdds == null ){
            busAdds = new ArrayList<>();
        }
        boolean isExists = false;
        for (BusAddSearch add : busAdds) {
            float distance = AMapUtils.calculateLineDistance(
                    AMapUtils.getLatLng(add.getLatLonPoint()),AMapUtils.getLatLng(busAddSearch.getLatLonPoint()));
            if(distance < 20f){
                isExists = true;
                break;
            }
        }
        if(!isExists){
            busAdds.add(busAddSearch);
            Tools.updateBusLiftSp("busAddSearchTxt",new Gson().toJson(busAdds));
        }
    }

    private void saveNativeDB(){
        LatLonPoint from = getMyLocation();
        LatLonPoint latLonPoint = busAddSearch.getLatLonPoint();
        // Positions are stored as "longitude,latitude" strings, so longitude 104.1 and latitude
        // 30.6 give "104.1,30.6".
        String startPos = from.getLongitude() + "," + from.getLatitude();
        String endPos = latLonPoint.getLongitude() + "," + latLonPoint.getLatitude();
        Tools.insertSearchAddressInfo(new SearchAddressInfo(startTxt, startPos,endTxt,endPos));
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int code) {
        if(loadingDialog != null){
            loadingDialog.dismissAllowingStateLoss();
        }
        // Code 1000 with at least one path opens the route list, passing the paths as a parcelable
        // list plus the whole result and both place labels; the trip is saved to the database only
        // on this path. Any other outcome shows the no-route toast.
        if(code == 1000){
            List<BusPath> busPaths = result.getPaths();
            if(busPaths != null && busPaths.size() > 0){
                Intent intent = new Intent(this,BusRoutesActivity.class);
                intent.putParcelableArrayListExtra("busPaths",new ArrayList<>(busPaths));
                intent.putExtra("busRouteResult",result);
                intent.putExtra("startTxt",startTxt);
                intent.putExtra("endTxt",endTxt);
                startActivity(intent);
                saveNativeDB();
                return;
            }
        }
        UIHelper.showToast(R.string.search_bus_route_null);
    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    /**
     * 弹出加载对话框
     */
    private void showDialogs(int strId){
        // Each call creates and adds a new dialog and overwrites the field, and the callbacks
        // dismiss whichever dialog the field then holds. commitAllowingStateLoss lets the commit
        // go through even after the activity state has been saved.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("strId",strId);
        loadingDialog.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(loadingDialog, "loadingDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
