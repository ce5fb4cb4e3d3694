/*
 * Robolectric tests that walk the bus app's account features from its main screen: the 我的 tab, SMS
 * and SHARE_MEDIA.WEIXIN login, phone binding and change, settings, logout, account deletion, the
 * clause screen, FAQ, web pages and sharing. Each test gets a newly started StubServer from
 * prepare(), with the params and activityInfo values put into the app's preferences as the launch
 * screen would leave them. finish() stops the server and empties the static handler list on
 * SMSSDK. A click is usually followed by started(), which polls for the Intent the app sent, and
 * launch() turns that Intent into the next running screen. Assertions check the app side
 * (UserManager, JPush alias, views, toasts) and the server's store() for the same result.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lordero.bus.activity.AboutUsActivity;
import com.lordero.bus.activity.FaqActivity;
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.NativeWebActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.PhoneBindingActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.ReadClauseActivity;
import com.lordero.bus.activity.SystemSettingActivity;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.fragment.TabMyInfoFragment;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;
import stubserver.StubServer;

/**
 * 我的页、登录、绑定手机、设置、条款、常见问题、网页、分享：每个功能从主界面起，按应用自己发出的 Intent 走
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Assigned in setUp and stopped in tearDown; tests both seed data through its store() and read
     * back what the app wrote there.
     */
    StubServer server;

    @Before
    public void setUp() throws IOException {
        // Runs before every test, so each test works against a server started for it alone.
        server = prepare();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Runs after every test, passed or failed, so the server is stopped before the next setUp
        // starts another.
        finish(server);
    }

    // ---- 本部分测试共用的小工具 ----

    static StubServer prepare() throws IOException {
        // The returned server's store() supplies the params and activityInfo objects copied into
        // preferences below.
        StubServer server = BusTestSupport.startServerInMeishan();
        // 启动页存下的 init_data 参数与活动
        Tools.updateBusLiftSp("paramTxt", server.store().object("params").toString());
        // The benefit entry on the 我的 tab depends on this key: with it removed the entry only
        // toasts, as loggedOutEntriesAskForLoginAndOpenEntriesOpen checks by removing and
        // restoring it.
        Tools.updateBusLiftSp("activityInfoTxt", server.store().object("activityInfo").toString());
        return server;
    }

    static void finish(StubServer server) throws ReflectiveOperationException {
        // Stops the server before the reflective clear, so a failing field lookup still leaves the
        // server stopped and fails tearDown with the ReflectiveOperationException.
        server.stop();
        // 短信替身的回调登记是静态的：清掉本测试留下的页面的登记
        java.lang.reflect.Field handlers = SMSSDK.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((java.util.List<?>) handlers.get(null)).clear();
    }

    static ActivityController<MsgjMainActivity> main() {
        // setup() takes the activity through create, start, resume and visible, so its tabs and
        // fragments exist when the controller is returned.
        return Robolectric.buildActivity(MsgjMainActivity.class).setup();
    }

    /** 切到“我的”页，返回它的根视图 */
    static View myTab(MsgjMainActivity activity) {
        // The 我的 tab is taken to be at index 4; if the tab order differs, the search below finds
        // no TabMyInfoFragment and the AssertionError is thrown.
        TabLayout tabs = activity.findViewById(R.id.activity_msgj_main_tab_layout);
        tabs.getTabAt(4).select();
        // The condition is never true, so this call only lets its 100 ms timeout pass before the
        // fragments are searched.
        waitFor(() -> false, 100);
        // Scans every fragment of the support manager instead of looking one up by tag, returning
        // the view of the first TabMyInfoFragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMyInfoFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, so views reflect the click before the
        // caller looks at them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 同一个控件 1 秒内的第二次点击被防重复点击丢掉：隔开再点 */
    static void clickAgain(View root, int id) {
        try {
            // A real-time sleep of 1100 ms clears the one-second window by 100 ms; advancing the
            // looper clock would not move the time the guard compares against.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, and still goes on to click.
            Thread.currentThread().interrupt();
        }
        click(root, id);
    }

    /**
     * Replaces the whole text in one call rather than typing key by key; the id must name a
     * TextView or subclass such as EditText, else the cast throws.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** UIHelper 两秒内只弹一个提示：清掉记录，下一个提示一定显示 */
    static void freshToasts() {
        try {
            // lastTime is a private static long on UIHelper; setting it to 0 makes the previous
            // prompt look long past, so the two-second limit cannot hold back the next one.
            java.lang.reflect.Field last = UIHelper.class.getDeclaredField("lastTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Dropping earlier toasts means toastShown can only match a toast raised after this call.
        ShadowToast.reset();
    }

    static boolean toastShown(String text) {
        // Polls up to 10 seconds until the newest toast's text equals text and returns false on
        // timeout; only the latest toast is compared, so a different toast raised afterwards hides
        // an earlier match.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** 等应用启动下一个页面，返回其 Intent */
    static Intent started() {
        // The one-element array carries the Intent out of the lambda; polling stops at the first
        // non-null result, waiting up to 10 seconds.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000);
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    static Intent started(Class<?> screen) {
        Intent intent = started();
        // Compares the component's class name, so the Intent must name a component; the dial and
        // tel Intents in this file are read with the plain started() instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static AlertDialog latestDialog() {
        // Idles first so a dialog shown from posted work is already the latest one when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** 像用户看短信一样从短信替身的收件箱读验证码 */
    static String smsCode(String phone) {
        String[] code = new String[1];
        // Waits up to 10 seconds for a code recorded for phone and fails the test on timeout
        // instead of returning null.
        assertTrue(waitFor(() -> (code[0] = SMSSDK.getLastSentCode(phone)) != null, 10000));
        return code[0];
    }

    static UserInfo user() {
        // Null when nobody is logged in, which the failed-login, logout and deletion checks rely
        // on.
        return UserManager.Companion.getInstance().getUserInfo();
    }

    static String now(long offsetMs) {
        // Formats the current time shifted by offsetMs in the default time zone; now(-60_000)
        // gives one minute ago, and that same string is stored in a ride and expected back in an
        // Intent.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMs));
    }

    // ---- 功能 ----

    @Test
    public void myTabShowsTheUserAndSignsInOnceADay() {
        // Gives the seeded user an avatar URL so the tab replaces the default head image with one
        // loaded from the server.
        server.store().userByPhone("13800000001").addProperty("avatar", "http://activity.bus-service.example/img/ad.png");
        BusTestSupport.logIn(server, "13800000001");
        View tab = myTab(main().get());
        assertEquals("巴士小王", text(tab, R.id.activity_my_setting_name_tv));
        android.widget.ImageView icon = tab.findViewById(R.id.activity_my_setting_icon_iv);
        // 头像从服务器取来，换下默认头像
        assertTrue(waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.personal_head_ic, 10000));
        assertEquals("今日签到", text(tab, R.id.activity_my_setting_user_signin_tv));
        // Before any ride check in this default area the last-ride entry stays INVISIBLE;
        // theLastRideInRenshouOpensTheBoardingResult sets area 2 and finds it VISIBLE.
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.activity_my_setting_these_upcar_tv).getVisibility());

        freshToasts();
        click(tab, R.id.activity_my_setting_user_signin_tv);
        assertTrue(toastShown("签到成功!"));
        // After signing in, the entry reads 今日已签 and is disabled, so a second sign-in that day
        // cannot be clicked.
        assertEquals("今日已签", text(tab, R.id.activity_my_setting_user_signin_tv));
        assertFalse(tab.findViewById(R.id.activity_my_setting_user_signin_tv).isEnabled());
        // The app's UserInfo and the server record must both read 130 points, and the first
        // pointRecords entry must show a change of 10 for user id 1.
        assertEquals(130, user().getIntegral());
        JsonObject stored = server.store().userByPhone("13800000001");
        assertEquals(130, stored.get("integral").getAsInt());
        JsonObject record = server.store().array("pointRecords").get(0).getAsJsonObject();
        assertEquals(1, record.get("userId").getAsInt());
        assertEquals(10, record.get("change").getAsInt());
    }

    @Test
    public void loggedOutEntriesAskForLoginAndOpenEntriesOpen() {
        MsgjMainActivity activity = main().get();
        View tab = myTab(activity);
        // Every id here needs a logged-in user: each click must toast 请先登录! and start
        // LoginActivity; freshToasts before each click lets the same text show again within two
        // seconds.
        int[] gated = {R.id.activity_my_setting_user_signin_tv, R.id.activity_my_setting_name_tv,
                R.id.activity_my_setting_icon_iv, R.id.activity_my_setting_nfc_recharge_tv,
                R.id.activity_my_setting_wallet_tv, R.id.activity_my_setting_bus_e_card_tv,
                R.id.activity_my_setting_user_collect_tv, R.id.activity_my_setting_bill_tv,
                R.id.activity_my_setting_gift_tv, R.id.activity_my_setting_these_upcar_tv,
                R.id.activity_my_setting_my_circle_tv};
        for (int id : gated) {
            freshToasts();
            click(tab, id);
            assertTrue(toastShown("请先登录!"));
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        }
        // These entries open without login; each id is clicked once, so the per-control one-second
        // guard does not drop any click.
        click(tab, R.id.activity_my_setting_idea_feedback_tv);
        assertEquals("意见反馈", ((WebInfo) started(NetWebActivity.class).getSerializableExtra("webInfo")).getName());
        click(tab, R.id.activity_my_setting_zhaoling_tv);
        assertEquals("失物招领", ((WebInfo) started(NetWebActivity.class).getSerializableExtra("webInfo")).getName());
        click(tab, R.id.header_layout_right_operate_ib);
        started(SystemSettingActivity.class);
        click(tab, R.id.activity_my_setting_qr_code_tv);
        started(com.lordero.bus.activity.QrCodeActivity.class);
        click(tab, R.id.activity_my_setting_faq_tv);
        started(FaqActivity.class);
        // With activityInfoTxt removed the benefit entry only toasts; after it is restored,
        // clickAgain is needed because the same control was clicked less than a second earlier.
        Tools.removeBusLiftSp("activityInfoTxt");
        freshToasts();
        click(tab, R.id.activity_my_setting_benefit_tv);
        assertTrue(toastShown("活动暂未开始,敬请期待!"));
        Tools.updateBusLiftSp("activityInfoTxt", server.store().object("activityInfo").toString());
        clickAgain(tab, R.id.activity_my_setting_benefit_tv);
        started(com.lordero.bus.activity.commerce.BenefitActivity.class);

        // The cooperation entry asks through a dialog first; only its positive button sends the
        // ACTION_DIAL Intent, which carries a tel: number and no component.
        click(tab, R.id.activity_my_setting_cooperation_tv);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:028-12345678", dial.getDataString());
    }

    @Test
    public void loggedInEntriesOpenTheirScreens() {
        BusTestSupport.logIn(server, "13800000001");
        View tab = myTab(main().get());
        // With a user logged in, the sign-in entry carries the badge 签 and the circle entry the
        // badge NEW.
        assertEquals("签", badge(tab, R.id.activity_my_setting_user_signin_tv));
        assertEquals("NEW", badge(tab, R.id.activity_my_setting_my_circle_tv));
        // Each pair maps an entry id to the simple class name of the screen it must start; name
        // and avatar both open UserDetailActivity.
        Object[][] entries = {{R.id.activity_my_setting_wallet_tv, "MyWalletActivity"},
                {R.id.activity_my_setting_bus_e_card_tv, "RechargeActivity"},
                {R.id.activity_my_setting_user_collect_tv, "MyCollectActivity"},
                {R.id.activity_my_setting_bill_tv, "MsWalletDetailsActivity"},
                {R.id.activity_my_setting_name_tv, "UserDetailActivity"},
                {R.id.activity_my_setting_icon_iv, "UserDetailActivity"},
                {R.id.activity_my_setting_gift_tv, "NetWebActivity"}};
        for (Object[] entry : entries) {
            click(tab, (Integer) entry[0]);
            assertEquals("com.lordero.bus.activity." + entry[1], started().getComponent().getClassName());
        }
        // In area 2 the bill entry opens RsWalletDetailsActivity instead of
        // MsWalletDetailsActivity; bill was clicked in the loop just before, so clickAgain avoids
        // the guard.
        AreaManager.Companion.getInstance().setAreaId(2);
        clickAgain(tab, R.id.activity_my_setting_bill_tv);
        started(com.lordero.bus.activity.RsWalletDetailsActivity.class);

        // NFC 充值应用没有安装：什么也不打开
        click(tab, R.id.activity_my_setting_nfc_recharge_tv);
        // Checked at once with no wait, so this proves only that nothing was started by the time
        // the click's looper work had run.
        assertNull(nextStartedActivity());

        click(tab, R.id.activity_my_setting_my_circle_tv);
        Intent circle = started(com.lordero.bus.activity.UserCircleHomeActivity.class);
        // The circle screen receives the logged-in user as a parcelable with id 1.
        assertEquals(1, ((com.lordero.bus.entity.BusUserInfo) circle.getParcelableExtra("busUserInfo")).getId());
        // Opening the circle clears its NEW badge and records 我的主页 under the firstNewMyInfo_2
        // preference.
        assertNull(badge(tab, R.id.activity_my_setting_my_circle_tv));
        assertTrue(Tools.getBusLiftParam("firstNewMyInfo_2").contains("我的主页"));
    }

    /** 控件上的角标文字，角标隐藏时为 null */
    static String badge(View root, int targetId) {
        // Assumes the target sits in a frame whose second child is the badge TextView; any other
        // layout throws ClassCastException or reads the wrong view.
        android.view.ViewGroup frame = (android.view.ViewGroup) root.findViewById(targetId).getParent();
        TextView badge = (TextView) frame.getChildAt(1);
        // GONE and INVISIBLE both count as hidden and give null.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void theLastRideInRenshouOpensTheBoardingResult() {
        // Area 2 is set before the main screen is built, so the tab shows the last-ride entry from
        // the first render.
        AreaManager.Companion.getInstance().setAreaId(2);
        BusTestSupport.logIn(server, "13800000001");
        JsonObject ride = server.store().array("rides").get(0).getAsJsonObject();
        // The ride's fndt is set to one minute before now; the same string must come back as the
        // upTime extra.
        String fndt = now(-60_000);
        ride.addProperty("fndt", fndt);
        View tab = myTab(main().get());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.activity_my_setting_these_upcar_tv).getVisibility());
        click(tab, R.id.activity_my_setting_these_upcar_tv);
        Intent result = started(GetOnBusSuccessActivity.class);
        assertEquals("川Z10001", result.getStringExtra("carNo"));
        assertEquals(fndt, result.getStringExtra("upTime"));
        // upCarNumber is sent as a string, so it is compared with "1" rather than the number 1.
        assertEquals("1", result.getStringExtra("upCarNumber"));
    }

    @Test
    public void aNewUserLogsInWithTheSmsCode() {
        ActivityController<MsgjMainActivity> main = main();
        View tab = myTab(main.get());
        // Sign-in needs a login, so clicking it while logged out starts LoginActivity, which
        // launch turns into a running screen.
        click(tab, R.id.activity_my_setting_user_signin_tv);
        LoginActivity login = (LoginActivity) launch(started(LoginActivity.class)).get();
        View page = login.getWindow().getDecorView();
        ((android.widget.CheckBox) page.findViewById(R.id.activity_login_xieyi_zhengce_cb)).setChecked(true);
        String phone = "13900000009";
        type(page, R.id.activity_login_phone_et, phone);
        click(page, R.id.activity_login_send_tv);
        String code = smsCode(phone);
        // Once the code is sent the button reads 60s后重发; advancing the looper clock by one second
        // gives 59s后重发 while the button stays disabled.
        assertTrue(waitFor(() -> "60s后重发".equals(text(page, R.id.activity_login_send_tv)), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s后重发", text(page, R.id.activity_login_send_tv));
        assertFalse(page.findViewById(R.id.activity_login_send_tv).isEnabled());

        // 错的验证码被短信服务拒绝，倒计时照走
        freshToasts();
        // Picks a code that cannot match: 1111 when the real code is 0000, otherwise 0000.
        type(page, R.id.activity_login_code_et, code.equals("0000") ? "1111" : "0000");
        click(page, R.id.activity_login_submit_bt);
        assertTrue(toastShown("验证码错误"));
        assertNull(user());
        // Still 59s after the rejection, since no looper time passed and the failed attempt did
        // not reset the count.
        assertEquals("59s后重发", text(page, R.id.activity_login_send_tv));

        // Sixty more looper seconds run the count out, restoring 获取验证码 and enabling the button
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(page, R.id.activity_login_send_tv));
        assertTrue(page.findViewById(R.id.activity_login_send_tv).isEnabled());
        type(page, R.id.activity_login_code_et, code);
        // clickAgain because submit was pressed for the wrong code moments earlier.
        clickAgain(page, R.id.activity_login_submit_bt);
        // Success finishes LoginActivity with RESULT_OK, stores the user locally, sets the JPush
        // alias to the phone and takes the id the server gave the new record.
        assertTrue(waitFor(login::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(phone, user().getPhone());
        assertEquals(phone, JPushInterface.getAlias());
        JsonObject created = server.store().userByPhone(phone);
        assertEquals(created.get("id").getAsInt(), user().getId());

        // 回到要求登录的“我的”页
        main.pause().resume();
        assertEquals("用户0009", text(tab, R.id.activity_my_setting_name_tv));
    }

    static View page(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** 在“我的”页点一个要登录的入口，打开应用发出的登录页 */
    static ActivityController<LoginActivity> loginFromMyTab() {
        // Builds a new main screen on each call, so every caller starts from its own
        // MsgjMainActivity.
        click(myTab(main().get()), R.id.activity_my_setting_user_signin_tv);
        ActivityController<LoginActivity> login = launch(started(LoginActivity.class));
        ((android.widget.CheckBox) page(login.get()).findViewById(R.id.activity_login_xieyi_zhengce_cb)).setChecked(true);
        return login;
    }

    /** 在登录页勾上协议，用短信验证码登录，回到主界面 */
    static void logInOnThePage(View page, String phone) {
        ((android.widget.CheckBox) page.findViewById(R.id.activity_login_xieyi_zhengce_cb)).setChecked(true);
        type(page, R.id.activity_login_phone_et, phone);
        click(page, R.id.activity_login_send_tv);
        type(page, R.id.activity_login_code_et, smsCode(phone));
        click(page, R.id.activity_login_submit_bt);
        // Used after logout and deletion, where the page was opened with isExit and must start the
        // main screen itself rather than just finishing.
        started(MsgjMainActivity.class);
    }

    /** 在绑定页给手机号要验证码并提交 */
    static void verify(View page, String phone, boolean again) {
        type(page, R.id.activity_phone_binding_mobile_et, phone);
        // again switches both the send and submit presses to clickAgain, needed when the same page
        // pressed them within the last second.
        press(page, R.id.activity_phone_binding_send_code_tv, again);
        type(page, R.id.activity_phone_binding_code_et, smsCode(phone));
        press(page, R.id.activity_phone_binding_submit_bt, again);
    }

    static void press(View page, int id, boolean again) {
        if (again) {
            clickAgain(page, id);
        } else {
            click(page, id);
        }
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.activity_web_view);
    }

    @Test
    public void weChatLoginNeedsWeChatAndTheClauseLinksOpenTheirPages() {
        LoginActivity login = loginFromMyTab().get();
        freshToasts();
        // The device in these tests has no client for this login, so the button only toasts and
        // nobody is logged in.
        click(page(login), R.id.activity_login_wx_bt);
        assertTrue(toastShown("没有检测到微信客户端!"));
        assertNull(user());

        TextView agreement = page(login).findViewById(R.id.activity_login_xieyi_zhengce_tv);
        // The spans are read straight from the agreement text and clicked in the order getSpans
        // returns them, the i-th span paired with names[i].
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        String[] names = {"用户协议", "隐私政策"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(agreement);
            Intent web = started(NetWebActivity.class);
            assertEquals(names[i], ((WebInfo) web.getSerializableExtra("webInfo")).getName());
            // The links start NetWebActivity with FLAG_ACTIVITY_NEW_TASK set.
            assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        // Checked after the loop so that finding no spans, where the loop would pass without
        // asserting, still fails.
        assertEquals(2, links.length);
    }

    @Test
    public void aWeChatUserTheServerDoesNotKnowBindsAPhone() {
        ActivityController<LoginActivity> loginScreen = loginFromMyTab();
        LoginActivity login = loginScreen.get();
        // The map mimics the SDK's profile callback: uid and name end up on the server record as
        // weChatOpenId and nickname.
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "wx-0001");
        profile.put("name", "微信小张");
        profile.put("gender", "女");
        profile.put("iconurl", "http://thirdwx.example/a.png");
        // 装有微信的手机上授权完成时 SDK 的回调
        login.onComplete(SHARE_MEDIA.WEIXIN, 2, profile);
        Intent bind = started(PhoneBindingActivity.class);
        // type 1 opens the binding page titled 手机号码绑定 for an account the server does not know yet.
        assertEquals(1, bind.getIntExtra("type", 0));
        // The login screen is paused, as it would be while the binding screen runs on top.
        loginScreen.pause();
        PhoneBindingActivity binding = (PhoneBindingActivity) launch(bind).get();
        assertEquals("手机号码绑定", text(page(binding), R.id.header_layout_content_tv));
        verify(page(binding), "13900000011", false);
        assertTrue(waitFor(binding::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());
        assertEquals("13900000011", user().getPhone());
        JsonObject stored = server.store().userByPhone("13900000011");
        // Binding stores the profile uid and name on the server record for the bound phone.
        assertEquals("wx-0001", stored.get("weChatOpenId").getAsString());
        assertEquals("微信小张", stored.get("nickname").getAsString());
        assertEquals("13900000011", JPushInterface.getAlias());

        // Feeding RESULT_OK back from the binding screen makes LoginActivity finish with RESULT_OK
        // as well.
        shadowOf(login).receiveResult(bind, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void changingThePhoneVerifiesTheOldOneThenBindsANewOne() {
        BusTestSupport.logIn(server, "13800000001");
        // 个人资料页(发现部分)发出的 Intent
        Intent check = new Intent(RuntimeEnvironment.getApplication(), PhoneBindingActivity.class).putExtra("type", 2);
        ActivityController<PhoneBindingActivity> oldScreen = launch(check);
        PhoneBindingActivity old = oldScreen.get();
        View oldPage = page(old);
        assertEquals("原号码验证", text(oldPage, R.id.header_layout_content_tv));
        assertEquals("13800000001", text(oldPage, R.id.activity_phone_binding_mobile_et));
        // In type 2 the phone field is filled with the logged-in number and disabled, so only that
        // number can be verified.
        assertFalse(oldPage.findViewById(R.id.activity_phone_binding_mobile_et).isEnabled());
        verify(oldPage, "13800000001", false);
        // Verifying the old number starts the same activity again with type 3 for the new number.
        Intent next = started(PhoneBindingActivity.class);
        assertEquals(3, next.getIntExtra("type", 0));
        // The old screen is paused while the new-number screen runs, as in the binding test.
        oldScreen.pause();
        PhoneBindingActivity fresh = (PhoneBindingActivity) launch(next).get();
        View page = page(fresh);
        assertEquals("新号码绑定", text(page, R.id.header_layout_content_tv));
        freshToasts();
        verify(page, "13800000002", false);
        // 13800000002 already belongs to another seeded user, so the server refuses it; the latest
        // toast's text is the failure message if the assertion fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), toastShown("电话号码已被使用!"));
        // Retried with again set because send and submit were both pressed moments ago.
        verify(page, "13900000001", true);
        assertTrue(waitFor(fresh::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(fresh).getResultCode());
        assertEquals("13900000001", user().getPhone());
        assertEquals("13900000001", JPushInterface.getAlias());
        // The server keeps user id 1 and moves it to the new number instead of creating another
        // user.
        assertEquals(1, server.store().userByPhone("13900000001").get("id").getAsInt());

        // RESULT_OK from the new-number screen makes the old-number screen finish with RESULT_OK
        // too.
        shadowOf(old).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(old.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(old).getResultCode());
    }

    static SystemSettingActivity settingsFromMyTab(ActivityController<MsgjMainActivity> main) {
        // The header's right button on the 我的 tab opens the settings screen.
        click(myTab(main.get()), R.id.header_layout_right_operate_ib);
        return (SystemSettingActivity) launch(started(SystemSettingActivity.class)).get();
    }

    @Test
    public void settingsCheckForUpdatesAndOpenTheirPages() {
        View page = page(settingsFromMyTab(main()));
        click(page, R.id.activity_system_setting_check_update_tv);
        // Without WRITE_EXTERNAL_STORAGE the update check shows a storage-permission dialog; its
        // positive button opens the app's details settings.
        AlertDialog permission = latestDialog();
        assertTrue(shadowOf(permission).getMessage().toString().startsWith("存储权限被禁用"));
        permission.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());

        // Granting the permission on the shadow application lets the next click run the real
        // update check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freshToasts();
        clickAgain(page, R.id.activity_system_setting_check_update_tv);
        assertTrue(toastShown("当前已是最新版本,无需更新!"));
        // Replacing the store's version record makes the next check find 5.3.0 and show its name
        // in the dialog title and its content as the message.
        server.store().version = com.google.gson.JsonParser.parseString("{\"versionCode\":202501010,\"versionName\":\"5.3.0\","
                + "\"content\":\"修复已知问题\",\"downUrl\":\"http://app.example:8182/apk/bus.apk\",\"isForce\":0}").getAsJsonObject();
        clickAgain(page, R.id.activity_system_setting_check_update_tv);
        // Polls because the dialog appears only after the reply; latestDialog is read afresh on
        // every poll.
        assertTrue(waitFor(() -> "发现新版本 5.3.0".equals(String.valueOf(shadowOf(latestDialog()).getTitle())), 10000));
        assertEquals("修复已知问题", shadowOf(latestDialog()).getMessage().toString());

        click(page, R.id.activity_system_setting_about_us_tv);
        View about = page(launch(started(AboutUsActivity.class)).get());
        assertEquals("巴士生活", text(about, R.id.activity_about_us_name_tv));
        // The about screen shows the app name and the installed version V5.2.0, below the 5.3.0
        // offered above.
        assertEquals("V5.2.0", text(about, R.id.activity_about_us_version_tv));
        click(page, R.id.activity_system_setting_clause_tv);
        started(ReadClauseActivity.class);
        click(page, R.id.activity_system_setting_fwtk_tv);
        assertEquals("服务条款", ((WebInfo) started(NetWebActivity.class).getSerializableExtra("webInfo")).getName());
        click(page, R.id.activity_system_setting_ysxy_tv);
        assertEquals("隐私协议", ((WebInfo) started(NetWebActivity.class).getSerializableExtra("webInfo")).getName());
    }

    @Test
    public void logoutClearsTheUserAndGoesBackToLogin() {
        BusTestSupport.logIn(server, "13800000002");
        // The alias is set by hand here so the later null check proves logout cleared it.
        Tools.setJpushAlias("13800000002");
        ActivityController<MsgjMainActivity> main = main();
        SystemSettingActivity settings = settingsFromMyTab(main);
        click(page(settings), R.id.activity_system_setting_logout_tv);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming logout starts LoginActivity with isExit true, clears the user and alias, and
        // finishes both the settings and main screens.
        Intent login = started(LoginActivity.class);
        assertTrue(login.getBooleanExtra("isExit", false));
        assertNull(user());
        assertNull(JPushInterface.getAlias());
        assertTrue(main.get().isFinishing());
        assertTrue(settings.isFinishing());
        View page = page(launch(login).get());
        // When opened with isExit the login page hides its back button.
        assertEquals(View.GONE, page.findViewById(R.id.header_layout_left_operate_ib).getVisibility());

        // 再登录：回到主界面
        logInOnThePage(page, "13800000002");
        assertEquals("13800000002", user().getPhone());
    }

    @Test
    public void deletingTheAccountRemovesItForGoodUnlessMoneyIsLeft() {
        BusTestSupport.logIn(server, "13800000001");
        SystemSettingActivity settings = settingsFromMyTab(main());
        click(page(settings), R.id.activity_system_setting_delete_tv);
        AlertDialog confirm = latestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for a showing dialog other than the confirmation one, which comes after the
        // server's reply.
        assertTrue(waitFor(() -> latestDialog() != confirm && latestDialog().isShowing(), 10000));
        assertEquals("请携带相关证件去公交公司线下办理账号注销。", shadowOf(latestDialog()).getMessage().toString());
        // For 13800000001 the account survives on both sides: the server record and the local user
        // remain.
        assertNotNull(server.store().userByPhone("13800000001"));
        assertNotNull(user());

        // 13800000002 is logged in the same way and deleted outright after one confirmation.
        BusTestSupport.logIn(server, "13800000002");
        settings = settingsFromMyTab(main());
        click(page(settings), R.id.activity_system_setting_delete_tv);
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = started(LoginActivity.class);
        assertTrue(login.getBooleanExtra("isExit", false));
        assertNull(user());
        // The server record is gone, not just the local user.
        assertNull(server.store().userByPhone("13800000002"));

        // 同一手机号再登录是个新用户：注销的 id 2 不再发出，他的记录不归新用户
        View page = page(launch(login).get());
        logInOnThePage(page, "13800000002");
        // Id 3 means the server issued a fresh id instead of restoring 2.
        assertEquals(3, user().getId());
    }

    @Test
    public void aUserWhoHasNotReadTheClauseAgreesToIt() {
        // iread 0 on the server record makes the main screen start ReadClauseActivity right after
        // login.
        server.store().userByPhone("13800000002").addProperty("iread", 0);
        BusTestSupport.logIn(server, "13800000002");
        main();
        ReadClauseActivity clause = (ReadClauseActivity) launch(started(ReadClauseActivity.class)).get();
        View page = page(clause);
        // The clause text arrives from the server with the city 眉山市 filled in and no %s
        // placeholder left.
        assertTrue(waitFor(() -> text(page, R.id.activity_read_clause_tv).contains("眉山市"), 10000));
        assertFalse(text(page, R.id.activity_read_clause_tv).contains("%s"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activity_read_clause_bt_layout).getVisibility());
        click(page, R.id.activity_read_clause_confirm_bt);
        assertTrue(waitFor(clause::isFinishing, 10000));
        // Confirming sets iread to 1 both locally and on the server, then finishes the clause
        // screen.
        assertEquals(1, user().getIread());
        assertEquals(1, server.store().userByPhone("13800000002").get("iread").getAsInt());
    }

    @Test
    public void faqListsTheQuestionsAndOpensAnAnswer() {
        click(myTab(main().get()), R.id.activity_my_setting_faq_tv);
        FaqActivity faq = (FaqActivity) launch(started(FaqActivity.class)).get();
        ListView list = faq.findViewById(R.id.activity_faq_lv);
        // The adapter fills from the server reply, so the count of two questions is awaited rather
        // than read at once.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        // populateItems lays out the list's rows so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        assertEquals("怎样扫码乘车?", text(list.getChildAt(0), R.id.faq_item_title_tv));
        // performItemClick(1) picks the second question, whose answer opens in NativeWebActivity
        // with the question as title.
        shadowOf(list).performItemClick(1);
        Intent answer = started(NativeWebActivity.class);
        assertEquals("乘车余额怎样充值?", answer.getStringExtra("title"));
        NativeWebActivity web = (NativeWebActivity) launch(answer).get();
        assertEquals("乘车余额怎样充值?", text(page(web), R.id.header_layout_content_tv));
        // The answer HTML handed to loadDataWithBaseURL holds the answer text and a width="100%"
        // attribute.
        String html = shadowOf(webView(web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("选择区域和金额") && html.contains("width=\"100%\""));
    }

    @Test
    public void webPagesShowTheirTitleAndPageAndShareWhereOffered() {
        BusTestSupport.logIn(server, "13800000001");
        click(myTab(main().get()), R.id.activity_my_setting_idea_feedback_tv);
        NetWebActivity feedback = (NetWebActivity) launch(started(NetWebActivity.class)).get();
        assertEquals("意见反馈", text(page(feedback), R.id.header_layout_content_tv));
        // The feedback URL carries type, areaId, userPhone and userId for the logged-in user, here
        // area 1 and user 1.
        assertEquals("http://back.busapp.example/Home/fankui?type=1&areaId=1&userPhone=13800000001&userId=1",
                shadowOf(webView(feedback)).getLastLoadedUrl());
        // The feedback page hides the share button; the notice Intent below sets shardFlag and
        // gets one.
        assertEquals(View.GONE, page(feedback).findViewById(R.id.header_layout_right_operate_ib).getVisibility());

        // 系统通知的网页(消息部分发出的 Intent)带分享按钮
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), NetWebActivity.class)
                .putExtra("webInfo", new WebInfo("停运通知", "http://activity.bus-service.example/a.html"))
                .putExtra("shardFlag", true);
        NetWebActivity web = (NetWebActivity) launch(notice).get();
        click(page(web), R.id.header_layout_right_operate_ib);
        freshToasts();
        // Item 0 of the share list completes at once and toasts 分享成功.
        shadowOf(latestDialog()).clickOnItem(0);
        assertTrue(toastShown("分享成功"));

        // 网页里的电话链接交给拨号，其他链接带 Referer 打开
        android.webkit.WebViewClient client = shadowOf(webView(web)).getWebViewClient();
        // Calls the page's WebViewClient directly, the same path the WebView takes when a link is
        // followed.
        client.shouldOverrideUrlLoading(webView(web), "tel:028-12345678");
        assertEquals("tel:028-12345678", started().getDataString());
        client.shouldOverrideUrlLoading(webView(web), "http://shop.busapp.example/item");
        assertEquals("http://busshop.example", shadowOf(webView(web)).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void webFragmentShowsTheHtmlAndTellsWhetherItIsAtTheTop() {
        java.util.List<Object> told = new java.util.ArrayList<>();
        // Collects the object of every ObserverInfo that DataChange sends while the fragment loads
        // and scrolls.
        com.lordero.bus.observer.DataWatcher watcher = (o, arg) -> told.add(((com.lordero.bus.entity.ObserverInfo) arg).getObject());
        com.lordero.bus.observer.DataChange.Instance().addObserver(watcher);
        // 商户信息页(商业部分)的“商家信息”页签
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.lordero.bus.fragment.WebFragment fragment = com.lordero.bus.fragment.WebFragment.newInstance("<p>营业时间 9:00-21:00</p>");
        // commitNow adds the fragment synchronously, so its view exists before the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = fragment.getView().findViewById(R.id.general_refresh_web_view);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("营业时间 9:00-21:00"));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.general_refresh_sr_view);
        // The refresh spinner runs while the HTML loads and stops once onPageFinished is delivered
        // and the looper idled.
        assertTrue(refresh.isRefreshing());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());

        View scroll = fragment.getView().findViewById(R.id.general_refresh_scroll_view);
        // scrollTo alone notifies nobody; dispatchOnScrollChanged below delivers the event the
        // fragment's listener waits for.
        scroll.scrollTo(0, 40);
        try {
            // 滚动之后的下一帧绘制时，视图树告诉它的滚动监听
            java.lang.reflect.Method frame = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            frame.setAccessible(true);
            frame.invoke(scroll.getViewTreeObserver());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The watcher is removed once events are gathered, so later DataChange notifications no
        // longer reach this list.
        com.lordero.bus.observer.DataChange.Instance().deleteObserver(watcher);
        // 页面不比视图高，滚不动：仍在顶部
        com.lordero.bus.entity.EnableInfo top = (com.lordero.bus.entity.EnableInfo) told.get(told.size() - 1);
        assertTrue(top.isEnable());
        // Type 1 with isEnable true is what this fragment sends while at the top.
        assertEquals(1, top.getType());
    }

    @Test
    public void sharingTheAppOnceAWeekGetsAFreeRideCard() {
        BusTestSupport.logIn(server, "13800000001");
        MsgjMainActivity activity = main().get();
        View tab = myTab(activity);
        click(tab, R.id.activity_my_setting_shared_tv);
        AlertDialog board = latestDialog();
        // The share board offers four targets.
        assertEquals(4, board.getListView().getCount());
        shadowOf(board).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The card dialog is looked up on the framework FragmentManager by tag, not on the support
        // one.
        android.app.DialogFragment card = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("carYardsDialog");
        freshToasts();
        // Taking the card toasts success, sets sharetime on both sides and brings the server's
        // rideCards to 3.
        card.getView().findViewById(R.id.dialog_car_yards_get_ib).performClick();
        assertTrue(toastShown("亲,免费乘车券领取成功!"));
        assertFalse(user().getSharetime().isEmpty());
        assertFalse(server.store().userByPhone("13800000001").get("sharetime").getAsString().isEmpty());
        assertEquals(3, server.store().userByPhone("13800000001").get("rideCards").getAsInt());

        // 本周已经领过：分享后只提示分享成功
        freshToasts();
        // The same control was clicked in this test, so clickAgain waits out the guard.
        clickAgain(tab, R.id.activity_my_setting_shared_tv);
        shadowOf(latestDialog()).clickOnItem(1);
        assertTrue(toastShown("分享成功"));
        // A second share in the same week gets only the toast, and no card dialog is found.
        assertNull(activity.getFragmentManager().findFragmentByTag("carYardsDialog"));
    }
}
