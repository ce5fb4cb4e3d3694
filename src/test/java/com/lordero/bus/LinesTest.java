/*
 * Robolectric tests drive the lines tab of the main screen against a stub server that is started
 * fresh in setUp and stopped in tearDown, and tests edit the server's store to change the data the
 * app sees. They cover the line list, per-area caching and pull-to-refresh, the line detail page
 * (stop strip, nearest bus, stop picking, collecting, reversing), and the bus list and map
 * following pushed bus positions. Static helpers chain in order: open the riding tab, wait for its
 * three lines, click a row, launch the started activity, then read the stop strip and bus tags.
 * Buses move only when a test calls the push channel's tick().
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lordero.bus.activity.LineBusActivity;
import com.lordero.bus.activity.LineInfoActivity;
import com.lordero.bus.activity.LineMapActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.SiteInfoActivity;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.fragment.TabRidingFragment;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import stubserver.StubServer;

/**
 * 线路：线路页的全部线路、线路详情(站点条、最近车辆、选站、换向、收藏)、线路车辆、线路地图、推送的车辆位置
 */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    /**
     * Recreated for every test; tests read its store to check saved collects and call its push
     * channel to move buses.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // 车辆只在测试调用 tick() 时前进
        System.setProperty("stub.pushTick", "0");
        server = BusTestSupport.startServerInMeishan();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 主界面切到线路页 */
    static TabRidingFragment ridingTab() {
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.activity_msgj_main_tab_layout)).getTabAt(1).select();
        // The condition never holds, so this simply waits 200 ms, giving the selected tab time to
        // attach its fragment.
        waitFor(() -> false, 200);
        // Returns the first attached TabRidingFragment, or null if none is attached yet.
        return (TabRidingFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabRidingFragment).findFirst().orElse(null);
    }

    static ListView lineList(Fragment tab) {
        return tab.getView().findViewById(R.id.activity_all_line_lv);
    }

    /** 主界面切到线路页，等全部线路列出来，返回线路列表 */
    static ListView linesTab() {
        ListView list = lineList(ridingTab());
        // The stub data for Meishan has three lines; waits up to 10 s for all of them to reach the
        // adapter.
        assertTrue("线路没有列出", waitFor(() -> list.getCount() == 3, 10000));
        return list;
    }

    static String lineName(ListView list, int position) {
        // Builds a fresh row from the adapter with no convert view instead of reading an on-screen
        // child, so it works even though the list is never laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.all_line_item_name_tv)).getText().toString();
    }

    static void clickRow(ListView list, int position) {
        // Passes the position as the row id too, so the list's item-click listener fires as if a
        // user tapped that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** 线路详情页的站点条 */
    static LinearLayout strip(LineInfoActivity info) {
        return info.findViewById(R.id.activity_line_info_process_layout);
    }

    /** 点站点条上第 index 站的站名 */
    static void pickStop(LineInfoActivity info, int index) {
        strip(info).getChildAt(index).findViewById(R.id.site_name_item_name_tv).performClick();
    }

    /** 最近车辆里第 i 辆的 "N站/距离" */
    static String busTag(LineInfoActivity info, int i) {
        LinearLayout buses = info.findViewById(R.id.activity_line_info_bus_layout);
        View row = buses.getChildAt(i);
        // The "请选择上车站点" prompt row is itself a TextView without a tag child, so this yields null
        // and the helper returns "".
        TextView tag = row == null ? null : row.findViewById(R.id.line_bus_info_item_tag_tv);
        return tag == null ? "" : tag.getText().toString();
    }

    /** 同一按钮两次点击要隔开 1 秒以上，提示每 2 秒最多一条(都按真实时间) */
    static void pause() {
        try {
            // 2100 ms is longer than both the 1 s click gap and the 2 s toast gap, so the next
            // click and its toast are not dropped.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs main-looper tasks posted while the thread slept, so responses that arrived in the
        // meantime are applied before the next step.
        shadowOf(getMainLooper()).idle();
    }

    static void click(View view) {
        pause();
        view.performClick();
    }

    static LineInfoActivity openLine(ListView list, int position) {
        clickRow(list, position);
        // Launches the intent that the row click started, then waits until the stop strip has been
        // filled from the server.
        LineInfoActivity info = (LineInfoActivity) launch(nextStartedActivity()).get();
        assertTrue("线路详情没有加载", waitFor(() -> strip(info).getChildCount() > 0, 10000));
        return info;
    }

    @Test
    public void theLinesTabListsTheLinesAndOpensOne() {
        ListView list = linesTab();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1路", lineName(list, 0));
        assertEquals("眉山东站:眉山西客站", ((TextView) row.findViewById(R.id.all_line_item_bourn_tv)).getText().toString());
        assertTrue(Tools.getBusLiftParam("lineList_1").contains("仁寿1路"));

        clickRow(list, 0);
        Intent intent = nextStartedActivity();
        assertEquals(LineInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 is line l_id 1, yet the intent carries its copy id 101, not its l_id.
        assertEquals(101, intent.getIntExtra("l_copy_id", 0));
        LineInfoActivity info = (LineInfoActivity) launch(intent).get();
        assertTrue(waitFor(() -> strip(info).getChildCount() == 6, 10000));
        assertEquals("1路", ((TextView) info.findViewById(R.id.header_layout_content_tv)).getText().toString());
        assertEquals("眉山东站-->眉山西客站",
                ((TextView) info.findViewById(R.id.activity_line_info_destination_tv)).getText().toString());
        // 下行的线路显示下行的终点
        ((LineInfo) list.getAdapter().getItem(0)).setState(1);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("眉山西客站:眉山东站", ((TextView) row.findViewById(R.id.all_line_item_bourn_tv)).getText().toString());
    }

    @Test
    public void theLinesAreCachedPerAreaAndRefreshedOnPull() {
        TabRidingFragment tab = ridingTab();
        ListView list = lineList(tab);
        assertTrue(waitFor(() -> list.getCount() == 3, 10000));
        // 下拉刷新取服务器上的新数据
        server.store().line("l_id", 1).addProperty("l_name", "1路快线");
        tab.onRefresh();
        assertTrue(waitFor(() -> "1路快线".equals(lineName(list, 0)), 10000));
        // 取不到时提示，列表不变；下次进来先显示这个地区缓存的线路
        server.stop();
        pause();
        tab.onRefresh();
        assertTrue(waitFor(() -> "获取线路失败,请重试!".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("1路快线", lineName(list, 0));
        // A new riding tab shows the cached name at once, with no wait and no server.
        ListView cached = lineList(ridingTab());
        assertEquals("1路快线", lineName(cached, 0));
        // Area 2 has no cached lines and the server is down, so its list is empty.
        AreaManager.Companion.getInstance().setAreaId(2);
        assertEquals(0, lineList(ridingTab()).getCount());
    }

    @Test
    public void aPickedStopShowsTheNearestBusAndCanBeCollected() {
        LineInfoActivity info = openLine(linesTab(), 0);
        TextView collect = info.findViewById(R.id.activity_line_info_collect_tv);
        // 没选站：提示先选站；没登录：去登录
        assertEquals("请选择上车站点", ((TextView) ((LinearLayout) info.findViewById(R.id.activity_line_info_bus_layout))
                .getChildAt(0)).getText().toString());
        // Before a stop is picked, the site button only shows a toast.
        click(info.findViewById(R.id.activity_line_info_site_tv));
        assertEquals("请先选择站点!", ShadowToast.getTextOfLatestToast());
        click(collect);
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        // Logs the user in on the stub server, then delivers RESULT_OK to the detail page as if
        // the login screen had finished.
        BusTestSupport.logIn(server, "13800000001");
        shadowOf(info).receiveResult(login, Activity.RESULT_OK, null);
        click(collect);
        assertEquals("请选择站点收藏!", ShadowToast.getTextOfLatestToast());

        // 选眉山中学(第 4 站)：1 号车停在东坡湖广场(第 2 站)，还有 2 站
        pickStop(info, 3);
        assertTrue(busTag(info, 0), busTag(info, 0).startsWith("2站/"));
        click(info.findViewById(R.id.activity_line_info_site_tv));
        Intent site = nextStartedActivity();
        assertEquals(SiteInfoActivity.class.getName(), site.getComponent().getClassName());
        // The site page receives the picked stop, whose id is 4.
        assertEquals(4, ((MarkerParam) site.getSerializableExtra("markerParam")).getId());
        TextView minute = ((LinearLayout) info.findViewById(R.id.activity_line_info_bus_layout)).getChildAt(0)
                .findViewById(R.id.line_bus_info_item_minute_tv);
        // Expects an arrival time in two-digit "HH:mm" form.
        assertTrue(minute.getText().toString(), minute.getText().toString().matches("\\d\\d:\\d\\d"));

        click(collect);
        // After the server saves the collect, the tag changes from "collectNor" to "collectSel_"
        // plus the new c_id.
        assertTrue(waitFor(() -> !"collectNor".equals(collect.getTag()), 10000));
        JsonObject saved = server.store().array("collects").get(0).getAsJsonObject();
        assertEquals("collectSel_" + saved.get("c_id").getAsInt(), collect.getTag());
        assertEquals(4, saved.get("s_id").getAsInt());
        assertEquals(1, saved.get("userId").getAsInt());
        // A second click on a collected stop removes it from the server.
        click(collect);
        assertTrue(waitFor(() -> "collectNor".equals(collect.getTag()), 10000));
        assertEquals(0, server.store().array("collects").size());

        // 换向：下行，终点变为眉山东站，选的站仍在线路上
        click(info.findViewById(R.id.activity_line_info_reversing_tv));
        TextView destination = info.findViewById(R.id.activity_line_info_destination_tv);
        assertTrue(waitFor(() -> "眉山西客站-->眉山东站".equals(destination.getText().toString()), 10000));
        // The picked stop stays on the reversed line; with six stops, the fourth stop of the up
        // direction is index 2 going down.
        assertEquals("眉山中学", ((TextView) strip(info).getChildAt(2).findViewById(R.id.site_name_item_name_tv))
                .getText().toString());
    }

    @Test
    public void anUnknownLineOrAMissingLineGivesTheCodesMessage() {
        // Waits out the toast gap so this test's toast is not suppressed.
        pause();
        // No line with l_id 99 exists in the store.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineInfoActivity.class).putExtra("l_id", 99);
        launch(intent);
        assertTrue(waitFor(() -> "没有找到该线路!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        pause();
        // Launched with no extras, the map page shows a toast and finishes at once.
        LineMapActivity map = (LineMapActivity) launch(new Intent(RuntimeEnvironment.getApplication(), LineMapActivity.class)).get();
        assertEquals("没有找到对应的线路信息!", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }

    @Test
    public void aCircularLineCannotBeReversed() {
        // The name is the only store change before the line list is loaded.
        server.store().line("l_id", 2).addProperty("l_name", "2路环形");
        LineInfoActivity info = openLine(linesTab(), 1);
        TextView reversing = info.findViewById(R.id.activity_line_info_reversing_tv);
        assertEquals("环形线路", reversing.getText().toString());
        assertFalse(reversing.isEnabled());
    }

    @Test
    public void theBusListAndTheMapFollowThePushedBuses() {
        LineInfoActivity info = openLine(linesTab(), 0);
        pickStop(info, 3);
        click(info.findViewById(R.id.activity_line_info_bus_tv));
        LineBusActivity buses = (LineBusActivity) launch(nextStartedActivity()).get();
        ListView busList = buses.findViewById(R.id.activity_line_bus_list_view);
        // Bus 1 is reported as having arrived at the second stop.
        assertEquals("到达(东坡湖广场)", busRow(busList));
        click(info.findViewById(R.id.activity_line_info_map_tv));
        LineMapActivity map = (LineMapActivity) launch(nextStartedActivity()).get();
        AMap aMap = ((MapView) map.findViewById(R.id.activity_line_map_view)).getMap();
        // One polyline with 11 points; seven markers are the six stops plus bus 1.
        assertTrue(waitFor(() -> aMap.getPolylines().size() == 1, 10000));
        assertEquals(11, aMap.getPolylines().get(0).getPoints().size());
        assertEquals(7, aMap.getMapScreenMarkers().size());
        LatLng busAt = busMarker(aMap);
        // Bus 1's starting latitude, checked to within 1e-6.
        assertEquals(30.0475, busAt.latitude, 1e-6);

        // 推送通道上车辆前进：车辆列表、地图上的车、线路详情的最近车辆都跟着变
        String before = busTag(info, 0);
        // Moves the buses one step and pushes their new positions to the app.
        server.push().tick();
        assertTrue(waitFor(() -> !busRow(busList).equals("到达(东坡湖广场)"), 20000));
        // Compares against the position captured before the tick.
        assertTrue(waitFor(() -> busMarker(aMap).latitude != busAt.latitude, 10000));
        assertTrue(waitFor(() -> !busTag(info, 0).equals(before), 10000));
    }

    static String busRow(ListView list) {
        // Reads the tag of the first bus row only.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bus_list_item_tag_tv)).getText().toString();
    }

    /** 地图上的车辆标记：先加 6 个站点，再加车辆(没有定位，不加我的位置)，最后一个就是 1 号车 */
    static LatLng busMarker(AMap aMap) {
        List<Marker> markers = aMap.getMapScreenMarkers();
        // Relies on the marker order described above: the last marker added is bus 1.
        return markers.get(markers.size() - 1).getPosition();
    }
}

