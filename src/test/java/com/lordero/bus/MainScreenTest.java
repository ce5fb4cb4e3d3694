/*
 * Robolectric tests drive the main screen and its push and sync paths against a stub server that
 * setUp starts fresh and tearDown stops for each test. They cover five areas: the five tabs with
 * their titles and fragments, and leaving on a second back press; the discovery and my-info tab
 * badges of a logged-in user; JpushReceiver broadcasts raising the message tab badge; opened
 * notifications routed by their code to a target screen, either directly or through the launcher;
 * and SyncService uploading the local search history and then clearing it.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.exitStatusOf;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.LauncherActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SearchAddressInfo;
import com.lordero.bus.entity.SearchLineSiteInfo;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.fragment.TabDiscoveryFragment;
import com.lordero.bus.fragment.TabMessageFragment;
import com.lordero.bus.fragment.TabMyInfoFragment;
import com.lordero.bus.fragment.TabRidingFragment;
import com.lordero.bus.fragment.TabWaitCarFragment;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.receiver.JpushReceiver;
import com.lordero.bus.service.SyncService;
import com.lordero.bus.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * 主界面：五个标签、连按两次返回退出、新的巴士圈消息的角标、极光通知、搜索记录上传
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The stub server for the current test; tests read its store to check what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // Started before each test and stopped after it, so each test talks to its own server
        // instance.
        server = BusTestSupport.startServerInMeishan();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so tabs, pager and
     * badges exist once get() returns.
     */
    private static ActivityController<MsgjMainActivity> main() {
        return Robolectric.buildActivity(MsgjMainActivity.class).setup();
    }

    @Test
    public void theFiveTabsSwitchAndBackTwiceLeaves() {
        MsgjMainActivity activity = main().get();
        ViewPager pager = activity.findViewById(R.id.activity_msgj_main_vp);
        TabLayout tabs = activity.findViewById(R.id.activity_msgj_main_tab_layout);
        Class<?>[] fragments = {TabWaitCarFragment.class, TabRidingFragment.class, TabDiscoveryFragment.class,
                TabMessageFragment.class, TabMyInfoFragment.class};
        String[] names = {"等车", "线路", "发现", "消息", "我的"};
        // Index i ties together the tab, the pager page, the expected title and the expected
        // fragment class.
        for (int i = 0; i < fragments.length; i++) {
            tabs.getTabAt(i).select();
            // The condition is never true, so this only lets 200 ms pass for the page switch to
            // settle before the pager is read.
            waitFor(() -> false, 200);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.activity_tab_item_tv)).getText());
            // Picks the attached fragment whose class matches the current page; it is null when
            // that page's fragment was never added.
            Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getClass() == fragments[pager.getCurrentItem()]).findFirst().orElse(null);
            assertNotNull(names[i], shown);
            // A non-null view shows the fragment has built its layout, not just been attached.
            assertNotNull(names[i], shown.getView());
        }

        // The same down event is reused for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // exitStatusOf yields null when the action does not exit; so the first press neither exits
        // nor finishes the activity.
        assertNull(exitStatusOf(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(!activity.isFinishing());
        // The second press right after the first exits with status 0 and finishes the activity.
        assertEquals(Integer.valueOf(0), exitStatusOf(() -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoggedInUserGetsNewCircleMessagesOnTheMainScreen() {
        // The logged-in user is set straight on the UserManager singleton, parsed from JSON with
        // id 1.
        UserManager.Companion.getInstance().setUserInfo(
                new com.google.gson.Gson().fromJson("{\"id\":1,\"phone\":\"13800000001\",\"iread\":1}", UserInfo.class));
        // 刚看过我的主页和发现的各个模块：角标本是 0，新的巴士圈消息到了变 1
        long now = System.currentTimeMillis();
        // These stored times must be written before main() builds the activity, since the badges
        // are worked out from them.
        Tools.updateBusLiftSp("firstNewMyInfo_2", "{\"我的主页\":" + now + "}");
        Tools.updateBusLiftSp("firstNewDistrict_2", "{\"巴士圈\":" + now + ",\"找工作\":" + now + ",\"租房子\":" + now + "}");
        TabLayout tabs = main().get().findViewById(R.id.activity_msgj_main_tab_layout);
        TextView discovery = tabs.getTabAt(2).getCustomView().findViewById(R.id.activity_tab_badge_view);
        TextView mine = tabs.getTabAt(4).getCustomView().findViewById(R.id.activity_tab_badge_view);
        // The discovery badge depends on a server fetch, so it is polled for up to 10 s; the
        // my-info badge is then read once.
        assertTrue(waitFor(() -> "1".equals(discovery.getText().toString()), 10000));
        assertEquals("1", mine.getText().toString());
    }

    /**
     * Builds an intent in the form the receiver reads: the action plus a JSON string under
     * cn.jpush.android.EXTRA. For example, jpush(action, 106, "") carries
     * {"code":106,"result":""}.
     */
    private static Intent jpush(String action, int code, String result) {
        Intent intent = new Intent(action);
        com.google.gson.JsonObject extra = new com.google.gson.JsonObject();
        extra.addProperty("code", code);
        extra.addProperty("result", result);
        intent.putExtra("cn.jpush.android.EXTRA", extra.toString());
        return intent;
    }

    @Test
    public void aReceivedNotificationCountsOnTheMessageBadge() {
        MsgjMainActivity activity = main().get();
        TabLayout tabs = activity.findViewById(R.id.activity_msgj_main_tab_layout);
        TextView badge = tabs.getTabAt(3).getCustomView().findViewById(R.id.activity_tab_badge_view);
        Context context = RuntimeEnvironment.getApplication();
        // The receiver is called directly with the application context rather than by a real
        // broadcast; the activity must already exist so that its badge can change.
        new JpushReceiver().onReceive(context, jpush("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 106, ""));
        waitFor(() -> false, 200);
        assertEquals("1", badge.getText().toString());
        // A different code (108 after 106) still adds to the same message tab badge, taking it
        // from 1 to 2.
        new JpushReceiver().onReceive(context, jpush("cn.jpush.android.intent.NOTIFICATION_RECEIVED", 108, ""));
        waitFor(() -> false, 200);
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void anOpenedNotificationOpensTheScreenItsCodeNames() {
        main();
        // The app task list is faked so that one task, based on the main activity, seems to be
        // running; the next test sets no task and gets the launcher instead.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.numActivities = 1;
        info.baseActivity = new android.content.ComponentName("com.lordero.bus.activity", MsgjMainActivity.class.getName());
        ActivityManager.AppTask task = org.robolectric.shadows.ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(info);
        List<ActivityManager.AppTask> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf(am).setAppTasks(tasks);
        Context context = RuntimeEnvironment.getApplication();
        String opened = "cn.jpush.android.intent.NOTIFICATION_OPENED";
        // Drains whatever main() started, so each later nextStartedActivity returns only what the
        // receiver started.
        nextStartedActivity();

        // Each code opens its own screen: 101 the web page, 103 the post detail, 105 a user's
        // circle home and 107 the boarding screen.
        new JpushReceiver().onReceive(context, jpush(opened, 101, "{\"name\":\"通知\",\"webUrl\":\"http://activity.bus-service.example/a.html\"}"));
        assertEquals(NetWebActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        new JpushReceiver().onReceive(context, jpush(opened, 103, "{\"cId\":1,\"cTitle\":\"帖子\"}"));
        assertEquals(BusCircleDetailActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        new JpushReceiver().onReceive(context, jpush(opened, 105, "{\"id\":2,\"nickName\":\"眉山小李\"}"));
        assertEquals(UserCircleHomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The ride time is now, so it falls in the recent-ride window that the boarding screen
        // needs.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        new JpushReceiver().onReceive(context, jpush(opened, 107, "{\"fndt\":\"" + now + "\",\"pno\":1,\"carno\":\"川Z10001\"}"));
        Intent boarding = nextStartedActivity();
        assertEquals(GetOnBusSuccessActivity.class.getName(), boarding.getComponent().getClassName());
        assertEquals("川Z10001", boarding.getStringExtra("carNo"));
    }

    @Test
    public void anOpenedNotificationGoesThroughTheLauncherWhenTheAppIsNotRunning() {
        Context context = RuntimeEnvironment.getApplication();
        // Neither main() nor a fake task is set up here, so the app counts as not running.
        new JpushReceiver().onReceive(context, jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", 105, "{\"id\":2}"));
        Intent intent = nextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        // The notification's payload travels to the launcher as a serialized Result whose code
        // stays 105.
        Result result = (Result) intent.getSerializableExtra("result");
        assertEquals(105, result.getCode());
        // 通知带着 result 走完启动流程，主界面再打开它指向的页面
        Tools.updateBusLiftSp("lastGuidanceVersionCode", "202401070");
        server.store().seed.remove("ad");
        BusTestSupport.launch(intent);
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000));
        assertEquals(MsgjMainActivity.class.getName(), next[0].getComponent().getClassName());
        // Launching the main screen with the launcher's intent passes the result on, and the main
        // screen then starts the user page.
        BusTestSupport.launch(next[0]);
        assertEquals(UserCircleHomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncServiceUploadsTheSearchHistoryAndClearsIt() {
        // One address search and one line-site search are stored locally before the service
        // starts.
        Tools.insertSearchAddressInfo(new SearchAddressInfo("三苏祠", "103.835,30.0466", "眉山东站", "103.858,30.052", "2026-12-01 08:00:00"));
        Tools.insertSearchLineSiteInfo(new SearchLineSiteInfo("1路", "三苏祠", 0));
        // Only create() is called; that is enough to start the upload.
        Robolectric.buildService(SyncService.class).create();
        // Both local tables must become empty, and the server must then hold exactly one record of
        // each kind.
        assertTrue(waitFor(() -> Tools.findSearchAddressInfo().isEmpty() && Tools.findSearchLineSiteInfo().isEmpty(), 10000));
        assertEquals(1, server.store().searchAddresses.size());
        assertEquals("三苏祠", server.store().searchAddresses.get(0).getAsJsonObject().get("startAddress").getAsString());
        assertEquals(1, server.store().searchLineSites.size());
    }
}
