/*
 * Robolectric tests of the wallet screens against a stub server set up for Meishan: the wallet
 * overview, Meishan and Renshou bill lists, placing a recharge order, the WeChat pay result screen
 * and exchanging points for ride cards. The stub server's store() is both the data source and the
 * record of what requests changed, so tests edit users and arrays before opening a screen and read
 * them back afterwards. tapOnMyTab reaches entries on the main screen's "my" tab, and tap resets
 * the double-click guard on a view's listener so repeated taps are not dropped. allowToast clears
 * the toast throttle and Robolectric's toast record so the next toast is both shown and the latest
 * one. The logged-in user lives in the UserManager singleton and is cleared in tearDown.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.logIn;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordero.bus.activity.CreditsExchangeActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsWalletDetailsActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.MyWalletActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.ReadClauseActivity;
import com.lordero.bus.activity.RechargeActivity;
import com.lordero.bus.activity.RsWalletDetailsActivity;
import com.lordero.bus.activity.wxapi.WXPayEntryActivity;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayResp;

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
import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * 钱包：我的钱包、眉山/仁寿账单、充值下单(本机没有微信，不付款)、微信支付结果页、积分兑换乘车券
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Per-test stub server; its store holds the users, ride and recharge records, params and point
     * records the screens read.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServerInMeishan();
    }

    @After
    public void tearDown() {
        server.stop();
        // The logged-in user is held in a singleton, so it is cleared to keep one test's login out
        // of the next.
        UserManager.Companion.getInstance().clearUserInfo();
    }

    /** 主界面“我的”页上点一个入口，返回它发出的 Intent */
    private static Intent tapOnMyTab(int entryId) {
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.activity_msgj_main_tab_layout)).getTabAt(4).select();
        // Used only as a pause: the condition never holds, so the call just waits out its 100 ms
        // for the tab switch.
        waitFor(() -> false, 100);
        // Discards one intent started while the main screen opened, so the value returned is the
        // one the entry tap started.
        nextStartedActivity();
        tap(main.findViewById(entryId));
        return nextStartedActivity();
    }

    /** 点一下视图(防连点的计时清零) */
    private static void tap(View view) {
        try {
            View.OnClickListener listener = shadowOf(view).getOnClickListener();
            // Only views whose click listener is a NoDoubleClickListener can be tapped this way; a
            // missing field fails the test.
            Field last = com.lordero.bus.listener.NoDoubleClickListener.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Zeroing the last click time makes the guard see a long gap, so a tap right after
            // another still counts.
            last.setLong(listener, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 下一个提示(提示两秒一次的间隔清零) */
    private static void allowToast() {
        try {
            Field last = UIHelper.class.getDeclaredField("lastTime");
            last.setAccessible(true);
            // The field is static, hence the null receiver.
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Clears earlier toasts so getTextOfLatestToast returns only a toast shown after this
        // call.
        ShadowToast.reset();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the latest dialog, the confirmation step that recharge and exchange ask for.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean textIs(Activity activity, int id, String expected) {
        // Values arrive from the server asynchronously, so the text is polled for up to 10
        // seconds.
        return waitFor(() -> expected.equals(text(activity, id)), 10000);
    }

    private JsonObject user(int id) {
        // Returns the live stored object: edits change the next reply, and reads show what
        // requests did on the server.
        return server.store().userById(id);
    }

    @Test
    public void theWalletShowsTheStoredMoneyAndLeadsToRechargeAndBills() {
        // Without a logged-in user the wallet entry leads to the login screen.
        assertEquals(LoginActivity.class.getName(), tapOnMyTab(R.id.activity_my_setting_wallet_tv).getComponent().getClassName());

        logIn(server, "13800000001");
        Intent intent = tapOnMyTab(R.id.activity_my_setting_wallet_tv);
        assertEquals(MyWalletActivity.class.getName(), intent.getComponent().getClassName());
        MyWalletActivity wallet = BusTestSupport.<MyWalletActivity>launch(intent).get();
        // Stored balance 1250 is shown as ¥12.50元, so the server amount is in cents.
        assertTrue(textIs(wallet, R.id.activity_my_wallet_e_card_tv, "¥12.50元"));
        assertEquals("¥3.60元", text(wallet, R.id.activity_my_wallet_red_package_tv));
        assertEquals("2张", text(wallet, R.id.activity_my_wallet_riding_card_tv));

        // 下拉刷新：取服务器上的新数据
        user(1).addProperty("balance", 2000);
        user(1).addProperty("rideCards", 3);
        SwipeRefreshLayout refresh = wallet.findViewById(R.id.activity_my_wallet_refresh_layout);
        refresh.setRefreshing(true);
        // The gesture is replaced by setting the spinner on and calling the refresh listener
        // directly.
        wallet.onRefresh();
        assertTrue(textIs(wallet, R.id.activity_my_wallet_e_card_tv, "¥20.00元"));
        assertEquals("3张", text(wallet, R.id.activity_my_wallet_riding_card_tv));
        // The spinner must stop once the reply is handled.
        assertTrue(waitFor(() -> !refresh.isRefreshing(), 2000));

        tap(wallet.findViewById(R.id.activity_my_wallet_e_card_layout));
        assertEquals(RechargeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        tap(wallet.findViewById(R.id.activity_my_wallet_bill_layout));
        // This wallet's bill row opens the Renshou bill screen.
        assertEquals(RsWalletDetailsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWalletTheServerRefusesShowsItsReasonAndNoMoney() {
        UserInfo stranger = logIn(server, "13800000001");
        // A phone the server does not know, so the wallet request is refused.
        stranger.setPhone("13899999999");
        UserManager.Companion.getInstance().setUserInfo(stranger);
        allowToast();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The server's refusal reason is shown as a toast.
        assertTrue(waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // With no data the balance stays at the "--" placeholder.
        assertEquals("--", text(wallet, R.id.activity_my_wallet_e_card_tv));
    }

    private static ListView listOf(Activity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.activity_wallet_details_pager_view);
        // The page is selected before its fragment's view is read.
        pager.setCurrentItem(page);
        Fragment fragment = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return fragment.getView().findViewById(R.id.general_refresh_list_view);
    }

    private static boolean rows(ListView list, int count) {
        // Rows arrive asynchronously, so the count is polled for up to 10 seconds.
        return waitFor(() -> list.getAdapter().getCount() == count, 10000);
    }

    private static View row(ListView list, int position) {
        // Null convertView makes the adapter build a fresh row for inspection.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String[] tabNames(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.activity_wallet_details_tab_layout);
        String[] names = new String[tabs.getTabCount()];
        for (int i = 0; i < names.length; i++) {
            // Each tab uses a custom TextView, which carries its title.
            names[i] = ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString();
        }
        return names;
    }

    /** 登录后在“我的”页点账单明细，打开它发出的页面，核对页面与三个标签 */
    private Activity openBills(Class<?> screen, String tabs) {
        logIn(server, "13800000001");
        Intent intent = tapOnMyTab(R.id.activity_my_setting_bill_tv);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity bills = launch(intent).get();
        // Arrays.toString gives the "[a, b, c]" form the tests pass in.
        assertEquals(tabs, java.util.Arrays.toString(tabNames(bills)));
        return bills;
    }

    @Test
    public void meishanBillsListRidesAndRechargesByPaymentState() {
        Activity bills = openBills(MsWalletDetailsActivity.class, "[全部, 及时付款, 延时付款]");

        ListView all = listOf(bills, 0);
        // Five records under the "all" tab, newest first.
        assertTrue(rows(all, 5));
        View newest = row(all, 0);
        assertEquals("乘车扣费", text(newest, R.id.ms_bill_item_order_type_tv));
        // Rides show as negative amounts, recharges as positive.
        assertEquals("-2.00元", text(newest, R.id.ms_bill_item_car_money_tv));
        assertEquals("延时付款", text(newest, R.id.ms_bill_item_fee_state_tv));
        assertEquals("川Z10002", text(newest, R.id.ms_bill_item_car_num_tv));
        assertEquals("2026-11-30 08:05:42", text(newest, R.id.ms_bill_item_time_tv));
        View recharge = row(all, 4);
        assertEquals("充值缴费", text(recharge, R.id.ms_bill_item_order_type_tv));
        assertEquals("+50.00元", text(recharge, R.id.ms_bill_item_car_money_tv));

        ListView onTime = listOf(bills, 1);
        // The on-time and late tabs split the same records: 4 + 1 equals the 5 rows under "all".
        assertTrue(rows(onTime, 4));
        ListView late = listOf(bills, 2);
        assertTrue(rows(late, 1));
        assertEquals("1路", text(row(late, 0), R.id.ms_bill_item_line_name_tv));
    }

    private static boolean loadMoreOn(Fragment fragment) {
        try {
            Field field = SmartRefreshLayout.class.getDeclaredField("mEnableLoadMore");
            field.setAccessible(true);
            // Reads the private load-more switch of the SmartRefreshLayout inside the fragment's
            // view.
            return field.getBoolean(fragment.getView().findViewById(R.id.general_refresh_list_sp_view));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void billsLoadMorePagesWhilePagesRemainAndAnEmptyListStaysEmpty() {
        logIn(server, "13800000001");
        JsonArray rides = server.store().array("rides");
        // Adds 25 copies of the first ride with new ids and distinct days, zero-padded by %02d for
        // days 1 to 25.
        for (int i = 0; i < 25; i++) {
            JsonObject ride = rides.get(0).getAsJsonObject().deepCopy();
            ride.addProperty("id", 100 + i);
            ride.addProperty("fndt", String.format("2026-10-%02d 08:00:00", i + 1));
            rides.add(ride);
        }
        Activity bills = Robolectric.buildActivity(MsWalletDetailsActivity.class).setup().get();
        ViewPager pager = bills.findViewById(R.id.activity_wallet_details_pager_view);
        com.lordero.bus.fragment.MsBillDetailsFragment first =
                (com.lordero.bus.fragment.MsBillDetailsFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView all = listOf(bills, 0);
        // 25 added rides plus the seeded records give 30; the first page holds 20 of them.
        assertTrue(rows(all, 20));
        assertTrue(loadMoreOn(first));
        // Called directly with null in place of the refresh layout argument.
        first.onLoadMore(null);
        assertTrue(rows(all, 30));
        // The second request brings the remaining 10, after which load more is off.
        assertFalse(loadMoreOn(first));

        // 没有记录的用户：列表空着，不能加载更多，刷新圈停下
        logIn(server, "13800000002");
        Activity empty = Robolectric.buildActivity(RsWalletDetailsActivity.class).setup().get();
        ListView recharges = listOf(empty, 0);
        // The spinner is found two levels above the list view.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((View) recharges.getParent()).getParent();
        assertTrue(waitFor(() -> !refresh.isRefreshing(), 10000));
        // Used only as a pause, giving any late reply time to arrive before the list is checked
        // for staying empty.
        waitFor(() -> false, 300);
        assertEquals(0, recharges.getAdapter().getCount());
    }

    @Test
    public void renshouBillsListRechargesRidesAndRideCards() {
        // Area 2 makes the bill entry open the Renshou bill screen.
        AreaManager.Companion.getInstance().setAreaId(2);
        Activity bills = openBills(RsWalletDetailsActivity.class, "[充值记录, 消费记录, 领券记录]");

        ListView recharges = listOf(bills, 0);
        assertTrue(rows(recharges, 2));
        View newest = row(recharges, 0);
        assertEquals("充值到仁寿县电子公交卡", text(newest, R.id.bill_details_fragment_list_item_remark_tv));
        assertEquals("¥10.00元", text(newest, R.id.bill_details_fragment_list_item_money_tv));
        assertEquals("2026-11-25 12:30:00", text(newest, R.id.bill_details_fragment_list_item_date_tv));

        ListView rides = listOf(bills, 1);
        assertTrue(rows(rides, 3));
        assertEquals("¥4.00元", text(row(rides, 1), R.id.bill_details_fragment_list_item_money_tv));

        ListView cards = listOf(bills, 2);
        assertTrue(rows(cards, 1));
        View card = row(cards, 0);
        assertEquals("分享获赠乘车券2张", text(card, R.id.bill_details_fragment_list_item_remark_tv));
        // Ride card rows have no amount, so the money view is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.bill_details_fragment_list_item_money_tv).getVisibility());
    }

    private static void check(Activity activity, int radioId) {
        ((RadioButton) activity.findViewById(radioId)).setChecked(true);
    }

    @Test
    public void aRechargeOrderIsPlacedButNothingIsCreditedWithoutWeChat() {
        logIn(server, "13800000001");
        Intent intent = tapOnMyTab(R.id.activity_my_setting_bus_e_card_tv);
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        RechargeActivity recharge = BusTestSupport.<RechargeActivity>launch(intent).get();
        assertTrue(textIs(recharge, R.id.activity_recharge_balance_tv, "¥12.50元"));

        // Choosing the Renshou area and the 20 amount shows up in the order as areaId 2, moneyType
        // 3 and money 2000 cents.
        check(recharge, R.id.activity_recharge_area_rs_rb);
        check(recharge, R.id.activity_recharge_money_20_rb);
        tap(recharge.findViewById(R.id.activity_recharge_wechat_bt));
        // Reset after the tap so only the toast following the confirmation is read.
        allowToast();
        confirm();
        // No WeChat app exists here, so payment stops at this toast after the order is placed.
        assertTrue(waitFor(() -> "请先安装微信应用!".equals(ShadowToast.getTextOfLatestToast()), 10000));

        JsonArray orders = server.store().array("recharges");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertEquals(2, order.get("areaId").getAsInt());
        assertEquals(3, order.get("moneyType").getAsInt());
        assertEquals(2000, order.get("money").getAsInt());
        assertEquals("unpaid", order.get("state").getAsString());
        // The app id is stored from the order reply.
        assertEquals("wx-appid-not-set", Tools.getBusLiftParam("wxAppId"));
        // The balance is still 1250 cents: placing the order credits nothing.
        assertEquals(1250, user(1).get("balance").getAsInt());
        // No payment screen was started.
        assertNull(nextStartedActivity());
    }

    @Test
    public void rechargeNeedsAnAreaAnAmountAndTheReadClause() {
        UserInfo user = logIn(server, "13800000001");
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertTrue(textIs(recharge, R.id.activity_recharge_balance_tv, "¥12.50元"));
        View pay = recharge.findViewById(R.id.activity_recharge_wechat_bt);
        // Order count before the taps, to prove no order is placed while a check fails.
        int orders = server.store().array("recharges").size();

        allowToast();
        tap(pay);
        // Checked in order: area first, then amount.
        assertEquals("请选择充值区域!", ShadowToast.getTextOfLatestToast());
        check(recharge, R.id.activity_recharge_area_dp_rb);
        allowToast();
        tap(pay);
        assertEquals("请选择充值金额!", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog while a choice is missing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        check(recharge, R.id.activity_recharge_money_5_rb);
        // iread 0 marks the user as not having read the recharge terms, so the pay button opens
        // the terms screen instead.
        user.setIread(0);
        UserManager.Companion.getInstance().setUserInfo(user);
        tap(pay);
        assertEquals(ReadClauseActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Still no new order.
        assertEquals(orders, server.store().array("recharges").size());

        // 余额一行按地区打开账单：眉山的与仁寿的
        tap(recharge.findViewById(R.id.activity_recharge_balance_layout));
        assertEquals(MsWalletDetailsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Area 2 switches the balance row to the Renshou bill screen.
        AreaManager.Companion.getInstance().setAreaId(2);
        tap(recharge.findViewById(R.id.activity_recharge_balance_layout));
        assertEquals(RsWalletDetailsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** 微信支付完成后微信回调应用时发来的 Intent */
    private static Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        // errCode is the only field set on the response; it decides the message the result screen
        // shows.
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response into the bundle that becomes the Intent's extras.
        resp.toBundle(bundle);
        int sdkVersion = 638067200;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, sdkVersion, "com.tencent.mm"));
    }

    @Test
    public void thePayResultScreenShowsWhatWeChatReportsAndCreditsNothing() {
        // The same app id the recharge test saw stored after placing an order.
        Tools.updateBusLiftSp("wxAppId", "wx-appid-not-set");
        // Snapshots as strings, compared after all three results to prove nothing on the server
        // changed.
        String users = server.store().array("users").toString();
        String orders = server.store().array("recharges").toString();
        ActivityController<WXPayEntryActivity> controller = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(0)).setup();
        WXPayEntryActivity result = controller.get();
        assertEquals("充值马上到账!", text(result, R.id.activity_recharge_callback_msg_tv));
        // newIntent delivers another result to the same activity; -2 shows the cancelled message,
        // -1 the failed one.
        controller.newIntent(payResult(-2));
        assertEquals("很遗憾,充值取消!", text(result, R.id.activity_recharge_callback_msg_tv));
        controller.newIntent(payResult(-1));
        assertEquals("很遗憾,充值失败!", text(result, R.id.activity_recharge_callback_msg_tv));
        assertEquals(users, server.store().array("users").toString());
        assertEquals(orders, server.store().array("recharges").toString());

        tap(result.findViewById(R.id.activity_recharge_callback_finish_bt));
        // The finish button closes the result screen.
        assertTrue(result.isFinishing());
    }

    private void storeParams() {
        // The exchange screen reads its rule from the params stored in preferences.
        Tools.updateBusLiftSp("paramTxt", server.store().object("params").toString());
    }

    @Test
    public void pointsAreExchangedForRideCardsByTheStoredRule() {
        storeParams();
        logIn(server, "13800000001");
        CreditsExchangeActivity exchange = Robolectric.buildActivity(CreditsExchangeActivity.class).setup().get();
        // User 1 holds 120 points; the rule trades 100 points for 1 card.
        assertEquals("120", text(exchange, R.id.activity_credits_exchange_now_integral_tv));
        assertEquals("1张", text(exchange, R.id.activity_credits_exchange_convert_number_tv));
        assertEquals("100分", text(exchange, R.id.activity_credits_exchange_consume_number_tv));
        TextView button = exchange.findViewById(R.id.activity_credits_exchange_convert_bt);
        assertEquals("立即兑换", button.getText().toString());
        assertTrue(button.isEnabled());

        tap(button);
        confirm();
        // 120 - 100 leaves 20 points.
        assertTrue(textIs(exchange, R.id.activity_credits_exchange_now_integral_tv, "20"));
        assertEquals(20, user(1).get("integral").getAsInt());
        // Ride cards go from 2 to 3.
        assertEquals(3, user(1).get("rideCards").getAsInt());
        JsonArray points = server.store().array("pointRecords");
        // The exchange is recorded as a change of -100.
        assertEquals(-100, points.get(points.size() - 1).getAsJsonObject().get("change").getAsInt());
        assertEquals(20, UserManager.Companion.getInstance().getUserInfo().getIntegral());
        // 20 points are below 100, so the button turns off and the tag shows 100 - 20 = 80 points
        // missing.
        assertFalse(button.isEnabled());
        assertTrue(text(exchange, R.id.activity_credits_exchange_integral_tag_tv).contains("还差80积分"));

        // 规则链接打开资源里的规则页
        Spanned tag = (Spanned) ((TextView) exchange.findViewById(R.id.activity_credits_exchange_integral_tag_tv)).getText();
        // The first clickable span is the rule link; clicking it opens the web screen on the
        // bundled rule page.
        tag.getSpans(0, tag.length(), ClickableSpan.class)[0].onClick(null);
        Intent rule = nextStartedActivity();
        assertEquals(NetWebActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("file:///android_asset/integration_rule.html", ((WebInfo) rule.getSerializableExtra("webInfo")).getWebUrl());
    }

    @Test
    public void exchangeIsClosedBeforeTheActivityStartsAndWithTooFewPoints() {
        JsonObject params = server.store().object("params");
        // isConvert 0 marks the exchange as not started.
        params.addProperty("isConvert", 0);
        storeParams();
        logIn(server, "13800000001");
        CreditsExchangeActivity closed = Robolectric.buildActivity(CreditsExchangeActivity.class).setup().get();
        TextView button = closed.findViewById(R.id.activity_credits_exchange_convert_bt);
        assertEquals("活动未开始", button.getText().toString());
        // The button shows the not-started text and is disabled.
        assertFalse(button.isEnabled());

        // 客户端存的参数说已开始，服务器说没有：提示服务器的原因，积分不变
        params.addProperty("isConvert", 1);
        storeParams();
        // Stored params say started while the server says not, so the client enables the button
        // and the server refuses.
        params.addProperty("isConvert", 0);
        CreditsExchangeActivity refused = Robolectric.buildActivity(CreditsExchangeActivity.class).setup().get();
        tap(refused.findViewById(R.id.activity_credits_exchange_convert_bt));
        // Reset after the tap so only the toast following the confirmation is read.
        allowToast();
        confirm();
        assertTrue(waitFor(() -> "活动未开始".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("120", text(refused, R.id.activity_credits_exchange_now_integral_tv));
        // The refusal leaves the points unchanged on the server and on screen.
        assertEquals(120, user(1).get("integral").getAsInt());

        logIn(server, "13800000002");
        CreditsExchangeActivity poor = Robolectric.buildActivity(CreditsExchangeActivity.class).setup().get();
        assertFalse(((TextView) poor.findViewById(R.id.activity_credits_exchange_convert_bt)).isEnabled());
        assertEquals("0张", text(poor, R.id.activity_credits_exchange_convert_number_tv));
        // User 2 holds 0 points: 100 - 0 = 100 missing, no card can be exchanged, and the button
        // is disabled.
        assertTrue(text(poor, R.id.activity_credits_exchange_integral_tag_tv).contains("还差100积分"));
    }
}
