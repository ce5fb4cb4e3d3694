/*
 * Robolectric tests of the wait-for-bus tab on the main screen: locating, nearby stop and red
 * packet markers, the "N站" count, the fallback point, the dialogs for refused permission and a
 * switched-off location service, the my-location button, and switching city. The fake location fix
 * comes from the system property "amap.location" as "lat,lng"; without it the fix fails.
 * prepareHost gives each test consent, AMap privacy agreement, area 1 and the location service on.
 * openAndLocate answers the permission dialog and grant, then waits for a non-zero stop count.
 * until advances the main looper clock so animations and timers make progress while background
 * work completes. Markers are read back from the AMap through map, markerObjects and markerOf.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lordero.bus.activity.CutCityActivity;
import com.lordero.bus.activity.LauncherActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.SiteInfoActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.fragment.TabWaitCarFragment;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * 等车页：定位(开启定位服务、授权)→ 附近站点与红包标记、"N站"；没有定位结果时的默认点；拒绝授权和定位服务关闭时的提示；
 * 我的位置按钮；切换城市；点站点标记进站点页
 */
@RunWith(RobolectricTestRunner.class)
public class WaitCarTest {

    /**
     * Per-test stub server that answers the nearby stop and red packet queries.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServer();
        // Runs after the server starts so each test begins as a consenting user in area 1 with the
        // location service on.
        prepareHost();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a fix set by one test never reaches the next.
        System.clearProperty("amap.location");
    }

    /** 已同意隐私条款的用户(高德定位的隐私告知与同意)，地区眉山，本机定位服务开启 */
    static void prepareHost() {
        Tools.updateBusLiftSp("complianceAuth", "true");
        // The AMap location client must be told the privacy notice was shown and agreed to before
        // it will locate.
        AMapLocationClient.updatePrivacyShow(RuntimeEnvironment.getApplication(), true, true);
        AMapLocationClient.updatePrivacyAgree(RuntimeEnvironment.getApplication(), true);
        AreaManager.Companion.getInstance().setAreaId(1);
        locationService(true);
        // Drops any fix stored by an earlier test so the tab has to locate afresh.
        BusApp.Companion.setAMapLocation(null);
    }

    static void locationService(boolean on) {
        // The location service state is written as Settings.Secure.LOCATION_MODE: high accuracy
        // for on, off for off.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    /** 推进主线程并让时钟前进(动画、倒计时)，直到条件成立 */
    static boolean until(BooleanSupplier condition, long timeoutMs) {
        // The timeout is wall-clock time, while each round advances looper time by 50 ms, so
        // looper time can run ahead of real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives location and network threads time to post their results
                // onto the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait counts as the condition not holding.
                return false;
            }
        }
        // One last check at the deadline, so a condition met during the final round is not missed.
        return condition.getAsBoolean();
    }

    static AlertDialog latestAlert() {
        // Idling first lets a dialog posted by pending messages appear before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null for a dismissed dialog too, so assertNull means no dialog is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 像用户那样回答应用刚发起的权限申请 */
    static void answerPermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Grants are recorded in the shadow application only on grant, so later permission
            // checks by the app see them; a denial leaves them absent.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Delivered straight to the activity because no system permission dialog exists here.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 新用户打开主界面：等车页问定位权限时点“开启”并授权，等到附近站点数出现 */
    static MsgjMainActivity openAndLocate() {
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        AlertDialog ask = latestAlert();
        // The first dialog a new user sees asks for location permission.
        assertEquals("开启定位权限后，巴士生活将为您提供精准附近站点推荐", message(ask));
        click(ask, AlertDialog.BUTTON_POSITIVE);
        answerPermission(main, true);
        // Waits until the count reads "N站" with N not 0 and the count view is visible, meaning the
        // stop query came back.
        assertTrue("附近站点没有显示", until(() -> siteNumber(main).endsWith("站") && !siteNumber(main).equals("0站")
                && main.findViewById(R.id.activity_main_site_num_tv).getVisibility() == View.VISIBLE, 10000));
        while (nextStartedActivity() != null) {
            // 权限申请也记成一次页面启动：清掉，后面只看用户操作打开的页面
        }
        return main;
    }

    static String siteNumber(Activity main) {
        return ((TextView) main.findViewById(R.id.activity_main_site_num_tv)).getText().toString();
    }

    static AMap map(Activity main) {
        // The map is taken from the MapView in the tab's layout.
        return ((MapView) main.findViewById(R.id.activity_main_amap_view)).getMap();
    }

    static List<Object> markerObjects(Activity main) {
        List<Object> objects = new ArrayList<>();
        // Only markers on screen are read; each carries its data object.
        for (Marker marker : map(main).getMapScreenMarkers()) {
            objects.add(marker.getObject());
        }
        return objects;
    }

    static Marker markerOf(Activity main, Class<?> type, int id) {
        for (Marker marker : map(main).getMapScreenMarkers()) {
            // Every marker's object is cast to MarkerParam, so red packet objects are MarkerParam
            // instances too.
            MarkerParam param = (MarkerParam) marker.getObject();
            // Exact class match, not instanceof, so a search with MarkerParam.class skips red
            // packets carrying the same id.
            if (param.getClass() == type && param.getId() == id) {
                return marker;
            }
        }
        // Null when no marker of that class and id is on screen.
        return null;
    }

    @Test
    public void theTabLocatesAndShowsTheStopsAndRedPacketsNearTheFix() {
        // The fix the stub location returns for this test.
        System.setProperty("amap.location", "30.0466,103.8350");
        MsgjMainActivity main = openAndLocate();

        LatLng target = map(main).getCameraPosition().target;
        assertEquals(30.0466, target.latitude, 1e-9);
        assertEquals(103.8350, target.longitude, 1e-9);
        // The camera centres on the fix at zoom 16.5.
        assertEquals(16.5f, map(main).getCameraPosition().zoom, 0.01f);
        assertEquals("1站", siteNumber(main));
        // The permission hint bar hides once locating succeeds.
        assertEquals(View.GONE, main.findViewById(R.id.goStartLocationLayout).getVisibility());
        // Error code 0 means the stored fix is a successful location.
        assertEquals(0, BusApp.Companion.getAMapLocation().getErrorCode());
        List<Object> objects = markerObjects(main);
        // One stop plus one red packet near this fix.
        assertEquals(2, objects.size());
        Marker stop = markerOf(main, MarkerParam.class, 3);
        assertEquals("三苏祠", ((MarkerParam) stop.getObject()).getName());
        assertEquals(3, ((RedPacket) markerOf(main, RedPacket.class, 1).getObject()).getType());

        // Clicking a stop marker starts the stop screen with the stop's MarkerParam serialized
        // under "markerParam".
        map(main).performMarkerClick(stop);
        Intent intent = nextStartedActivity();
        assertEquals(SiteInfoActivity.class.getName(), intent.getComponent().getClassName());
        MarkerParam param = (MarkerParam) intent.getSerializableExtra("markerParam");
        assertEquals(3, param.getId());
        assertEquals("三苏祠", param.getName());
    }

    @Test
    public void withoutAFixTheCameraGoesToTheFallbackPointAndStillFindsStops() {
        // No "amap.location" property, so the fix fails with a non-zero error code.
        MsgjMainActivity main = openAndLocate();
        LatLng target = map(main).getCameraPosition().target;
        // The camera moves to the fixed fallback point, and the stop query still runs there.
        assertEquals(30.046776, target.latitude, 1e-9);
        assertEquals(103.834728, target.longitude, 1e-9);
        assertTrue(BusApp.Companion.getAMapLocation().getErrorCode() != 0);
        assertEquals("1站", siteNumber(main));
    }

    @Test
    public void aRefusedPermissionShowsTheHintAndLeadsToTheAppSettingsOnlyOnce() {
        System.setProperty("amap.location", "30.0466,103.8350");
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        View hint = main.findViewById(R.id.goStartLocationLayout);
        // The hint bar is visible before any permission has been answered.
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        answerPermission(main, false);

        // Denying the permission brings up a dialog pointing to the app settings.
        AlertDialog refused = latestAlert();
        assertEquals("定位权限被禁用,请去应用设置中开启相关权限!", message(refused));
        click(refused, AlertDialog.BUTTON_POSITIVE);
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package details page.
        assertEquals("package:com.lordero.bus.activity", settings.getDataString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // No fix, so no stops are counted.
        assertEquals("0站", siteNumber(main));
        // 提示条上的“去开启”(定位服务已开)也去应用详情设置
        main.findViewById(R.id.goStartLocationTv).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity().getAction());

        // 在设置里授权后回来：再查一次权限，这回定位成功
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Simulates coming back from the settings screen that was started for a result; the tab
        // rechecks the permission and locates.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(until(() -> "1站".equals(siteNumber(main)), 10000));
        assertEquals(View.GONE, hint.getVisibility());

        // 提示只在第一次出现：没有权限的用户再次打开，不再弹框
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Cleared so latestAlert only sees dialogs from the new activity.
        ShadowAlertDialog.reset();
        MsgjMainActivity again = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        assertNull(latestAlert());
        // Having seen the prompt once, the hint bar stays hidden as well.
        assertEquals(View.GONE, again.findViewById(R.id.goStartLocationLayout).getVisibility());
    }

    @Test
    public void withTheLocationServiceOffTheTabAsksToTurnItOn() {
        System.setProperty("amap.location", "30.0466,103.8350");
        // Location service off while the app permission has not been asked yet.
        locationService(false);
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        View hint = main.findViewById(R.id.goStartLocationLayout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        AlertDialog dialog = latestAlert();
        assertEquals("开启位置服务,获取精准定位", message(dialog));
        main.findViewById(R.id.goStartLocationTv).performClick();
        // With the service off, the hint bar leads to the system location source settings instead
        // of the app details page.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedActivity().getAction());
        // The dialog's positive button opens the same location settings screen.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // 用户在系统设置里打开定位服务回来：应用申请权限，授权后定位
        locationService(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // After returning with the service on, the tab requests permission; granting it lets
        // locating go ahead.
        answerPermission(main, true);
        assertTrue(until(() -> "1站".equals(siteNumber(main)), 10000));
        assertEquals(View.GONE, hint.getVisibility());

    }

    @Test
    public void theMyLocationButtonFindsTheStopsWhereTheUserNowIs() {
        System.setProperty("amap.location", "30.0466,103.8350");
        MsgjMainActivity main = openAndLocate();
        assertTrue(markerOf(main, MarkerParam.class, 3) != null);

        // 走到眉山东站附近再点“我的位置”：那里的红包只在上车时发放，不在地图上
        System.setProperty("amap.location", "30.0522,103.8575");
        main.findViewById(R.id.activity_main_my_location_ib).performClick();
        assertTrue(until(() -> markerOf(main, MarkerParam.class, 1) != null, 10000));
        assertEquals("眉山东站", ((MarkerParam) markerOf(main, MarkerParam.class, 1).getObject()).getName());
        // Only the stop is on the map at the new spot, so the count reads "1站".
        assertEquals(1, markerObjects(main).size());
        assertEquals("1站", siteNumber(main));
        // The button must be usable again once the search finished.
        assertTrue(main.findViewById(R.id.activity_main_my_location_ib).isEnabled());

        // 地图只挪动了不到 20 米：不重新查询，标记不变
        map(main).animateCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(30.05221, 103.85751), 16.5f));
        // Runs the camera animation and any reaction to it before the marker count is checked
        // again.
        until(() -> false, 600);
        assertEquals(1, markerObjects(main).size());
    }

    @Test
    public void theAddressBarSwitchesTheCityAndTheTabComesBackForIt() {
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        // Area 1 from prepareHost shows its city name in the address bar.
        assertEquals("眉山", ((TextView) main.findViewById(R.id.activity_main_address_tv)).getText().toString());
        main.findViewById(R.id.activity_main_address_layout).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(CutCityActivity.class.getName(), intent.getComponent().getClassName());
        // Picking this county in the city picker finishes the main screen and restarts the
        // launcher.
        BusTestSupport.launch(intent).get().findViewById(R.id.activity_cut_city_rs_select_ib).performClick();
        assertTrue(main.isFinishing());
        Intent launcher = nextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());

        // The guidance version and the removed ad seed let the restarted launcher go straight to
        // the main screen.
        Tools.updateBusLiftSp("lastGuidanceVersionCode", "202401070");
        server.store().seed.remove("ad");
        BusTestSupport.launch(launcher);
        Intent[] next = new Intent[1];
        // Same capture-by-array polling as in a plain loop, since the lambda cannot assign a
        // local.
        assertTrue(BusTestSupport.waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000));
        assertEquals(MsgjMainActivity.class.getName(), next[0].getComponent().getClassName());
        Activity renshou = BusTestSupport.launch(next[0]).get();
        // The tab is found among the activity's fragments by type, not by position.
        TabWaitCarFragment tab = (TabWaitCarFragment) ((MsgjMainActivity) renshou).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof TabWaitCarFragment).findFirst().get();
        assertEquals("仁寿", ((TextView) tab.getView().findViewById(R.id.activity_main_address_tv)).getText().toString());
        // The new area shows its own QR code view and hides the other area's.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.activity_main_rs_qr_code_view).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.activity_main_ms_qr_code_view).getVisibility());
        assertFalse(renshou.isFinishing());
    }
}
