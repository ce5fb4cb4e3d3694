package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.lordero.bus.activity.CaptureMicaActivity;
import com.lordero.bus.activity.LauncherActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.commerce.BenefitActivity;
import com.lordero.bus.activity.commerce.CouponCenterActivity;
import com.lordero.bus.activity.commerce.MerchantInfoActivity;
import com.lordero.bus.activity.commerce.MerchantSearchActivity;
import com.lordero.bus.activity.commerce.MyCouponActivity;
import com.lordero.bus.activity.commerce.OrderConfirmationActivity;
import com.lordero.bus.activity.commerce.XpenseTrackerActivity;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

/**
 * 福利：活动商家分类、商家、扫商家码下单、领券中心、我的优惠券、订单抵扣与消费记录
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceTest {

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Intent next() {
        Intent[] next = new Intent[1];
        assertTrue("应用没有打开下一个页面", waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000));
        return next[0];
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** 提示一条一条地看：清掉上一条和 2 秒的节流 */
    static void clearToasts() {
        try {
            java.lang.reflect.Field last = UIHelper.class.getDeclaredField("lastTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowToast.reset();
    }

    /** 用户停一会儿：动画和延时的消息走完 */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static boolean toastShows(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** 新用户(登录与否)从启动页进入主界面，“我的”页点“福利” */
    private Activity benefit(boolean loggedIn) {
        if (loggedIn) {
            BusTestSupport.logIn(server, "13800000001");
        }
        Tools.updateBusLiftSp("complianceAuth", "true");
        Tools.updateBusLiftSp("lastGuidanceVersionCode", "202401070");
        AreaManager.Companion.getInstance().setAreaId(1);
        server.store().seed.remove("ad");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        MsgjMainActivity main = (MsgjMainActivity) launch(next()).get();
        ((TabLayout) main.findViewById(R.id.activity_msgj_main_tab_layout)).getTabAt(4).select();
        waitFor(() -> false, 100);
        clearToasts();
        main.findViewById(R.id.activity_my_setting_benefit_tv).performClick();
        Intent intent = nextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(BenefitActivity.class.getName(), screen(intent));
        return launch(intent).get();
    }

    /** 第 index 页的列表 */
    static ListView page(Activity activity, int index) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(index);
        return f.getView().findViewById(R.id.general_refresh_list_view);
    }

    static ListView loaded(ListView list, int count) {
        assertTrue("列表没有 " + count + " 行", waitFor(() -> list.getAdapter().getCount() == count, 10000));
        return list;
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** 列表第 position 行(正在显示的那一行)里的控件 */
    static View row(ListView list, int position, int id) {
        assertTrue(waitFor(() -> list.getChildCount() > position, 5000));
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void benefitListsTheActivityCategoriesAndTheirMerchants() {
        Activity activity = benefit(true);
        TabLayout tabs = activity.findViewById(R.id.activity_benefit_tab_layout);
        assertTrue(waitFor(() -> tabs.getTabCount() == 3, 10000));
        assertEquals("美食", ((TextView) tabs.getTabAt(0).getCustomView()).getText());
        assertEquals("购物", ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        ListView food = loaded(page(activity, 0), 2);
        assertEquals("东坡肘子馆", ((TextView) row(food, 0, R.id.merchant_item_name_tv)).getText());
        tap(food, 0);
        Intent merchant = next();
        assertEquals(MerchantInfoActivity.class.getName(), screen(merchant));
        assertEquals(1, merchant.getIntExtra("mId", -1));
        // 网页商家打开它的网页
        tabs.getTabAt(1).select();
        ListView shopping = loaded(page(activity, 1), 1);
        tap(shopping, 0);
        Intent web = next();
        assertEquals(NetWebActivity.class.getName(), screen(web));
        assertEquals("http://shop.busapp.example/wanda/page", ((WebInfo) web.getSerializableExtra("webInfo")).getWebUrl());
    }

    @Test
    public void benefitEntriesOpenTheirScreens() {
        Activity activity = benefit(true);
        int[] views = {R.id.activity_benefit_banner_iv, R.id.activity_benefit_my_coupon_bt, R.id.activity_benefit_bill_ib,
                R.id.activity_benefit_search_ib, R.id.activity_benefit_scan_ib, R.id.activity_benefit_referral_bt};
        Class<?>[] screens = {CouponCenterActivity.class, MyCouponActivity.class, XpenseTrackerActivity.class,
                MerchantSearchActivity.class, CaptureMicaActivity.class, NetWebActivity.class};
        Intent[] opened = new Intent[views.length];
        for (int i = 0; i < views.length; i++) {
            activity.findViewById(views[i]).performClick();
            opened[i] = next();
            assertEquals(screens[i].getName(), screen(opened[i]));
        }
        assertEquals(2, opened[4].getIntExtra("type", 1));
        WebInfo intro = (WebInfo) opened[5].getSerializableExtra("webInfo");
        assertEquals("活动介绍", intro.getName());
        assertEquals("http://app-host.example/Home/hdabout", intro.getWebUrl());
    }

    @Test
    public void benefitNeedsTheActivityAndMostEntriesNeedALogin() {
        JsonObject activityInfo = server.store().seed.remove("activityInfo").getAsJsonObject();
        assertNull(benefit(false));
        assertTrue(toastShows("活动暂未开始,敬请期待!"));

        server.store().seed.add("activityInfo", activityInfo);
        Activity activity = benefit(false);
        for (int id : new int[]{R.id.activity_benefit_banner_iv, R.id.activity_benefit_my_coupon_bt,
                R.id.activity_benefit_bill_ib, R.id.activity_benefit_scan_ib}) {
            activity.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), screen(next()));
        }
        activity.findViewById(R.id.activity_benefit_search_ib).performClick();
        assertEquals(MerchantSearchActivity.class.getName(), screen(next()));
        ListView food = loaded(page(activity, 0), 2);
        tap(food, 0);
        assertEquals(LoginActivity.class.getName(), screen(next()));
    }

    /** 从福利页的分类列表点开商家 */
    private Activity merchant(int position) {
        Activity benefit = benefit(true);
        tap(loaded(page(benefit, 0), 2), position);
        return launch(next()).get();
    }

    @Test
    public void merchantInfoShowsTheMerchantItsCouponsAndJoinsByScanning() {
        Activity activity = merchant(0);
        TextView name = activity.findViewById(R.id.activity_merchant_info_name_tv);
        assertTrue(waitFor(() -> "东坡肘子馆".equals(name.getText().toString()), 10000));
        TabLayout tabs = activity.findViewById(R.id.activity_merchant_info_tab_layout);
        assertEquals("商家优惠券", ((TextView) tabs.getTabAt(0).getCustomView()).getText());
        assertEquals("商家信息", ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        // 商家优惠券：这个商家的三张券(一张已过期)，列表末尾有留白
        ListView coupons = loaded(page(activity, 0), 3 + 1);
        assertEquals("东坡肘子馆满减券", ((TextView) row(coupons, 0, R.id.coupon_item_cname_tv)).getText());
        assertEquals("已过期", ((TextView) row(coupons, 2, R.id.coupon_item_operate_tv)).getText());
        View join = activity.findViewById(R.id.activity_merchant_info_join_bt);
        assertTrue(join.isEnabled());
        join.performClick();
        Intent scan = next();
        assertEquals(CaptureMicaActivity.class.getName(), screen(scan));
        assertEquals(2, scan.getIntExtra("type", 1));
    }

    @Test
    public void aMerchantNotStartedOrNotFoundSaysSo() {
        Activity activity = merchant(1);
        TextView name = activity.findViewById(R.id.activity_merchant_info_name_tv);
        assertTrue(waitFor(() -> "眉州面馆".equals(name.getText().toString()), 10000));
        clearToasts();
        activity.findViewById(R.id.activity_merchant_info_join_bt).performClick();
        assertTrue(toastShows("活动暂未开始!"));
        assertNull(nextStartedActivity());

        clearToasts();
        Intent missing = new Intent(activity, MerchantInfoActivity.class).putExtra("mId", 99);
        Activity none = launch(missing).get();
        assertTrue(toastShows("没有找到相关的商户信息!"));
        assertFalse(none.findViewById(R.id.activity_merchant_info_join_bt).isEnabled());
    }

    /** 福利页的“扫一扫”打开扫码页，扫到的文字像识别成功时一样交给它 */
    private CaptureMicaActivity scanned(String text) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity benefit = benefit(true);
        benefit.findViewById(R.id.activity_benefit_scan_ib).performClick();
        CaptureMicaActivity scan = (CaptureMicaActivity) launch(next()).get();
        clearToasts();
        scan.handleDecode(new com.google.zxing.Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return scan;
    }

    @Test
    public void scanningAMerchantCodeOpensTheOrderForThatMerchant() {
        CaptureMicaActivity scan = scanned("MSJ-M0001");
        Intent order = next();
        assertEquals(OrderConfirmationActivity.class.getName(), screen(order));
        assertEquals(1, order.getIntExtra("mId", -1));
        assertEquals("东坡肘子馆", order.getStringExtra("mName"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanningAMerchantNotStartedOrAnUnknownCodeOrdersNothing() {
        CaptureMicaActivity scan = scanned("MSJ-M0002");
        assertTrue(toastShows("活动暂未开始!"));
        assertTrue(scan.isFinishing());
        assertNull(nextStartedActivity());
        scan = scanned("MSJ-NONE");
        assertTrue(toastShows("无效的扫码!"));
        assertTrue(scan.isFinishing());
        assertNull(nextStartedActivity());
    }

    @Test
    public void merchantSearchFindsByNameAndAsksForAName() {
        Activity benefit = benefit(true);
        benefit.findViewById(R.id.activity_benefit_search_ib).performClick();
        Activity search = launch(next()).get();
        EditText key = search.findViewById(R.id.activity_merchant_search_et);
        clearToasts();
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toastShows("请输入商户名检索!"));
        ListView list = search.findViewById(R.id.general_refresh_list_view);
        pause();
        key.setText("茶");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(list, 1);
        assertEquals("湿地茶社", ((TextView) row(list, 0, R.id.merchant_item_name_tv)).getText());
        tap(list, 0);
        assertEquals(4, next().getIntExtra("mId", -1));
        pause();
        clearToasts();
        key.setText("火锅");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toastShows("没有找到相关信息,请换个关键字试试!"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
