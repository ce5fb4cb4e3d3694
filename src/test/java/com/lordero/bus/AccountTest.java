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

    StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServer();
        Tools.updateBusLiftSp("complianceAuth", "true");
        AreaManager.Companion.getInstance().setAreaId(1);
        // 启动页存下的 init_data 参数与活动
        Tools.updateBusLiftSp("paramTxt", server.store().object("params").toString());
        Tools.updateBusLiftSp("activityInfoTxt", server.store().object("activityInfo").toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- 本部分测试共用的小工具 ----

    static ActivityController<MsgjMainActivity> main() {
        return Robolectric.buildActivity(MsgjMainActivity.class).setup();
    }

    /** 切到“我的”页，返回它的根视图 */
    static View myTab(MsgjMainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.activity_msgj_main_tab_layout);
        tabs.getTabAt(4).select();
        waitFor(() -> false, 100);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMyInfoFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no 我的 tab");
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 同一个控件 1 秒内的第二次点击被防重复点击丢掉：隔开再点 */
    static void clickAgain(View root, int id) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        click(root, id);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** UIHelper 两秒内只弹一个提示：清掉记录，下一个提示一定显示 */
    static void freshToasts() {
        try {
            java.lang.reflect.Field last = UIHelper.class.getDeclaredField("lastTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowToast.reset();
    }

    static boolean toastShown(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** 等应用启动下一个页面，返回其 Intent */
    static Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000);
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    static Intent started(Class<?> screen) {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** 像用户看短信一样从短信替身的收件箱读验证码 */
    static String smsCode(String phone) {
        String[] code = new String[1];
        assertTrue(waitFor(() -> (code[0] = SMSSDK.getLastSentCode(phone)) != null, 10000));
        return code[0];
    }

    static UserInfo user() {
        return UserManager.Companion.getInstance().getUserInfo();
    }

    static String now(long offsetMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMs));
    }

    // ---- 功能 ----

    @Test
    public void myTabShowsTheUserAndSignsInOnceADay() {
        BusTestSupport.logIn(server, "13800000001");
        View tab = myTab(main().get());
        assertEquals("巴士小王", text(tab, R.id.activity_my_setting_name_tv));
        assertEquals("今日签到", text(tab, R.id.activity_my_setting_user_signin_tv));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.activity_my_setting_these_upcar_tv).getVisibility());

        freshToasts();
        click(tab, R.id.activity_my_setting_user_signin_tv);
        assertTrue(toastShown("签到成功!"));
        assertEquals("今日已签", text(tab, R.id.activity_my_setting_user_signin_tv));
        assertFalse(tab.findViewById(R.id.activity_my_setting_user_signin_tv).isEnabled());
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
        click(tab, R.id.activity_my_setting_benefit_tv);
        started(com.lordero.bus.activity.commerce.BenefitActivity.class);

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
        assertEquals("签", badge(tab, R.id.activity_my_setting_user_signin_tv));
        assertEquals("NEW", badge(tab, R.id.activity_my_setting_my_circle_tv));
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
        AreaManager.Companion.getInstance().setAreaId(2);
        clickAgain(tab, R.id.activity_my_setting_bill_tv);
        started(com.lordero.bus.activity.RsWalletDetailsActivity.class);

        // NFC 充值应用没有安装：什么也不打开
        click(tab, R.id.activity_my_setting_nfc_recharge_tv);
        assertNull(nextStartedActivity());

        click(tab, R.id.activity_my_setting_my_circle_tv);
        Intent circle = started(com.lordero.bus.activity.UserCircleHomeActivity.class);
        assertEquals(1, ((com.lordero.bus.entity.BusUserInfo) circle.getParcelableExtra("busUserInfo")).getId());
        assertNull(badge(tab, R.id.activity_my_setting_my_circle_tv));
        assertTrue(Tools.getBusLiftParam("firstNewMyInfo_2").contains("我的主页"));
    }

    /** 控件上的角标文字，角标隐藏时为 null */
    static String badge(View root, int targetId) {
        android.view.ViewGroup frame = (android.view.ViewGroup) root.findViewById(targetId).getParent();
        TextView badge = (TextView) frame.getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    @Test
    public void theLastRideInRenshouOpensTheBoardingResult() {
        AreaManager.Companion.getInstance().setAreaId(2);
        BusTestSupport.logIn(server, "13800000001");
        JsonObject ride = server.store().array("rides").get(0).getAsJsonObject();
        String fndt = now(-60_000);
        ride.addProperty("fndt", fndt);
        View tab = myTab(main().get());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.activity_my_setting_these_upcar_tv).getVisibility());
        click(tab, R.id.activity_my_setting_these_upcar_tv);
        Intent result = started(GetOnBusSuccessActivity.class);
        assertEquals("川Z30001", result.getStringExtra("carNo"));
        assertEquals(fndt, result.getStringExtra("upTime"));
        assertEquals("1", result.getStringExtra("upCarNumber"));
    }
}
