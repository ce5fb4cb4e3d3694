/*
 * Robolectric tests drive the app's start-up chain one screen at a time: consent dialog, city
 * choice, init data from a stub server, guidance pages, update dialog, cached splash ad, and
 * finally the main screen. Screens are not chained automatically: next() takes the Intent an
 * activity started, and launch(...) builds the next activity from it. State that carries the chain
 * forward lives in the app preferences (written with Tools.updateBusLiftSp) and in the AreaManager
 * and UserManager singletons. Tests preset that state to skip earlier steps, and edit or stop the
 * stub server to shape the replies the app gets.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.exitStatusOf;
import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lordero.bus.activity.CutCityActivity;
import com.lordero.bus.activity.GuidanceActivity;
import com.lordero.bus.activity.LauncherActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.advertising.LauncherAdActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.SDCard;
import com.lordero.bus.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import com.mob.MobSDK;
import stubserver.StubServer;

/**
 * 启动流程：隐私同意、选城市、初始化数据、引导页、更新提示、开屏广告、主界面
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * Per-test stub server; tests edit its store() to change replies, or stop it early so every
     * request fails.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // Started before each test so the app's network calls during start-up have a server to
        // reach.
        server = BusTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so a test never leaves its server running for the
        // next one.
        server.stop();
    }

    private static Activity launcher() {
        // setup() takes the activity through create, start and resume, so its routing decision
        // (consent dialog or next screen) has already run when this returns.
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    private static Intent next() {
        // One-element array because the lambda may only capture an effectively final local; each
        // nextStartedActivity call takes an intent off the queue, so the polled value must be kept
        // rather than fetched again.
        Intent[] next = new Intent[1];
        // Fails the test if no screen was started within 10 seconds.
        assertTrue("应用没有打开下一个页面", waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** 对话框按钮的点击经主线程消息分发 */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the queued click message so the listener's effects exist before the caller asserts;
        // without idle the button handler would not yet have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void agreed(int areaId) {
        // Stored consent plus a chosen area makes the launcher skip both the consent dialog and
        // the city picker.
        Tools.updateBusLiftSp("complianceAuth", "true");
        AreaManager.Companion.getInstance().setAreaId(areaId);
    }

    @Test
    public void firstLaunchShowsConsentWithBothLinksAndRefusingEndsTheApp() {
        // No consent preference is stored yet, so the launcher shows the consent dialog.
        Activity activity = launcher();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content view is a TextView whose Spanned text carries the two document
        // links as URLSpans, checked in the order they appear.
        TextView text = (TextView) shadowOf(dialog).getView();
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals("http://terms.example/yhxy.html", links[0].getURL());
        assertEquals("http://terms.example/yszc.html", links[1].getURL());

        // The negative button ends the app; exitStatusOf reports the status the app exits with,
        // which must be -1.
        Integer status = exitStatusOf(() -> click(dialog, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Integer.valueOf(-1), status);
        assertTrue(activity.isFinishing());
        // Read with a "false" default so the check also passes when refusing stored nothing at
        // all.
        assertEquals("false", Tools.getBusLiftParam("complianceAuth", "false"));
    }

    @Test
    public void agreeingStoresConsentTellsTheSdksAndAsksForACity() {
        // Both SDK consent flags start false, so the later true values prove the positive button
        // switched them on.
        JCollectionAuth.setAuth(RuntimeEnvironment.getApplication(), false);
        MobSDK.submitPolicyGrantResult(false);
        launcher();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("true", Tools.getBusLiftParam("complianceAuth"));
        assertTrue(JCollectionAuth.getAuth());
        assertTrue(MobSDK.getPolicyGrantResult());
        // Consent given but no area chosen yet, so the launcher's next screen is the city picker.
        assertEquals(CutCityActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pickingACityLoadsInitDataThenGuidanceThenMain() {
        Tools.updateBusLiftSp("complianceAuth", "true");
        // The user's phone is what the init data lookup matches against to return the full user
        // record checked below.
        UserManager.Companion.getInstance().setUserInfo(
                new com.google.gson.Gson().fromJson("{\"id\":1,\"phone\":\"13800000001\"}", com.lordero.bus.entity.UserInfo.class));
        Activity city = Robolectric.buildActivity(CutCityActivity.class).setup().get();
        city.findViewById(R.id.activity_cut_city_dp_select_ib).performClick();
        // This button selects area 1 and stores it as the default area.
        assertEquals(1, AreaManager.Companion.getInstance().getDefaultAreaId());

        // Builds the screen the city picker started; that screen requests init data and then
        // starts the guidance screen.
        launch(next());
        Intent guidance = next();
        assertEquals(GuidanceActivity.class.getName(), guidance.getComponent().getClassName());
        // init_data 的结果已保存：用户(按手机号)、参数、活动、开屏广告、推送标签与别名
        assertEquals("巴士小王", UserManager.Companion.getInstance().getUserInfo().getNickname());
        assertTrue(Tools.getBusLiftParam("paramTxt").contains("\"isShared\":1"));
        // The activity record is kept on the application object, not in preferences.
        assertEquals(1, ((BusApp) BusApp.mContext).getActivityInfo().getId());
        assertTrue(Tools.getBusLiftParam("adInfo").contains("ad.png"));
        assertTrue(JPushInterface.getTags().contains("area_1"));
        assertEquals("13800000001", JPushInterface.getAlias());

        Activity guide = launch(guidance).get();
        ViewPager pager = guide.findViewById(R.id.activity_guidance_pager_view);
        // Moves to the last guidance page before pressing start, as a user swiping through would.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.activity_guidance_start_tv).performClick();
        Intent main = next();
        assertEquals(MsgjMainActivity.class.getName(), main.getComponent().getClassName());
        launch(main);
        // 主界面记下引导页版本，下次启动不再显示引导页、也不再询问同意
        assertEquals(202401070L, Tools.getLongData("lastGuidanceVersionCode"));
        // Without the ad seed the second launch has no splash ad and can go straight to the main
        // screen.
        server.store().seed.remove("ad");
        // Clears earlier dialogs so the null check proves the second launch showed no consent
        // dialog.
        ShadowDialog.reset();
        Activity again = launcher();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MsgjMainActivity.class.getName(), next().getComponent().getClassName());
        // The launcher finishes itself once it has started the main screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUnopenedCountyShowsItsDialogAndStays() {
        Activity city = Robolectric.buildActivity(CutCityActivity.class).setup().get();
        // This county button only shows a not-opened dialog.
        city.findViewById(R.id.activity_cut_city_hy_select_ib).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("巴士生活暂未开通洪雅地区!", shadowOf(dialog).getMessage().toString());
        assertNull(nextStartedActivity());
        // Area id 0 shows the choice was not saved, and no screen was started.
        assertEquals(0, AreaManager.Companion.getInstance().getDefaultAreaId());
    }

    @Test
    public void failingInitDataStillReachesTheMainScreen() {
        // Stopped before launch so the init data request fails.
        server.stop();
        agreed(2);
        // Same guidance version the main screen records, so the guidance pages are skipped.
        Tools.updateBusLiftSp("lastGuidanceVersionCode", "202401070");
        launcher();
        assertEquals(MsgjMainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aNewVersionShowsTheUpdateDialogAndCancelGoesOn() {
        // A version record the app treats as newer than itself, so the launcher shows the update
        // dialog with its content text.
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", 202501010);
        version.addProperty("versionName", "6.0.0");
        version.addProperty("content", "修复已知问题");
        version.addProperty("downUrl", "http://api.bus-service.example:8182/apk/BusLife.apk");
        server.store().version = version;
        agreed(1);
        Tools.updateBusLiftSp("lastGuidanceVersionCode", "202401070");
        // No ad, so cancelling the update leads straight to the main screen.
        server.store().seed.remove("ad");
        launcher();
        // The dialog appears only after the version reply arrives, hence polling for it.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MsgjMainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aCachedAdOpensTheAdScreenWhichCountsDownToMain() throws IOException {
        agreed(1);
        Tools.updateBusLiftSp("lastGuidanceVersionCode", "202401070");
        String imgUrl = "http://activity.bus-service.example/img/ad.png";
        // Cached ad record with ms 3; its imgUrl decides which cache file the launcher looks for.
        Tools.updateBusLiftSp("adInfo", "{\"name\":\"巴士生活\",\"webUrl\":\"\",\"imgUrl\":\"" + imgUrl
                + "\",\"ms\":3,\"bgColor\":\"#FFFFFF\"}");
        // The image file is written at the cache path the app resolves for this URL, so the ad
        // counts as already downloaded.
        File image = SDCard.Companion.getResourceCacheFile(imgUrl, "/BusLife/img/");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Stopped so the launcher decides from the cached ad alone.
        server.stop();
        launcher();
        Intent ad = next();
        assertEquals(LauncherAdActivity.class.getName(), ad.getComponent().getClassName());
        Activity adScreen = launch(ad).get();
        // 图片加载结束(成功或失败)后开始倒计时，数到 0 进入主界面
        waitFor(() -> false, 1000);
        // Four seconds of looper time cover the countdown from the ad's ms value of 3 down to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MsgjMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(adScreen.isFinishing());
    }
}
