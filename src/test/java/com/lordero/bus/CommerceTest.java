/*
 * Robolectric tests for the benefit area: activity categories and their merchants, merchant
 * detail, scanning a merchant code to order, the coupon center, the user's coupons, coupon
 * deductions on orders and the spending records. Each test starts its own StubServer and stops it
 * afterwards. It reaches BenefitActivity the way a user does, from LauncherActivity through the
 * main screen's tab 4, then follows the chain of started Intents, launching each next screen
 * itself. The static helpers handle timing: waiting for started Intents, toasts and list counts,
 * clearing the toast throttle, and letting both the looper clock and the real-time debounce pass,
 * so that each assertion sees a settled screen.
 */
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.lordero.bus.mvp.model.OrderConfirmationModel;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

/**
 * 福利：活动商家分类、商家、扫商家码下单、领券中心、我的优惠券、订单抵扣与消费记录
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceTest {

    /**
     * A fresh server per test, because tests change its store (claimed coupons, placed orders,
     * removed seed entries) and must not see each other's changes.
     */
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
        // A one-element array lets the polling lambda keep the Intent it took, since a plain local
        // can't be assigned inside a lambda. The test fails with a message if no screen starts
        // within 10 s.
        Intent[] next = new Intent[1];
        assertTrue("应用没有打开下一个页面", waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000));
        return next[0];
    }

    static String screen(Intent intent) {
        // Expects an explicit Intent; an Intent without a component would throw a
        // NullPointerException here.
        return intent.getComponent().getClassName();
    }

    /** 提示一条一条地看：清掉上一条和 2 秒的节流 */
    static void clearToasts() {
        try {
            // The field is static, so it is read with a null target. Setting it to 0 makes the
            // next toast pass the throttle at once, and a missing field becomes an AssertionError
            // that fails the test.
            java.lang.reflect.Field last = UIHelper.class.getDeclaredField("lastTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Resetting the shadow drops earlier toasts, so a later getTextOfLatestToast can only
        // match a toast shown after this call.
        ShadowToast.reset();
    }

    /** 用户停一会儿：动画和延时的消息走完，也过了防连点的 1 秒(它按真实时间算) */
    static void pause() {
        // idleFor runs every main-looper task due within two seconds of the looper clock, which
        // covers animations and delayed messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The looper clock doesn't move real time, so a 1100 ms real wait is added, which is just
        // over the 1 s debounce.
        waitFor(() -> false, 1100);
    }

    static boolean toastShows(String text) {
        // Compares against the latest toast only, so an earlier toast with the same text counts
        // unless clearToasts ran before the action.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** 新用户(登录与否)从启动页进入主界面，“我的”页点“福利” */
    private Activity benefit(boolean loggedIn) {
        if (loggedIn) {
            BusTestSupport.logIn(server, "13800000001");
        }
        // The preference values, the area id and dropping the "ad" seed entry set up the launcher
        // so that its next started screen is MsgjMainActivity, which the cast below relies on.
        Tools.updateBusLiftSp("complianceAuth", "true");
        Tools.updateBusLiftSp("lastGuidanceVersionCode", "202401070");
        AreaManager.Companion.getInstance().setAreaId(1);
        server.store().seed.remove("ad");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        MsgjMainActivity main = (MsgjMainActivity) launch(next()).get();
        ((TabLayout) main.findViewById(R.id.activity_msgj_main_tab_layout)).getTabAt(4).select();
        // A short pause lets the tab switch settle before the toasts are cleared and the benefit
        // entry is tapped.
        waitFor(() -> false, 100);
        clearToasts();
        main.findViewById(R.id.activity_my_setting_benefit_tv).performClick();
        Intent intent = nextStartedActivity();
        // A null result means the entry opened nothing, which happens when the activity info is
        // missing; callers expect a toast in that case.
        if (intent == null) {
            return null;
        }
        assertEquals(BenefitActivity.class.getName(), screen(intent));
        return launch(intent).get();
    }

    /** 第 index 页的列表 */
    static ListView page(Activity activity, int index) {
        // Fragments are taken by their index in the manager, so a tab's fragment has to exist
        // already, usually after its tab was selected and its list loaded.
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(index);
        return f.getView().findViewById(R.id.general_refresh_list_view);
    }

    static ListView loaded(ListView list, int count) {
        // Fails with the expected row count in the message if the adapter doesn't reach exactly
        // that count within 10 s.
        assertTrue("列表没有 " + count + " 行", waitFor(() -> list.getAdapter().getCount() == count, 10000));
        return list;
    }

    static void tap(ListView list, int position) {
        // The adapter builds the row view, and the position is passed both as position and as id,
        // so click listeners get a real row and a matching index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** 列表第 position 行里的控件：显示着的那一行，不在屏幕上的由适配器给出 */
    static View row(ListView list, int position, int id) {
        // Waits until at least one row is laid out. Rows that are shown are read from the list's
        // children, which assumes child 0 is position 0; other rows come from a fresh adapter
        // view.
        assertTrue(waitFor(() -> list.getChildCount() > 0, 5000));
        return (position < list.getChildCount() ? list.getChildAt(position)
                : list.getAdapter().getView(position, null, list)).findViewById(id);
    }

    @Test
    public void benefitListsTheActivityCategoriesAndTheirMerchants() {
        Activity activity = benefit(true);
        TabLayout tabs = activity.findViewById(R.id.activity_benefit_tab_layout);
        // The tab count reaches 3 only after the categories arrive from the server.
        assertTrue(waitFor(() -> tabs.getTabCount() == 3, 10000));
        assertTrue(loadedInto(activity.findViewById(R.id.activity_benefit_banner_iv)));
        assertEquals("美食", ((TextView) tabs.getTabAt(0).getCustomView()).getText());
        assertEquals("购物", ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        ListView food = loaded(page(activity, 0), 2);
        assertEquals("东坡肘子馆", ((TextView) row(food, 0, R.id.merchant_item_name_tv)).getText());
        tap(food, 0);
        Intent merchant = next();
        assertEquals(MerchantInfoActivity.class.getName(), screen(merchant));
        // The mId extra must be 1; -1 is only the default for a missing extra.
        assertEquals(1, merchant.getIntExtra("mId", -1));
        // 网页商家打开它的网页
        tabs.getTabAt(1).select();
        // The shopping fragment loads after its tab is selected; its single merchant is a web
        // merchant, so tapping it starts NetWebActivity.
        ListView shopping = loaded(page(activity, 1), 1);
        tap(shopping, 0);
        Intent web = next();
        assertEquals(NetWebActivity.class.getName(), screen(web));
        assertEquals("http://shop.busapp.example/wanda/page", ((WebInfo) web.getSerializableExtra("webInfo")).getWebUrl());
    }

    @Test
    public void benefitEntriesOpenTheirScreens() {
        Activity activity = benefit(true);
        // views and screens are parallel arrays: the entry at index i must open the class at the
        // same index, so both have to be changed together.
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
        // opened[4] is the scanner from the scan button, started with type 2; the default 1 would
        // show the extra is missing.
        assertEquals(2, opened[4].getIntExtra("type", 1));
        WebInfo intro = (WebInfo) opened[5].getSerializableExtra("webInfo");
        assertEquals("活动介绍", intro.getName());
        assertEquals("http://app-host.example/Home/hdabout", intro.getWebUrl());
    }

    @Test
    public void benefitNeedsTheActivityAndMostEntriesNeedALogin() {
        // Removing activityInfo from the seed makes the benefit entry refuse to open; the removed
        // object is kept and put back afterwards.
        JsonObject activityInfo = server.store().seed.remove("activityInfo").getAsJsonObject();
        assertNull(benefit(false));
        assertTrue(toastShows("活动暂未开始,敬请期待!"));

        server.store().seed.add("activityInfo", activityInfo);
        Activity activity = benefit(false);
        // Without a login, each of these four entries sends the user to LoginActivity, while
        // search, checked next, opens without one.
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

    static Bitmap bitmap(ImageView image) {
        // Returns null when the drawable isn't a BitmapDrawable or is missing, so callers treat
        // that as not loaded yet.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** 图片已从网上加载并按控件裁好(占位图是图片本身的大小) */
    static boolean loadedInto(ImageView image) {
        // A bitmap as wide as the ImageView means the network image has arrived and been cropped
        // to the view; a placeholder keeps its own size.
        return waitFor(() -> bitmap(image) != null && bitmap(image).getWidth() == image.getWidth(), 10000);
    }

    /** 从福利页的分类列表点开商家 */
    private Activity merchant(int position) {
        Activity benefit = benefit(true);
        // The first category list has to show both merchants before the row at position is tapped.
        tap(loaded(page(benefit, 0), 2), position);
        return launch(next()).get();
    }

    @Test
    public void merchantInfoShowsTheMerchantItsCouponsAndJoinsByScanning() {
        Activity activity = merchant(0);
        TextView name = activity.findViewById(R.id.activity_merchant_info_name_tv);
        assertTrue(waitFor(() -> "东坡肘子馆".equals(name.getText().toString()), 10000));
        // 圆形图标和模糊大图是从商家的图片地址加载的(不是占位图)：图标按控件大小裁成圆形，大图是替身服务器那张 2:1 的图
        ImageView icon = activity.findViewById(R.id.activity_merchant_info_smallico_iv);
        ImageView cover = activity.findViewById(R.id.activity_merchant_info_maxico_iv);
        assertTrue(loadedInto(icon));
        // Worked ratio: the cover bitmap is accepted only when its width is exactly twice its
        // height, for example 400 by 200.
        assertTrue(waitFor(() -> bitmap(cover) != null && bitmap(cover).getWidth() == 2 * bitmap(cover).getHeight(), 10000));
        TabLayout tabs = activity.findViewById(R.id.activity_merchant_info_tab_layout);
        assertEquals("商家优惠券", ((TextView) tabs.getTabAt(0).getCustomView()).getText());
        assertEquals("商家信息", ((TextView) tabs.getTabAt(1).getCustomView()).getText());
        // 商家优惠券：这个商家的三张券(一张已过期)，列表末尾有留白
        ListView coupons = loaded(page(activity, 0), 3 + 1);
        assertEquals("东坡肘子馆满减券", ((TextView) row(coupons, 0, R.id.coupon_item_cname_tv)).getText());
        assertEquals("已过期", ((TextView) row(coupons, 2, R.id.coupon_item_operate_tv)).getText());
        // 商家信息：商家介绍的网页内容
        WebView info = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.general_refresh_web_view);
        // The merchant info page is loaded as HTML data with a base URL, so the check reads the
        // last data passed to the shadow WebView.
        assertTrue(waitFor(() -> shadowOf(info).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("招牌东坡肘子"));
        View join = activity.findViewById(R.id.activity_merchant_info_join_bt);
        assertTrue(join.isEnabled());
        join.performClick();
        Intent scan = next();
        assertEquals(CaptureMicaActivity.class.getName(), screen(scan));
        // Joining starts the scanner with type 2, the same extra the benefit scan button uses.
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
        // A merchant whose activity hasn't started shows the toast and starts no screen, so no
        // Intent is queued.
        assertNull(nextStartedActivity());

        clearToasts();
        // mId 99 is absent from the store; the screen shows the not-found toast and disables
        // joining.
        Intent missing = new Intent(activity, MerchantInfoActivity.class).putExtra("mId", 99);
        Activity none = launch(missing).get();
        assertTrue(toastShows("没有找到相关的商户信息!"));
        assertFalse(none.findViewById(R.id.activity_merchant_info_join_bt).isEnabled());
    }

    /** 福利页的“扫一扫”打开扫码页，扫到的文字像识别成功时一样交给它 */
    private CaptureMicaActivity scanned(String text) {
        // Camera permission is granted first so the scanner screen can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity benefit = benefit(true);
        benefit.findViewById(R.id.activity_benefit_scan_ib).performClick();
        CaptureMicaActivity scan = (CaptureMicaActivity) launch(next()).get();
        clearToasts();
        // Scanning is simulated by calling handleDecode with a QR Result carrying the text and no
        // raw bytes or points, the same path a real decode takes.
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
        // The scanner closes itself after passing the merchant on, whether the code leads to an
        // order or to a toast.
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
        // Searching with an empty field shows a prompt and loads nothing.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toastShows("请输入商户名检索!"));
        ListView list = search.findViewById(R.id.general_refresh_list_view);
        // The pause lets the previous toast and the debounce pass before the next search.
        pause();
        key.setText("茶");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(list, 1);
        assertEquals("湿地茶社", ((TextView) row(list, 0, R.id.merchant_item_name_tv)).getText());
        tap(list, 0);
        // The tea house found by "茶" is merchant 4, and tapping it opens its detail with that mId.
        assertEquals(4, next().getIntExtra("mId", -1));
        pause();
        clearToasts();
        key.setText("火锅");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toastShows("没有找到相关信息,请换个关键字试试!"));
        // A search with no hits clears the list as well as showing the toast.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** 福利页横幅打开领券中心 */
    private Activity couponCenter(Activity benefit) {
        // The pause lets the debounce pass, because this helper is called again on the same
        // benefit screen.
        pause();
        benefit.findViewById(R.id.activity_benefit_banner_iv).performClick();
        Activity center = launch(next()).get();
        TabLayout tabs = center.findViewById(R.id.activity_coupon_center_tab_layout);
        // The center is usable only once its four coupon category tabs have loaded.
        assertTrue(waitFor(() -> tabs.getTabCount() == 4, 10000));
        return center;
    }

    /** 点券上的按钮，等它变成 text */
    static void operate(ListView list, int position, String text) {
        // Each tap is preceded by a pause so the debounce doesn't swallow it. When called twice on
        // one coupon, the first tap claims it and turns the label into the use label, and the
        // second tap uses it; the label stays the same, so that wait passes at once.
        pause();
        TextView button = (TextView) row(list, position, R.id.coupon_item_operate_tv);
        button.performClick();
        assertTrue(waitFor(() -> text.equals(button.getText().toString()), 10000));
    }

    @Test
    public void couponCenterClaimsACouponOnceThenUsesItAtItsMerchant() {
        Activity center = couponCenter(benefit(true));
        TabLayout tabs = center.findViewById(R.id.activity_coupon_center_tab_layout);
        assertEquals("餐饮", ((TextView) tabs.getTabAt(0).getCustomView()).getText());
        assertTrue(loadedInto(center.findViewById(R.id.activity_coupon_center_banner_iv)));
        ListView food = loaded(page(center, 0), 3);
        assertEquals("立即领取", ((TextView) row(food, 0, R.id.coupon_item_operate_tv)).getText());
        assertEquals("满50可用", ((TextView) row(food, 0, R.id.coupon_item_cmaxmoney_tv)).getText());
        assertEquals("2099年12月31日前有效", ((TextView) row(food, 0, R.id.coupon_item_scsendperiod_tv)).getText());
        operate(food, 0, "立即使用");
        // After one claim the store's clnumber on the first coupon is 31, showing the claim was
        // counted once on the server.
        assertEquals(31, server.store().array("coupons").get(0).getAsJsonObject().get("clnumber").getAsInt());
        operate(food, 0, "立即使用");
        Intent merchant = next();
        assertEquals(MerchantInfoActivity.class.getName(), screen(merchant));
        assertEquals(1, merchant.getIntExtra("mId", -1));
        // 网页商家的券打开商家网页；通用券没有商家，点了什么也不做
        tabs.getTabAt(2).select();
        ListView shopping = loaded(page(center, 2), 1);
        operate(shopping, 0, "立即使用");
        operate(shopping, 0, "立即使用");
        WebInfo web = (WebInfo) next().getSerializableExtra("webInfo");
        assertEquals("万达优选商城", web.getName());
        tabs.getTabAt(3).select();
        ListView general = loaded(page(center, 3), 1);
        operate(general, 0, "立即使用");
        operate(general, 0, "立即使用");
        // The general coupon has no merchant, so using it starts no screen.
        assertNull(nextStartedActivity());
    }

    @Test
    public void aCouponIsClaimedOncePerUserAndUntilNoneAreLeft() {
        Activity benefit = benefit(true);
        // Two coupon centers are opened on the same benefit screen; the first keeps its old list
        // after the second one claims.
        Activity stale = couponCenter(benefit);
        ListView staleFood = loaded(page(stale, 0), 3);
        ListView food = loaded(page(couponCenter(benefit), 0), 3);
        operate(food, 0, "立即使用");
        // 另一个还开着的领券中心再领同一张：替身服务器拒绝
        clearToasts();
        pause();
        // The stale center still shows the claim button, but the server rejects a second claim by
        // the same user.
        row(staleFood, 0, R.id.coupon_item_operate_tv).performClick();
        assertTrue(toastShows("您已经领取过该优惠券!"));
        // 过期的券不能领
        assertEquals("已过期", ((TextView) row(food, 2, R.id.coupon_item_operate_tv)).getText());
        // 茶社折扣券只发一张：第一个用户领走后，第二个用户领不到，但满减券第二个用户还能领
        Activity center = couponCenter(benefit);
        ((TabLayout) center.findViewById(R.id.activity_coupon_center_tab_layout)).getTabAt(1).select();
        operate(loaded(page(center, 1), 1), 0, "立即使用");
        // Logging in as a second user swaps the account without reopening the benefit screen, so
        // the next center loads as that user.
        BusTestSupport.logIn(server, "13800000002");
        center = couponCenter(benefit);
        operate(loaded(page(center, 0), 3), 0, "立即使用");
        ((TabLayout) center.findViewById(R.id.activity_coupon_center_tab_layout)).getTabAt(1).select();
        ListView leisure = loaded(page(center, 1), 1);
        clearToasts();
        pause();
        row(leisure, 0, R.id.coupon_item_operate_tv).performClick();
        // The tea house coupon was issued once and taken by the first user, so the second user's
        // claim fails and the label stays on claim.
        assertTrue(toastShows("优惠券已被领完!"));
        assertEquals("立即领取", ((TextView) row(leisure, 0, R.id.coupon_item_operate_tv)).getText());
    }

    @Test
    public void couponSearchFindsCouponsByMerchantName() {
        Activity center = couponCenter(benefit(true));
        center.findViewById(R.id.header_layout_right_operate_ib).performClick();
        Activity search = launch(next()).get();
        EditText key = search.findViewById(R.id.activity_coupon_search_et);
        key.setText("肘子");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = loaded(search.findViewById(R.id.general_refresh_list_view), 3);
        assertEquals("东坡肘子馆现金券", ((TextView) row(list, 1, R.id.coupon_item_cname_tv)).getText());
        operate(list, 1, "立即使用");
    }

    @Test
    public void myCouponsSortClaimedCouponsByState() {
        Activity benefit = benefit(true);
        // The second food coupon is claimed so that the lists below hold it as unused.
        operate(loaded(page(couponCenter(benefit), 0), 3), 1, "立即使用");
        benefit.findViewById(R.id.activity_benefit_my_coupon_bt).performClick();
        Activity mine = launch(next()).get();
        TabLayout tabs = mine.findViewById(R.id.activity_my_coupon_tab_layout);
        String[] names = {"全部", "未使用", "已使用", "已过期"};
        // Worked counts: all shows 2, made of 1 unused, 0 used and 1 expired, so 1 + 0 + 1 = 2.
        int[] counts = {2, 1, 0, 1};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText());
            tabs.getTabAt(i).select();
            loaded(page(mine, i), counts[i]);
        }
        assertEquals("东坡肘子馆现金券", ((TextView) row(page(mine, 1), 0, R.id.coupon_item_cname_tv)).getText());
        TextView empty = ((FragmentActivity) mine).getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.swipe_refresh_list_empty_tv);
        // With no used coupons, the third page shows its empty text instead of rows.
        assertTrue(waitFor(() -> "暂无可用的优惠券".equals(empty.getText().toString()), 10000));
        assertEquals("已过期", ((TextView) row(page(mine, 3), 0, R.id.coupon_item_operate_tv)).getText());
    }

    /** 在领券中心第 tab 页领第 position 张券 */
    private void claim(Activity center, int tab, int position, int count) {
        ((TabLayout) center.findViewById(R.id.activity_coupon_center_tab_layout)).getTabAt(tab).select();
        // count is the number of rows expected on that tab before the coupon at position is
        // claimed.
        operate(loaded(page(center, tab), count), position, "立即使用");
    }

    /** 领东坡肘子馆的满减券和另一张券，再扫东坡肘子馆的码下单 */
    private Activity claimThenOrder(Activity benefit, int tab, int position, int count) {
        Activity center = couponCenter(benefit);
        // Tab 0, position 0 is the reduction coupon, always claimed before the second coupon
        // chosen by the caller.
        claim(center, 0, 0, 3);
        claim(center, tab, position, count);
        return orderAt(benefit, "MSJ-M0001");
    }

    /** 福利页“扫一扫”扫商家的码，到订单确认页 */
    private Activity orderAt(Activity benefit, String code) {
        pause();
        benefit.findViewById(R.id.activity_benefit_scan_ib).performClick();
        CaptureMicaActivity scan = (CaptureMicaActivity) launch(next()).get();
        // The merchant code is decoded in the same way as in scanned, then the order confirmation
        // screen is launched from the Intent it starts.
        scan.handleDecode(new com.google.zxing.Result(code, null, null, BarcodeFormat.QR_CODE), null);
        return launch(next()).get();
    }

    /** 打开选券框，依次点(组, 第几张)的选择框，再点确定 */
    private static void chooseCoupons(Activity order, int... groupChild) {
        // Arguments come in pairs of group and child; an odd count throws
        // ArrayIndexOutOfBoundsException at the last pair.
        pause();
        order.findViewById(R.id.activity_order_confirmation_use_coupon_tv).performClick();
        waitFor(() -> false, 100);
        View root = ((FragmentActivity) order).getSupportFragmentManager().findFragmentByTag("bottom_dialog").getView();
        // The usable coupons load after the dialog opens, and the spinner turning GONE marks the
        // list as ready.
        assertTrue(waitFor(() -> root.findViewById(R.id.dialog_my_usable_coupon_loading_pb).getVisibility() == View.GONE, 10000));
        ExpandableListView coupons = root.findViewById(R.id.dialog_my_usable_coupon_data_elv);
        for (int i = 0; i < groupChild.length; i += 2) {
            // Each child view is built fresh by the adapter and its select button is clicked,
            // which relies on the listener being bound to the coupon data, not to a view on
            // screen.
            coupons.getExpandableListAdapter().getChildView(groupChild[i], groupChild[i + 1], false, null, coupons)
                    .findViewById(R.id.coupon_item_select_ib).performClick();
        }
        root.findViewById(R.id.dialog_my_usable_coupon_confirm_bt).performClick();
        waitFor(() -> false, 100);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String orderedMessage() {
        // Waits for any dialog to appear, so the caller resets ShadowAlertDialog first to avoid
        // matching an older dialog.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void anOrderDeductsTheChosenCouponsWhichGetUsedAndIsRecordedAsSpending() {
        Activity benefit = benefit(true);
        Activity order = claimThenOrder(benefit, 3, 0, 1);
        assertEquals("东坡肘子馆", text(order, R.id.activity_order_confirmation_name_tv));
        assertEquals("13800000001", text(order, R.id.activity_order_confirmation_phone_tv));
        ((EditText) order.findViewById(R.id.activity_order_confirmation_money_et1)).setText("100");
        ((EditText) order.findViewById(R.id.activity_order_confirmation_remark_et)).setText("两份肘子");
        // Chooses the first coupon of group 0 and the first of group 1, one reduction coupon and
        // one general coupon.
        chooseCoupons(order, 0, 0, 1, 0);
        assertEquals("满50减10优惠券，3通用券", text(order, R.id.activity_order_confirmation_use_coupon_tv));
        // Worked total: 100 minus 10 for the reduction coupon minus 3 for the general coupon gives
        // 87.00.
        assertTrue(text(order, R.id.activity_order_confirmation_settlement_tv).startsWith("87.00元"));
        ShadowAlertDialog.reset();
        order.findViewById(R.id.activity_order_confirmation_submit_bt).performClick();
        assertEquals("下单成功,请联系商家付款87.00元!", orderedMessage());
        // After a successful order, the submit button and the amount field are disabled.
        assertFalse(order.findViewById(R.id.activity_order_confirmation_submit_bt).isEnabled());
        assertFalse(order.findViewById(R.id.activity_order_confirmation_money_et1).isEnabled());

        pause();
        benefit.findViewById(R.id.activity_benefit_bill_ib).performClick();
        ListView records = loaded(launch(next()).get().findViewById(R.id.general_refresh_list_view), 1);
        assertEquals("东坡肘子馆", ((TextView) row(records, 0, R.id.xpense_tracker_item_merchant_name_tv)).getText());
        assertEquals("¥87.00", ((TextView) row(records, 0, R.id.xpense_tracker_item_new_price_tv)).getText());
        assertEquals("¥100.00", ((TextView) row(records, 0, R.id.xpense_tracker_item_original_price_tv)).getText());
        // The record shows the payable 87.00, the original 100.00 and both coupons' rules in one
        // tag.
        assertEquals("满50元减10元，活动商家通用", ((TextView) row(records, 0, R.id.xpense_tracker_item_coupon_tag_tv)).getText());
        // 两张券都已使用
        pause();
        benefit.findViewById(R.id.activity_benefit_my_coupon_bt).performClick();
        Activity mine = launch(next()).get();
        ((TabLayout) mine.findViewById(R.id.activity_my_coupon_tab_layout)).getTabAt(2).select();
        // Both coupons used in the order now appear on the used tab.
        assertEquals("已使用", ((TextView) row(loaded(page(mine, 2), 2), 0, R.id.coupon_item_operate_tv)).getText());
    }

    @Test
    public void anOrderNeedsAnAmountAndCouponsWithinTheirRules() {
        // Here the second coupon is the food cash coupon at tab 0, position 1, out of three rows.
        Activity order = claimThenOrder(benefit(true), 0, 1, 3);
        EditText money = order.findViewById(R.id.activity_order_confirmation_money_et1);
        clearToasts();
        order.findViewById(R.id.activity_order_confirmation_submit_bt).performClick();
        assertTrue(toastShows("请输入消费金额!"));
        // 只打了小数点：不崩，结算为空
        money.setText(".");
        // An amount that is only "." doesn't crash and leaves the settlement label empty.
        assertEquals("", text(order, R.id.activity_order_confirmation_settlement_tv));
        money.setText("30");
        // 同组只能选一张；满50减10 在 30 元时不能用
        clearToasts();
        // Two coupons from group 0 conflict: a toast is shown and no coupon is applied.
        chooseCoupons(order, 0, 0, 0, 1);
        assertEquals("同类别券不可叠加使用哦!", ShadowToast.getTextOfLatestToast());
        assertEquals("未使用", text(order, R.id.activity_order_confirmation_use_coupon_tv));
        chooseCoupons(order, 0, 1);
        assertEquals("5现金优惠券", text(order, R.id.activity_order_confirmation_use_coupon_tv));
        // Worked total: 30 minus 5 cash gives 25.00. The reduction coupon needs a spend of at
        // least 50, so it isn't applicable at 30.
        assertTrue(text(order, R.id.activity_order_confirmation_settlement_tv).startsWith("25.00元"));
        // 改了金额，选的券作废
        money.setText("35");
        // Editing the amount clears the chosen coupons, so the order at 35 pays the full 35.00.
        assertEquals("未使用", text(order, R.id.activity_order_confirmation_use_coupon_tv));
        ShadowAlertDialog.reset();
        pause();
        order.findViewById(R.id.activity_order_confirmation_submit_bt).performClick();
        assertEquals("下单成功,请联系商家付款35.00元!", orderedMessage());
    }

    @Test
    public void spendingRecordsComeTwentyToAPage() {
        Activity benefit = benefit(true);
        int[] placed = {0};
        for (int i = 1; i <= 21; i++) {
            // Orders are placed directly through OrderConfirmationModel, skipping the UI. The
            // callback counts a result code of 101 as a placed order.
            new OrderConfirmationModel().orderConfirmation("orderConfirmation", 1, 0, 0, 4, i, i, null, null,
                    (result, o) -> placed[0] += result.getCode() == 101 ? 1 : 0);
        }
        // All 21 callbacks must have reported success before the records screen opens.
        assertTrue(waitFor(() -> placed[0] == 21, 10000));
        pause();
        benefit.findViewById(R.id.activity_benefit_bill_ib).performClick();
        Activity records = launch(next()).get();
        // The first page holds 20 of the 21 records, with the order placed last, for 21.00, at the
        // top.
        ListView list = loaded(records.findViewById(R.id.general_refresh_list_view), 20);
        assertEquals("¥21.00", ((TextView) row(list, 0, R.id.xpense_tracker_item_new_price_tv)).getText());
        assertEquals("未使用优惠券", ((TextView) row(list, 0, R.id.xpense_tracker_item_coupon_tag_tv)).getText());
        SmartRefreshLayout more = records.findViewById(R.id.general_refresh_list_sp_view);
        pause();
        // The first autoLoadMore is accepted and brings the 21st row.
        assertTrue(more.autoLoadMore());
        pause();
        loaded(list, 21);
        pause();
        // The test expects a further load to be refused once a page shorter than 20 rows has
        // arrived.
        assertFalse(more.autoLoadMore());
    }
}
