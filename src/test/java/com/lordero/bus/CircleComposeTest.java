/*
 * Tests composing a bus-circle post through the UI and then check the stub server's store. The
 * first test goes from choosing a tag and adding text with an emoji, through picking photos and
 * deleting one in preview, to publishing; it then checks the stored post, fetches the uploaded
 * image over the proxy and finds the post in the circle list. The second test covers a publish the
 * server rejects, a denied storage request that leads to app settings, and a full album of nine
 * photos. Each test starts with a user logged in.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.activity.BusCircleHomeActivity;
import com.lordero.bus.activity.BusCirclePushActivity;
import com.lordero.bus.activity.NativeImageCheckActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.BusCirclePushAdapter;
import com.lordero.bus.fragment.TabDiscoveryFragment;
import com.lordero.bus.permission.RxPermissionsFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;

/**
 * 发帖：选标签、写字加表情、从相册加图(存储权限)、预览与删除、发布(图片经 OSS SDK 传到替身的对象存储，再 AddPost)
 */
@RunWith(RobolectricTestRunner.class)
public class CircleComposeTest extends CircleTestBase {

    @Before
    public void logIn() {
        // Runs before each test, so every compose screen belongs to a logged-in user.
        BusTestSupport.logIn(server, "13800000001");
    }

    @Test
    public void aPostWithEmojiAndPhotosIsUploadedAndListed() throws IOException {
        allowStorage();
        TabDiscoveryFragment discovery = discovery();
        discovery.getView().findViewById(R.id.fragment_discovery_push_bt).performClick();
        BusCirclePushActivity push = (BusCirclePushActivity) launch(awaitStarted()).get();
        Button publish = push.findViewById(R.id.header_layout_right_operate_ib);

        // 没选标签、没写字都不能发
        publish.performClick();
        assertEquals("请选择文章标签!", ShadowToast.getTextOfLatestToast());
        RadioGroup tags = push.findViewById(R.id.activity_bus_circle_push_tag_rg);
        assertEquals(3, tags.getChildCount());
        ((RadioButton) tags.getChildAt(0)).setChecked(true);
        later();
        publish.performClick();
        assertEquals("请说点什么吧!", ShadowToast.getTextOfLatestToast());

        // 文字加表情
        EditText content = push.findViewById(R.id.activity_bus_circle_push_content_et);
        content.setText("1路今天很准点");
        // The cursor is moved to the end, so the emoji is appended after the text.
        content.setSelection(content.length());
        push.findViewById(R.id.activity_bus_circle_push_switch_ib).performClick();
        View panel = push.findViewById(R.id.activity_bus_circle_push_emoji_layout);
        assertTrue(waitFor(panel::isShown, 5000));
        ViewPager faces = push.findViewById(R.id.face_write_item_vp);
        ((GridView) faces.getChildAt(0)).performItemClick(null, 1, 0);
        assertEquals("1路今天很准点[d_2]", content.getText().toString());
        push.findViewById(R.id.face_write_item_confirm_bt).performClick();
        // Confirming hides the emoji panel completely.
        assertEquals(View.GONE, panel.getVisibility());

        // 从相册加两张照片
        GridView grid = push.findViewById(R.id.activity_bus_circle_push_gv);
        BusCirclePushAdapter photos = (BusCirclePushAdapter) grid.getAdapter();
        later();
        // The last grid cell is the add cell, which opens the source dialog.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        pick(ShadowAlertDialog.getLatestAlertDialog(), photo("bus1.jpg"), photo("bus2.jpg"));
        assertTrue(waitFor(() -> photos.getObjectCount() == 2, 10000));
        // Three cells: two photos plus the add cell.
        assertEquals(3, photos.getCount());

        // 预览第二张并删掉：回到发帖页只剩第一张
        later();
        // Position 1 is the second photo, so this opens the preview of that photo.
        grid.performItemClick(null, 1, 0);
        Intent preview = nextStartedActivity();
        // 系统把 Intent 的内容拷给新页面(这里经 Parcel 走一遍)，预览页删的是它自己的那份
        android.os.Parcel parcel = android.os.Parcel.obtain();
        preview.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NativeImageCheckActivity check = (NativeImageCheckActivity) launch(Intent.CREATOR.createFromParcel(parcel)).get();
        parcel.recycle();
        Button counter = check.findViewById(R.id.activity_image_check_finish_bt);
        // The counter shows the current photo over the total.
        assertEquals("2/2", counter.getText().toString());
        check.findViewById(R.id.activity_image_check_delete_ib).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该图片吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the preview's
        // result code and intent are delivered to the compose screen by hand.
        shadowOf(push).receiveResult(preview, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertEquals(1, photos.getObjectCount());
        // The remaining photo's bytes are kept to compare against what the upload stored.
        byte[] picked = Files.readAllBytes(new File(photos.getObjects().get(0)).toPath());

        // 发布：照片经 OSS 传到对象存储，帖子带着图片地址
        later();
        publish.performClick();
        // Upload and posting run off the main thread, so this waits up to 20 seconds for the
        // screen to close.
        assertTrue(waitFor(push::isFinishing, 20000));
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        JsonObject post = server.store().array("posts").get(server.store().array("posts").size() - 1).getAsJsonObject();
        assertEquals("1路今天很准点[d_2]", post.get("cContent").getAsString());
        assertEquals(1, post.get("tId").getAsInt());
        assertEquals(1, post.get("typeId").getAsInt());
        String url = post.get("cImg").getAsString();
        assertUploaded(url);
        // The app reaches the stub through the JVM-wide proxy properties; this request names the
        // same proxy explicitly.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        try (InputStream in = new URL(url + "?x-oss-process=image/resize,p_30").openConnection(proxy).getInputStream()) {
            // The bytes fetched with the resize parameter equal the original file.
            assertArrayEquals(picked, in.readAllBytes());
        }

        // 新帖出现在巴士圈的列表里
        list(discovery).findViewById(R.id.discovery_header_item_bus_circle_tv).performClick();
        BusCircleHomeActivity home = (BusCircleHomeActivity) launch(nextStartedActivity()).get();
        // The circle home screen is ready once its four fragments exist.
        assertTrue(waitFor(() -> home.getSupportFragmentManager().getFragments().size() == 4, 10000));
        ListView all = list(home.getSupportFragmentManager().getFragments().get(0));
        assertTrue(waitFor(() -> posts(all) == 4, 10000));
        // The newest post comes first in the list, so it is at index 0.
        assertEquals(url, post(all, 0).getcImg());
    }

    @Test
    public void aRefusedPostStaysAndTheAlbumNeedsStorageAndHoldsNinePhotos() throws IOException {
        discovery().getView().findViewById(R.id.fragment_discovery_push_bt).performClick();
        BusCirclePushActivity push = (BusCirclePushActivity) launch(awaitStarted()).get();
        GridView grid = push.findViewById(R.id.activity_bus_circle_push_gv);

        // 服务器上标签已经没有了：发不出去，提示服务器的原因，留在发帖页
        ((RadioButton) ((RadioGroup) push.findViewById(R.id.activity_bus_circle_push_tag_rg)).getChildAt(2)).setChecked(true);
        ((EditText) push.findViewById(R.id.activity_bus_circle_push_content_et)).setText("捡到钥匙");
        // The chosen third tag is removed from the store after being selected, so the server
        // rejects the publish.
        server.store().array("communityTypes").remove(2);
        push.findViewById(R.id.header_layout_right_operate_ib).performClick();
        assertTrue(waitFor(() -> "发布失败,请检查标签和内容!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(push.isFinishing());
        // The rejected publish adds nothing, and the store still holds six posts.
        assertEquals(6, server.store().array("posts").size());

        // 拒绝存储权限：提示去设置里打开
        grid.performItemClick(null, 0, 0);
        // Item 0 of the source dialog starts the storage permission request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // 系统的权限申请框：用户拒绝
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity().getAction());
        // The denial is delivered straight to the RxPermissions fragment the screen added, with
        // request code 1 and both permissions denied.
        RxPermissionsFragment permissions = (RxPermissionsFragment) push.getSupportFragmentManager().findFragmentByTag("RxPermissions");
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        permissions.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存储权限被禁用,请去应用设置中开启相关权限!", shadowOf(hint).getMessage().toString());
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings intent opens this app's details page.
        Intent settings = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lordero.bus.activity", settings.getDataString());

        // 允许后一次选满 9 张：没有添加格了，点最后一张是预览
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        later();
        grid.performItemClick(null, 0, 0);
        File[] nine = new File[9];
        for (int i = 0; i < 9; i++) {
            nine[i] = photo("bus" + i + ".jpg");
        }
        pick(ShadowAlertDialog.getLatestAlertDialog(), nine);
        BusCirclePushAdapter photos = (BusCirclePushAdapter) grid.getAdapter();
        assertTrue(waitFor(() -> photos.getObjectCount() == 9, 10000));
        // At nine photos the add cell is gone, so the count equals the photo count.
        assertEquals(9, photos.getCount());
        later();
        // Position 8 is now the ninth photo, so tapping it opens the preview and not the picker.
        grid.performItemClick(null, 8, 0);
        Intent preview = started(NativeImageCheckActivity.class);
        assertEquals(8, preview.getIntExtra("position", 0));
    }
}
