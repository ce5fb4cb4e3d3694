/*
 * Holds the setup and helpers shared by the circle tests. Each test gets its own server, started
 * in setUp and stopped in tearDown, and a static interval in UIHelper is zeroed through
 * reflection. Helpers open the main activity on a tab, pull posts out of lists while skipping
 * header rows, and find badge views among siblings. Others read a private SmartRefreshLayout flag,
 * wait out real-time intervals, write random-pixel JPEGs, and push photos through the
 * PictureSelector album.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.fragment.TabDiscoveryFragment;
import com.luck.picture.lib.basic.PictureCommonFragment;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * 公交圈各测试共用：替身服务器、从主界面打开发现页、列表里的帖子、相册选照片等
 */
public abstract class CircleTestBase {

    /**
     * Replaced in every setUp and stopped in tearDown, so no server state carries over between
     * tests.
     */
    protected StubServer server;

    @Before
    public void setUp() throws IOException {
        // Must run before any activity is built, because the screens request data from this server
        // as soon as they open.
        server = BusTestSupport.startServerInMeishan();
        // 提示框 2 秒内只出一个：上一个测试的提示不挡这个测试的
        resetStatic(com.lordero.bus.utils.UIHelper.class, "lastTime");
    }

    /** 把类里记时间的静态字段归零(同一个类的测试之间静态字段不会重置) */
    static void resetStatic(Class<?> type, String field) {
        // Works only on a static field of type long (null receiver). A missing field turns into an
        // AssertionError, so a renamed field fails the test loudly.
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 等应用打开下一个页面(请求回来之后才打开的) */
    static Intent awaitStarted() {
        // A one-element array lets the lambda store the intent it found, since lambdas may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = nextStartedActivity()) != null, 10000));
        return next[0];
    }

    /** 应用刚打开的页面是 type */
    static Intent started(Class<?> type) {
        // A null intent here fails with a NullPointerException instead of an assertion message.
        Intent intent = nextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 允许存储与读图权限(相册要用) */
    static void allowStorage() {
        // Grants the older storage permissions and READ_MEDIA_IMAGES, covering the permission sets
        // of different API levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** 传到对象存储后的图片地址 */
    static void assertUploaded(String url) {
        // The URL must be the bucket host followed by exactly 32 lowercase hex characters and
        // ".jpg"; the URL itself is the failure message.
        assertTrue(url, url.matches("http://bus-circle\\.oss-cn-hangzhou\\.aliyuncs\\.com/[0-9a-f]{32}\\.jpg"));
    }

    /** 从替身的对象存储取回传上去的图片 */
    BufferedImage uploadedImage(String url) throws IOException {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        try (InputStream in = new URL(url).openConnection(proxy).getInputStream()) {
            return ImageIO.read(in);
        }
    }

    /** 打开主界面，切到第 index 个标签 */
    static MsgjMainActivity mainAt(int index) {
        // setup() drives create, start, post-create, resume and visible before the tab is
        // selected.
        MsgjMainActivity activity = Robolectric.buildActivity(MsgjMainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.activity_msgj_main_tab_layout)).getTabAt(index).select();
        // A fixed 200 ms real-time wait after switching tabs, since waitFor never sees the
        // condition come true.
        waitFor(() -> false, 200);
        return activity;
    }

    /** 打开主界面，切到发现页 */
    static TabDiscoveryFragment discovery() {
        // Tab index 2 is the discovery tab; the fragment is found by type, not by position.
        MsgjMainActivity activity = mainAt(2);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabDiscoveryFragment) {
                return (TabDiscoveryFragment) f;
            }
        }
        throw new AssertionError("发现页没有打开");
    }

    static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.general_refresh_list_view);
    }

    /** 列表里的帖子(去掉头部) */
    static BusCircleInfo post(ListView list, int index) {
        // Index 0 is the first post after the header rows.
        return (BusCircleInfo) list.getItemAtPosition(list.getHeaderViewsCount() + index);
    }

    static int posts(ListView list) {
        // Header rows are counted by getCount, so they are subtracted to get posts only.
        return list.getCount() - list.getHeaderViewsCount();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** 等过防连点的 1 秒和提示框的 2 秒间隔(都按真实时间) */
    static void later() {
        // 2100 ms covers the 2-second interval with a 100 ms margin.
        waitFor(() -> false, 2100);
    }

    /** 上拉加载更多是否开着 */
    static boolean loadMoreOn(SmartRefreshLayout layout) {
        try {
            // mEnableLoadMore is private in SmartRefreshLayout, so it is read through reflection.
            java.lang.reflect.Field field = SmartRefreshLayout.class.getDeclaredField("mEnableLoadMore");
            field.setAccessible(true);
            return field.getBoolean(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static TextView badgeOf(View target) {
        // The badge is a sibling of target inside the same parent; the first BadgeView found there
        // is returned.
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof com.jauker.widget.BadgeView) {
                return (TextView) parent.getChildAt(i);
            }
        }
        throw new AssertionError("没有角标");
    }

    /** 相册里的一张照片(大于相册的 200KB 下限) */
    static File photo(String name) throws IOException {
        // At 700×700, random pixels compress poorly, which keeps the JPEG above the album's lower
        // size limit.
        return photo(name, 700, 700);
    }

    static File photo(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with the name's hash gives the same pixels for the same name; nextInt(0xFFFFFF)
        // yields colours 0 to 0xFFFFFE.
        Random random = new Random(name.hashCode());
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        // Written to the app's external files directory, which mkdirs creates if it is missing.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** 从相册选照片：点"从手机相册中选择"，在相册(PictureSelector)里勾上这些照片，点完成 */
    static void pick(AlertDialog chooser, File... photos) {
        // 相册的防连点按开机后的时间算：模拟的开机时间每个测试从 0 起，它记下的上次点击也当作开机时
        resetStatic(com.luck.picture.lib.utils.DoubleUtils.class, "lastClickTime");
        // Moves the simulated clock one second so the reset last-click time lies in the past.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Item 0 of the chooser is the album entry.
        shadowOf(chooser).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity picker = (FragmentActivity) launch(started(PictureSelectorSupporterActivity.class)).get();
        PictureCommonFragment album = (PictureCommonFragment) picker.getSupportFragmentManager().getFragments().get(0);
        for (File photo : photos) {
            // confirmSelect must return 0 for every photo; any other result means the album
            // rejected it.
            assertEquals(0, album.confirmSelect(LocalMedia.generateLocalMedia(picker, photo.getAbsolutePath()), false));
        }
        // Pressing complete hands the selected photos back to the screen that opened the chooser.
        picker.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
    }
}
