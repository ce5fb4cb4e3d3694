/*
 * Tests the ride QR-code page against the stub server. qrContent decodes the image currently on
 * the page with ZXing, and the result is compared with the last code the server recorded in its
 * rideCodes array. The tests also exercise the notice dialog whose "don't show again" checkbox is
 * saved as isShowTransfer, the refresh button, the bill and recharge links that change with the
 * area and the login state, and the download QR code on the My tab. A user without balance gets an
 * error image and no code is issued.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.WaitCarTest.click;
import static com.lordero.bus.WaitCarTest.latestAlert;
import static com.lordero.bus.WaitCarTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsWalletDetailsActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.QrCodeActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.RechargeActivity;
import com.lordero.bus.activity.RideQrCodeActivity;
import com.lordero.bus.activity.RsWalletDetailsActivity;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.StubServer;

/**
 * 乘车码：等车页的乘车码入口 → Device/ScanCode/CreatePhoneCode(code 200 + 由用户算出的内容)→ 二维码图片；
 * 首次的通告框、刷新、账单和充值入口(按地区)；“我的”页的下载二维码
 */
@RunWith(RobolectricTestRunner.class)
public class RideCodeTest {

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServer();
        WaitCarTest.prepareHost();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("amap.location");
    }

    /** 读出页面上二维码图片的内容；还没有二维码时为 null */
    private static String qrContent(Activity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.activity_ride_qr_code_iv)).getDrawable();
        // Before a code arrives, or when the error image is set, the drawable is not a
        // BitmapDrawable, so there is nothing to decode.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Copies the bitmap row by row into one int array of width×height pixels, the layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    private static String lastIssuedCode(StubServer server) {
        JsonArray codes = server.store().array("rideCodes");
        // Returns null on an empty array, so a caller comparing it with qrContent can also match
        // the "no code" case.
        return codes.size() == 0 ? null : codes.get(codes.size() - 1).getAsJsonObject().get("code").getAsString();
    }

    @Test
    public void theRideCodeFromTheWaitTabIsTheCodeTheServerIssued() {
        BusTestSupport.logIn(server, "13800000001");
        System.setProperty("amap.location", "30.0466,103.8350");
        MsgjMainActivity main = WaitCarTest.openAndLocate();
        main.findViewById(R.id.activity_main_ms_qr_code_view).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(RideQrCodeActivity.class.getName(), intent.getComponent().getClassName());
        RideQrCodeActivity ride = (RideQrCodeActivity) BusTestSupport.launch(intent).get();

        AlertDialog notice = latestAlert();
        assertTrue(notice.findViewById(R.id.ride_qr_code_notify_item_cb) instanceof CheckBox);
        assertTrue(until(() -> qrContent(ride) != null, 10000));
        // The decoded image must equal the most recent code the server issued, not merely be some
        // readable code.
        assertEquals(lastIssuedCode(server), qrContent(ride));
        assertTrue(qrContent(ride).startsWith("MSGJ1-"));
        JsonObject issued = server.store().array("rideCodes").get(0).getAsJsonObject();
        // The position is sent to the server as longitude,latitude, the reverse of the property
        // order; 103.8350 becomes 103.835 because the number is written without trailing zeros.
        assertEquals("103.835,30.0466", issued.get("location").getAsString());
        assertEquals("乘车二维码", ((TextView) ride.findViewById(R.id.header_layout_content_tv)).getText().toString());
    }

    @Test
    public void theNoticeRefreshAndLinksFollowTheRules() {
        BusTestSupport.logIn(server, "13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RideQrCodeActivity.class);
        RideQrCodeActivity ride = (RideQrCodeActivity) BusTestSupport.launch(intent).get();
        // 通告框：不勾“不再提示”就每次都出现
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("false", Tools.getBusLiftParam("isShowTransfer"));
        assertTrue(until(() -> qrContent(ride) != null, 10000));
        String first = qrContent(ride);

        // 刷新：服务器发一个新码
        ride.findViewById(R.id.activity_ride_qrcode_refresh_view).performClick();
        // Waits until a code is showing and it differs from the first one, proving the refresh
        // replaced the image and did not just redraw it.
        assertTrue(until(() -> qrContent(ride) != null && !first.equals(qrContent(ride)), 10000));
        assertEquals(lastIssuedCode(server), qrContent(ride));
        assertEquals(2, server.store().array("rideCodes").size());

        ride.findViewById(R.id.activity_ride_qrcode_zhangdan_view).performClick();
        assertEquals(MsWalletDetailsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        ride.findViewById(R.id.activity_ride_qrcode_chongzhi_view).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // A second launch of the same intent shows the notice again; this time the box is checked
        // before dismissing.
        BusTestSupport.launch(intent);
        AlertDialog notice = latestAlert();
        ((CheckBox) notice.findViewById(R.id.ride_qr_code_notify_item_cb)).setChecked(true);
        click(notice, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("true", Tools.getBusLiftParam("isShowTransfer"));
        // Clears recorded alerts so the later null check can only pass if the 仁寿 page shows no
        // notice.
        org.robolectric.shadows.ShadowAlertDialog.reset();

        // 仁寿：等车页上的是仁寿乘车码入口，账单去仁寿的钱包明细；已勾选的通告不再出现
        AreaManager.Companion.getInstance().setAreaId(2);
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        main.findViewById(R.id.activity_main_rs_qr_code_view).performClick();
        RideQrCodeActivity renshou = (RideQrCodeActivity) BusTestSupport.launch(nextStartedActivity()).get();
        assertNull(latestAlert());
        renshou.findViewById(R.id.activity_ride_qrcode_zhangdan_view).performClick();
        assertEquals(RsWalletDetailsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // 退出登录后：账单、充值都先去登录
        UserManager.Companion.getInstance().clearUserInfo();
        // Once the user info is cleared, the recharge link opens LoginActivity instead of
        // recharge.
        BoardingTest.clickAgain(renshou.findViewById(R.id.activity_ride_qrcode_chongzhi_view));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithoutBalanceGetsTheErrorImageAndALoggedOutUserTheLogin() {
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        main.findViewById(R.id.activity_main_ms_qr_code_view).performClick();
        // A tap on the ride-code entry while logged out goes straight to login without opening the
        // code page.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        BusTestSupport.logIn(server, "13800000002");
        // Sets the saved flag so the notice is skipped and only the image is checked.
        Tools.updateBusLiftSp("isShowTransfer", "true");
        RideQrCodeActivity ride = (RideQrCodeActivity) BusTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), RideQrCodeActivity.class)).get();
        ImageView qr = ride.findViewById(R.id.activity_ride_qr_code_iv);
        // Polls the drawable's source resource until it becomes the error image, and confirms that
        // the server issued no code for this user.
        assertTrue(until(() -> shadowOf(qr.getDrawable()).getCreatedFromResId() == R.mipmap.ride_qrcode_error, 10000));
        assertEquals(0, server.store().array("rideCodes").size());
    }

    @Test
    public void theMyTabOpensTheDownloadQrCode() {
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        ((ViewPager) main.findViewById(R.id.activity_msgj_main_vp)).setCurrentItem(4);
        until(() -> main.findViewById(R.id.activity_my_setting_qr_code_tv) != null, 2000);
        main.findViewById(R.id.activity_my_setting_qr_code_tv).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), intent.getComponent().getClassName());
        Activity qr = BusTestSupport.launch(intent).get();
        assertEquals("二维码下载", ((TextView) qr.findViewById(R.id.header_layout_content_tv)).getText().toString());
        qr.findViewById(R.id.header_layout_left_operate_ib).performClick();
        assertTrue(qr.isFinishing());
    }
}
