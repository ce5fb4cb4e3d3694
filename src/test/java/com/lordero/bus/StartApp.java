/*
 * Runs the app as a first-time user inside Robolectric with the stub server, from the launcher
 * through consent, city choice, guidance and the main screen's location prompt to each of the five
 * tabs. Each page reached is printed and drawn to a numbered PNG under target/screens. Pages are
 * followed by polling for the next started intent and launching it by hand. main runs this one
 * test through JUnitCore, so it can be started as a plain program, and its exit status is 0 only
 * if the walk succeeded.
 */
package com.lordero.bus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.activity.LauncherActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

/**
 * 启动命令：起替身服务器，在 Robolectric(这里的宿主)里从启动页 LauncherActivity 运行应用，
 * 像第一次使用的人那样走下去(同意条款、选城市、看引导、进主界面、允许等车页定位、切换五个标签)，
 * 打印到达的每个页面，并把截图存到 target/screens/。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * A relative path, resolved against the working directory of the run.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Counter for file-name prefixes; it is incremented before each save, so the first screenshot
     * is 01 and the files sort in the order they were taken.
     */
    private int shot;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 1 on any failure; the traces were printed above, since JUnitCore does not
        // print them here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException, InterruptedException {
        SCREENS.mkdirs();
        // 本机的定位服务开着(应用先看它，再申请定位权限)
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        StubServer server = BusTestSupport.startServer();
        try {
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            screen(launcher, "LauncherActivity (服务条款和隐私协议)", consent);
            consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            Activity city = follow();
            screen(city, "CutCityActivity (选择城市)", null);
            city.findViewById(R.id.activity_cut_city_dp_select_ib).performClick();

            // Launches the page the city choice opens; the guidance page is the next intent that
            // page starts in turn.
            follow();
            Intent next = waitForNext();
            Activity guidance = BusTestSupport.launch(next).get();
            screen(guidance, "GuidanceActivity (引导页)", null);
            ViewPager pager = guidance.findViewById(R.id.activity_guidance_pager_view);
            // Jumps to the last guidance page, where the start button is tapped.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            BusTestSupport.waitFor(() -> false, 300);
            guidance.findViewById(R.id.activity_guidance_start_tv).performClick();

            MsgjMainActivity main = (MsgjMainActivity) follow();
            // 等车页第一次问定位权限：像新用户那样点“开启”并在系统的权限申请里允许
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            screen(main, "MsgjMainActivity 等车 (定位权限)", ask);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            BusTestSupport.waitFor(() -> false, 200);
            ShadowActivity.PermissionsRequest request = Shadows.shadowOf(main).getLastRequestedPermission();
            Shadows.shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
            // A fresh int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            TextView sites = main.findViewById(R.id.activity_main_site_num_tv);
            // Up to 100 rounds of 100 ms looper time plus a 20 ms real sleep, that is at most 10
            // seconds of looper time, until the nearby-stop count is no longer 0站.
            for (int i = 0; i < 100 && sites.getText().toString().equals("0站"); i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("等车页定位后附近: " + sites.getText());
            ViewPager tabs = main.findViewById(R.id.activity_msgj_main_vp);
            // The names follow the ViewPager's item order 0 to 4 and are used only for labels and
            // file names.
            String[] names = {"等车", "线路", "发现", "消息", "我的"};
            for (int i = 0; i < names.length; i++) {
                tabs.setCurrentItem(i);
                BusTestSupport.waitFor(() -> false, 1500);
                screen(main, "MsgjMainActivity 标签 " + names[i], null);
            }
        } finally {
            server.stop();
        }
    }

    /** 启动应用发出的下一个页面 */
    private Activity follow() {
        return BusTestSupport.launch(waitForNext()).get();
    }

    private Intent waitForNext() {
        Intent[] next = new Intent[1];
        // Polls for up to 15 seconds and keeps the first non-null intent through a one-element
        // array the lambda can write to.
        if (!BusTestSupport.waitFor(() -> (next[0] = BusTestSupport.nextStartedActivity()) != null, 15000)) {
            throw new AssertionError("应用没有打开下一个页面");
        }
        return next[0];
    }

    private void screen(Activity activity, String name, Dialog dialog) throws IOException {
        // The condition never holds, so this just gives the page 200 ms to settle before it is
        // drawn.
        BusTestSupport.waitFor(() -> false, 200);
        System.out.println("到达页面: " + name);
        save(activity.getWindow().getDecorView(), name);
        if (dialog != null) {
            save(dialog.getWindow().getDecorView(), name + " 对话框");
        }
    }

    private void save(View view, String name) throws IOException {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects zero dimensions,
        // so such views are skipped without a file.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Each run of spaces, parentheses or slashes becomes one underscore; for example, the
        // first screenshot becomes 01-LauncherActivity_服务条款和隐私协议_.png.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shot, name.replaceAll("[ ()/]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the bitmap as PNG; for lossless PNG the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  截图: " + file.getPath());
    }
}
