/*
 * Robolectric tests that drive the circle personal home and the profile detail screens against the
 * server the base class provides, logging in before each test. Each test works the UI as a user
 * would. It clicks a view, takes the next started Intent and launches that screen itself, then
 * polls with waitFor until the asynchronous loads have filled the list or label it checks. Most
 * checks read both the screen and the server's store, so a change has to show on the device and
 * also be saved. Native graphics mode gives real bitmap pixels, which the size checks on uploaded
 * covers and avatars depend on.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.BusCirclePushActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.ParticipateBusCircleActivity;
import com.lordero.bus.activity.PhoneBindingActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.UserAttentionFansActivity;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.activity.UserDetailActivity;
import com.lordero.bus.activity.UserUpdateActivity;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * 个人主页：资料与帖子、关注/取消、关注与粉丝列表、参与评论的帖子、从主页发帖、换封面；
 * 个人资料：性别、星座、昵称、手机号换绑入口、礼品兑换、换头像
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleUserTest extends CircleTestBase {

    @Before
    public void logIn() {
        // Runs before every test, so each screen opened sees a logged-in user; the profile checks
        // then treat store user 1 as this account, whose nickname the screens show.
        BusTestSupport.logIn(server, "13800000001");
    }

    /** 我的页里点"我的主页" */
    private static UserCircleHomeActivity myHome() {
        MsgjMainActivity main = mainAt(4);
        // One pending started Intent is dropped before the click, so the following
        // nextStartedActivity call returns the screen opened by the my-circle entry and not an
        // earlier one.
        nextStartedActivity();
        main.findViewById(R.id.activity_my_setting_my_circle_tv).performClick();
        // launch builds the activity for the captured Intent and get returns it; the cast holds
        // only because this click starts UserCircleHomeActivity.
        return (UserCircleHomeActivity) launch(nextStartedActivity()).get();
    }

    private static String count(UserCircleHomeActivity home, int id) {
        // Each counter on the home header is a ViewGroup whose first child is the number label, so
        // the result is that label's text, for example "1" for one fan.
        return ((TextView) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void myHomeShowsMyPostsAndCountsAndChangesTheCover() throws IOException {
        // 别人在我的帖子下评论了：我的主页上这帖标着"新的回复"
        JsonObject comment = server.store().array("comments").get(1).getAsJsonObject().deepCopy();
        // A copy of the second seeded comment gets the new id 3 and is pointed at post 2 before
        // the home opens, so post 2 loads with an unread reply and shows the reply marker.
        comment.addProperty("id", 3);
        comment.addProperty("postId", 2);
        server.store().array("comments").add(comment);
        UserCircleHomeActivity home = myHome();
        ListView list = home.findViewById(R.id.general_refresh_list_view);
        // Both conditions are waited for together because the post list and the fan counter arrive
        // from separate asynchronous loads.
        assertTrue(waitFor(() -> posts(list) == 3 && "1".equals(count(home, R.id.user_home_item_fans_view)), 10000));
        assertEquals(1, post(list, 2).getIsRead());
        // Adapter positions include the list's header views, so the third post sits at header
        // count plus 2.
        assertEquals("新的回复", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list)
                .findViewById(R.id.bus_circle_column_item_marker_bv)).getText().toString());
        assertEquals("巴士小王的主页", text(home, R.id.header_layout_content_tv));
        assertEquals("0", count(home, R.id.user_home_item_attention_view));
        assertEquals("1", count(home, R.id.user_home_item_comment_view));
        assertEquals(View.GONE, home.findViewById(R.id.user_home_item_attention_operate_view).getVisibility());
        // 自己的主页也列出还在审核的帖子；审核中的帖子不能分享
        assertEquals(6, post(list, 0).getcId());
        // The position is offset by the header count so that the click lands on the first post
        // rather than on a header.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        BusCircleDetailActivity pending = (BusCircleDetailActivity) launch(nextStartedActivity()).get();
        pending.findViewById(R.id.activity_bus_circle_detail_share_iv).performClick();
        assertEquals("该帖子正在审核中,暂时无法分享!", ShadowToast.getTextOfLatestToast());

        // 参与评论过的帖子
        home.findViewById(R.id.user_home_item_comment_view).performClick();
        ParticipateBusCircleActivity joined = (ParticipateBusCircleActivity) launch(nextStartedActivity()).get();
        assertEquals("参与评论", text(joined, R.id.header_layout_content_tv));
        ListView joinedList = joined.findViewById(R.id.general_refresh_list_view);
        assertTrue(waitFor(() -> posts(joinedList) == 1, 10000));
        assertEquals(1, post(joinedList, 0).getcId());

        // 从主页发帖
        home.findViewById(R.id.header_layout_right_operate_ib).performClick();
        // Only the class of the started screen is checked; the posting screen is never launched
        // here.
        assertEquals(BusCirclePushActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // 换封面：确认，从相册选一张，裁成不大于 800x800 的方形，压缩，传到对象存储，存为主页封面
        allowStorage();
        home.findViewById(R.id.user_home_item_cover_iv).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否需要更换主页封面?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper after confirming lets the chooser dialog appear before pick reads
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        pick(ShadowAlertDialog.getLatestAlertDialog(), photo("cover.jpg", 1200, 900));
        // The longer 20 s wait covers the whole chain of crop, compress and upload before the user
        // info holds an http address.
        assertTrue(waitFor(() -> UserManager.Companion.getInstance().getUserInfo().getCoverImg().startsWith("http"), 20000));
        String cover = UserManager.Companion.getInstance().getUserInfo().getCoverImg();
        assertUploaded(cover);
        BufferedImage uploaded = uploadedImage(cover);
        // Worked size: the 1200x900 photo comes back as an 800x800 square, capped at 800 on both
        // sides.
        assertEquals(800, uploaded.getWidth());
        assertEquals(800, uploaded.getHeight());
        assertEquals(cover, server.store().userById(1).get("coverImg").getAsString());
    }

    @Test
    public void anotherUsersHomeIsFollowedAndListsFollowsAndFans() {
        UserCircleHomeActivity home = myHome();
        home.findViewById(R.id.user_home_item_fans_view).performClick();
        UserAttentionFansActivity fans = (UserAttentionFansActivity) launch(nextStartedActivity()).get();
        assertEquals("我的粉丝", text(fans, R.id.header_layout_content_tv));
        ListView fansList = fans.findViewById(R.id.general_refresh_list_view);
        // The fans list is built from the follows in the store; exactly one user follows this
        // account.
        assertTrue(waitFor(() -> fansList.getAdapter().getCount() == 1, 10000));
        assertEquals("眉山小李", text(fans, R.id.attention_fans_item_nick_name_tv));
        assertEquals("2026-12-01 10:00:00", text(fans, R.id.attention_fans_item_time_tv));

        // 粉丝的主页：只有审核通过的帖子；对方关注了我，按钮是"关注ta"
        fansList.performItemClick(null, 0, 0);
        UserCircleHomeActivity other = (UserCircleHomeActivity) launch(nextStartedActivity()).get();
        ListView posts = other.findViewById(R.id.general_refresh_list_view);
        ViewGroup operate = other.findViewById(R.id.user_home_item_attention_operate_view);
        // A non-null tag on the follow button means the follow state for this user has arrived;
        // until then the button text isn't final.
        assertTrue(waitFor(() -> posts(posts) == 3 && operate.getTag() != null, 10000));
        assertEquals("眉山小李的主页", text(other, R.id.header_layout_content_tv));
        assertEquals(View.GONE, other.findViewById(R.id.header_layout_right_operate_ib).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.user_home_item_comment_view).getVisibility());
        assertEquals("关注ta", text(operate.getChildAt(1)));
        assertEquals("+", text(operate.getChildAt(0)));

        // 关注后是"取关ta"，我的关注里有了她；再取关
        operate.performClick();
        // The tag is compared as a boxed Integer. It has to change to 3 after following and,
        // further down, back to 2 after unfollowing.
        assertTrue(waitFor(() -> Integer.valueOf(3).equals(operate.getTag()), 10000));
        assertEquals("取关ta", text(operate.getChildAt(1)));
        home.findViewById(R.id.user_home_item_attention_view).performClick();
        UserAttentionFansActivity follows = (UserAttentionFansActivity) launch(nextStartedActivity()).get();
        assertEquals("我的关注", text(follows, R.id.header_layout_content_tv));
        ListView followList = follows.findViewById(R.id.general_refresh_list_view);
        assertTrue(waitFor(() -> followList.getAdapter().getCount() == 1, 10000));
        later();
        operate.performClick();
        assertTrue(waitFor(() -> Integer.valueOf(2).equals(operate.getTag()), 10000));
        assertEquals("关注ta", text(operate.getChildAt(1)));
        // Unfollowing has to remove the record on the server and not only flip the button, which
        // this store check covers.
        assertEquals(1, server.store().array("follows").size());
        // 取关后下拉刷新：我的关注清空
        follows.onRefresh();
        assertTrue(waitFor(() -> followList.getAdapter().getCount() == 0, 10000));
    }

    /** 单选对话框里选一项 */
    private static void choose(String value) {
        // Walks every item of the latest dialog's list and clicks each one whose item equals
        // value. If nothing matches, nothing is clicked, yet the looper is still idled so any
        // request or dismissal started by a click runs before returning.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (value.equals(items.getItemAtPosition(i))) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void personalDetailsAreShownAndChanged() throws IOException {
        // Setting the points before the detail screen opens lets the refresh show "150分" and
        // proves the label comes from the server, not from local data.
        server.store().userById(1).addProperty("integral", 150);
        MsgjMainActivity main = mainAt(4);
        nextStartedActivity();
        main.findViewById(R.id.activity_my_setting_name_tv).performClick();
        UserDetailActivity detail = (UserDetailActivity) launch(nextStartedActivity()).get();
        assertEquals("巴士小王", text(detail, R.id.activity_user_detail_nick_tv));
        assertEquals("未绑定", text(detail, R.id.activity_user_detail_wechat_tv));
        // 下拉刷新取服务器上的资料
        assertTrue(waitFor(() -> "150分".equals(text(detail, R.id.activity_user_detail_integral_tv)), 10000));

        // 性别、星座：选原来的不发请求(服务器上另改过的值不被覆盖)，选新的存到服务器
        server.store().userById(1).addProperty("sex", "保密");
        detail.findViewById(R.id.activity_user_detail_sex_layout).performClick();
        choose("男");
        // A condition that never holds turns waitFor into a plain 500 ms pause, giving a wrongly
        // sent request time to reach the server.
        waitFor(() -> false, 500);
        assertEquals("保密", server.store().userById(1).get("sex").getAsString());
        later();
        detail.findViewById(R.id.activity_user_detail_sex_layout).performClick();
        choose("女");
        assertTrue(waitFor(() -> "女".equals(text(detail, R.id.activity_user_detail_sex_tv)), 10000));
        assertEquals("女", server.store().userById(1).get("sex").getAsString());
        detail.findViewById(R.id.activity_user_detail_constellation_layout).performClick();
        choose("双鱼座");
        assertTrue(waitFor(() -> "双鱼座".equals(text(detail, R.id.activity_user_detail_constellation_tv)), 10000));
        assertEquals("双鱼座", UserManager.Companion.getInstance().getUserInfo().getConstellation());

        // 昵称：空的提示，和原来一样不动，别人用过的提示，新的存下并带回
        detail.findViewById(R.id.activity_user_detail_nick_layout).performClick();
        // The Intent is kept so the editor's result can later be delivered to the detail screen
        // under it.
        Intent nickIntent = nextStartedActivity();
        UserUpdateActivity nick = (UserUpdateActivity) launch(nickIntent).get();
        EditText nickEt = nick.findViewById(R.id.activity_user_update_nick_et);
        View save = nick.findViewById(R.id.activity_user_update_submit_bt);
        // The input starts empty, with the current nickname as hint, which is why saving right
        // away hits the empty-name toast.
        assertEquals("巴士小王", nickEt.getHint().toString());
        later();
        save.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        later();
        // Entering the current nickname must send nothing. Changing the stored value first makes
        // any write visible, and the editor must stay open.
        server.store().userById(1).addProperty("nickname", "小王");
        nickEt.setText("巴士小王");
        save.performClick();
        waitFor(() -> false, 500);
        assertEquals("小王", server.store().userById(1).get("nickname").getAsString());
        assertFalse(nick.isFinishing());
        later();
        nickEt.setText("眉山小李");
        save.performClick();
        assertTrue(waitFor(() -> "昵称已被占用!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        later();
        nickEt.setText("坐车的小王");
        save.performClick();
        assertTrue(waitFor(nick::isFinishing, 10000));
        // The detail screen receives the editor's result code and Intent through receiveResult,
        // keyed by the Intent that started the editor; its nickname label is then checked against
        // the new name.
        shadowOf(detail).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("坐车的小王", text(detail, R.id.activity_user_detail_nick_tv));
        assertEquals("坐车的小王", server.store().userById(1).get("nickname").getAsString());

        // 手机号换绑(另一部分的页面)和礼品兑换页
        detail.findViewById(R.id.activity_user_detail_phone_layout).performClick();
        Intent phone = started(PhoneBindingActivity.class);
        // The phone row opens the binding screen with the int extra "type" set to 2; 0 is only the
        // default if the extra were absent.
        assertEquals(2, phone.getIntExtra("type", 0));
        detail.findViewById(R.id.activity_user_detail_integral_layout).performClick();
        Intent gift = nextStartedActivity();
        assertEquals("http://shop.example/chihaodian/page", ((WebInfo) gift.getSerializableExtra("webInfo")).getWebUrl());

        // 换头像：相册选一张(比 800 小的长条)，裁成方形、压缩、上传，存为头像
        allowStorage();
        detail.findViewById(R.id.activity_user_detail_icon_layout).performClick();
        pick(ShadowAlertDialog.getLatestAlertDialog(), photo("avatar.jpg", 500, 700));
        assertTrue(waitFor(() -> UserManager.Companion.getInstance().getUserInfo().getAvatar().startsWith("http"), 20000));
        String avatar = UserManager.Companion.getInstance().getUserInfo().getAvatar();
        assertUploaded(avatar);
        BufferedImage uploaded = uploadedImage(avatar);
        // Worked size: a 500x700 photo is cropped to 500x500. Its short side is under 800, so no
        // further downscaling happens.
        assertEquals(500, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
        assertEquals(avatar, server.store().userById(1).get("avatar").getAsString());
    }
}
