/*
 * Drives the post detail screen under Robolectric against the server that CircleTestBase starts,
 * with a fixed phone number logged in before each test. Every test reaches a post through open(),
 * which goes through the discovery tab's featured list. open() then waits until the like state and
 * either the first comment page or the empty image are in place. Assertions check both the views
 * and the server's JSON store (posts, likes, follows, comments, circleNews), so each UI action is
 * matched to the record it should change. later() sits before repeated clicks so the click and
 * toast intervals don't swallow the next action.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.NetWorkImageCheckActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.manager.RecentEmojiManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.sephiroth.ImageViewTouch;
import com.lordero.bus.view.CircleImageLayout;
import com.lordero.bus.view.InputMethodDialog;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import cn.jzvd.JzvdStd;

/**
 * 帖子详情：图片与视频、关注与点赞状态、点赞名单、评论分页、点赞/取消、关注/取消、评论与回复(输入框与表情)、
 * 作者主页、分享(只有审核通过的帖子)、跳到评论
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest extends CircleTestBase {

    @Before
    public void logIn() {
        // JUnit runs the superclass @Before first, so the server from CircleTestBase.setUp already
        // exists when this login is made against it.
        BusTestSupport.logIn(server, "13800000001");
    }

    /** 从发现页的精华帖列表点开帖子，等关注点赞状态和评论加载完 */
    private static BusCircleDetailActivity open(int cId) {
        // discovery() builds a fresh main activity on each call, so the search always starts from
        // the first loaded page of featured posts.
        ListView list = list(discovery());
        assertTrue(waitFor(() -> posts(list) > 0, 10000));
        // Consumes one pending started intent, so the intent taken below is the one produced by
        // the item click.
        nextStartedActivity();
        // The search covers only posts already loaded in the list and does not stop at a match. If
        // no post carries cId, nothing is clicked and the launch below has no detail intent to
        // start.
        for (int i = 0; i < posts(list); i++) {
            if (post(list, i).getcId() == cId) {
                // ListView positions count header views, while post() indexes skip them, so the
                // header count is added back.
                list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
            }
        }
        BusCircleDetailActivity detail = (BusCircleDetailActivity) launch(nextStartedActivity()).get();
        // Runs the main looper one second ahead so tasks posted during onCreate/onResume run
        // before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View zan = detail.findViewById(R.id.activity_bus_circle_detail_zan_tag_layout);
        ListView comments = detail.findViewById(R.id.activity_bus_circle_detail_comment_context_lv);
        View empty = detail.findViewById(R.id.activity_bus_circle_detail_empty_iv);
        // The zan layout's tag stays null until the like state arrives. Loading counts as finished
        // once comments are listed or the empty image shows, so posts without comments are handled
        // too.
        assertTrue(waitFor(() -> zan.getTag() != null
                && (comments.getAdapter().getCount() > 0 || empty.getVisibility() == View.VISIBLE), 10000));
        return detail;
    }

    @Test
    public void aPostShowsItsStateAndIsLikedFollowedSharedAndBrowsed() {
        BusCircleDetailActivity detail = open(1);
        assertEquals("眉山小李", text(detail, R.id.activity_bus_circle_detail_nick_name_tv));
        assertTrue(text(detail, R.id.activity_bus_circle_detail_content_tv).startsWith("从下周一起1路末班车延长到21:00。"));
        assertEquals("12阅读", text(detail, R.id.activity_bus_circle_detail_read_number_tv));
        // The stored reading volume is one above the 12 on screen, which shows that opening the
        // post recorded a read on the server.
        assertEquals(13, server.store().array("posts").get(0).getAsJsonObject().get("cReadingvolume").getAsInt());

        // 我赞过这帖；作者关注了我，可以回关
        View zan = detail.findViewById(R.id.activity_bus_circle_detail_zan_tag_layout);
        ImageView fans = detail.findViewById(R.id.activity_bus_circle_detail_fans_operate_ib);
        TextView likers = detail.findViewById(R.id.activity_bus_circle_detail_zan_list_tv);
        // The zan tag is 1 when liked and 0 when not (see the waits below). The fans tag 2 means
        // the author follows this user, 3 means mutual follow, and null appears on one's own post.
        assertEquals(1, zan.getTag());
        assertTrue(likers.getText().toString().contains("巴士小王"));
        assertEquals(2, fans.getTag());
        ListView comments = detail.findViewById(R.id.activity_bus_circle_detail_comment_context_lv);
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_bus_circle_detail_empty_iv).getVisibility());

        // 取消点赞：名单里没有我了；再点赞：名单里又有我
        zan.performClick();
        assertTrue(waitFor(() -> Integer.valueOf(0).equals(zan.getTag()), 10000));
        // The likes array empties completely, so this user's like was the only one stored.
        assertEquals(0, server.store().array("likes").size());
        assertEquals(View.GONE, likers.getVisibility());
        // Waits out the click and toast intervals; without it the second click could be ignored.
        later();
        zan.performClick();
        assertTrue(waitFor(() -> Integer.valueOf(1).equals(zan.getTag()), 10000));
        assertEquals(1, server.store().array("likes").size());
        assertEquals(View.VISIBLE, likers.getVisibility());
        assertTrue(likers.getText().toString().contains("巴士小王"));

        // 回关：互相关注；再点取消关注
        fans.performClick();
        // Following back moves the tag from 2 to 3; the second click below returns it to 2.
        assertTrue(waitFor(() -> Integer.valueOf(3).equals(fans.getTag()), 10000));
        later();
        fans.performClick();
        assertTrue(waitFor(() -> Integer.valueOf(2).equals(fans.getTag()), 10000));

        // 作者头像 → 作者的主页
        detail.findViewById(R.id.activity_bus_circle_detail_icon_iv).performClick();
        // started() asserts the class of the next started intent, so this also proves the avatar
        // click opened the author's home.
        Intent home = started(UserCircleHomeActivity.class);
        assertEquals(2, ((BusUserInfo) home.getParcelableExtra("busUserInfo")).getId());

        // 分享：分享面板选一个平台
        detail.findViewById(R.id.activity_bus_circle_detail_share_iv).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The share board offers four items; picking item 0 must end in the share-success toast.
        assertEquals(4, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // 点评论数跳到评论
        ScrollView scroll = detail.findViewById(R.id.activity_bus_circle_detail_scroll_view);
        detail.findViewById(R.id.activity_bus_circle_detail_comment_tag_layout).performClick();
        // Clicking the comment count scrolls the ScrollView down to the comments, so scrollY
        // leaves 0.
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void aPostsImagesOpenInTheViewer() {
        BusCircleDetailActivity detail = open(1);
        GridView grid = (GridView) ((CircleImageLayout) detail.findViewById(R.id.activity_bus_circle_detail_img_layout)).getChildAt(0);
        // Position 1 is the second image, so the viewer opens on page index 1, and its counter
        // shows 1-based "2/2".
        grid.performItemClick(null, 1, 0);
        NetWorkImageCheckActivity viewer = (NetWorkImageCheckActivity) launch(nextStartedActivity()).get();
        Button counter = viewer.findViewById(R.id.activity_image_check_finish_bt);
        ViewPager pages = viewer.findViewById(R.id.activity_image_check_vp);
        assertEquals("2/2", counter.getText().toString());
        assertEquals(1, pages.getCurrentItem());
        // The delete button stays hidden in this viewer.
        assertEquals(View.GONE, viewer.findViewById(R.id.activity_image_check_delete_ib).getVisibility());
        // 当前这张从服务器取到后显示，进度条收起
        ImageViewTouch image = viewer.findViewById(R.id.fragment_image_check_iv);
        // The drawable appears only after the image is fetched, and the progress bar is hidden by
        // then.
        assertTrue(waitFor(() -> image.getDrawable() != null, 10000));
        assertEquals(View.GONE, viewer.findViewById(R.id.fragment_image_check_pr).getVisibility());
        // 左滑到第一张，计数跟着变；点计数关闭
        pages.setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());
        counter.performClick();
        // Tapping the counter button closes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void ownPostsVideoPostsAndFailuresFollowTheRules() {
        // 自己的帖子：没有关注按钮的状态，点了也不发请求
        BusCircleDetailActivity own = open(2);
        // On one's own post the follow state is never loaded, so the tag stays null.
        View fans = own.findViewById(R.id.activity_bus_circle_detail_fans_operate_ib);
        assertNull(fans.getTag());
        fans.performClick();
        // A plain half-second wait in real time, giving any wrongly sent request time to reach the
        // server before the count is checked.
        waitFor(() -> false, 500);
        // Still the seeded single follow, so the click sent no follow request.
        assertEquals(1, server.store().array("follows").size());

        // 视频帖：播放器播放第一个地址；25 条评论分两页
        synchronized (server.store()) {
            for (int i = 0; i < 25; i++) {
                // Deep-copies the first seeded comment so each added record is independent, then
                // gives it ids 10..34 on post 5.
                JsonObject comment = server.store().array("comments").get(0).getAsJsonObject().deepCopy();
                comment.addProperty("id", 10 + i);
                comment.addProperty("postId", 5);
                server.store().array("comments").add(comment);
            }
        }
        BusCircleDetailActivity video = open(5);
        ListView comments = video.findViewById(R.id.activity_bus_circle_detail_comment_context_lv);
        // Only 20 of the 25 comments show, so the first page holds 20.
        assertEquals(20, comments.getAdapter().getCount());
        // 先写一条评论(21 行)，再加载更多：第 2 页不被跳过
        video.findViewById(R.id.activity_bus_circle_detail_write_comment_bt).performClick();
        EditText input = inputDialog(video).getView().findViewById(R.id.input_method_dialog_content_et);
        input.setText("第26条");
        later();
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The new comment adds one row without reloading: 20 + 1 = 21.
        assertTrue(waitFor(() -> comments.getAdapter().getCount() == 21, 10000));
        // Called directly instead of through a pull-up gesture.
        video.onLoadMore((SmartRefreshLayout) video.findViewById(R.id.general_refresh_list_sp_view));
        // The server now has 26 comments, so page 2 at 20 per page returns 6, and 21 + 6 = 27.
        // This count only holds if the extra row did not shift which page is requested.
        assertTrue(waitFor(() -> comments.getAdapter().getCount() == 27, 10000));
        // Row index 24 must carry floor label "25", which checks the floor numbering after the
        // merge.
        assertEquals("25楼", ((TextView) comments.getAdapter().getView(24, null, comments)
                .findViewById(R.id.bus_circle_comment_item_position_tv)).getText().toString());
        CircleImageLayout media = video.findViewById(R.id.activity_bus_circle_detail_img_layout);
        JzvdStd player = media.findViewById(R.id.bus_circle_video_detail_item_play_view);
        // The player is loaded with the first video address of post 5.
        assertEquals("http://activity.bus-service.example/video/stop.mp4", player.jzDataSource.getCurrentUrl().toString());

        // 帖子在服务器上没了：点赞失败有提示，状态不变
        synchronized (server.store()) {
            // Index 4 of the seeded posts is post 5, so the like request now targets a post the
            // server no longer has.
            server.store().array("posts").remove(4);
        }
        View zan = video.findViewById(R.id.activity_bus_circle_detail_zan_tag_layout);
        later();
        zan.performClick();
        assertTrue(waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failed request leaves the tag at 0, the state it had before the click.
        assertEquals(0, zan.getTag());

        // 退出登录后：点赞、写评论都先去登录
        UserManager.Companion.getInstance().setUserInfo(null);
        nextStartedActivity();
        later();
        zan.performClick();
        started(LoginActivity.class);
        video.findViewById(R.id.activity_bus_circle_detail_write_comment_bt).performClick();
        started(LoginActivity.class);
        // No input dialog fragment was added, so writing a comment stopped at the login check.
        assertNull(video.getFragmentManager().findFragmentByTag("inputMethodDialog"));
    }

    /** 打开的评论输入框 */
    private static InputMethodDialog inputDialog(BusCircleDetailActivity detail) {
        // Idling the main looper commits the pending fragment transaction so the dialog can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up through the platform FragmentManager, not the support one, because that is
        // where the dialog is registered under "inputMethodDialog".
        InputMethodDialog dialog = (InputMethodDialog) detail.getFragmentManager().findFragmentByTag("inputMethodDialog");
        assertNotNull("没有打开输入框", dialog);
        return dialog;
    }

    @Test
    public void commentsAndRepliesAreWrittenWithEmojiThroughTheInputDialog() throws IOException {
        BusCircleDetailActivity detail = open(1);
        ListView comments = detail.findViewById(R.id.activity_bus_circle_detail_comment_context_lv);
        // The badge is the BadgeView next to the comment tag layout and shows the comment count.
        TextView badge = badgeOf(detail.findViewById(R.id.activity_bus_circle_detail_comment_tag_layout));
        assertEquals("2", badge.getText().toString());
        // The second row's parent text starts with the commenter's nickname followed by the
        // posted-at wording.
        assertTrue(((TextView) comments.getChildAt(1).findViewById(R.id.bus_circle_comment_item_parent_content_tv))
                .getText().toString().startsWith("巴士小王 发表于 "));

        // 评论：空的不发；文字加表情面板里的表情，键盘上的发送键发出
        detail.findViewById(R.id.activity_bus_circle_detail_write_comment_bt).performClick();
        InputMethodDialog dialog = inputDialog(detail);
        View view = dialog.getView();
        EditText input = view.findViewById(R.id.input_method_dialog_content_et);
        // Confirming with empty input only shows a toast and sends nothing.
        view.findViewById(R.id.face_write_item_confirm_bt).performClick();
        assertEquals("\u8bf7\u8f93\u5165\u4f60\u60f3\u53d1\u8868\u7684\u8bc4\u8bba!", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.input_method_dialog_switch_ib).performClick();
        View panel = view.findViewById(R.id.comment_pop_emoji_layout);
        assertTrue(waitFor(panel::isShown, 5000));
        ViewPager faces = view.findViewById(R.id.face_write_item_vp);
        // The emoji panel has three pages of faces.
        assertEquals(3, faces.getAdapter().getCount());
        input.setText("同感");
        // Puts the cursor after the two typed characters, so the chosen face is inserted at
        // position 2.
        input.setSelection(2);
        GridView page = (GridView) faces.getChildAt(0);
        page.performItemClick(null, 0, 0);
        assertEquals("同感[d_1]", input.getText().toString());
        // The face is stored as the text token "[d_1]" and drawn by exactly one ImageSpan over it.
        assertEquals(1, input.getText().getSpans(0, input.length(), android.text.style.ImageSpan.class).length);
        later();
        // Sent through the keyboard's send action rather than the confirm button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(waitFor(() -> comments.getAdapter().getCount() == 3, 10000));
        assertEquals("\u8bc4\u8bba\u6210\u529f!", ShadowToast.getTextOfLatestToast());
        assertEquals("3", badge.getText().toString());
        JsonObject stored = last("comments");
        assertEquals("同感[d_1]", stored.get("content").getAsString());
        // pid 0 marks a top-level comment, not a reply.
        assertEquals(0, stored.get("pid").getAsInt());
        // 用过的表情记下来
        List<?> recent = (List<?>) RecentEmojiManager.make(detail).getCollection("recentFace");
        assertEquals("[d_1]", ((com.lordero.bus.entity.EmojiInfo) recent.get(0)).getContent());

        // 回复自己的评论不行；回复别人的：输入框提示回复谁，发出后带着被回复的那条
        later();
        // Row 0 is the comment just written by this user, so replying to it is refused with a
        // toast.
        comments.getChildAt(0).findViewById(R.id.bus_circle_comment_item_reply_tv).performClick();
        assertEquals("您不能回复自己的评论哦!", ShadowToast.getTextOfLatestToast());
        later();
        comments.getChildAt(1).findViewById(R.id.bus_circle_comment_item_reply_tv).performClick();
        view = inputDialog(detail).getView();
        input = view.findViewById(R.id.input_method_dialog_content_et);
        assertEquals("\u56de\u590d:眉山小李", input.getHint().toString());
        input.setText("明天见");
        view.findViewById(R.id.face_write_item_confirm_bt).performClick();
        assertTrue(waitFor(() -> comments.getAdapter().getCount() == 4, 10000));
        assertEquals("\u56de\u590d\u6210\u529f!", ShadowToast.getTextOfLatestToast());
        stored = last("comments");
        // The reply stores the replied comment's id as pid and its author as toUserId, both 2
        // here.
        assertEquals(2, stored.get("pid").getAsInt());
        assertEquals(2, stored.get("toUserId").getAsInt());
        // The replied-to user's circleNews entry, keyed "2", now mentions post 1.
        assertTrue(server.store().object("circleNews").get("2").toString().contains("\"cId\":1"));
    }

    private JsonObject last(String records) {
        // Returns the newest record of the named store array; an empty array makes get(-1) throw.
        return server.store().array(records).get(server.store().array(records).size() - 1).getAsJsonObject();
    }
}
