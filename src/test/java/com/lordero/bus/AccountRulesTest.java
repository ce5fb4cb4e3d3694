/*
 * Robolectric tests of account rules against a stub server. setUp and tearDown use AccountTest's
 * shared preparation. Each test edits the server's JSON store and the local user, drives real
 * activities by typing and clicking, then checks toasts, view state, the local user in UserManager
 * and the server store. Because the store and the local user are set separately, several tests
 * make the device and the server disagree and check that the server's answer holds.
 */
package com.lordero.bus;

import static com.lordero.bus.AccountTest.click;
import static com.lordero.bus.AccountTest.clickAgain;
import static com.lordero.bus.AccountTest.freshToasts;
import static com.lordero.bus.AccountTest.latestDialog;
import static com.lordero.bus.AccountTest.loginFromMyTab;
import static com.lordero.bus.AccountTest.main;
import static com.lordero.bus.AccountTest.myTab;
import static com.lordero.bus.AccountTest.now;
import static com.lordero.bus.AccountTest.page;
import static com.lordero.bus.AccountTest.smsCode;
import static com.lordero.bus.AccountTest.text;
import static com.lordero.bus.AccountTest.toastShown;
import static com.lordero.bus.AccountTest.type;
import static com.lordero.bus.AccountTest.user;
import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.ReadClauseActivity;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.fragment.TabRidingFragment;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * 账户各功能依赖的规则与出错路径：手机号与验证码的检查、老用户登录、签到一天一次、最近五分钟的乘车、
 * 分享券一周一次、已绑定的微信直接登录、条款的城市与已读
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * A fresh server for each test.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // AccountTest.prepare returns the StubServer used by the test.
        server = AccountTest.prepare();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // AccountTest.finish is called with this test's server.
        AccountTest.finish(server);
    }

    @Test
    public void loginChecksTheAgreementThePhoneAndTheCode() {
        LoginActivity login = loginFromMyTab().get();
        View page = page(login);
        ((android.widget.CheckBox) page.findViewById(R.id.activity_login_xieyi_zhengce_cb)).setChecked(false);
        freshToasts();
        click(page, R.id.activity_login_submit_bt);
        assertTrue(toastShown("请先同意用户协议和隐私政策"));
        ((android.widget.CheckBox) page.findViewById(R.id.activity_login_xieyi_zhengce_cb)).setChecked(true);

        // Empty and 7-digit numbers get one message, while an 11-digit number starting with 2 gets
        // a different one.
        String[][] cases = {{"", "请输入正确的手机号"}, {"1380000", "请输入正确的手机号"},
                {"23800000001", "请填写正确的手机号码"}};
        for (String[] c : cases) {
            type(page, R.id.activity_login_phone_et, c[0]);
            freshToasts();
            clickAgain(page, R.id.activity_login_send_tv);
            assertTrue(c[0], toastShown(c[1]));
            // After each refusal the send button stays enabled with its original label.
            assertTrue(page.findViewById(R.id.activity_login_send_tv).isEnabled());
            assertEquals("获取验证码", text(page, R.id.activity_login_send_tv));
        }
        type(page, R.id.activity_login_phone_et, "13800000001");
        // A two-digit code is refused.
        type(page, R.id.activity_login_code_et, "12");
        freshToasts();
        clickAgain(page, R.id.activity_login_submit_bt);
        assertTrue(toastShown("请输入正确的验证码"));

        // 老用户：登录找到的是原来的用户，不另建
        int users = server.store().array("users").size();
        clickAgain(page, R.id.activity_login_send_tv);
        // smsCode supplies the code for this number, which is then submitted.
        type(page, R.id.activity_login_code_et, smsCode("13800000001"));
        clickAgain(page, R.id.activity_login_submit_bt);
        // Waits up to 10 s for the activity to finish.
        assertTrue(waitFor(login::isFinishing, 10000));
        // Id 1 and 120 points are this phone's stored values.
        assertEquals(1, user().getId());
        assertEquals(120, user().getIntegral());
        assertEquals(users, server.store().array("users").size());
    }

    @Test
    public void signingInCountsOncePerDay() {
        // 今天在别的手机上已经签过：本机还显示可签，服务器拒绝，积分不变
        server.store().userByPhone("13800000001").addProperty("signindate", now(0));
        BusTestSupport.logIn(server, "13800000001");
        View tab = myTab(main().get());
        freshToasts();
        click(tab, R.id.activity_my_setting_user_signin_tv);
        assertTrue(toastShown("今天已经签到过了!"));
        assertEquals(120, server.store().userByPhone("13800000001").get("integral").getAsInt());
        // No points were added and no point record was written.
        assertEquals(0, server.store().array("pointRecords").size());

        // 本机记着今天已签：按钮不可再点
        UserInfo me = user();
        // Once the local copy carries today's date, a freshly built tab shows the signed label and
        // disables the button.
        me.setSignindate(now(0));
        UserManager.Companion.getInstance().setUserInfo(me);
        tab = myTab(main().get());
        assertEquals("今日已签", text(tab, R.id.activity_my_setting_user_signin_tv));
        assertFalse(tab.findViewById(R.id.activity_my_setting_user_signin_tv).isEnabled());
    }

    @Test
    public void onlyARideOfTheUserInTheLastFiveMinutesCounts() {
        // Area 2 is selected, and the first stored ride is edited in place.
        AreaManager.Companion.getInstance().setAreaId(2);
        JsonObject ride = server.store().array("rides").get(0).getAsJsonObject();
        // Six minutes ago lies outside the five-minute window.
        ride.addProperty("fndt", now(-6 * 60_000));
        BusTestSupport.logIn(server, "13800000001");
        View tab = myTab(main().get());
        freshToasts();
        click(tab, R.id.activity_my_setting_these_upcar_tv);
        assertTrue(toastShown("最近五分钟无乘车记录!"));

        // 别人的乘车不算
        ride.addProperty("fndt", now(-60_000));
        // One minute ago fits the window, but the ride now belongs to user 2.
        ride.addProperty("userId", 2);
        freshToasts();
        clickAgain(tab, R.id.activity_my_setting_these_upcar_tv);
        assertTrue(toastShown("最近五分钟无乘车记录!"));
        // No activity was started by either refused click.
        assertNull(nextStartedActivity());
    }

    @Test
    public void theShareCardIsRefusedTwiceAWeekAndOfferedOnlyWhenTheParamsAllow() {
        UserInfo me = BusTestSupport.logIn(server, "13800000001");
        MsgjMainActivity activity = main().get();
        View tab = myTab(activity);

        // 本周已在别的手机上领过：本机仍弹出领券，服务器答 102
        server.store().userByPhone("13800000001").addProperty("sharetime", now(0));
        share(tab, false);
        getCard(activity);
        assertTrue(toastShown("亲,本周已经参与过分享领取乘车券活动!"));

        // 分享活动关闭：只提示分享成功
        Tools.updateBusLiftSp("paramTxt", "{\"isShared\":0}");
        me.setSharetime("");
        UserManager.Companion.getInstance().setUserInfo(me);
        freshToasts();
        share(tab, true);
        assertTrue(toastShown("分享成功"));
        // No card dialog is shown.
        assertNull(activity.getFragmentManager().findFragmentByTag("carYardsDialog"));

        // 线路页的分享按钮打开同一个分享面板
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabRidingFragment) {
                click(f.getView(), R.id.header_layout_right_operate_ib);
            }
        }
        // The dialog titled 分享到 lists 4 items.
        assertEquals(4, latestDialog().getListView().getCount());
        assertEquals("分享到", shadowOf(latestDialog()).getTitle().toString());
    }

    /**
     * Clicks share, picks the first dialog item, then idles the main looper so posted work runs.
     */
    private static void share(View tab, boolean again) {
        if (again) {
            clickAgain(tab, R.id.activity_my_setting_shared_tv);
        } else {
            click(tab, R.id.activity_my_setting_shared_tv);
        }
        shadowOf(latestDialog()).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void getCard(Activity activity) {
        // The card dialog is found by its tag and its get button is clicked, with toasts reset
        // just before.
        android.app.DialogFragment card = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("carYardsDialog");
        freshToasts();
        card.getView().findViewById(R.id.dialog_car_yards_get_ib).performClick();
    }

    @Test
    public void aWeChatAccountAlreadyBoundLogsInWithoutBinding() {
        // User 2 on the server already holds this WeChat openid.
        server.store().userByPhone("13800000002").addProperty("weChatOpenId", "wx-0002");
        LoginActivity login = loginFromMyTab().get();
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "wx-0002");
        // The login callback is given WEIXIN with only a uid in the profile.
        login.onComplete(SHARE_MEDIA.WEIXIN, 2, profile);
        assertTrue(waitFor(login::isFinishing, 10000));
        // The activity returns RESULT_OK, the local user is number 2, and the push alias is set to
        // that phone.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13800000002", user().getPhone());
        assertEquals("13800000002", cn.jpush.android.api.JPushInterface.getAlias());
    }

    @Test
    public void theClauseNamesTheCityAndAsksOnlyWhoHasNotReadIt() {
        // Area 2 must make the clause text contain 仁寿县.
        AreaManager.Companion.getInstance().setAreaId(2);
        BusTestSupport.logIn(server, "13800000001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReadClauseActivity.class);
        View page = page(launch(open).get());
        assertTrue(waitFor(() -> text(page, R.id.activity_read_clause_tv).contains("仁寿县"), 10000));
        // User 1 has read the clause, so the buttons stay hidden.
        assertEquals(View.GONE, page.findViewById(R.id.activity_read_clause_bt_layout).getVisibility());

        // 没读过的人拒绝：页面关闭，服务器上仍是未读
        server.store().userByPhone("13800000002").addProperty("iread", 0);
        BusTestSupport.logIn(server, "13800000002");
        ReadClauseActivity clause = (ReadClauseActivity) launch(open).get();
        assertTrue(waitFor(() -> page(clause).findViewById(R.id.activity_read_clause_bt_layout).getVisibility() == View.VISIBLE, 10000));
        // Rejecting closes the page and leaves the unread value at 0 on both the server and the
        // device.
        click(page(clause), R.id.activity_read_clause_reject_bt);
        assertTrue(clause.isFinishing());
        assertEquals(0, server.store().userByPhone("13800000002").get("iread").getAsInt());
        assertEquals(0, user().getIread());
    }
}
