/*
 * Drives the recruitment screens in Robolectric against the stub server, which is started fresh
 * for each test and stopped afterwards. The tests cover the work-city filter dialog, the search
 * box, the detail page and its share board. The filter test relies on the chosen city being saved
 * in the Tools bus-lift params, because a second RecruitmentActivity it builds must open with the
 * same filter. Detail tests change the server's recruits array before or after the list loads to
 * show where the detail page's URL comes from.
 */
package com.lordero.bus;

import static com.lordero.bus.BusTestSupport.launch;
import static com.lordero.bus.BusTestSupport.nextStartedActivity;
import static com.lordero.bus.CommerceTest.clearToasts;
import static com.lordero.bus.CommerceTest.loaded;
import static com.lordero.bus.CommerceTest.next;
import static com.lordero.bus.CommerceTest.pause;
import static com.lordero.bus.CommerceTest.row;
import static com.lordero.bus.CommerceTest.screen;
import static com.lordero.bus.CommerceTest.tap;
import static com.lordero.bus.CommerceTest.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.activity.RecruitmentActivity;
import com.lordero.bus.activity.RecruitmentDetailActivity;
import com.lordero.bus.activity.RecruitmentSearchActivity;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stubserver.StubServer;

/**
 * 招聘(没有入口，直接打开)：筛选、列表、搜索、详情与分享
 */
@RunWith(RobolectricTestRunner.class)
public class RecruitmentTest {

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = BusTestSupport.startServer();
        // Area 1 is set before any activity is built, and it shows up again as areaId=1 appended
        // to the detail page URLs checked below.
        AreaManager.Companion.getInstance().setAreaId(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity recruitment() {
        // Builds and runs the activity through setup(), so its views exist and its first list
        // request has been issued by the time the helper returns.
        return Robolectric.buildActivity(RecruitmentActivity.class).setup().get();
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position, R.id.recruitment_item_title_tv)).getText().toString();
    }

    /**
     * The counts passed to loaded follow the stub data: four jobs with no filter and one once 仁寿
     * is chosen.
     */
    @Test
    public void jobsAreFilteredThroughTheSelectDialogAndTheFilterIsKept() {
        Activity activity = recruitment();
        assertEquals("招聘专栏", ((TextView) activity.findViewById(R.id.header_layout_content_tv)).getText());
        ListView list = loaded(activity.findViewById(R.id.general_refresh_list_view), 4);
        assertEquals("公交驾驶员", title(list, 0));
        TextView city = activity.findViewById(R.id.activity_recruitment_workcity_type_tv);
        city.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.dialog_select_lv);
        assertEquals(4, choices.getAdapter().getCount());
        // Choosing position 2 of the four-entry dialog picks 仁寿; the dialog must close and the
        // label must change immediately.
        choices.performItemClick(null, 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals("仁寿", city.getText().toString());
        // The choice is persisted under workCityTypeJson, and that is what lets the fresh activity
        // built further down start already filtered.
        assertTrue(Tools.getBusLiftParam("workCityTypeJson").contains("仁寿"));
        loaded(list, 1);
        assertEquals("线路调度员", title(list, 0));
        // 点开又什么也不选(点下方空白)：条件不变
        pause();
        city.performClick();
        // The transparent bottom button dismisses the dialog without a choice, so the label keeps
        // the previous value instead of being cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_transparent_bottom_bt).performClick();
        assertEquals("仁寿", city.getText().toString());

        // 再次打开：仍按仁寿筛选
        Activity again = recruitment();
        // This is a brand-new activity instance, so its label can only come from the saved
        // parameter and not from the earlier instance's views.
        assertEquals("仁寿", ((TextView) again.findViewById(R.id.activity_recruitment_workcity_type_tv)).getText().toString());
        ListView kept = loaded(again.findViewById(R.id.general_refresh_list_view), 1);
        tap(kept, 0);
        // Each next() call takes the oldest started intent, so the header button's search intent
        // is read after the detail intent has been consumed.
        Intent detail = next();
        assertEquals(RecruitmentDetailActivity.class.getName(), screen(detail));
        again.findViewById(R.id.header_layout_right_operate_ib).performClick();
        assertEquals(RecruitmentSearchActivity.class.getName(), screen(next()));
    }

    /**
     * Three searches run in order against one screen. An empty key gets a prompt toast, "公交" gets
     * two rows, and a keyword with no match gets a toast and also empties the list left over from
     * the previous search.
     */
    @Test
    public void searchFindsJobsByKeywordAndAsksForOne() {
        recruitment().findViewById(R.id.header_layout_right_operate_ib).performClick();
        Activity search = launch(next()).get();
        EditText key = search.findViewById(R.id.activity_recruitment_search_et);
        clearToasts();
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toastShows("请输入条件查询!"));
        pause();
        key.setText("公交");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = loaded(search.findViewById(R.id.general_refresh_list_view), 2);
        assertEquals("线路调度员", title(list, 1));
        pause();
        clearToasts();
        key.setText("飞行员");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(toastShows("没有找到相关信息,请换个关键字试试!"));
        // Checks that a failed search also clears the previous two results rather than leaving
        // them on screen.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** 列表第一条点开详情 */
    private Activity detail() {
        // Waits for all four unfiltered rows before tapping row 0, then launches whatever intent
        // the tap produced.
        tap(loaded(recruitment().findViewById(R.id.general_refresh_list_view), 4), 0);
        return launch(next()).get();
    }

    private static String loadedUrl(Activity detail) {
        WebView web = detail.findViewById(R.id.activity_web_view);
        // The page URL is set only after the detail request returns, so this polls for up to 10
        // seconds instead of reading it right after launch.
        assertTrue(BusTestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void detailLoadsTheJobThenItsPageAndShares() {
        // Changing rurl only on the server's first record means the expected URL, with v=2 before
        // type and areaId, can only come from the server's detail response and not from the list
        // row.
        server.store().array("recruits").get(0).getAsJsonObject().addProperty("rurl", "http://events.example/Recruit/detail?id=1&v=2");
        Activity detail = detail();
        assertEquals("眉山公交集团", ((TextView) detail.findViewById(R.id.header_layout_content_tv)).getText());
        // 详情以服务器上的记录为准
        assertEquals("http://events.example/Recruit/detail?id=1&v=2&type=1&areaId=1", loadedUrl(detail));
        View share = detail.findViewById(R.id.header_layout_right_operate_ib);
        assertEquals(View.VISIBLE, share.getVisibility());
        clearToasts();
        share.performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share board is expected to list four targets; clicking entry 0 must end with the
        // success toast.
        assertEquals(4, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        assertTrue(toastShows("分享成功"));
    }

    @Test
    public void detailStillOpensTheListedPageWhenTheJobIsGone() {
        Activity list = recruitment();
        loaded(list.findViewById(R.id.general_refresh_list_view), 4);
        // The record is removed after the list has loaded, so the row still exists on screen but
        // the server no longer has it.
        server.store().array("recruits").remove(0);
        tap(list.findViewById(R.id.general_refresh_list_view), 0);
        Activity detail = launch(next()).get();
        // Without a server record, the page falls back to the rurl the list row carried, still
        // with type=1 and areaId=1 appended.
        assertEquals("http://events.example/Recruit/detail?id=1&type=1&areaId=1", loadedUrl(detail));
        // Confirms that no further screen, such as an error or login page, was started.
        assertTrue(nextStartedActivity() == null);
    }
}
