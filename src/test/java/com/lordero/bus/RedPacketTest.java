/*
 * Covers the red-packet flow end to end against the stub server. A packet is reached from a map
 * marker or from the boarding-success page. The open button on the dialog starts an ad activity
 * for result; the test then launches the ad, waits out its countdown, hands RESULT_OK back to the
 * host and follows the result page. open and drawAndClaim must be called in that order, because
 * each consumes entries from the host's started-activity queues. Server state such as redMoney,
 * integral, redClaims and pointRecords is read back to check that each user can claim each packet
 * only once.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.WaitCarTest.markerOf;
import static com.lordero.bus.WaitCarTest.map;
import static com.lordero.bus.WaitCarTest.openAndLocate;
import static com.lordero.bus.WaitCarTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.GetRedPacketResultActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.RedAdImgActivity;
import com.lordero.bus.activity.RedAdWebActivity;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.RedPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

/**
 * 红包：地图上的红包(登录后)或上车成功页的红包 → 红包对话框 → 图片/网页广告、倒计时、领取 → Npay/getRedEnvelopes
 * → 红包详情(金额或积分)；每人每个红包只领一次，领完或已领过时是没有金额的详情页
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServer();
        WaitCarTest.prepareHost();
    }

    @After
    public void tearDown() {
        // Glide 是进程里的单例：每个用例重新建，图片不从上一个用例的内存缓存里来
        com.bumptech.glide.Glide.tearDown();
        server.stop();
        System.clearProperty("amap.location");
    }

    private static DialogFragment redPacketDialog(Activity activity) {
        // Idling the main looper first lets a pending fragment transaction commit; without it a
        // dialog just shown would not yet be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("redPacketDialog");
    }

    /** 点对话框上的“開”，返回它为广告页发出的 Intent(带请求码) */
    private static ShadowActivity.IntentForResult open(Activity host) {
        // The empty loop drains every for-result intent already queued, for example from an
        // earlier login or an earlier open, so the read after the tap returns the one the tap
        // produced.
        while (shadowOf(host).getNextStartedActivityForResult() != null) {
            // 之前打开过的页面(登录等)不算
        }
        redPacketDialog(host).getView().findViewById(R.id.dialog_red_packet_open_ib).performClick();
        ShadowActivity.IntentForResult ad = shadowOf(host).getNextStartedActivityForResult();
        // Discards the plain started-activity entry recorded for the same ad start, so the later
        // wait in drawAndClaim sees only the result page.
        nextStartedActivity();
        return ad;
    }

    /** 看完广告倒计时后点“领取红包”，结果交回对话框，返回它打开的红包详情页 */
    private static GetRedPacketResultActivity drawAndClaim(Activity host, ShadowActivity.IntentForResult ad, Activity adActivity) {
        View draw = adActivity.findViewById(R.id.activity_red_ad_draw_red_bt);
        // The draw button stays disabled until the countdown ends; up to 15 seconds are allowed,
        // and the timer text must then read 00:00.
        assertTrue("倒计时没有结束", until(draw::isEnabled, 15000));
        assertEquals("00:00", ((TextView) adActivity.findViewById(R.id.activity_red_ad_draw_time_tv)).getText().toString());
        draw.performClick();
        assertTrue(adActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adActivity).getResultCode());
        // The ad activity runs detached from the host, so its result has to be delivered to the
        // host by hand; this is the step that makes the dialog send the claim.
        shadowOf(host).receiveResult(ad.intent, Activity.RESULT_OK, null);
        // A one-element array lets the lambda store the intent it polled, since a local variable
        // captured by a lambda cannot be reassigned.
        Intent[] result = new Intent[1];
        assertTrue(until(() -> (result[0] = nextStartedActivity()) != null, 10000));
        assertEquals(GetRedPacketResultActivity.class.getName(), result[0].getComponent().getClassName());
        return (GetRedPacketResultActivity) BusTestSupport.launch(result[0]).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRedPacketOnTheMapIsWatchedAndClaimedIntoTheWallet() {
        BusTestSupport.logIn(server, "13800000001");
        // Sets the device position as latitude,longitude; this one is near packet 1.
        System.setProperty("amap.location", "30.0466,103.8350");
        MsgjMainActivity main = openAndLocate();
        Marker packet = markerOf(main, RedPacket.class, 1);
        map(main).performMarkerClick(packet);
        // Clicking the marker removes it from the map at once, before anything is claimed.
        assertNull(markerOf(main, RedPacket.class, 1));
        assertNotNull(redPacketDialog(main));

        ShadowActivity.IntentForResult ad = open(main);
        assertEquals(RedAdImgActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(1, ((RedPacket) ad.intent.getSerializableExtra("redPacket")).getId());
        RedAdImgActivity adActivity = (RedAdImgActivity) BusTestSupport.launch(ad.intent).get();
        assertEquals("三苏祠", text(adActivity, R.id.header_layout_content_tv));
        ProgressBar progress = adActivity.findViewById(R.id.activity_red_ad_progress_view);
        assertFalse(adActivity.findViewById(R.id.activity_red_ad_draw_red_bt).isEnabled());
        // 广告图经 Glide 的 OkHttp 下载，进度拦截器报到 100，图到后进度条收起、开始 3 秒倒计时
        assertTrue("没有下载进度", until(() -> progress.getProgress() == 100, 10000));
        assertTrue(until(() -> progress.getVisibility() == View.GONE, 10000));

        GetRedPacketResultActivity result = drawAndClaim(main, ad, adActivity);
        assertEquals("0.88", text(result, R.id.activity_get_red_packet_result_number_tv));
        assertEquals("元", text(result, R.id.activity_get_red_packet_result_unit_tv));
        assertEquals("收到来自于三苏祠的红包", text(result, R.id.activity_get_red_packet_result_source_tv));
        assertEquals("已存入钱包,可用于乘坐公交", text(result, R.id.activity_get_red_packet_result_hint_tv));
        assertEquals("巴士小王", text(result, R.id.activity_get_red_packet_result_name_tv));
        assertEquals(View.GONE, result.findViewById(R.id.activity_get_red_packet_result_no_have_number_layout).getVisibility());
        // redMoney is stored in hundredths: the user starts at 360, and a 0.88 元 packet adds 88,
        // giving 448.
        assertEquals(360 + 88, server.store().userByPhone("13800000001").get("redMoney").getAsInt());
        assertEquals(1, server.store().array("redClaims").size());

        // 领过的红包不再出现在这个用户的地图上
        main.findViewById(R.id.activity_main_my_location_ib).performClick();
        // Waits for a map marker to be drawn again after the relocate tap, so packet 1's absence
        // is checked on the refreshed markers and not on the old state.
        assertTrue(until(() -> markerOf(main, MarkerParam.class, 3) != null, 10000));
        assertNull(markerOf(main, RedPacket.class, 1));
    }

    @Test
    public void theBoardingPacketIsClaimedOnceAndThenShowsTheEmptyScreen() {
        BusTestSupport.logIn(server, "13800000001");
        WaitCarTest.locationService(false);
        MsgjMainActivity main = org.robolectric.Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        // Dismisses the alert shown on launch with its negative button so the main screen can be
        // used.
        WaitCarTest.click(WaitCarTest.latestAlert(), android.app.AlertDialog.BUTTON_NEGATIVE);
        GetOnBusSuccessActivity success = BoardingTest.boardTwo(main, "川Z10001");

        success.findViewById(R.id.activity_get_on_bus_success_packet_ib).performClick();
        ShadowActivity.IntentForResult ad = open(success);
        assertEquals(RedAdImgActivity.class.getName(), ad.intent.getComponent().getClassName());
        Activity adActivity = BusTestSupport.launch(ad.intent).get();
        // 图片没到、倒计时没走完之前不能领
        assertFalse(adActivity.findViewById(R.id.activity_red_ad_draw_red_bt).isEnabled());
        GetRedPacketResultActivity first = drawAndClaim(success, ad, adActivity);
        assertEquals("0.50", text(first, R.id.activity_get_red_packet_result_number_tv));
        // A 0.50 元 packet raises redMoney from 360 to 410.
        assertEquals(360 + 50, server.store().userByPhone("13800000001").get("redMoney").getAsInt());

        // 同一个红包再点一次：服务器只让领一次，详情页没有金额
        BoardingTest.clickAgain(success.findViewById(R.id.activity_get_on_bus_success_packet_ib));
        ad = open(success);
        GetRedPacketResultActivity second = drawAndClaim(success, ad, BusTestSupport.launch(ad.intent).get());
        // On a second claim of the same packet the server grants nothing: the amount layout is
        // hidden, the empty layout is shown, and both the balance and the claim count stay the
        // same.
        assertEquals(View.GONE, second.findViewById(R.id.activity_get_red_packet_result_have_number_layout).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.activity_get_red_packet_result_no_have_number_layout).getVisibility());
        assertEquals(360 + 50, server.store().userByPhone("13800000001").get("redMoney").getAsInt());
        assertEquals(1, server.store().array("redClaims").size());
    }

    @Test
    public void aWebAdPacketGivesPointsAndTheLastOneLeavesNothingForOthers() {
        BusTestSupport.logIn(server, "13800000001");
        // This position is near packet 2, whose ad is a web page and whose reward is points.
        System.setProperty("amap.location", "30.0477,103.8418");
        MsgjMainActivity main = openAndLocate();
        map(main).performMarkerClick(markerOf(main, RedPacket.class, 2));
        ShadowActivity.IntentForResult ad = open(main);
        assertEquals(RedAdWebActivity.class.getName(), ad.intent.getComponent().getClassName());
        RedAdWebActivity adActivity = (RedAdWebActivity) BusTestSupport.launch(ad.intent).get();
        WebView web = adActivity.findViewById(R.id.activity_red_ad_web_view);
        // The ad URL is the packet's page with redId, type, areaId, the user's phone and user id
        // appended, and it is loaded as soon as the activity starts.
        assertEquals("http://promo.transit.example/red/ad.html?redId=2&type=1&areaId=1&userPhone=13800000001&userId=1",
                shadowOf(web).getLastLoadedUrl());
        // 网页加载完才开始倒计时
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(adActivity.findViewById(R.id.activity_red_ad_draw_red_bt).isEnabled());
        // Robolectric does not finish page loads by itself, so the WebViewClient callback is
        // invoked by hand to start the countdown.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        GetRedPacketResultActivity result = drawAndClaim(main, ad, adActivity);
        assertEquals("30", text(result, R.id.activity_get_red_packet_result_number_tv));
        assertEquals("积分", text(result, R.id.activity_get_red_packet_result_unit_tv));
        assertEquals("已存入积分账户,可兑换乘车券", text(result, R.id.activity_get_red_packet_result_hint_tv));
        // A 30-point reward takes integral to 150, so the user started at 120; the first point
        // record holds the +30 change.
        assertEquals(150, server.store().userByPhone("13800000001").get("integral").getAsInt());
        assertEquals(30, server.store().array("pointRecords").get(0).getAsJsonObject().get("change").getAsInt());

        // 这个红包只有一份：另一个用户在同一处看不到它
        BusTestSupport.logIn(server, "13800000002");
        main.findViewById(R.id.activity_main_my_location_ib).performClick();
        assertTrue(until(() -> markerOf(main, MarkerParam.class, 2) != null, 10000));
        assertNull(markerOf(main, RedPacket.class, 2));
    }

    @Test
    public void aPacketNeedsALoginAndIsLeftUnclaimedWhenTheAdIsClosed() {
        System.setProperty("amap.location", "30.0466,103.8350");
        MsgjMainActivity main = openAndLocate();
        map(main).performMarkerClick(markerOf(main, RedPacket.class, 1));
        // Without a login, the marker click only opens LoginActivity; the marker stays on the map
        // and no dialog is attached.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNotNull(markerOf(main, RedPacket.class, 1));
        assertNull(redPacketDialog(main));

        BusTestSupport.logIn(server, "13800000001");
        map(main).performMarkerClick(markerOf(main, RedPacket.class, 1));
        ShadowActivity.IntentForResult ad = open(main);
        // Handing back RESULT_CANCELED, as when the ad is closed, dismisses the dialog without any
        // claim.
        shadowOf(main).receiveResult(ad.intent, Activity.RESULT_CANCELED, null);
        assertNull(redPacketDialog(main));
        // The condition never holds, so this simply lets 500 ms pass before checking that no
        // result page was started late.
        until(() -> false, 500);
        assertNull(nextStartedActivity());
        assertEquals(0, server.store().array("redClaims").size());

        // 从推送打开、不带红包的上车成功页：没有广告可看，“開”直接打开红包详情页，显示没有领到
        Intent intent = new Intent(main, GetOnBusSuccessActivity.class).putExtra("upCarNumber", "1").putExtra("carNo", "川Z10001");
        GetOnBusSuccessActivity success = (GetOnBusSuccessActivity) BusTestSupport.launch(intent).get();
        success.findViewById(R.id.activity_get_on_bus_success_packet_ib).performClick();
        Intent result = open(success).intent;
        assertEquals(GetRedPacketResultActivity.class.getName(), result.getComponent().getClassName());
        assertNull(result.getSerializableExtra("redData"));
    }
}
