/*
 * Shows the signed-in user's favourite lines and stops in a pull-to-refresh list and keeps their
 * live bus data up to date. onResume either starts a load or opens login and closes the screen. A
 * load goes through setRefreshing's posted runnable to onRefresh and the presenter's findCollects,
 * and the answer comes back in findDataCallBack. That method fills the adapter and calls
 * setNettyTag, which groups the favourites in collectHashMaps and registers push tags with
 * TagDataManager. update, called by the DataChange observable between initViews and onDestroy,
 * looks up a group by the pushed tag and repaints its rows on the UI thread.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.adapter.CollectAdapter;
import com.lordero.bus.entity.Collectinfo;
import com.lordero.bus.entity.LineBusInfos;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SearchLineSiteInfo;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.manager.TagDataManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.LinePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.observer.DataWatcher;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * 我的收藏
 */
public class MyCollectActivity extends BaseMvpActivity<IBaseView, LinePresenter>
        implements SwipeRefreshLayout.OnRefreshListener, DataWatcher, IBaseView{

    private ListView mListView;// 收藏线路显示列表
    private CollectAdapter collectAdapter;
    private SwipeRefreshLayout refreshLayout; // 刷新控件
    /**
     * Groups favourites by "l_copy_id_state"; for example, copy id 12 and state 1 give the key
     * "12_1", so several favourites on the same line and state share one list. setNettyTag only
     * ever adds to it, and update reads it with the tag of a pushed bus update.
     */
    private final HashMap<String, List<Collectinfo>> collectHashMaps = new HashMap<String, List<Collectinfo>>();
    private ViewGroup bannerView;
	private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_collect);
    }

    @Override
    protected void onDelayClick(View v) {
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) super.findViewById(R.id.activity_my_collect_refresh_layout);
		bannerView = (ViewGroup) super.findViewById(R.id.activity_my_collect_banner_view);
		leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
        final TextView centerTitle = (TextView) super.findViewById(R.id.header_layout_content_tv);
        mListView = (ListView) super.findViewById(R.id.activity_my_collect_lv);
        this.collectAdapter = new CollectAdapter(this);
		UIHelper.initBanner(this, bannerView);
		leftIb.setImageResource(R.mipmap.back_icon);
        this.mListView.setAdapter(collectAdapter);
        // Registration is paired with deleteObserver in onDestroy, so update is only called while
        // this activity exists.
        DataChange.Instance().addObserver(this);
        centerTitle.setText(R.string.my_collect);
    }

    @Override
    protected void onResume() {
        // With a user, showing the spinner also starts the load through setRefreshing's runnable.
        // Without one, login is opened and this screen is finished, so nothing is loaded.
        if (null != UserManager.Companion.getInstance().getUserInfo()) {
            setRefreshing(refreshLayout, true);
        } else {
            UIHelper.startLoginActivity();
            super.finish();
        }
        super.onResume();
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(new ClickItemListener());
		leftIb.setOnClickListener(new ClickListener());
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Reached both from a swipe and from setRefreshing(true); the result arrives asynchronously in
     * findDataCallBack.
     */
    @Override
    public void onRefresh() {
        mPresenter.findCollects();
    }


    @Override
    public void findDataCallBack(Result resultInfo, Object oj) {
        // Only a success status with code 101 and non-empty data is parsed; anything else shows a
        // toast. In both cases the spinner is stopped afterwards.
        if (resultInfo.getStatus() == Constants.SUCCESS && resultInfo.getCode() == 101 && !StringUtils.isEmpty(resultInfo.getData())) {
            Type type = new TypeToken<List<Collectinfo>>() {
            }.getType();
            List<Collectinfo> collectinfoList = new Gson().fromJson(resultInfo.getData(), type);
            this.collectAdapter.onRefresh(collectinfoList, true);
            // Push tags are derived from the same list that the adapter now shows.
            setNettyTag(collectinfoList);
        } else {
            UIHelper.showToast(resultInfo, "获取数据失败,请重试!");
        }
        setRefreshing(refreshLayout, false);
    }

    /**
     * 设置当前收藏推送的Tag标识
     *
     * @param collectinfoList 收藏列表
     */
    private void setNettyTag(List<Collectinfo> collectinfoList) {
        // The set drops repeated tags. For example, two stops on copy id 12, state 1, area 3 both
        // give "12_1_3", but that tag is queued once.
        Set<String> tagKeys = new HashSet<String>();
        for (Collectinfo collectinfo : collectinfoList) {
            LineInfo mLineInfo = collectinfo.getLineInfo();
			// copyId is the grouping key used by update, while tagName adds the area and is what
			// gets registered for pushes.
			String copyId = mLineInfo.getL_copy_id() +"_"+ mLineInfo.getState();
			String tagName = copyId +"_"+ mLineInfo.getAreaId();
            List<Collectinfo> collectTagList = this.collectHashMaps.get(copyId);
            if (null == collectTagList) {
                collectTagList = new ArrayList<Collectinfo>();
                this.collectHashMaps.put(copyId, collectTagList);
            }
            collectTagList.add(collectinfo);
            tagKeys.add(tagName);
        }
        //添加tag map到队列中
        TagDataManager tagDataManager = TagDataManager.Instance();
        // Tags are queued first and then pushed in one call.
        tagDataManager.addObject(tagKeys);
        tagDataManager.pushTags();
    }

    /**
     * 收藏既有按线路收藏的，又有按线路站点收藏，线路站点按收藏去重复
     */
    private List<Collectinfo> dedupeCollects(List<Collectinfo> collectinfos) {
        List<Collectinfo> tempLists = new ArrayList<Collectinfo>();
        HashMap<Integer, Collectinfo> valueMaps = new HashMap<Integer, Collectinfo>();
        if (null != collectinfos && collectinfos.size() > 0) {
            for (Collectinfo collectinfo : collectinfos) {
                LineInfo lineInfo = collectinfo.getLineInfo();
                if (valueMaps.containsKey(lineInfo.getL_id()) && null == collectinfo.getSiteInfo()) {
                    break;
                }
                valueMaps.put(lineInfo.getL_id(), collectinfo);
            }
            tempLists.addAll(valueMaps.values());
        }
        return tempLists;
    }

    @Override
    public void onDelayItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The parent's adapter is collectAdapter, so the cast holds for rows of this list.
        Collectinfo collectinfo = (Collectinfo) ((CollectAdapter) parent.getAdapter()).getItem(position);
        // 线路信息
        Intent intent = new Intent(this, LineInfoActivity.class);
        LineInfo lineInfo = collectinfo.getLineInfo();
        intent.putExtra("l_id", lineInfo.getL_id());
        intent.putExtra("state", lineInfo.getState());
        intent.putExtra("areaId", lineInfo.getAreaId());
        intent.putExtra("l_name", lineInfo.getL_name());
        intent.putExtra("l_copy_id", lineInfo.getL_copy_id());
        SiteInfo siteInfo = collectinfo.getSiteInfo();
        // A favourite with a site is a stop favourite. The stop is written to local search history
        // and sent as markerParam with its name and id. Line-only favourites send just the five
        // line extras.
        if (null != siteInfo) {
            // 线路站点信息
            saveNativeDB(lineInfo, siteInfo);
            intent.putExtra("markerParam", new MarkerParam(siteInfo.getS_name(), siteInfo.getS_id()));
        }
        super.startActivity(intent);
    }
	private void saveNativeDB(LineInfo lineInfo, SiteInfo collectinfo) {
		// Stores line name, stop name and line state as one search-history record through
		// Tools.insertSearchLineSiteInfo.
		SearchLineSiteInfo siteInfo=new SearchLineSiteInfo(lineInfo.getL_name(), collectinfo.getS_name(), lineInfo.getState());
		Tools.insertSearchLineSiteInfo(siteInfo);
	}

    /**
     * 设置正在刷新
     *
     * @param mSRLayout 加载控件
     * @param refreshing 加载状态
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        // Posting defers the change to the view's message queue, so calls made from onResume run
        // once the view can handle them. Passing true also starts a load through onRefresh;
        // passing false only hides the spinner.
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refreshing);
                if (refreshing) {
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification is cast to ObserverInfo. Only type 1 carries LineBusInfos; other
        // types return here.
        ObserverInfo observerInfo = (ObserverInfo) data;
        if (observerInfo.getType() != 1) {
            return;
        }
        final LineBusInfos lineBusInfos = (LineBusInfos) observerInfo.getObject();
        // The group is looked up on the notifying thread and captured as final for the UI
        // runnable. If no group matches the tag, the runnable does nothing.
        final List<Collectinfo> collectInfos = this.collectHashMaps.get(lineBusInfos.getTag());
        super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != collectInfos && collectInfos.size() > 0) {
                    for (Collectinfo collectinfo : collectInfos) {
                        LineInfo lineInfo = collectinfo.getLineInfo();
                        // Each favourite gets its own filtered bus list from the same pushed list,
                        // based on its own LineInfo.
                        lineInfo.setBusList(UIHelper.getLineBusFilter(lineBusInfos.getBusInfos(), lineInfo));
                        // Row views are found by tag. For example, tag "12_1" and c_id 7 give
                        // "12_1_number_7" and "12_1_tag_7". findViewWithTag returns null for rows
                        // that are not on screen, and those nulls are passed to the adapter as
                        // they are.
                        String numberTag = lineBusInfos.getTag()+"_number_" + collectinfo.getC_id();
                        String distanceTag = lineBusInfos.getTag()+"_tag_" + collectinfo.getC_id();
                        TextView viewByNumber = (TextView) mListView.findViewWithTag(numberTag);
                        TextView viewByDistance = (TextView) mListView.findViewWithTag(distanceTag);
                        collectAdapter.refreshDistanceIndex(lineInfo, viewByNumber, viewByDistance);
                    }
                }
            }
        });
    }

    @Override
    public LinePresenter createPresenter() {
        return new LinePresenter();
    }

    @Override
    protected void onDestroy() {
        DataChange.Instance().deleteObserver(this);
        super.onDestroy();
    }
}
