/*
 * Exercises the discovery tab and a section's home screen under Robolectric against the shared
 * test server. addEssencePosts clones the first seeded post into extra featured posts, enough to
 * fill and overflow a page. Each test checks what reaches the screen, which intents are started,
 * and what is written to the preferences read by Tools.getBusLiftParam. That includes the cached
 * first page, per-tag caches, section visit records and pending news. Login interception is
 * checked by clicking with no user and expecting LoginActivity.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.BusTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.BusCircleHomeActivity;
import com.lordero.bus.activity.BusCirclePushActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.ParticipateBusCircleActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.message.SystemMessageActivity;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.CommunityTypeInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.fragment.TabDiscoveryFragment;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.utils.Tools;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * 发现页：精华帖(缓存、刷新、加载更多)、轮播、版块入口与 NEW 角标、系统通知、发帖入口、登录拦截；
 * 版块首页：按标签分页的帖子、在版块里发帖、我的帖子有新动态的提示
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest extends CircleTestBase {

    /** 往替身服务器加几条精华帖 */
    private void addEssencePosts(int count) {
        // Locks the store as the other store edits do.
        synchronized (server.store()) {
            for (int i = 0; i < count; i++) {
                // Deep copy, so changing the clone's cId and content leaves the seeded first post
                // untouched.
                JsonObject post = server.store().array("posts").get(0).getAsJsonObject().deepCopy();
                // cIds start at 100 to stay clear of the seeded post ids.
                post.addProperty("cId", 100 + i);
                post.addProperty("cContent", "精华帖" + i);
                server.store().array("posts").add(post);
            }
        }
    }

    @Test
    public void theFeaturedPostsAreCachedRefreshedAndPaged() {
        addEssencePosts(20);
        TabDiscoveryFragment fragment = discovery();
        ListView list = list(fragment);
        // The first 20 essence posts fill the first page.
        assertTrue(waitFor(() -> posts(list) == 20, 10000));
        // 新的在前：最后加的精华帖，然后才轮到种子里的
        assertEquals("精华帖19", post(list, 0).getcContent());
        // The first page is cached under "busCircleEssence", which the offline check at the end
        // depends on.
        assertTrue(Tools.getBusLiftParam("busCircleEssence").contains("精华帖19"));

        // The list's parent is the refresh layout that owns the load-more switch.
        SmartRefreshLayout springView = (SmartRefreshLayout) list.getParent();
        fragment.onLoadMore(springView);
        // The server has 23 featured posts (20 added plus 3 seeded), so page 2 holds the 3 seeded
        // ones, cId 5 down to 1.
        assertTrue(waitFor(() -> posts(list) == 23, 10000));
        assertEquals(5, post(list, 20).getcId());
        assertEquals(1, post(list, 22).getcId());
        // 第 2 页是最后一页，不再加载更多
        assertFalse(loadMoreOn(springView));

        // 下拉刷新：第一页换成服务器上现在的，重新可以加载更多
        server.store().array("posts").remove(server.store().array("posts").size() - 1);
        fragment.onRefresh();
        assertTrue(waitFor(() -> posts(list) == 20 && "精华帖18".equals(post(list, 0).getcContent()), 10000));
        assertTrue(loadMoreOn(springView));

        // 连不上服务器时，再打开发现页显示缓存的第一页
        server.stop();
        ListView cached = list(discovery());
        assertEquals(20, posts(cached));
        assertEquals("精华帖18", post(cached, 0).getcContent());
    }

    @Test
    public void theTabOpensPostsBannerSectionsNoticesAndCompose() {
        TabDiscoveryFragment fragment = discovery();
        ListView list = list(fragment);
        // The seed has three featured posts.
        assertTrue(waitFor(() -> posts(list) == 3, 10000));
        // Consumes the intent pending from opening the main activity.
        nextStartedActivity();

        // 未登录：帖子、系统通知、发帖都先去登录
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        started(LoginActivity.class);
        list.findViewById(R.id.discovery_header_item_notify_tv).performClick();
        started(LoginActivity.class);

        BusTestSupport.logIn(server, "13800000001");
        later();
        // Header count + 1 is the second post, which carries cId 2.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent detail = started(BusCircleDetailActivity.class);
        assertEquals(2, ((BusCircleInfo) detail.getParcelableExtra("busCircleInfo")).getcId());
        later();
        list.findViewById(R.id.discovery_header_item_notify_tv).performClick();
        started(SystemMessageActivity.class);

        // 轮播：替身服务器的轮播图，点开网页
        RecyclerView pages = (RecyclerView) ((Banner<?, ?>) list.findViewById(R.id.discovery_header_item_banner_view))
                .getViewPager2().getChildAt(0);
        // Waits both for adapter items and for laid-out children, since a click needs a real child
        // view.
        assertTrue(waitFor(() -> pages.getAdapter().getItemCount() > 0 && pages.getChildCount() > 0, 10000));
        pages.getChildAt(0).performClick();
        Intent web = started(NetWebActivity.class);
        assertEquals("巴士圈文明公约", ((WebInfo) web.getSerializableExtra("webInfo")).getName());

        // 版块入口：没进过的版块显示 NEW，点开后角标消失，记下进入时间
        View job = list.findViewById(R.id.discovery_header_item_recruitment_tv);
        // A section never entered shows the "NEW" badge.
        assertEquals("NEW", badgeOf(job).getText().toString());
        job.performClick();
        Intent section = started(BusCircleHomeActivity.class);
        assertEquals(2, section.getIntExtra("typeId", 0));
        assertEquals(View.GONE, badgeOf(job).getVisibility());
        // Entering records the visit under "firstNewDistrict_2", keyed by typeId 2, with the
        // section's name.
        assertTrue(Tools.getBusLiftParam("firstNewDistrict_2").contains("找工作"));
        list.findViewById(R.id.discovery_header_item_convert_tv).performClick();
        assertEquals(3, nextStartedActivity().getIntExtra("typeId", 0));

        // 发帖：先取巴士圈的标签
        fragment.getView().findViewById(R.id.fragment_discovery_push_bt).performClick();
        // The compose screen opens only after the circle's tags come back from the server, so
        // awaitStarted polls instead of using started().
        Intent push = awaitStarted();
        assertEquals(BusCirclePushActivity.class.getName(), push.getComponent().getClassName());
        ArrayList<CommunityTypeInfo> tags = push.getParcelableArrayListExtra("communityTypeInfos");
        assertEquals("路况", tags.get(0).gettName());
        assertEquals(3, tags.size());
    }

    @Test
    public void aSectionListsItsPostsByTagAndLeadsToPostingAndNews() {
        BusTestSupport.logIn(server, "13800000001");
        // Seeds one pending news item for this user's posts so the home screen shows the news bar.
        Tools.updateBusLiftSp("busCircleNewMsg", "[{\"cId\":1,\"cTitle\":\"1路晚班车延长到21点\"}]");
        TabDiscoveryFragment discovery = discovery();
        nextStartedActivity();
        list(discovery).findViewById(R.id.discovery_header_item_bus_circle_tv).performClick();
        BusCircleHomeActivity home = (BusCircleHomeActivity) launch(nextStartedActivity()).get();
        TabLayout tabs = home.findViewById(R.id.activity_bus_circle_home_tab_layout);
        // Four tabs: "全部" plus the section's three tags.
        assertTrue(waitFor(() -> tabs.getTabCount() == 4, 10000));
        assertEquals("巴士圈", text(home, R.id.header_layout_content_tv));
        assertEquals("全部", text(tabs.getTabAt(0).getCustomView()));
        assertEquals("失物招领", text(tabs.getTabAt(3).getCustomView()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_bus_circle_home_content_view).getVisibility());

        // 每个标签一页帖子：全部是这个版块审核通过的帖子，路况只有路况的
        ListView all = list(home.getSupportFragmentManager().getFragments().get(0));
        assertTrue(waitFor(() -> posts(all) == 3, 10000));
        // Newest first, cId 5 down to 1, the section's approved posts.
        assertEquals(5, post(all, 0).getcId());
        assertEquals(1, post(all, 2).getcId());
        tabs.getTabAt(1).select();
        ListView roads = list(home.getSupportFragmentManager().getFragments().get(1));
        assertTrue(waitFor(() -> posts(roads) == 2, 10000));
        assertEquals(1, post(roads, 1).getcId());
        // Each tag's page is cached under a key built from the section and tag ids, here
        // "busCircleColumn_1_1".
        assertTrue(Tools.getBusLiftParam("busCircleColumn_1_1").contains("三苏祠站的新站台启用了"));
        roads.performItemClick(null, roads.getHeaderViewsCount(), 0);
        assertEquals(5, ((BusCircleInfo) nextStartedActivity().getParcelableExtra("busCircleInfo")).getcId());

        // 在这个版块发帖：带上版块的标签
        home.findViewById(R.id.header_layout_right_operate_ib).performClick();
        Intent push = started(BusCirclePushActivity.class);
        // Posting from a section passes that section's three tags.
        assertEquals(3, push.getParcelableArrayListExtra("communityTypeInfos").size());

        // 我的帖子有新动态：提示条，点开是这些帖子，看过就清掉
        View news = home.findViewById(R.id.activity_bus_circle_home_new_msg_tv);
        assertEquals(View.VISIBLE, news.getVisibility());
        news.performClick();
        Intent participate = started(ParticipateBusCircleActivity.class);
        ArrayList<BusCircleInfo> newPosts = participate.getParcelableArrayListExtra("busCircleInfos");
        assertEquals(1, newPosts.get(0).getcId());
        assertEquals(View.GONE, news.getVisibility());
        // Opening the news clears the stored entry, so the preference reads back null.
        assertNull(Tools.getBusLiftParam("busCircleNewMsg"));
        ParticipateBusCircleActivity mine = (ParticipateBusCircleActivity) launch(participate).get();
        assertEquals("我的参与", text(mine, R.id.header_layout_content_tv));
        // The participate screen lists the one post passed in.
        assertEquals(1, posts(mine.findViewById(R.id.general_refresh_list_view)));
        // 主界面收到新的公交圈消息时提示条再出现
        DataChange.Instance().notifyDataChange(new ObserverInfo(4, null));
        assertEquals(View.VISIBLE, news.getVisibility());
    }

    @Test
    public void aSectionWithoutTagsStaysHidden() {
        synchronized (server.store()) {
            // Removing index 6 before 5 keeps index 5 pointing at the same tag after the first
            // removal.
            server.store().array("communityTypes").remove(6);
            server.store().array("communityTypes").remove(5);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusCircleHomeActivity.class).putExtra("typeId", 3);
        BusCircleHomeActivity home = (BusCircleHomeActivity) launch(intent).get();
        // A toast is the signal that the tag request finished.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("没有这个版块", ShadowToast.getTextOfLatestToast());
        assertEquals("租房子", text(home, R.id.header_layout_content_tv));
        // Without tags the content stays INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.activity_bus_circle_home_content_view).getVisibility());
        // 标签没到，发帖按钮不动
        home.findViewById(R.id.header_layout_right_operate_ib).performClick();
        // With no tags loaded, the compose button starts no activity.
        assertNull(nextStartedActivity());
    }
}
