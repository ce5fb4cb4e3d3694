/*
 * Exercises the stop page and the collections page against a StubServer seeded for the city. The
 * tests cover the lines through a stop with next stop, stops-away count and direction; updates by
 * push ticks, or by pull-to-refresh after the server's buses advance; an unknown stop; and
 * collections that require login. waitTab builds the whole main activity first whenever a test
 * depends on pushed updates, and text reads only rows that are currently laid out. Each test
 * starts its own server in setUp and stops it in tearDown.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static com.lordero.bus.LinesTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordero.bus.activity.LineInfoActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.MyCollectActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.SiteInfoActivity;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.fragment.TabWaitCarFragment;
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

import stubserver.StubServer;

/**
 * 站点与收藏：地图上的站点打开经过该站的线路(下一班车、下拉刷新、推送更新)；我的收藏(最近车辆、登录)
 */
@RunWith(RobolectricTestRunner.class)
public class LinesStopsTest {

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // The property is set before the server is started, so it is already in place at start-up.
        System.setProperty("stub.pushTick", "0");
        server = BusTestSupport.startServerInMeishan();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 主界面(推送通道随它建立)，返回等车页 */
    static View waitTab() {
        // setup() runs the full create, start and resume cycle so the fragments exist; get() on
        // the Optional throws if no TabWaitCarFragment is attached.
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabWaitCarFragment).findFirst().get().getView();
    }

    /** 列表第 position 行(已显示的行)里 id 的文字 */
    static String text(ListView list, int position, int id) {
        // getChildAt indexes rows that are laid out, not adapter positions. A row that is not yet
        // drawn yields an empty string, so waitFor keeps polling instead of failing.
        View row = list.getChildAt(position);
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aStopMarkerOpensTheLinesThroughTheStop() {
        // Called only for bringing up the main activity; the returned view is not used.
        waitTab();
        // 等车页的站点标记打开站点页时带的参数
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteInfoActivity.class)
                .putExtra("markerParam", new MarkerParam("三苏祠", 3));
        SiteInfoActivity site = (SiteInfoActivity) launch(intent).get();
        assertEquals("三苏祠", ((TextView) site.findViewById(R.id.header_layout_content_tv)).getText().toString());
        ListView list = site.findViewById(R.id.activity_site_info_lv);
        // Waits for four entries and more than two drawn rows, so that text can read rows 0 to 2.
        assertTrue(waitFor(() -> list.getCount() == 4 && list.getChildCount() > 2, 10000));
        assertEquals("1路", text(list, 0, R.id.site_info_child_item_line_name_tv));
        assertEquals("下一站:眉山中学", text(list, 0, R.id.site_info_child_item_next_site_tv));
        assertEquals("眉山西客站-->眉山东站", text(list, 1, R.id.site_info_child_item_destination_tv));
        // 1 号车在东坡湖广场，离三苏祠 1 站；推送车辆到站后为 0 站
        assertEquals("1", text(list, 0, R.id.site_info_child_item_number_site_tv));
        assertEquals("站", text(list, 0, R.id.site_info_child_item_tag_tv));
        // Two ticks are sent, and the wait allows up to 20000 ms for the count to reach 0 through
        // the push channel.
        server.push().tick();
        server.push().tick();
        assertTrue(waitFor(() -> "0".equals(text(list, 0, R.id.site_info_child_item_number_site_tv)), 20000));

        // Row 2 is the line named 2路; clicking it passes the stop's MarkerParam to the line page
        // and stores the stop as the first site search record.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent line = nextStartedActivity();
        assertEquals(LineInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("2路", line.getStringExtra("l_name"));
        assertEquals(3, ((MarkerParam) line.getSerializableExtra("markerParam")).getId());
        assertEquals("三苏祠", Tools.findSearchLineSiteInfo().get(0).getSiteName());
    }

    @Test
    public void pullingRefreshesTheStopAndAnUnknownStopSaysSo() {
        SiteInfoActivity site = (SiteInfoActivity) launch(new Intent(RuntimeEnvironment.getApplication(), SiteInfoActivity.class)
                .putExtra("markerParam", new MarkerParam("三苏祠", 3))).get();
        ListView list = site.findViewById(R.id.activity_site_info_lv);
        assertTrue(waitFor(() -> "1".equals(text(list, 0, R.id.site_info_child_item_number_site_tv)), 10000));
        // advanceBuses moves buses on the server without pushing, so the list changes only once
        // onRefresh reloads; two advances take the count from 1 to 0.
        server.store().advanceBuses();
        server.store().advanceBuses();
        site.onRefresh();
        assertTrue(waitFor(() -> "0".equals(text(list, 0, R.id.site_info_child_item_number_site_tv)), 10000));

        pause();
        // A stop id the server does not know yields the not-found toast.
        launch(new Intent(RuntimeEnvironment.getApplication(), SiteInfoActivity.class)
                .putExtra("markerParam", new MarkerParam("不存在", 99)));
        assertTrue(waitFor(() -> "没有找到该站点!".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void myCollectionsShowTheCollectedStopsWithTheNearestBus() {
        View tab = waitTab();
        tab.findViewById(R.id.activity_main_collect_layout).performClick();
        // While logged out, the collect entry opens the login page instead.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        BusTestSupport.logIn(server, "13800000001");
        JsonObject collect = new JsonObject();
        collect.addProperty("c_id", 7);
        collect.addProperty("userId", 1);
        collect.addProperty("l_id", 1);
        collect.addProperty("s_id", 4);
        collect.addProperty("state", 0);
        // The collect row is appended straight to the server store's collects array after login,
        // so the page has to fetch it from the server.
        server.store().array("collects").add(collect);
        pause();
        tab.findViewById(R.id.activity_main_collect_layout).performClick();
        MyCollectActivity mine = (MyCollectActivity) launch(nextStartedActivity()).get();
        ListView list = mine.findViewById(R.id.activity_my_collect_lv);
        assertTrue(waitFor(() -> list.getChildCount() == 1, 10000));
        assertEquals("眉山中学", text(list, 0, R.id.site_info_child_item_next_site_tv));
        // The nearest bus starts two stops away from the collected stop; two push ticks bring it
        // to one.
        assertEquals("2", text(list, 0, R.id.site_info_child_item_number_site_tv));
        server.push().tick();
        server.push().tick();
        assertTrue(waitFor(() -> "1".equals(text(list, 0, R.id.site_info_child_item_number_site_tv)), 20000));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent line = nextStartedActivity();
        assertEquals(LineInfoActivity.class.getName(), line.getComponent().getClassName());
        // The line page receives stop id 4, which matches the s_id of the collect row added above.
        assertEquals(4, ((MarkerParam) line.getSerializableExtra("markerParam")).getId());
    }

    @Test
    public void myCollectionsSendALoggedOutUserToLogIn() {
        // Opening collections while logged out starts the login page and finishes the collections
        // page.
        MyCollectActivity mine = (MyCollectActivity) launch(new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class)).get();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(mine.isFinishing());
    }
}
