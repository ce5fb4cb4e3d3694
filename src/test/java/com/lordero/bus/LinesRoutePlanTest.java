/*
 * Drives the trip-planning screens under Robolectric against a StubServer. The tests cover
 * destination search from the wait tab through to the plan list, plan detail, line page and route
 * map; search history and the all-lines list; a position too far for any plan; and the transfer
 * page with typed destinations, map-picked points, swapping and records. Static helpers set a
 * fixed position, type a query and fire the IME search action, open pages from the wait tab, and
 * click list rows. Pages are reached by taking the next started Intent and launching it, so each
 * check follows the order in which the app starts activities.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static com.lordero.bus.LinesStopsTest.waitTab;
import static com.lordero.bus.LinesTest.click;
import static com.lordero.bus.LinesTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.lordero.bus.activity.AllLineActivity;
import com.lordero.bus.activity.BusAddSearchActivity;
import com.lordero.bus.activity.BusRouteDetailActivity;
import com.lordero.bus.activity.BusRouteMapActivity;
import com.lordero.bus.activity.BusRoutesActivity;
import com.lordero.bus.activity.LineInfoActivity;
import com.lordero.bus.activity.MapSetPointActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.SiteLineSearchActivity;
import com.lordero.bus.activity.TransferActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.SchemeBusStep;
import com.lordero.bus.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.StubServer;

/**
 * 出行方案：等车页搜索目的地(输入提示、搜索记录、公交方案、方案详情与地图、全部线路)，换乘(起终点、地图选点、互换、换乘记录)
 */
@RunWith(RobolectricTestRunner.class)
public class LinesRoutePlanTest {

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // The property is set before startServerInMeishan, so it is already in place when the
        // server starts.
        System.setProperty("stub.pushTick", "0");
        server = BusTestSupport.startServerInMeishan();
        // The position lives on BusApp's companion object and so outlives a single test; it is
        // cleared here, and each test that needs a position sets it again.
        BusApp.Companion.setAMapLocation(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 等车页定位到的位置：三苏祠博物馆门口 */
    static void locatedAtSansuci() {
        // Street and number matter as well as coordinates: the routes header and the transfer
        // records show the current position as street followed by number.
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(30.046776);
        location.setLongitude(103.834728);
        location.setStreet("纱縠行南段");
        location.setNumber("72号");
        BusApp.Companion.setAMapLocation(location);
    }

    /** 在搜索框输入并按键盘上的搜索 */
    static void search(Activity activity, int editId, String text) {
        // onEditorAction with IME_ACTION_SEARCH reaches the field's editor-action listener, just
        // as the keyboard's search key would.
        EditText et = activity.findViewById(editId);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static Intent openFromWaitTab(int id) {
        // waitTab builds a fresh main activity, so every call starts from a new wait tab; the
        // Intent that the click started is returned.
        waitTab().findViewById(id).performClick();
        return nextStartedActivity();
    }

    static void clickItem(ListView list, int position) {
        // The row view is inflated from the adapter rather than taken from the list, because rows
        // may not be laid out yet; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aDestinationLeadsToBusPlansTheirDetailAndMap() {
        pause();
        locatedAtSansuci();
        SiteLineSearchActivity searchPage = (SiteLineSearchActivity) launch(openFromWaitTab(R.id.activity_main_search_tv)).get();
        // With an empty box the search button only raises a toast.
        searchPage.findViewById(R.id.activity_site_line_search_ib).performClick();
        assertEquals("请输入你要去的地方!", ShadowToast.getTextOfLatestToast());
        search(searchPage, R.id.activity_site_line_search_et, "万达");
        ListView tips = searchPage.findViewById(R.id.activity_site_line_search_address_lv);
        // The tips arrive asynchronously; waitFor polls for up to 5000 ms until exactly one tip is
        // listed.
        assertTrue(waitFor(() -> tips.getCount() == 1, 5000));
        clickItem(tips, 0);
        Intent[] plans = new Intent[1];
        // The Intent is captured inside the condition, so the one that ended the wait is kept for
        // the checks that follow.
        assertTrue(waitFor(() -> (plans[0] = nextStartedActivity()) != null, 5000));
        assertEquals(BusRoutesActivity.class.getName(), plans[0].getComponent().getClassName());
        // Choosing a tip also saves it, both in the busAddSearchTxt value and as the first saved
        // search record.
        assertTrue(Tools.getBusLiftParam("busAddSearchTxt").contains("眉山万达广场"));
        assertEquals("眉山万达广场", Tools.findSearchAddressInfo().get(0).getEndAddress());

        BusRoutesActivity routes = (BusRoutesActivity) launch(plans[0]).get();
        // The header is the start's street and number from locatedAtSansuci, a separator, and then
        // the chosen destination name.
        assertEquals("纱縠行南段72号 一 眉山万达广场", ((TextView) routes.findViewById(R.id.header_layout_content_tv)).getText().toString());
        ListView routeList = routes.findViewById(R.id.activity_bus_routes_lv);
        View first = routeList.getAdapter().getView(0, null, routeList);
        assertEquals("2路", ((TextView) first.findViewById(R.id.bus_routes_list_item_line_tv)).getText().toString());
        clickItem(routeList, 0);
        BusRouteDetailActivity detail = (BusRouteDetailActivity) launch(nextStartedActivity()).get();
        ListView segments = detail.findViewById(R.id.activity_bus_route_detail_lv);
        int bus = 0;
        // Detail segments mix bus and non-bus steps; this scans forward to the first one whose
        // isBus() is true.
        while (!((SchemeBusStep) segments.getAdapter().getItem(bus)).isBus()) {
            bus++;
        }
        View busRow = segments.getAdapter().getView(bus, null, segments);
        assertEquals("2路(岷江大桥--职业技术学院)", ((TextView) busRow.findViewById(R.id.bus_line_name)).getText().toString());
        assertEquals("1站", ((TextView) busRow.findViewById(R.id.bus_station_num)).getText().toString());
        busRow.findViewById(R.id.bus_item).performClick();
        Intent[] line = new Intent[1];
        // The latest toast serves as the failure message, so if the line page never starts, the
        // report shows what the app said instead.
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(() -> (line[0] = nextStartedActivity()) != null, 5000));
        assertEquals(LineInfoActivity.class.getName(), line[0].getComponent().getClassName());
        // The line page is opened with l_copy_id 102, the value carried by the plan's bus step.
        assertEquals(102, line[0].getIntExtra("l_copy_id", 0));

        // On the detail page, the header's right button opens the route map.
        detail.findViewById(R.id.header_layout_right_operate_ib).performClick();
        BusRouteMapActivity map = (BusRouteMapActivity) launch(nextStartedActivity()).get();
        AMap aMap = ((MapView) map.findViewById(R.id.activity_bus_route_map_view)).getMap();
        // Polylines appear only after the route has been drawn asynchronously, so the marker count
        // is checked only after that.
        assertTrue(waitFor(() -> aMap.getPolylines().size() > 0, 5000));
        assertTrue(aMap.getMapScreenMarkers().size() >= 3);
    }

    @Test
    public void theSearchHistoryIsKeptOnceAndClearedAndTheHeaderOpensAllLines() {
        pause();
        SiteLineSearchActivity searchPage = (SiteLineSearchActivity) launch(
                new Intent(BusApp.mContext, SiteLineSearchActivity.class)).get();
        View history = searchPage.findViewById(R.id.activity_site_line_search_address_layout);
        // With no saved searches, the history layout starts out hidden.
        assertEquals(View.GONE, history.getVisibility());
        search(searchPage, R.id.activity_site_line_search_et, "火星");
        // A query with no matching tips ends in the not-found toast.
        assertTrue(waitFor(() -> "没有找到你想要的信息!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        pause();
        // 没有定位：记下目的地，提示手动定位
        search(searchPage, R.id.activity_site_line_search_et, "万达");
        ListView tips = searchPage.findViewById(R.id.activity_site_line_search_address_lv);
        assertTrue(waitFor(() -> tips.getCount() == 1, 5000));
        clickItem(tips, 0);
        // setUp cleared the position, so choosing a tip only shows the manual-location toast. The
        // destination is still recorded, as the reopened page shows below.
        assertEquals("没有获取到你的位置信息,可手动定位!", ShadowToast.getTextOfLatestToast());
        // A condition that is never true turns waitFor into a fixed 200 ms wait, giving any dialog
        // time to appear or close.
        waitFor(() -> false, 200);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pause();
        // Choosing the same tip a second time must not add a second record; the reopened page
        // lists exactly one.
        clickItem(tips, 0);

        SiteLineSearchActivity again = (SiteLineSearchActivity) launch(new Intent(BusApp.mContext, SiteLineSearchActivity.class)).get();
        ListView records = again.findViewById(R.id.activity_site_line_search_address_lv);
        assertEquals(1, records.getCount());
        // Clearing hides the layout and removes the stored records, so findSearchBusAdds then
        // returns null rather than an empty list.
        again.findViewById(R.id.activity_site_line_search_clear_record_tv).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.activity_site_line_search_address_layout).getVisibility());
        assertNull(Tools.findSearchBusAdds());

        again.findViewById(R.id.header_layout_right_operate_ib).performClick();
        Intent all = nextStartedActivity();
        assertEquals(AllLineActivity.class.getName(), all.getComponent().getClassName());
        AllLineActivity allLines = (AllLineActivity) launch(all).get();
        ListView lines = allLines.findViewById(R.id.activity_all_line_lv);
        // The all-lines page loads asynchronously; the wait ends once three lines are listed.
        assertTrue(waitFor(() -> lines.getCount() == 3, 10000));
    }

    @Test
    public void aPlaceTooFarFromEveryLineHasNoPlan() {
        AMapLocation far = new AMapLocation("lbs");
        // This position lies too far from every line served here, so choosing a tip yields the
        // no-plan toast and starts no page.
        far.setLatitude(30.3);
        far.setLongitude(104.0);
        BusApp.Companion.setAMapLocation(far);
        SiteLineSearchActivity searchPage = (SiteLineSearchActivity) launch(new Intent(BusApp.mContext, SiteLineSearchActivity.class)).get();
        search(searchPage, R.id.activity_site_line_search_et, "万达");
        ListView tips = searchPage.findViewById(R.id.activity_site_line_search_address_lv);
        assertTrue(waitFor(() -> tips.getCount() == 1, 5000));
        pause();
        clickItem(tips, 0);
        assertTrue(waitFor(() -> "没有找到公交方案".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(nextStartedActivity());
    }

    /** 换乘页上点 id，打开的页面带着 requestCode */
    static ShadowActivity.IntentForResult pick(TransferActivity transfer, int id) {
        // The transfer page starts its pickers for a result, so the shadow's for-result queue
        // supplies both the Intent and the request code that tells which field the result fills.
        click(transfer.findViewById(id));
        return shadowOf(transfer).getNextStartedActivityForResult();
    }

    static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTransferPlansFromMyPositionToAPlaceTypedIn() {
        locatedAtSansuci();
        // With a position set, the start field defaults to the "my position" label, and the record
        // list stays hidden until a plan has been made.
        TransferActivity transfer = (TransferActivity) launch(openFromWaitTab(R.id.activity_main_transfer_ib)).get();
        assertEquals("我的位置", label(transfer, R.id.activity_transfer_start_loc_tv));
        assertEquals(View.GONE, transfer.findViewById(R.id.activity_transfer_route_record_layout).getVisibility());

        ShadowActivity.IntentForResult end = pick(transfer, R.id.activity_transfer_end_loc_tv);
        assertEquals(BusAddSearchActivity.class.getName(), end.intent.getComponent().getClassName());
        // 2000 is the request code for the end point; the start picker uses 1000, as the last test
        // checks.
        assertEquals(2000, end.requestCode);
        BusAddSearchActivity place = (BusAddSearchActivity) launch(end.intent).get();
        assertEquals("目的地", label(place, R.id.header_layout_content_tv));
        search(place, R.id.activity_bus_add_search_et, "万达");
        ListView tips = place.findViewById(R.id.activity_bus_add_search_address_lv);
        assertTrue(waitFor(() -> tips.getCount() == 1, 5000));
        clickItem(tips, 0);
        assertTrue(place.isFinishing());
        // Robolectric does not deliver the picker's result on its own, so its code and Intent are
        // handed back with receiveResult.
        shadowOf(transfer).receiveResult(end.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        Intent[] plans = new Intent[1];
        // Once both ends are known, the transfer page starts the plans page without a further tap;
        // the extras carry the display texts, not the coordinates.
        assertTrue(waitFor(() -> (plans[0] = shadowOf(transfer).getNextStartedActivity()) != null, 5000));
        assertEquals(BusRoutesActivity.class.getName(), plans[0].getComponent().getClassName());
        assertEquals("我的位置", plans[0].getStringExtra("startTxt"));
        assertEquals("眉山万达广场", plans[0].getStringExtra("endTxt"));

        // 记录：我的位置记成街道门牌；互换起终点再查
        ListView records = transfer.findViewById(R.id.activity_transfer_bus_routes_lv);
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.activity_transfer_route_record_layout).getVisibility());
        View record = records.getAdapter().getView(0, null, records);
        assertEquals("纱縠行南段72号", ((TextView) record.findViewById(R.id.bus_routes_record_list_item_start_tv)).getText().toString());
        // Swapping exchanges the two fields and queries again at once, which adds a second record.
        click(transfer.findViewById(R.id.activity_transfer_exchange_ib));
        assertEquals("眉山万达广场", label(transfer, R.id.activity_transfer_start_loc_tv));
        assertTrue(waitFor(() -> (plans[0] = shadowOf(transfer).getNextStartedActivity()) != null, 5000));
        assertEquals("我的位置", plans[0].getStringExtra("endTxt"));
        assertEquals(2, records.getCount());

        // 点记录直接按记录的起终点查；清除记录
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        // Tapping a record refills the fields from that record and starts another query.
        assertEquals("纱縠行南段72号", label(transfer, R.id.activity_transfer_start_loc_tv));
        assertTrue(waitFor(() -> shadowOf(transfer).getNextStartedActivity() != null, 5000));
        click(transfer.findViewById(R.id.activity_transfer_clear_record_tv));
        assertEquals(View.GONE, transfer.findViewById(R.id.activity_transfer_route_record_layout).getVisibility());
        // After clearing, no routes are stored, so findSearchBusRoutes returns null.
        assertNull(Tools.findSearchBusRoutes());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with zero meta state; dispatchTouchEvent runs the map view's own
        // touch handling, and recycle returns the event to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aPointPickedOnTheMapIsConfirmedOnlyOnceItsAddressIsKnown() {
        locatedAtSansuci();
        TransferActivity transfer = (TransferActivity) launch(new Intent(BusApp.mContext, TransferActivity.class)).get();
        ShadowActivity.IntentForResult start = pick(transfer, R.id.activity_transfer_start_point_tv);
        assertEquals(MapSetPointActivity.class.getName(), start.intent.getComponent().getClassName());
        // 1000 marks the start field; the end field's 2000 was checked in the previous test.
        assertEquals(1000, start.requestCode);
        MapSetPointActivity map = (MapSetPointActivity) launch(start.intent).get();
        assertEquals("出发地", label(map, R.id.header_layout_content_tv));
        View confirm = map.findViewById(R.id.header_layout_right_operate_ib);
        assertEquals("确定", ((TextView) confirm).getText().toString());

        // 拖动地图时地址未知：提示等待；松手后取到地址，确定带回坐标和地址
        MapView mapView = map.findViewById(R.id.activity_map_set_point_view);
        // DOWN followed by MOVE, with no UP, leaves the map mid-drag while no address is known, so
        // confirming only shows the wait toast.
        touch(mapView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(mapView, MotionEvent.ACTION_MOVE, 120, 100);
        click(confirm);
        assertEquals("请等待获取位置信息!", ShadowToast.getTextOfLatestToast());
        // After UP the address becomes known, and confirming finishes the page with that address
        // in the snippet extra, here the located street and number.
        touch(mapView, MotionEvent.ACTION_UP, 120, 100);
        click(confirm);
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals("纱縠行南段72号", result.getStringExtra("snippet"));

        // Fed back as RESULT_OK, the snippet becomes the start label. The end picker then receives
        // a direction extra that names the destination field.
        shadowOf(transfer).receiveResult(start.intent, Activity.RESULT_OK, result);
        assertEquals("纱縠行南段72号", label(transfer, R.id.activity_transfer_start_loc_tv));
        ShadowActivity.IntentForResult end = pick(transfer, R.id.activity_transfer_end_point_tv);
        assertEquals("目的地", end.intent.getStringExtra("direction"));
    }
}
