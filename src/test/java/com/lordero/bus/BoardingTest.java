/*
 * Drives the scan-to-board flow under Robolectric against an in-process stub server that is
 * started before each test and stopped after it. The helpers open the main screen, launch the
 * scanner with camera permission already granted, paint a QR code into a synthetic preview frame
 * and hand that frame to the shadow camera's preview callback. They then poll until the app starts
 * its next screen. The tests check the success screen together with the stub store's balance and
 * ride records, the login, clause and confirm gates, the passenger-count picker, the screen for
 * each scan outcome and the permission-denied dialog. State shared across steps is the server
 * field, the camera held by the CameraManager singleton, and the application's queue of started
 * intents, from which each nextStartedActivity call takes one.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.WaitCarTest.click;
import static com.lordero.bus.WaitCarTest.latestAlert;
import static com.lordero.bus.WaitCarTest.message;
import static com.lordero.bus.WaitCarTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.lordero.bus.activity.CaptureMicaActivity;
import com.lordero.bus.activity.GetOnBusPriceErrorActivity;
import com.lordero.bus.activity.GetOnBusScanErrorActivity;
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.ReadClauseActivity;
import com.lordero.bus.activity.RechargeActivity;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * 扫码上车：上车人数(1-3、更多 4..30)→ 登录与条款 → 确认 → 扫码页；相机(Robolectric 的相机替身)拍到的二维码由应用自己的
 * zxing 类识别 → Npay/deductionN 从余额扣费 → 成功页；余额不足、其他失败、网址二维码、空码、认不出的画面
 */
@RunWith(RobolectricTestRunner.class)
public class BoardingTest {

    /** seed.json 里已有的乘车记录(账单用) */
    private static final int SEEDED_RIDES = 3;

    /**
     * Replaced in every setUp and stopped in tearDown, so each test sees only the store it seeded
     * and never another test's rides or balances.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServer();
        WaitCarTest.prepareHost();
        // 扫码的用例不需要定位：定位服务关着，只关掉它的提示框
        WaitCarTest.locationService(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MsgjMainActivity main() {
        // setup() takes the activity through its full start lifecycle, so the screen's views and
        // click handlers exist before the test touches them.
        MsgjMainActivity main = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        AlertDialog ask = latestAlert();
        // An alert may appear when the main screen starts. Dismissing it with the negative button
        // means the dialogs the test looks at afterwards are the ones the test itself opened.
        if (ask != null) {
            click(ask, AlertDialog.BUTTON_NEGATIVE);
        }
        return main;
    }

    /** 相机打开的扫码页(已有相机权限)：预览画面就绪 */
    static CaptureMicaActivity openScanner(Intent intent) {
        // Permission is granted before launch, so the scanner takes the camera path and not the
        // denied-permission dialog covered by the last test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureMicaActivity capture = (CaptureMicaActivity) BusTestSupport.launch(intent).get();
        SurfaceView preview = capture.findViewById(R.id.activity_capture_mica_preview_view);
        // Robolectric's fake holder never reports a surface on its own. surfaceCreated is
        // therefore delivered by hand to each registered callback, as the system would do when the
        // preview surface appears.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return capture;
    }

    /** 相机拍到一帧：画面中央是内容为 text 的二维码(text 为 null 时是一片空白) */
    static void showToCamera(String text) {
        // The camera is read reflectively from CameraManager's private field, so this only works
        // after openScanner has opened it.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame such as NV21 has a full-size luma plane followed by a
        // half-size chroma plane. For example, 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma 255 makes the whole picture white.
        Arrays.fill(frame, (byte) 255);
        // Chroma 128 is the neutral value, so the frame carries no colour and only the luma plane
        // forms the image.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            try {
                Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                // Encoding as UTF-8 turns a plate's Chinese characters into bytes the decoder can
                // read back as the same text.
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                ByteMatrix code = Encoder.encode(text, ErrorCorrectionLevel.M, hints).getMatrix();
                // The code covers about a third of the shorter side, and 8 extra modules leave a
                // quiet zone. For a 640×480 preview and a 21-module code: 480 / 3 = 160 and 160 /
                // 29 = 5, so each module is 5×5 pixels and the code is 105 pixels wide. This needs
                // the shorter side to be at least three times (modules + 8), otherwise scale is 0.
                int scale = Math.min(size.width, size.height) / 3 / (code.getWidth() + 8);
                // The left and top offsets centre the scaled code in the frame.
                int left = (size.width - code.getWidth() * scale) / 2;
                int top = (size.height - code.getHeight() * scale) / 2;
                for (int y = 0; y < code.getHeight() * scale; y++) {
                    for (int x = 0; x < code.getWidth() * scale; x++) {
                        if (code.get(x / scale, y / scale) == 1) {
                            // Only the luma plane is written: a dark module sets its pixels to 0
                            // at row × width + column.
                            frame[(top + y) * size.width + left + x] = 0;
                        }
                    }
                }
            } catch (com.google.zxing.WriterException e) {
                // Turning the checked encoder exception into an AssertionError fails the test
                // without forcing every caller to declare it.
                throw new AssertionError(e);
            }
        }
        // The finished frame goes to whatever preview callback the scanner registered, as one
        // captured camera frame.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Decoding and the boarding request finish asynchronously, so this polls for up to 10 seconds.
     */
    static Intent waitForNext() {
        // The one-element array lets the lambda keep the intent it pulled. Each
        // nextStartedActivity call removes that intent from the queue, so it cannot be fetched a
        // second time.
        Intent[] next = new Intent[1];
        assertTrue("没有打开下一个页面", until(() -> (next[0] = nextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** 已登录用户在等车页选 2 人扫码上车，扫到车上的二维码(车牌)，停在成功页 */
    static GetOnBusSuccessActivity boardTwo(MsgjMainActivity main, String plate) {
        // Picking the 2-person radio button updates the scan button's label, which the next
        // assertion checks.
        main.findViewById(R.id.scan_car_view_two_number_rb).performClick();
        TextView scanTv = main.findViewById(R.id.scan_car_view_number_tv);
        assertEquals("扫码上车(2人)", scanTv.getText().toString());
        main.findViewById(R.id.scan_car_now_view).performClick();
        // With two passengers, tapping scan first shows a confirmation, and the scanner is only
        // started after the positive button.
        AlertDialog confirm = latestAlert();
        assertEquals("确定2人同时上车吗？", message(confirm));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        Intent scan = nextStartedActivity();
        assertEquals(CaptureMicaActivity.class.getName(), scan.getComponent().getClassName());
        // The passenger count travels as a String extra, and type 1 is passed with it.
        assertEquals("2", scan.getStringExtra("upCarNumber"));
        assertEquals(1, scan.getIntExtra("type", 0));
        CaptureMicaActivity capture = openScanner(scan);
        showToCamera(plate);
        Intent success = waitForNext();
        assertEquals(GetOnBusSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The scanner finishes itself once it hands off to the success screen.
        assertTrue(capture.isFinishing());
        // Robolectric records started intents but does not launch them, so the success screen is
        // built from the recorded intent.
        return (GetOnBusSuccessActivity) BusTestSupport.launch(success).get();
    }

    @Test
    public void twoPassengersScanTheBusCodeAndTheFareIsCharged() {
        // Logging in first skips the login and clause redirects that the next test covers.
        BusTestSupport.logIn(server, "13800000001");
        GetOnBusSuccessActivity success = boardTwo(main(), "川Z10001");

        Intent intent = success.getIntent();
        assertEquals("2", intent.getStringExtra("upCarNumber"));
        assertEquals("川Z10001", intent.getStringExtra("carNo"));
        assertEquals(3, ((RedPacket) intent.getSerializableExtra("redPacket")).getId());
        assertEquals("2人", ((TextView) success.findViewById(R.id.activity_get_on_bus_success_title_tv)).getText().toString());
        // The success screen shows the plate with a space after its first two characters.
        assertEquals("川Z 10001", ((TextView) success.findViewById(R.id.activity_get_on_bus_success_carno_tv)).getText().toString());
        assertEquals(intent.getStringExtra("upTime"),
                ((TextView) success.findViewById(R.id.activity_get_on_bus_success_time_tv)).getText().toString());
        assertEquals("巴士小王", ((TextView) success.findViewById(R.id.activity_get_on_bus_success_name_tv)).getText().toString());

        // 1路每人 2 元：两人从 12.50 元的余额里扣 4 元，记一条乘车记录
        assertEquals(850, server.store().userByPhone("13800000001").get("balance").getAsInt());
        // Money in the store is kept in fen: 1250 − 2 × 200 = 850, and the ride stores money 400
        // next to amount 4.0 in yuan.
        JsonArray rides = server.store().array("rides");
        assertEquals(SEEDED_RIDES + 1, rides.size());
        // The new ride is appended after the seeded ones, so it is at index SEEDED_RIDES, the
        // fourth entry.
        JsonObject ride = rides.get(SEEDED_RIDES).getAsJsonObject();
        assertEquals("1路", ride.get("lineName").getAsString());
        assertEquals("2", ride.get("pno").getAsString());
        assertEquals(400, ride.get("money").getAsInt());
        assertEquals(4.0, ride.get("amount").getAsDouble(), 1e-9);
        // The ride's time and the upTime extra on the success screen must be the same value.
        assertEquals(intent.getStringExtra("upTime"), ride.get("fndt").getAsString());
    }

    @Test
    public void thePassengerCountNeedsALoggedInUserWhoHasReadTheClause() {
        MsgjMainActivity main = main();
        TextView scanTv = main.findViewById(R.id.scan_car_view_number_tv);
        // With no user logged in, tapping scan opens the login screen and not the scanner.
        main.findViewById(R.id.scan_car_now_view).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        BusTestSupport.logIn(server, "13800000001");
        // Changing the stub's user has no effect on the app until logIn copies that user into the
        // app again.
        server.store().userByPhone("13800000001").addProperty("iread", 0);
        BusTestSupport.logIn(server, "13800000001");
        // A plain second tap within a second would be dropped, so clickAgain waits first.
        clickAgain(main.findViewById(R.id.scan_car_now_view));
        assertEquals(ReadClauseActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // 一个人不用确认，直接去扫码
        server.store().userByPhone("13800000001").addProperty("iread", 1);
        BusTestSupport.logIn(server, "13800000001");
        clickAgain(main.findViewById(R.id.scan_car_now_view));
        Intent one = nextStartedActivity();
        assertEquals(CaptureMicaActivity.class.getName(), one.getComponent().getClassName());
        assertEquals("1", one.getStringExtra("upCarNumber"));

        // 更多：4..30 人，选第三项 6 人
        main.findViewById(R.id.scan_car_view_more_tv).performClick();
        AlertDialog more = latestAlert();
        ListView items = more.getListView();
        // Options 4 to 30 inclusive make 30 − 4 + 1 = 27 items.
        assertEquals(27, items.getCount());
        assertEquals("4人", items.getItemAtPosition(0));
        assertEquals("30人", items.getItemAtPosition(26));
        // Position 2 is the third option, 4 + 2 = 6 people.
        shadowOf(items).performItemClick(2);
        click(more, AlertDialog.BUTTON_POSITIVE);
        assertEquals("扫码上车(6人)", scanTv.getText().toString());
        // Choosing from the "more" list clears the 1-person radio button.
        assertFalse(((RadioButton) main.findViewById(R.id.scan_car_view_one_number_rb)).isChecked());
        clickAgain(main.findViewById(R.id.scan_car_view_more_tv));
        // Reopening the list keeps the earlier choice checked at position 2.
        assertEquals(2, latestAlert().getListView().getCheckedItemPosition());
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);

        clickAgain(main.findViewById(R.id.scan_car_now_view));
        AlertDialog confirm = latestAlert();
        assertEquals("确定6人同时上车吗？", message(confirm));
        click(confirm, AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the confirmation starts nothing, so the queue of started intents is still
        // empty.
        assertNull(nextStartedActivity());
        clickAgain(main.findViewById(R.id.scan_car_now_view));
        click(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("6", nextStartedActivity().getStringExtra("upCarNumber"));
    }

    /** 同一个按钮 1 秒内的第二次点击会被防重复点击丢掉：像人一样隔一会儿再点 */
    static void clickAgain(android.view.View view) {
        try {
            // The 1010 ms wait is just over the one-second window in which a repeated tap is
            // ignored.
            Thread.sleep(1010);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        // Idling the main looper runs the work the click posted before the test asserts on it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds the same intent the main screen sends (count as a String, type 1), so the scanner
     * tests can skip the main screen.
     */
    private static Intent scanIntent(String count) {
        return new Intent(RuntimeEnvironment.getApplication(), CaptureMicaActivity.class)
                .putExtra("upCarNumber", count).putExtra("type", 1);
    }

    @Test
    public void eachScanOutcomeHasItsScreen() {
        // 余额为 0 的用户：code 102 → 余额不足页 → 去充值
        BusTestSupport.logIn(server, "13800000002");
        openScanner(scanIntent("1"));
        showToCamera("川Z20001");
        Intent price = waitForNext();
        assertEquals(GetOnBusPriceErrorActivity.class.getName(), price.getComponent().getClassName());
        // The price-error screen shows the logged-in user's name.
        GetOnBusPriceErrorActivity priceError = (GetOnBusPriceErrorActivity) BusTestSupport.launch(price).get();
        assertEquals("眉山小李", ((TextView) priceError.findViewById(R.id.activity_get_on_bus_price_error_name_tv)).getText().toString());
        // Its action button opens recharge and closes the error screen.
        priceError.findViewById(R.id.activity_get_on_bus_price_error_operate_bt).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(priceError.isFinishing());

        // 不是本系统车辆的码：其他失败 → 扫码失败页
        BusTestSupport.logIn(server, "13800000001");
        openScanner(scanIntent("1"));
        showToCamera("川Z99999");
        Intent error = waitForNext();
        assertEquals(GetOnBusScanErrorActivity.class.getName(), error.getComponent().getClassName());
        BusTestSupport.launch(error);
        // A failed scan leaves the rides and the 1250 balance untouched.
        assertEquals(SEEDED_RIDES, server.store().array("rides").size());
        assertEquals(1250, server.store().userByPhone("13800000001").get("balance").getAsInt());

        // 网址二维码 → 网页
        CaptureMicaActivity capture = openScanner(scanIntent("1"));
        showToCamera("http://activity.bus-service.example/ad.html");
        Intent web = waitForNext();
        assertEquals(NetWebActivity.class.getName(), web.getComponent().getClassName());
        // The scanned address reaches the web screen inside a serialized WebInfo extra.
        assertEquals("http://activity.bus-service.example/ad.html", ((WebInfo) web.getSerializableExtra("webInfo")).getWebUrl());
        assertTrue(capture.isFinishing());

        // 认不出码的画面：不请求，接着取下一帧；之后扫到一个空内容的码 → 提示并关闭
        capture = openScanner(scanIntent("1"));
        // A blank frame contains no code, so the scanner makes no request.
        showToCamera(null);
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // The scanner putting a preview callback back in place shows it has asked for another
        // frame.
        assertTrue(until(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null, 5000));
        assertNull(nextStartedActivity());
        assertFalse(capture.isFinishing());
        // A condition that is never true just runs the main looper for about 2.1 seconds before
        // the next frame is shown.
        until(() -> false, 2100);
        // An empty string still encodes to a valid QR code; its decoded content is empty.
        showToCamera("");
        CaptureMicaActivity scanned = capture;
        assertTrue(until(scanned::isFinishing, 10000));
        // An empty result gives a toast and closes the scanner without opening another screen.
        assertEquals("扫码失败,请稍后重试!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    @Test
    public void withoutTheCameraPermissionTheScannerOffersSettingsOrLeaves() {
        BusTestSupport.logIn(server, "13800000001");
        // No camera permission is granted here, so the scanner has to ask for it.
        CaptureMicaActivity capture = (CaptureMicaActivity) BusTestSupport.launch(scanIntent("1")).get();
        // Denying permission leads to a dialog that offers the app's settings page.
        WaitCarTest.answerPermission(capture, false);
        AlertDialog dialog = latestAlert();
        assertEquals("相机权限被禁用,请去应用设置中开启相关权限!", message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the settings for this app's package and leaves the scanner
        // open.
        assertEquals("package:com.lordero.bus.activity", nextStartedActivity().getDataString());
        assertFalse(capture.isFinishing());

        CaptureMicaActivity again = (CaptureMicaActivity) BusTestSupport.launch(scanIntent("1")).get();
        WaitCarTest.answerPermission(again, false);
        // The negative button closes the scanner instead.
        click(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }
}
