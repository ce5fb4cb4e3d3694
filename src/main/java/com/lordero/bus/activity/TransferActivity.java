/*
 * Plans bus transfers. The user picks a start point and an end point, either on a map or by
 * address search, and the pair is sent to the AMap RouteSearch service as a bus-route query. Picks
 * come back through onActivityResult under request code 1000 for the start and 2000 for the end,
 * and a handler message then starts the search. When paths are found, onBusRouteSearched opens
 * BusRoutesActivity and saves the pair to a local history list. That list is shown under the
 * inputs, and tapping an entry replays its search. The two LatLonPoint fields and the two location
 * labels are the state all these steps read and write.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lordero.bus.adapter.BusRouteRecordAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusRouteSearch;
import com.lordero.bus.entity.SearchAddressInfo;
import com.lordero.bus.utils.AMapUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.LoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘页面
 */

public class TransferActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener,
        Handler.Callback, AdapterView.OnItemClickListener {
    private View recordView;
    private TextView clearRecordTv;
    private TextView startPointTv;
    private TextView endPointTv;
    private ImageButton exChangeIb;
    private ImageButton leftIb;
    private ListView mListView;
    private GeneralAdapter mBusRouteRecordAdapter;
    private RouteSearch mRouteSearch;
    private LoadingDialog loadingDialog;
    /**
     * Both stay null until a point is picked or a history item is tapped; searchLineNow sends
     * nothing while either is null.
     */
    private LatLonPoint startLatLonPoint;
    private LatLonPoint endLatLonPoint;
    private TextView startLocTv;
    private TextView endLocTv;
    /**
     * Created in initViews on the main thread with this activity as callback, so posted messages
     * run later on that same thread.
     */
    private Handler mHandler;

    @Override
    protected void initViews() {
        recordView = super.findViewById(R.id.activity_transfer_route_record_layout);
        clearRecordTv = super.findViewById(R.id.activity_transfer_clear_record_tv);
        startPointTv = super.findViewById(R.id.activity_transfer_start_point_tv);
        exChangeIb = super.findViewById(R.id.activity_transfer_exchange_ib);
        mListView = super.findViewById(R.id.activity_transfer_bus_routes_lv);
        endPointTv = super.findViewById(R.id.activity_transfer_end_point_tv);
        startLocTv = super.findViewById(R.id.activity_transfer_start_loc_tv);
        TextView tvContent = super.findViewById(R.id.header_layout_content_tv);
        endLocTv = super.findViewById(R.id.activity_transfer_end_loc_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);

        List<BusRouteSearch> busRouteSearchList = Tools.findSearchBusRoutes();
        mBusRouteRecordAdapter = new BusRouteRecordAdapter(mActivity);
        mListView.setAdapter(mBusRouteRecordAdapter);
        leftIb.setImageResource(R.mipmap.back_icon);
        mListView.setOnItemClickListener(this);
        // refreshNativeData pushes items into mBusRouteRecordAdapter, so it must run after the
        // adapter is created. A null or empty history hides the record section.
        refreshNativeData(busRouteSearchList);
        mHandler = new Handler(this);
        tvContent.setText(R.string.transfer);
        // initListener is called here directly. The RouteSearch is built last; if building it
        // fails, mRouteSearch stays null and searches are skipped.
        initListener();
        initRouteSearch();
    }

    @Override
    protected void initListener() {
        clearRecordTv.setOnClickListener(new ClickListener());
        startPointTv.setOnClickListener(new ClickListener());
        exChangeIb.setOnClickListener(new ClickListener());
        endPointTv.setOnClickListener(new ClickListener());
        startLocTv.setOnClickListener(new ClickListener());
        endLocTv.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transfer);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusRouteRecordAdapter adapter = (BusRouteRecordAdapter) parent.getAdapter();
        // History labels had 我的位置 replaced when they were saved, so the stored points are searched
        // directly through searchLineNow instead of searchLine.
        BusRouteSearch busRouteSearch = (BusRouteSearch) adapter.getItem(position);
        startLatLonPoint = busRouteSearch.getStartLpoint();
        endLatLonPoint = busRouteSearch.getEndLpoint();

        startLocTv.setText(busRouteSearch.getStartTxt());
        endLocTv.setText(busRouteSearch.getEndTxt());

        searchLineNow();
    }

    @Override
    protected void onDelayClick(View v) {
        // The map pickers and the address-search buttons below share request codes: 1000 always
        // means start and 2000 means end, and onActivityResult relies on that mapping. The map
        // picker is handed the current point, which may be null.
        if (v.getId() == R.id.activity_transfer_start_point_tv) {
            Intent intent = new Intent(this, MapSetPointActivity.class);
            intent.putExtra("latLonPoint", startLatLonPoint);
            intent.putExtra("direction", "出发地");
            startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.activity_transfer_end_point_tv) {
            Intent intent = new Intent(this, MapSetPointActivity.class);
            intent.putExtra("latLonPoint", endLatLonPoint);
            intent.putExtra("direction", "目的地");
            startActivityForResult(intent, 2000);
        } else if (v.getId() == R.id.activity_transfer_exchange_ib) {
            // Points and labels are swapped together, so a 我的位置 label moves to the other side.
            // searchLine then refreshes that side from the current location before searching.
            LatLonPoint tempLatLon = startLatLonPoint;
            startLatLonPoint = endLatLonPoint;
            endLatLonPoint = tempLatLon;

            String temStartTxt = startLocTv.getText().toString();
            String temEndTxt = endLocTv.getText().toString();

            startLocTv.setText(temEndTxt);
            endLocTv.setText(temStartTxt);

            searchLine();
        } else if (v.getId() == R.id.activity_transfer_clear_record_tv) {
            // Clearing writes null under the history key and hides the section; the adapter keeps
            // its items until the next refresh.
            Tools.updateBusLiftSp("busRouteSearchTxt", null);
            recordView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.activity_transfer_start_loc_tv) {
            Intent intent = new Intent(this, BusAddSearchActivity.class);
            intent.putExtra("direction", "出发地");
            startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.activity_transfer_end_loc_tv) {
            Intent intent = new Intent(this, BusAddSearchActivity.class);
            intent.putExtra("direction", "目的地");
            startActivityForResult(intent, 2000);
        }
    }

    private LatLonPoint getMyLocation() {
        // The app-wide last AMap location is used only when its error code is LOCATION_SUCCESS;
        // otherwise a fixed fallback coordinate is used.
        AMapLocation mapLocation = BusApp.Companion.getAMapLocation();
        LatLng latLng;
        if (mapLocation != null
                && mapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            latLng = new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
        } else {
            latLng = new LatLng(30.046776, 103.834728);
        }
        return AMapUtils.getLatLonPoint(latLng);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 100 is posted by onActivityResult. Returning false lets the Handler's own
        // handleMessage run as well, which does nothing for a plain Handler.
        if (msg.what == 100) {
            searchLine();
        }
        return false;
    }

    private void searchLine() {
        String temStartTxt = startLocTv.getText().toString();
        String temEndTxt = endLocTv.getText().toString();
        // Only one side is refreshed: if both labels read 我的位置, the start point is updated and the
        // end point keeps its earlier value.
        if ("我的位置".equals(temStartTxt)) {
            startLatLonPoint = getMyLocation();
        } else if ("我的位置".equals(temEndTxt)) {
            endLatLonPoint = getMyLocation();
        }
        searchLineNow();
    }

    private void searchLineNow() {
        // Example: after only a start has been picked, endLatLonPoint is null, so neither the
        // dialog nor the query happens.
        if (startLatLonPoint != null && endLatLonPoint != null) {
            showDialog();
            RouteSearch.FromAndTo mFromAndTo = new RouteSearch.FromAndTo(startLatLonPoint, endLatLonPoint);
            // The query uses the default bus mode and the city from Tools.getCityName(). The
            // result arrives asynchronously in onBusRouteSearched.
            RouteSearch.BusRouteQuery busRouteQuery = new RouteSearch.BusRouteQuery(mFromAndTo,
                    RouteSearch.BUS_DEFAULT, Tools.getCityName(), 0);
            // If initRouteSearch failed, mRouteSearch is null and no query is sent.
            if (mRouteSearch != null) {
                mRouteSearch.calculateBusRouteAsyn(busRouteQuery);
            }
        }
    }

    private void initRouteSearch() {
        try {
            // Construction is wrapped in try/catch; a failure is only logged.
            mRouteSearch = new RouteSearch(mActivity);
            mRouteSearch.setRouteSearchListener(this);
        } catch (Exception ex) {
            UIHelper.log("地图搜索初始化失败:" + ex.getMessage());
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult mResult, int rCode) {
        // The dialog is dismissed first for every outcome. dismissAllowingStateLoss avoids an
        // exception if the activity state was already saved.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        // 1000 is the success code checked here. A failure code and a success with no paths both
        // show the same empty-route toast.
        if (rCode == 1000) { //返回成功
            List<BusPath> busList = mResult.getPaths();
            if (busList != null && busList.size() > 0) {
                Intent intent = new Intent(this, BusRoutesActivity.class);
                // The paths are copied into an ArrayList because putParcelableArrayListExtra
                // requires that type.
                intent.putParcelableArrayListExtra("busPaths", new ArrayList<>(busList));

                String startTxt = startLocTv.getText().toString();
                String endTxt = endLocTv.getText().toString();
                intent.putExtra("busRouteResult", mResult);
                intent.putExtra("startTxt", startTxt);
                intent.putExtra("endTxt", endTxt);
                super.startActivity(intent); //只有数据可以查询才去跳转
                // History is written only after a search that produced paths, and only after
                // BusRoutesActivity has been started.
                addNativeData();
            } else {
                UIHelper.showToast(R.string.search_bus_route_null);
            }
        } else {
            UIHelper.showToast(R.string.search_bus_route_null);
        }
    }

    /**
     * 本地记录储存
     */
    private void addNativeData() {
        List<BusRouteSearch> busRouteSearchList = Tools.findSearchBusRoutes();
        // A pair counts as already recorded when a stored record's start lies within 20 of the
        // current start and its end within 20 of the current end, in the units
        // AMapUtils.calculateLineDistance returns. Example: distances 5 and 12 mark a duplicate,
        // while 5 and 25 do not, and the loop moves on.
        boolean isDuplicate = false;
        if (busRouteSearchList != null) {
            for (BusRouteSearch busRouteSearch : busRouteSearchList) {
                LatLonPoint tempStartLpoint = busRouteSearch.getStartLpoint();
                LatLonPoint tempEndLpoint = busRouteSearch.getEndLpoint();

                float startDistance = AMapUtils.calculateLineDistance(AMapUtils.getLatLng(tempStartLpoint),
                        AMapUtils.getLatLng(startLatLonPoint));
                float endDistance = AMapUtils.calculateLineDistance(AMapUtils.getLatLng(tempEndLpoint),
                        AMapUtils.getLatLng(endLatLonPoint));
                if (startDistance < 20f && endDistance < 20f) {
                    isDuplicate = true;
                    break;
                }
            }
        } else {
            // With no stored history, a fresh list is used, so the first successful search creates
            // it.
            busRouteSearchList = new ArrayList<>();
        }
        String startTxt = startLocTv.getText().toString();
        String endTxt = endLocTv.getText().toString();

        // Saved labels do not keep the 我的位置 text. It is replaced by street plus street number from
        // the last successful location, or by 未知 when no location is available.
        if ("我的位置".equals(startTxt)) {
            AMapLocation mapLocation = BusApp.Companion.getAMapLocation();
            if (mapLocation != null && mapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                startTxt = mapLocation.getStreet() + mapLocation.getStreetNum();
            } else {
                startTxt = "未知";
            }
        }
        if ("我的位置".equals(endTxt)) {
            AMapLocation mapLocation = BusApp.Companion.getAMapLocation();
            if (mapLocation != null && mapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                endTxt = mapLocation.getStreet() + mapLocation.getStreetNum();
            } else {
                endTxt = "未知";
            }
        }
        if (!isDuplicate) { //没有找到
            //添加到本地记录
            busRouteSearchList.add(new BusRouteSearch(endLatLonPoint, endTxt, startLatLonPoint, startTxt));
            Gson gSon = new Gson();
            String json = gSon.toJson(busRouteSearchList);
            Tools.updateBusLiftSp("busRouteSearchTxt", json);

            refreshNativeData(busRouteSearchList);
        }

        //插入搜索地址记录
        String startLatLon = startLatLonPoint.getLongitude() + "," + startLatLonPoint.getLatitude();
        String endLatLon = endLatLonPoint.getLongitude() + "," + endLatLonPoint.getLatitude();
        Tools.insertSearchAddressInfo(new SearchAddressInfo(startTxt, startLatLon, endTxt, endLatLon));
    }

    private void refreshNativeData(List<BusRouteSearch> busRouteSearchList) {
        //使用本地记录
        if (busRouteSearchList != null && busRouteSearchList.size() > 0) {
            recordView.setVisibility(View.VISIBLE);
            mBusRouteRecordAdapter.onRefresh(busRouteSearchList, true);
        } else {
            recordView.setVisibility(View.GONE);
        }
    }

    /**
     * 上一个页面跳转回来调用这个方法
     *
     * @param requestCode 请求码
     * @param resultCode  回调码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelling a picker leaves the point and label unchanged.
        // The search is posted as message 100 instead of called directly, so it runs after this
        // method returns. By then the label below already holds the new snippet that searchLine
        // reads.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            startLatLonPoint = data.getParcelableExtra("latLonPoint");
            String snippet = data.getStringExtra("snippet");

            mHandler.sendEmptyMessage(100);

            startLocTv.setText(snippet);
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            endLatLonPoint = data.getParcelableExtra("latLonPoint");
            String snippet = data.getStringExtra("snippet");

            mHandler.sendEmptyMessage(100);

            endLocTv.setText(snippet);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Required by OnRouteSearchListener; only bus routes are requested, so drive, walk and ride
     * results are ignored.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
        //不用
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
        //不用
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
        //不用
    }


    private void showDialog() {
        // A new LoadingDialog is made for each search and kept in loadingDialog so
        // onBusRouteSearched can dismiss it. The string resource id is passed as the argument
        // strId.
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("strId", R.string.search_bus_route);
        loadingDialog.setArguments(bundle);
        FragmentTransaction transaction = super.getFragmentManager().beginTransaction();
        transaction.add(loadingDialog, "loadingDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }



}
