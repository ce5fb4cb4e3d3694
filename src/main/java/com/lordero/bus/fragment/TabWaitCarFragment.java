/*
 * Drives the home map tab: it shows the map, gets the user's location, loads nearby stops and
 * red-packet markers around the map centre, and starts boarding by QR scan. Control runs from
 * initViews through the location permission checks to LocationManager, whose first fix moves the
 * camera. The camera-finish callback compares the new centre with myLatLng and, past 20 metres,
 * plays a short bounce animation and then asks the presenter for nearby data. The presenter
 * answers through findDataCallBack, which draws the markers and restores the scroll gestures and
 * location button that the jump turned off. The passenger count lives in the scan text view's tag,
 * which the radio group or the picker dialog sets and the scan button reads.
 */
package com.lordero.bus.fragment;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.lordero.bus.activity.CaptureMicaActivity;
import com.lordero.bus.activity.CutCityActivity;
import com.lordero.bus.activity.MyCollectActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.ReadClauseActivity;
import com.lordero.bus.activity.RideQrCodeActivity;
import com.lordero.bus.activity.SiteInfoActivity;
import com.lordero.bus.activity.SiteLineSearchActivity;
import com.lordero.bus.activity.TransferActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SiteAndRedPacket;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.LocationManager;
import com.lordero.bus.manager.TagDataManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.presenter.WaitCarPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.AMapUtils;
import com.lordero.bus.utils.PermissionsUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.LoadingDialog;
import com.lordero.bus.view.RedPacketDialog;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import java.util.List;

/**
 * Implements the map camera, marker click and location listeners itself, so the map and
 * LocationManager call back into this fragment; it also serves as its own presenter view through
 * findDataCallBack.
 */
public class TabWaitCarFragment extends BaseMvpFragment<IBaseView, WaitCarPresenter> implements AMap.OnCameraChangeListener, RadioGroup.OnCheckedChangeListener, AMap.OnMarkerClickListener, IBaseView, AMapLocationListener {

    private View scanView;
    private MapView mapView;
    private TextView scanTv;
    private TextView moreTv;
    private TextView siteNumTv;
    private RadioGroup upCarNumberRg;
    private View searchView;
    private TextView addressTv;
    private View myCollectView;
    private View addressView;
    private View msQrCodeView;
    private View rsQrCodeView;
    private ImageButton transferIb;
    private LinearLayout markerLayout;
    private ImageButton myLocationIb;
    private AMap aMap;
    // 地图缩放等级
    private final float zoom = 16.5f;
    private ImageView siteLoadingImg;
    /**
     * Centre of the last nearby-site query. It stays null until the first location fix, so camera
     * moves before that are ignored in onCameraChangeFinish.
     */
    private LatLng myLatLng;
    private LoadingDialog loadingDialog;
    private LinearLayout searchLayout;
    private RelativeLayout myLocationLayout;
    private LinearLayout markerTitleLayout;
    /**
     * Taken from siteLoadingImg in initViews; the cast needs the layout to give that image an
     * AnimationDrawable. It is started while a site query runs and stopped in setSiteNumber.
     */
    private AnimationDrawable siteLoadingADrawable;
    private View goStartLocationLayout;
    private ImageView goLocationCloseIv;
    private TextView goStartLocationTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main, container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // MapView needs its host's lifecycle forwarded. This onCreate call pairs with the
        // onResume, onPause, onSaveInstanceState and onDestroy calls further down.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View rootView) {
        scanView = rootView.findViewById(R.id.scan_car_now_view);
        moreTv = rootView.findViewById(R.id.scan_car_view_more_tv);
        scanTv = rootView.findViewById(R.id.scan_car_view_number_tv);
        mapView = rootView.findViewById(R.id.activity_main_amap_view);
        goStartLocationTv = rootView.findViewById(R.id.goStartLocationTv);

        siteNumTv = rootView.findViewById(R.id.activity_main_site_num_tv);
        upCarNumberRg = rootView.findViewById(R.id.scan_car_view_number_rg);

        searchView = rootView.findViewById(R.id.activity_main_search_tv);
        addressTv = rootView.findViewById(R.id.activity_main_address_tv);

        transferIb = rootView.findViewById(R.id.activity_main_transfer_ib);
        goLocationCloseIv = rootView.findViewById(R.id.goLocationCloseIv);

        searchLayout = rootView.findViewById(R.id.activity_main_search_layout);
        markerLayout = rootView.findViewById(R.id.activity_main_marker_layout);
        myLocationIb = rootView.findViewById(R.id.activity_main_my_location_ib);
        goStartLocationLayout = rootView.findViewById(R.id.goStartLocationLayout);
        siteLoadingImg = rootView.findViewById(R.id.activity_main_site_loading_iv);
        myCollectView = rootView.findViewById(R.id.activity_main_collect_layout);
        addressView = rootView.findViewById(R.id.activity_main_address_layout);
        msQrCodeView = rootView.findViewById(R.id.activity_main_ms_qr_code_view);
        rsQrCodeView = rootView.findViewById(R.id.activity_main_rs_qr_code_view);
        myLocationLayout = rootView.findViewById(R.id.activity_main_my_location_layout);
        markerTitleLayout = rootView.findViewById(R.id.activity_main_marker_title_layout);
        // Must run before distAreaScanCode, initListener and firstLocationRequest, because they
        // use the views found above.
        siteLoadingADrawable = (AnimationDrawable) siteLoadingImg.getDrawable();

        // The centre marker stays hidden until the first camera move finishes; myLocationJump
        // returns early while it is hidden.
        markerLayout.setVisibility(View.GONE);

        //区域显示隐藏对应的扫码乘车
        distAreaScanCode();
        //状态栏
        setBarStatus();
        initListener();
        initAMap();
        //第一次定位请求
        firstLocationRequest();
    }


    /**
     * 区域显示隐藏对应的扫码乘车
     */
    private void distAreaScanCode() {
        // Area id 2 keeps the rs QR entry and hides the ms one; any other id does the reverse.
        // Exactly one of the two stays visible, and loadData uses the same test to pick the city
        // label.
        int areaId = AreaManager.Companion.getInstance().getAreaId();
        if (areaId == 2) {
            msQrCodeView.setVisibility(View.GONE);
        } else {
            rsQrCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * 状态栏
     */
    private void setBarStatus() {
        // The status-bar spacer goes in at index 0, so it sits above the search bar's own
        // children.
        View statusView = UIHelper.createStatusView(0);
        searchLayout.addView(statusView, 0);
    }

    @Override
    protected void loadData() {
        // Runs from onResume as well, so the label reflects the area again after returning from
        // the city switch screen.
        int areaId = AreaManager.Companion.getInstance().getAreaId();
        addressTv.setText(areaId == 2 ? "仁寿" : "眉山");
    }

    @Override
    protected void initListener() {
        // Each view gets its own ClickListener instance; the clicks presumably reach onDelayClick.
        upCarNumberRg.setOnCheckedChangeListener(this);
        moreTv.setOnClickListener(new ClickListener());
        scanView.setOnClickListener(new ClickListener());
        transferIb.setOnClickListener(new ClickListener());
        searchView.setOnClickListener(new ClickListener());
        addressView.setOnClickListener(new ClickListener());
        myCollectView.setOnClickListener(new ClickListener());
        myLocationIb.setOnClickListener(new ClickListener());
        msQrCodeView.setOnClickListener(new ClickListener());
        rsQrCodeView.setOnClickListener(new ClickListener());
        goLocationCloseIv.setOnClickListener(new ClickListener());
        goStartLocationTv.setOnClickListener(new ClickListener());
    }

    private void initAMap() {
        // The map and its listeners are set up once per fragment view, so listeners are not
        // registered twice.
        if (aMap == null) {
            // getMap is only valid after mapView exists, so this runs after the findViewById calls
            // in initViews.
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setOnCameraChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View viewById = group.findViewById(checkedId);
        // clearCheck in selectMore fires this callback with id -1, where findViewById returns
        // null; the null and isChecked checks skip that case. The button's tag holds its passenger
        // count.
        if (viewById != null && ((RadioButton) viewById).isChecked()) {
            String text = viewById.getTag().toString();
            scanTv.setText("扫码上车(" + text + "人)");
            // The tag is the value read later by the scan button and by selectMore, which parses
            // it as an integer, so each button tag must be numeric.
            scanTv.setTag(text);
        }
    }

    @Override
    public WaitCarPresenter createPresenter() {
        return new WaitCarPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Results are routed by the tag string the presenter attached. A result with any other tag
        // is dropped.
        if ("findNearSiteAndRedPacket".equals(result.getTag())) {
            findNearSiteAndRedPacket(result);
        } else if ("findSwCond".equals(result.getTag())) {
            findSwCond(result, tag);
        }
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.goLocationCloseIv) {
            goStartLocationLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.goStartLocationTv) {
            // With location services on, the missing piece must be the app permission, so the app
            // details screen opens; otherwise the system location settings open. Both use request
            // 10066, which makes onActivityResult retry locationRequest.
            if (UIHelper.isLocationEnabled()) {
                Uri uri = Uri.parse("package:com.lordero.bus.activity");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                startActivityForResult(intent, 10066);
            } else {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivityForResult(intent, 10066);
            }
        } else if (view.getId() == R.id.activity_main_my_location_ib) {
            locationRequest();
        } else if (view.getId() == R.id.activity_main_search_tv) {
            startActivity(new Intent(mActivity, SiteLineSearchActivity.class));
        } else if (view.getId() == R.id.activity_main_collect_layout) {
            if (UIHelper.checkUserLogin()) {
                startActivity(new Intent(mActivity, MyCollectActivity.class));
            } else {
                UIHelper.startLoginActivity();
            }
        } else if (view.getId() == R.id.scan_car_now_view) {
            // A null user means not logged in. A user whose iread is 0 must read the clause screen
            // before boarding.
            UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            if (userInfo != null) {
                if (userInfo.getIread() == 0) {
                    startActivity(new Intent(mActivity, ReadClauseActivity.class));
                } else {
                    // The tag may be a String from a radio button or an Integer from selectMore;
                    // toString covers both. The tag must already be set, or this throws.
                    upCarConfirm(scanTv.getTag().toString());
                }
            } else {
                UIHelper.startLoginActivity();
            }
        } else if (view.getId() == R.id.scan_car_view_more_tv) {
            selectMore();
        } else if (view.getId() == R.id.activity_main_address_layout) { // 切换城市
            super.startActivity(new Intent(mActivity, CutCityActivity.class));
        } else if (view.getId() == R.id.activity_main_transfer_ib) { // 中转
            super.startActivity(new Intent(mActivity, TransferActivity.class));
        } else if (view.getId() == R.id.activity_main_ms_qr_code_view || view.getId() == R.id.activity_main_rs_qr_code_view) { // 眉山、仁寿乘车码
            if (UserManager.Companion.getInstance().getUserInfo() != null) {
                super.startActivity(new Intent(mActivity, RideQrCodeActivity.class));
            } else {
                UIHelper.startLoginActivity();
            }
        }
    }

    private void selectMore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("请选择上车人数");
        builder.setCancelable(false);
        // There are 27 entries for 4 through 30 people: index i-4 holds i, so index 0 is 4 and
        // index 26 is 30.
        String[] passengerOptions = new String[27];
        for (int i = 4; i <= 30; i++) {
            passengerOptions[i - 4] = i + "人";
        }
        //selectedIndex表示选中项的下标，上车人数为下标加4
        final int[] selectedIndex = {0};
        String text = scanTv.getTag().toString();
        // Example: a tag of 6 preselects index 2, shown as 6 people. A tag below 4, such as 2,
        // keeps index 0, which shows 4 people.
        int currentCount = Integer.parseInt(text);
        if (currentCount >= 4) {
            selectedIndex[0] = currentCount - 4;
        }

        // The array lets the anonymous listeners change the choice; it only records the tapped row
        // and is committed by the positive button.
        builder.setSingleChoiceItems(passengerOptions, selectedIndex[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex[0] = which;
            }

        });
        //取消 否定按钮
        builder.setNegativeButton("取消", null);
        //确定 肯定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Unchecks the preset buttons so none contradicts the custom count. Its callback
                // with id -1 does nothing, and then the text and tag are set, for example which 5
                // gives 9 people.
                upCarNumberRg.clearCheck();
                int num = selectedIndex[0] + 4;
                scanTv.setText("扫码上车(" + num + "人)");
                scanTv.setTag(num);
            }
        });
        builder.show();
    }

    private void upCarConfirm(final String upCarNumber) {
        // A single passenger skips the confirmation and goes straight to the scanner; any other
        // count asks first.
        if ("1".equals(upCarNumber)) {
            startScanActivity(upCarNumber);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("确定" + upCarNumber + "人同时上车吗？");
            builder.setCancelable(false);
            //取消 否定按钮
            builder.setNegativeButton("取消", null);
            //确定 肯定按钮
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startScanActivity(upCarNumber);
                }
            });
            builder.show();
        }
    }

    /**
     * 空调开放时提示加收空调费，同意后开启扫描界面
     */
    private void findSwCond(Result result, final Object tag) {
        // The surcharge prompt appears only when the call succeeded with code 101 and the data
        // parses as true. Every other outcome, failure included, opens the scanner at once with
        // the passenger count carried in tag.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())
                && Boolean.parseBoolean(result.getData())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("空调开放，加收空调费0.5元/人。如有疑问请咨询司机，谢谢！");
            builder.setCancelable(false);
            // Refusing only closes the dialog, so the scanner is not opened.
            builder.setNegativeButton("拒绝", null);
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startScanActivity(tag.toString());
                }
            });
            builder.show();
            return;
        }
        startScanActivity(tag.toString());
    }

    /**
     * 开启扫描界面
     */
    private void startScanActivity(String upCarNumber) {
        Intent intent = new Intent(mActivity, CaptureMicaActivity.class);
        intent.putExtra("upCarNumber", upCarNumber);
        // type 1 and the passenger count are read by the capture screen; the count is passed as a
        // string.
        intent.putExtra("type", 1);
        // Started from the host activity, not the fragment, so no result comes back here.
        mActivity.startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
        // Clearing the map reference lets initAMap fetch a new map and register the listeners
        // again for the next view.
        aMap = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
        mapView.onResume();
        // TagDataManager is cleared on every return to this tab.
        TagDataManager.Instance().clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Hides the stop title while the map moves; onCameraChangeFinish decides whether to show
        // it again.
        if (markerTitleLayout.getVisibility() == View.VISIBLE) {
            markerTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng target = cameraPosition.target;
        if (myLatLng == null) {
            return;
        }
        // Straight-line distance in metres from the last query centre to the new camera centre.
        // The first fix sets myLatLng to (0,0), so the first finish is always far and triggers a
        // query.
        float lineDistance = AMapUtils.calculateLineDistance(myLatLng, target);
        markerLayout.setVisibility(View.VISIBLE);
        // Example: after a 50 m drag the centre becomes the new query point and stops reload;
        // after a 10 m nudge only the title comes back.
        if (lineDistance > 20) {
            myLatLng = target;
            myLocationJump();
        } else {
            markerTitleLayout.setVisibility(View.VISIBLE);
        }
    }


    private void firstLocationRequest() {
        if (UIHelper.isLocationEnabled()) {
            FragmentManager fragmentManager = super.getChildFragmentManager();
            // This overload returns the current permission state without asking for it;
            // locationRequest uses the callback form that does ask.
            boolean isLocationPermission = PermissionsUtils.Companion.checkLocationPermissions(fragmentManager);
            if (isLocationPermission) {
                requestPermissionsPass();
            } else {
                // The stored flag makes the explanatory dialog appear only once per install. Later
                // launches without permission just leave the banner state unchanged.
                boolean locationPromptShown = Tools.getBooleanData("firstLocationTxt");
                if (!locationPromptShown) {
                    goStartLocationLayout.setVisibility(View.VISIBLE);
                    Tools.updateBusLiftSp("firstLocationTxt", "true");
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle("还不知道您在哪里");
                    builder.setMessage("开启定位权限后，巴士生活将为您提供精准附近站点推荐");
                    builder.setNegativeButton("取消", null);
                    // Accepting goes through locationRequest, which asks for the permission and
                    // shows the settings dialog if it is refused.
                    builder.setPositiveButton("开启", (dialogInterface, i) -> locationRequest());
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } else {
            requestOpenLocation();
        }
    }


    private void locationRequest() {
        if (UIHelper.isLocationEnabled()) {
            FragmentManager fragmentManager = super.getChildFragmentManager();
            // The callback runs after the permission check or request finishes. A refusal points
            // the user to app settings, whose return triggers this method again through request
            // 10066.
            PermissionsUtils.Companion.checkLocationPermissions(fragmentManager, granted -> {
                if (granted) {
                    requestPermissionsPass();
                } else {
                    showOpenSettingsDialog("定位权限被禁用,请去应用设置中开启相关权限!");
                }
            });
        } else {
            requestOpenLocation();
        }
    }

    private void requestPermissionsPass() {
        // Hides the "enable location" banner once permission is confirmed, then starts
        // LocationManager with this fragment as its listener.
        goStartLocationLayout.setVisibility(View.GONE);
        LocationManager.Instance().startLocation(this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stops after the first callback, so each request gives a single fix; a later refresh
        // needs the location button.
        LocationManager.Instance().stopLocation();
        LatLng latLng;
        // The location is stored app-wide even when it is null or failed, before the error check.
        BusApp.Companion.setAMapLocation(aMapLocation);
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        } else {
            // A failed or null fix falls back to a fixed coordinate, so the camera still moves and
            // a site query still runs.
            latLng = new LatLng(30.046776, 103.834728);
        }
        if (myLatLng == null) {
            // The (0,0) marker makes the next onCameraChangeFinish see a large distance and load
            // stops at the new target. An existing myLatLng is kept, so a repeat fix near it only
            // reshows the title.
            myLatLng = new LatLng(0, 0);
        }
        // The camera animation triggers onCameraChangeFinish when it ends, which carries on the
        // flow.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }


    private void requestOpenLocation() {
        // The banner stays visible even if the user picks "later", giving another way into
        // settings.
        goStartLocationLayout.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("开启位置服务,获取精准定位");
        builder.setCancelable(false);
        builder.setNegativeButton("稍后再说", null);
        builder.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivityForResult(intent, 10066);
            }
        });
        builder.show();
    }

    /**
     * 提示权限跳转
     *
     * @param content 内容
     */
    private void showOpenSettingsDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                Uri uri = Uri.parse("package:com.lordero.bus.activity");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                startActivityForResult(intent, 10066);
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10066) {
            // Any return from the settings screens opened with 10066 re-checks services and
            // permission, whatever the result code.
            locationRequest();
        }
    }


    private void showDialog() {
        loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("strId", R.string.find_address_title);
        loadingDialog.setArguments(bundle);
        // Uses the framework fragment manager of the host activity. commitAllowingStateLoss lets
        // the dialog be added even after state has been saved.
        FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(loadingDialog, "loadingDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 我的位置跳转
     */
    private void myLocationJump() {
        // Needs the centre marker visible; onCameraChangeFinish shows it just before calling this.
        if (markerLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        // Removes the old stop and red-packet markers before the new query adds fresh ones.
        aMap.clear();
        siteLoadingADrawable.start();
        // Disables the location button and, below, map scrolling so no new move starts mid-query.
        // setSiteNumber turns both back on.
        myLocationIb.setEnabled(false);

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        // 动画持续时间
        long duration = 400;
        siteNumTv.setVisibility(View.GONE);
        siteLoadingImg.setVisibility(View.VISIBLE);
        markerTitleLayout.setVisibility(View.GONE);
        aMap.getUiSettings().setScrollGesturesEnabled(false);

        // 使用插值器
        final Interpolator interpolator = new AccelerateInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // AccelerateInterpolator with its default factor squares the progress: at 200 ms,
                // 0.5 becomes 0.25 and the margin is 37; at 300 ms, 0.75 becomes 0.5625 and the
                // margin is 150-84.375, truncated to 65.
                float t = interpolator.getInterpolation(elapsed / (float) duration);
                float v = t > 1.0f ? 1 : t;
                if (v < 1.0f) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(myLocationLayout.getLayoutParams());
                    int marginBottom;
                    // The margin rises to 75 at t=0.5 and falls back toward 0, so the location
                    // marker hops once over the 400 ms.
                    if (t < 0.5f) {
                        marginBottom = (int) (t * 150);
                    } else {
                        marginBottom = (int) (150f - t * 150f);
                    }
                    params.setMargins(0, 0, 0, marginBottom);
                    myLocationLayout.setLayoutParams(params);
                    // About 60 frames a second: the same Runnable reposts itself every 16 ms until
                    // the progress reaches 1.
                    handler.postDelayed(this, 16);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(myLocationLayout.getLayoutParams());
                    // The final frame snaps the margin to exactly 0, because the truncated steps
                    // may never land on it.
                    params.setMargins(0, 0, 0, 0);
                    myLocationLayout.setLayoutParams(params);
                    markerTitleLayout.setVisibility(View.VISIBLE);
                    // Runs only after the animation ends; the answer comes back through
                    // findDataCallBack with the findNearSiteAndRedPacket tag.
                    mPresenter.findNearSiteAndRedPacket(myLatLng.latitude, myLatLng.longitude);
                }
            }
        });
    }

    /**
     * 处理附近站点和红包的查询结果
     */
    private void findNearSiteAndRedPacket(Result result) {
        // Success needs code 101 and non-empty data. Any other case still calls setSiteNumber(0),
        // which undoes the gesture and button locks set in myLocationJump.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
            Gson gson = new Gson();
            SiteAndRedPacket data = gson.fromJson(result.getData(), SiteAndRedPacket.class);
            // The parsed lists are iterated directly, so the response must contain both lists.
            List<SiteInfo> siteInfos = data.getSiteInfos();
            setSiteMarker(siteInfos);
            setSiteNumber(siteInfos.size());
            setRedPacketMarker(data.getRedPackets());
        } else {
            setSiteNumber(0);
        }
    }


    /**
     * 设置站点标记点
     */
    private void setSiteMarker(List<SiteInfo> siteInfos) {
        for (SiteInfo siteInfo : siteInfos) {
            mapAddSiteMarker(siteInfo);
        }
    }

    /**
     * 地图添加站点标记点
     */
    private void mapAddSiteMarker(SiteInfo siteInfo) {
        // Site coordinates pass through the Tools converter to map coordinates; red packets use
        // their latitude and longitude as given.
        LatLng latLng = Tools.getSiteGpsConverterAmap(siteInfo, mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The inflated TextView with the stop name becomes a bitmap icon through fromView, so
        // later changes to it do not reach the marker.
        TextView markerTv = (TextView) inflater.inflate(R.layout.site_marker_item, null);
        markerTv.setText(siteInfo.getS_name());

        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromView(markerTv));
        Marker marker = aMap.addMarker(markerOptions);
        // The attached MarkerParam carries the stop name and id that onMarkerClick forwards to the
        // stop detail screen.
        marker.setObject(new MarkerParam(siteInfo.getS_name(), siteInfo.getS_id()));
    }

    /**
     * 设置周围红包标志物
     */
    private void setRedPacketMarker(List<RedPacket> redPackets) {
        for (RedPacket redPacket : redPackets) {
            // Type 3 is what onMarkerClick uses to tell red-packet markers apart from stop
            // markers.
            redPacket.setType(3);
            mapAddRedPacketMarker(redPacket);
        }
    }

    /**
     * 地图添加红包标记点
     */
    private void mapAddRedPacketMarker(RedPacket redPacket) {
        LatLng latLng = new LatLng(redPacket.getLatitude(), redPacket.getLongitude());

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        // The anchor at horizontal centre and bottom edge puts the icon's bottom middle on the
        // coordinate.
        markerOption.anchor(0.5f, 1.0f);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.icon_red_packet)));
        Marker marker = aMap.addMarker(markerOption);
        marker.setObject(redPacket);
    }

    /**
     * 设置精准范围站点数量
     */
    private void setSiteNumber(int num) {
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        siteLoadingImg.setVisibility(View.GONE);
        siteNumTv.setVisibility(View.VISIBLE);
        // Shows the count of stops received, for example 3 stops, or 0 when the query failed.
        siteNumTv.setText(num + "站");
        myLocationIb.setEnabled(true);
        siteLoadingADrawable.stop();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Both marker kinds store a MarkerParam-compatible object, because red packets are later
        // cast back from it. A marker with no object is ignored.
        MarkerParam markerParam = (MarkerParam) marker.getObject();
        if (markerParam != null) {
            // 类型1为站点，类型3为红包
            if (markerParam.getType() == 1) {
                Intent intent = new Intent(mActivity, SiteInfoActivity.class);
                intent.putExtra("markerParam", markerParam);
                super.startActivity(intent);
            }
            if (markerParam.getType() == 3) {
                boolean checkLogin = UIHelper.checkUserLogin();
                if (checkLogin) {
                    // The red packet is taken off the map before its dialog opens, so it cannot be
                    // tapped twice; a guest is sent to login and the marker stays.
                    marker.remove();
                    RedPacket redPacket = (RedPacket) markerParam;
                    RedPacketDialog redPacketDialog = new RedPacketDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("redPacket", redPacket);
                    redPacketDialog.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = mActivity.getFragmentManager().beginTransaction();
                    fragmentTransaction.add(redPacketDialog, "redPacketDialog");
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    UIHelper.startLoginActivity();
                }
            }
        }
        // Returning true consumes every marker tap, so the map's default marker handling does not
        // run.
        return true;
    }
}
