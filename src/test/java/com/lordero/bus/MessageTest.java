/*
 * Robolectric tests cover the message centre on the main screen's fourth tab and the eight
 * per-type lists, codes 101 to 108. Records reach the stub server in three ways: its own data,
 * post() calls to its endpoints made as another user or page, and store(), which writes records
 * into its store directly. open() walks the real path: it builds the main screen, selects the
 * message tab, waits for the eight overview rows, clicks one, and launches the list activity that
 * the click asked for. Checks then read list rows, toasts and the intents the app started.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.activity.message.CommentMessageActivity;
import com.lordero.bus.activity.message.FansMessageActivity;
import com.lordero.bus.activity.message.IntegralMessageActivity;
import com.lordero.bus.activity.message.LikeMessageActivity;
import com.lordero.bus.activity.message.RechargeMessageActivity;
import com.lordero.bus.activity.message.ReplyMessageActivity;
import com.lordero.bus.activity.message.RideMessageActivity;
import com.lordero.bus.activity.message.SystemMessageActivity;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.entity.MessageTypeInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.fragment.TabMessageFragment;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.receiver.JpushReceiver;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.view.InputMethodDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * 消息：消息中心(总览、缓存、NEW 角标、标签角标)与八个消息列表；列表里是替身服务器从各部分存下的记录算出的
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends CircleTestBase {

    /**
     * Base URL of the forum endpoints that post() calls.
     */
    private static final String FORUM = "http://forum.transit.example/Bbs/";

    /** 以别的用户或别的页面的身份调替身服务器的接口(应用经代理到达的同一个服务器)，回复的 JSON */
    private static String post(String url, String... pairs) throws IOException {
        // pairs alternates names and values; only the values are URL-encoded. For example,
        // ("postId","2","state","1") gives "postId=2&state=1", and an odd count fails on pairs[i +
        // 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply body; HttpURLConnection throws from getInputStream on an error
        // status, so a failed call fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The main activity of the current test; each mainAt call replaces it, and fragment() and
     * centre() read it.
     */
    private MsgjMainActivity main;

    /** 主界面的消息页列表，等总览的八类消息出来 */
    private ListView centre() {
        ((TabLayout) main.findViewById(R.id.activity_msgj_main_tab_layout)).getTabAt(3).select();
        // Eight rows means the overview holds one entry per message type.
        ListView list = fragment().getView().findViewById(R.id.activity_all_message_lv);
        assertTrue(waitFor(() -> list.getCount() == 8, 10000));
        return list;
    }

    private TabMessageFragment fragment() {
        // The message fragment is found by type among the attached fragments, not by pager
        // position.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMessageFragment) {
                return (TabMessageFragment) f;
            }
        }
        throw new AssertionError("消息页没有打开");
    }

    /**
     * Rows are found by type code, not position, so the checks do not depend on overview order; an
     * absent type fails the test.
     */
    private static int row(ListView list, int mType) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((MessageTypeInfo) list.getItemAtPosition(i)).getmType() == mType) {
                return i;
            }
        }
        throw new AssertionError("没有 " + mType);
    }

    /** 列表第 position 行(在屏幕外的也画出来) */
    private static View item(ListView list, int position) {
        // getChildAt counts only laid-out rows from the first visible one: with first visible 2,
        // position 5 is child 3. An off-screen row gives null, so the adapter builds a fresh view
        // for it.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private static String content(ListView list, int mType) {
        return ((MessageTypeInfo) list.getItemAtPosition(row(list, mType))).getmContent();
    }

    /** 从主界面的消息页点开某类消息，等它的列表加载出 count 行 */
    private Activity open(int mType, int count) {
        main = mainAt(0);
        ListView centre = centre();
        // Drains earlier starts so that the click's intent is the next one recorded.
        nextStartedActivity();
        centre.performItemClick(item(centre, row(centre, mType)), row(centre, mType), 0);
        // Robolectric only records the started intent; it is fetched as the list activity for this
        // type and launched here, and then the list must reach count rows.
        Activity activity = launch(started(listOf(mType))).get();
        assertTrue(waitFor(() -> list(activity).getCount() == count, 10000));
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.activity_general_list_view);
    }

    private static String rowText(Activity activity, int row, int id) {
        // row is an index among laid-out children, so only rows on screen can be read this way.
        return text(list(activity).getChildAt(row).findViewById(id));
    }

    private static void tap(Activity activity, int row) {
        // Idling the main looper lets the list lay out its children before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        list(activity).performItemClick(list(activity).getChildAt(row), row, 0);
    }

    private static String now() {
        // Same pattern as the server's record times, e.g. "2026-12-01 08:00:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @Test
    public void theMessageCentreShowsTheLatestOfEachTypeAndCachesItPerUser() throws IOException {
        BusTestSupport.logIn(server, "13800000001");
        main = mainAt(0);
        ListView list = centre();
        assertEquals("系统通知", text(item(list, 0).findViewById(R.id.all_msg_type_item_title_tv)));
        assertEquals("巴士圈文明公约", content(list, 101));
        assertEquals("暂无消息", content(list, 102));
        assertEquals("眉山小李 回复了您的评论：是啊[d_2]", content(list, 104));
        assertEquals("眉山小李 关注了您", content(list, 105));
        assertEquals("成功充值10.00元到仁寿电子公交卡", content(list, 106));
        assertEquals("1路 川Z10002 乘车1人，扣费2.00元", content(list, 107));
        assertEquals("2026-11-30 08:05:42", text(item(list, row(list, 107)).findViewById(R.id.all_msg_type_item_time_tv)));
        // The overview has been written to local storage under a per-user key, which the next test
        // relies on when the server is down.
        assertTrue(Tools.getBusLiftParam("busMessageList_1_1").contains("成功充值10.00元"));

        // 别人赞了我的帖子：下拉刷新后总览换成最新的一条
        post(FORUM + "FollowThumbsUp/NewCancelThumbsUpInfo", "postId", "2", "state", "1", "uid", "2");
        // onRefresh is called directly in place of a pull gesture; type 102 shows no message until
        // the like posted above is fetched.
        fragment().onRefresh();
        assertTrue(waitFor(() -> content(list, 102).equals("眉山小李 赞了您的帖子：早高峰2路太挤了"), 10000));
    }

    @Test
    public void theCacheShowsWhileTheServerFailsAndALoggedOutUserIsSentToLogIn() throws IOException {
        // 缓存按地区和用户存：服务器不在时先显示缓存，再提示拉取失败
        BusTestSupport.logIn(server, "13800000001");
        main = mainAt(0);
        centre();
        // With the server stopped, the second main screen can only show the cached overview, and
        // then the fetch failure toast.
        server.stop();
        main = mainAt(0);
        ListView cached = centre();
        assertEquals("巴士圈文明公约", content(cached, 101));
        assertTrue(waitFor(() -> "消息中心数据拉取失败,请重试!".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // 没登录：按 uid 0 拉取，只有系统通知；点开哪一类都先去登录
        server = BusTestSupport.startServer();
        // A null user counts as logged out.
        UserManager.Companion.getInstance().setUserInfo(null);
        main = mainAt(0);
        ListView list = centre();
        assertTrue(waitFor(() -> "暂无消息".equals(content(list, 105)), 10000));
        assertEquals("巴士圈文明公约", content(list, 101));
        later();
        nextStartedActivity();
        // Clicking a non-system type while logged out starts LoginActivity and shows the login
        // toast instead of the list.
        list.performItemClick(item(list, row(list, 102)), row(list, 102), 0);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushedTypesShowNewAndTheTabBadgeGoesDownAsOneIsOpened() {
        BusTestSupport.logIn(server, "13800000001");
        main = mainAt(0);
        TextView badge = ((TabLayout) main.findViewById(R.id.activity_msgj_main_tab_layout)).getTabAt(3)
                .getCustomView().findViewById(R.id.activity_tab_badge_view);
        // Two received pushes, for likes (102) and follows (105), take the tab badge to 2 and mark
        // those two rows NEW.
        for (int code : new int[]{102, 105}) {
            Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
            push.putExtra("cn.jpush.android.EXTRA", "{\"code\":" + code + ",\"result\":\"\"}");
            new JpushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        }
        waitFor(() -> false, 200);
        assertEquals("2", badge.getText().toString());
        ListView list = centre();
        View likeIcon = item(list, row(list, 102)).findViewById(R.id.all_msg_type_item_icon_iv);
        assertEquals("NEW", badgeOf(likeIcon).getText().toString());
        assertEquals("NEW", badgeOf(item(list, row(list, 105)).findViewById(R.id.all_msg_type_item_icon_iv)).getText().toString());
        // No push came for 101, so its row has no NEW badge.
        assertEquals(View.GONE, badgeOf(item(list, row(list, 101)).findViewById(R.id.all_msg_type_item_icon_iv)).getVisibility());

        nextStartedActivity();
        // Opening 102 lowers the tab badge to 1 and leaves only the follow entry stored as still
        // new.
        list.performItemClick(item(list, row(list, 102)), row(list, 102), 0);
        assertEquals(LikeMessageActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("1", badge.getText().toString());
        assertEquals("[\"关注消息\"]", Tools.getBusLiftParam("firstNewMessage_2"));
        // The list redraws on the looper, so the row's NEW badge is only gone after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badgeOf(item(list, row(list, 102)).findViewById(R.id.all_msg_type_item_icon_iv)).getVisibility());
    }

    @Test
    public void aSystemNoticeWithAWebAddressOpensThePage() {
        BusTestSupport.logIn(server, "13800000001");
        Activity activity = open(101, 1);
        assertEquals("系统通知", text(activity, R.id.header_layout_content_tv));
        assertEquals("巴士圈文明公约", rowText(activity, 0, R.id.system_message_item_title_tv));
        assertEquals("2026-12-01 08:00:00", rowText(activity, 0, R.id.system_message_item_time_tv));
        // Tapping the notice opens the web page with its address and a true shardFlag.
        tap(activity, 0);
        Intent web = started(NetWebActivity.class);
        WebInfo info = (WebInfo) web.getSerializableExtra("webInfo");
        assertEquals("http://activity.bus-service.example/circle.html", info.getWebUrl());
        assertTrue(web.getBooleanExtra("shardFlag", false));
    }

    @Test
    public void aLikeOfMyPostOpensThePost() throws IOException {
        BusTestSupport.logIn(server, "13800000001");
        // User 2 likes post 5, so the like list shows the liker's name and that post's title.
        post(FORUM + "FollowThumbsUp/NewCancelThumbsUpInfo", "postId", "5", "state", "1", "uid", "2");
        Activity activity = open(102, 1);
        assertEquals("眉山小李", rowText(activity, 0, R.id.like_message_item_name_tv));
        assertEquals("三苏祠站新站台", rowText(activity, 0, R.id.like_message_item_msg_tv));
        tap(activity, 0);
        BusCircleInfo liked = started(BusCircleDetailActivity.class).getParcelableExtra("busCircleInfo");
        assertEquals(5, liked.getcId());
    }

    @Test
    public void aCommentOnMyPostIsRepliedToThroughTheInputDialog() throws IOException {
        BusTestSupport.logIn(server, "13800000001");
        // Two comments: one from user 2 on post 5, and one from the logged-in user 1 on post 2.
        post(FORUM + "Article/AddPostReplyInfo", "cid", "5", "pid", "0", "content", "几点最挤?", "uid", "2");
        post(FORUM + "Article/AddPostReplyInfo", "cid", "2", "pid", "0", "content", "补充一下", "uid", "1");
        Activity activity = open(103, 2);
        assertEquals("巴士小王", rowText(activity, 0, R.id.comment_message_item_name_tv));
        assertEquals("眉山小李", rowText(activity, 1, R.id.comment_message_item_name_tv));
        assertEquals("几点最挤?", rowText(activity, 1, R.id.comment_message_item_content_tv));
        assertEquals("三苏祠站新站台", rowText(activity, 1, R.id.comment_message_item_title_tv));

        // 自己的评论不能回复；回复别人的：输入框发出后存下回复那条评论的回复
        list(activity).getChildAt(0).findViewById(R.id.comment_message_item_reply_tv).performClick();
        // Row 0 is the user's own comment, so replying is refused with a toast and no dialog.
        assertEquals("您不能回复自己的评论哦!", ShadowToast.getTextOfLatestToast());
        list(activity).getChildAt(1).findViewById(R.id.comment_message_item_reply_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodDialog dialog = (InputMethodDialog) activity.getFragmentManager().findFragmentByTag("inputMethodDialog");
        EditText input = dialog.getView().findViewById(R.id.input_method_dialog_content_et);
        assertEquals("\u56de\u590d:眉山小李", input.getHint().toString());
        input.setText("八点左右");
        later();
        dialog.getView().findViewById(R.id.face_write_item_confirm_bt).performClick();
        assertTrue(waitFor(() -> "\u56de\u590d\u6210\u529f!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The newest stored comment is the reply; its pid and toUserId tie it to the row-1 comment
        // and its author, user 2.
        JsonObject reply = server.store().array("comments").get(server.store().array("comments").size() - 1).getAsJsonObject();
        assertEquals("八点左右", reply.get("content").getAsString());
        assertEquals(3, reply.get("pid").getAsInt());
        assertEquals(2, reply.get("toUserId").getAsInt());

        // Tapping the comment row opens the post it was written on, post 5.
        tap(activity, 1);
        assertEquals(5, ((BusCircleInfo) started(BusCircleDetailActivity.class).getParcelableExtra("busCircleInfo")).getcId());
    }

    @Test
    public void aReplyToMyCommentShowsTheReplyOverMyComment() {
        BusTestSupport.logIn(server, "13800000001");
        Activity activity = open(104, 1);
        assertEquals("眉山小李", rowText(activity, 0, R.id.reply_message_item_name_tv));
        assertEquals("是啊[d_2]", rowText(activity, 0, R.id.reply_message_item_content_tv));
        assertEquals("终于不用打车回家了", rowText(activity, 0, R.id.reply_message_item_chile_content_tv));
        assertEquals("1路晚班车延长到21点", rowText(activity, 0, R.id.reply_message_item_title_tv));
        list(activity).getChildAt(0).findViewById(R.id.reply_message_item_reply_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodDialog dialog = (InputMethodDialog) activity.getFragmentManager().findFragmentByTag("inputMethodDialog");
        assertEquals("\u56de\u590d:眉山小李", ((EditText) dialog.getView().findViewById(R.id.input_method_dialog_content_et)).getHint().toString());
        // The dialog carries the id of the reply being answered as rId.
        assertEquals(2, dialog.getArguments().getInt("rId"));
        // The dialog is dismissed before the row is tapped.
        dialog.dismiss();
        tap(activity, 0);
        assertEquals(1, ((BusCircleInfo) started(BusCircleDetailActivity.class).getParcelableExtra("busCircleInfo")).getcId());
    }

    @Test
    public void aNewFollowerOpensTheFollowersPage() throws IOException {
        // Logged in as the second user; user 1 then follows user 2, so the fans list holds user 1.
        BusTestSupport.logIn(server, "13800000002");
        post(FORUM + "FollowThumbsUp/NewCancelFollowInfo", "followId", "2", "state", "1", "uid", "1");
        Activity activity = open(105, 1);
        assertEquals("巴士小王", rowText(activity, 0, R.id.fans_message_item_name_tv));
        assertTrue(rowText(activity, 0, R.id.fans_message_item_msg_tv).endsWith(" 关注了您！"));
        tap(activity, 0);
        BusUserInfo follower = started(UserCircleHomeActivity.class).getParcelableExtra("busUserInfo");
        assertEquals(1, follower.getId());
    }

    @Test
    public void paidRechargesAndPointChangesAreListedUnderMyName() throws IOException {
        BusTestSupport.logIn(server, "13800000001");
        // 下了单没付的不算充值
        post("http://api.bus-service.example:8182/msgj/pay/placeOrder", "m_moneyType", "1", "areaId", "1",
                "m_userId", "1", "m_userPhone", "13800000001");
        Activity recharges = open(106, 2);
        assertEquals("巴士小王", rowText(recharges, 0, R.id.general_message_item_name_tv));
        assertEquals("成功充值10.00元到仁寿电子公交卡", rowText(recharges, 0, R.id.general_message_item_msg_tv));
        assertEquals("2026-11-20 10:00:00", rowText(recharges, 1, R.id.general_message_item_time_tv));

        // A sign-in (+10) and then a points conversion (-100); the newest comes first, so the
        // conversion is row 0.
        post("http://api.bus-service.example:8182/msgj/signin", "userid", "1", "signindate", now());
        post("http://api.bus-service.example:8182/msgj/user/integralConvert", "userId", "1");
        Activity points = open(108, 2);
        assertEquals("积分消息", text(points, R.id.header_layout_content_tv));
        assertEquals("兑换乘车券1张，积分-100", rowText(points, 0, R.id.general_message_item_msg_tv));
        assertEquals("每日签到，积分+10", rowText(points, 1, R.id.general_message_item_msg_tv));
    }

    @Test
    public void aRideOfTheLastFiveMinutesOpensTheBoardingScreen() throws IOException {
        BusTestSupport.logIn(server, "13800000001");
        // A ride for two riders is deducted now, so it becomes row 0 of the four rides.
        post("http://api.transit.example:8182/msgj/Npay/deductionN", "m_carno", "川Z10001", "m_pno", "2",
                "m_userId", "1", "m_userPhone", "13800000001");
        Activity activity = open(107, 4);
        assertEquals("乘车号牌:川Z10001", rowText(activity, 0, R.id.ride_message_item_carno_tv));
        assertEquals("乘车人数:2人", rowText(activity, 0, R.id.ride_message_item_pno_tv));
        // Stored times are shown with slashes, so "2026-11-30 08:05:42" reads "2026/11/30
        // 08:05:42".
        assertEquals("乘车时间:2026/11/30 08:05:42", rowText(activity, 1, R.id.ride_message_item_fndt_tv));
        tap(activity, 0);
        Intent boarding = started(GetOnBusSuccessActivity.class);
        assertEquals("川Z10001", boarding.getStringExtra("carNo"));
        assertEquals("2", boarding.getStringExtra("upCarNumber"));
        later();
        // Row 1 is an older ride outside the five-minute window, so only a toast appears and
        // nothing is started.
        tap(activity, 1);
        assertEquals("只能查看最近5分钟的上车记录!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStartedActivity());
    }

    /** 给用户 1 存 n 条某类消息的记录(各部分的接口存下的同样字段) */
    private void store(int mType, int n, String time) {
        // Indexed by mType - 101, so 103 and 104 both write comments. The owner argument is 2 for
        // types 102 to 105 and 1 otherwise; for example, 104 gives "comments" and 2.
        String[] names = {"notices", "likes", "comments", "comments", "follows", "recharges", "rides", "pointRecords"};
        // The store's monitor is held while records are added and filled in.
        synchronized (server.store()) {
            for (int i = 0; i < n; i++) {
                JsonObject r = server.store().addRecord(names[mType - 101], mType == 102 || mType >= 103 && mType <= 105 ? 2 : 1, time);
                r.addProperty("name", "通知" + i);
                // Replies (104) point at post 1 and parent comment 1; every other type gets post 2
                // and pid 0.
                r.addProperty("postId", mType == 104 ? 1 : 2);
                r.addProperty("pid", mType == 104 ? 1 : 0);
                r.addProperty("content", "第" + i + "条");
                // Every field is set on every record, so whichever list reads the record finds
                // what it needs.
                r.addProperty("followId", 1);
                r.addProperty("money", 500);
                r.addProperty("areaId", 1);
                r.addProperty("state", "paid");
                r.addProperty("carno", "川Z10001");
                r.addProperty("pno", "1");
                r.addProperty("fndt", time);
                r.addProperty("change", 10);
                r.addProperty("reason", "每日签到");
            }
        }
    }

    @Test
    public void everyListPagesByTwentyRefreshesAtTheTopAndGoesBack() throws Exception {
        BusTestSupport.logIn(server, "13800000001");
        // The pull-to-refresh listener is private, so reflection is used to call it directly.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        for (int mType = 101; mType <= 108; mType++) {
            // 25 new records give a first page of 20, then loading more brings in the rest.
            store(mType, 25, "2026-12-10 08:00:00");
            Activity activity = open(mType, 20);
            SmartRefreshLayout more = activity.findViewById(R.id.general_refresh_list_sp_view);
            assertTrue(loadMoreOn(more));
            // The looper is advanced by 2 s of fake time so the refresh layout settles before and
            // after loading more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(more.autoLoadMore());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(waitFor(() -> list(activity).getCount() > 20, 10000));
            // Once every record is loaded, loading more is switched off.
            assertFalse(loadMoreOn(more));

            // 下拉刷新只在列表顶上；刷新回到第一页，新的一条在最前
            SwipeRefreshLayout top = activity.findViewById(R.id.activity_general_refresh_layout);
            // Scrolled to the bottom, pull-to-refresh is off; back at the top, it is on again.
            list(activity).setSelection(list(activity).getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(top.isEnabled());
            list(activity).setSelection(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(top.isEnabled());
            // One newer record is stored; the refresh goes back to the first page, so the count
            // returns to 20.
            store(mType, 1, "2026-12-11 08:00:00");
            ((SwipeRefreshLayout.OnRefreshListener) pull.get(top)).onRefresh();
            assertTrue(waitFor(() -> list(activity).getCount() == 20, 10000));
            // The header's left button finishes the list activity.
            activity.findViewById(R.id.header_layout_left_operate_ib).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    private static Class<?> listOf(int mType) {
        // The order matches codes 101 to 108, so mType - 101 is the index; for example, 105 gives
        // FansMessageActivity. Codes outside that range throw.
        Class<?>[] classes = {SystemMessageActivity.class, LikeMessageActivity.class, CommentMessageActivity.class,
                ReplyMessageActivity.class, FansMessageActivity.class, RechargeMessageActivity.class,
                RideMessageActivity.class, IntegralMessageActivity.class};
        return classes[mType - 101];
    }
}
