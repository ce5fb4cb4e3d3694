/*
 * Lists the bus lines serving one station and keeps their live bus data up to date. The station
 * comes from the "markerParam" intent extra, with a fixed default when absent; its id drives
 * LinePresenter.findSites, whose JSON answer reaches findDataCallBack, is parsed into LineInfo
 * rows and fed to LineSiteAdapter. Each loaded line is also stored in siteMaps and subscribed by
 * tag through TagDataManager, and later DataChange notifications of type 1 use that map to update
 * the matching row. The activity registers as a DataChange observer in initViews and removes
 * itself in onDestroy.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.adapter.LineSiteAdapter;
import com.lordero.bus.entity.LineBusInfos;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SearchLineSiteInfo;
import com.lordero.bus.manager.TagDataManager;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * 站点信息（包含线路信息）
 *
 */
public class SiteInfoActivity extends BaseMvpActivity<IBaseView,LinePresenter> implements
        SwipeRefreshLayout.OnRefreshListener,IBaseView,DataWatcher,AbsListView.OnScrollListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView mListView;
    private LineSiteAdapter mLineSiteAdapter;
    private ImageButton leftIb;
    private MarkerParam markerParam;
    /**
     * Keyed by "l_copy_id_state", the form update looks up through LineBusInfos.getTag(); it is
     * never cleared, so a reload replaces entries with equal keys and keeps the rest.
     */
    private final HashMap<String,LineInfo> siteMaps = new HashMap<>();
    private ViewGroup bannerView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_site_info);
    }

    @Override
    public void initViews() {
        bannerView = (ViewGroup) findViewById(R.id.activity_site_info_banner_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_site_info_refresh_layout);
        markerParam = (MarkerParam) getIntent().getSerializableExtra("markerParam");
        if(markerParam == null){
            markerParam = new MarkerParam("眉山东站",1);
        }
        leftIb = (ImageButton)findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);
        mListView = (ListView)findViewById(R.id.activity_site_info_lv);
        mLineSiteAdapter = new LineSiteAdapter(this,markerParam);
        mListView.setAdapter(mLineSiteAdapter);

        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(markerParam.getName());

        // Starts the first load: passing true both shows the spinner and calls onRefresh.
        setRefreshing(refreshLayout,true);

        UIHelper.initBanner(this,bannerView);

        DataChange.Instance().addObserver(this);
    }

    /**
     * Posted to the layout's queue so the spinner is set once the view can handle it.
     * SwipeRefreshLayout.setRefreshing does not fire the refresh listener, so when refreshing is
     * true the load is started here by calling onRefresh directly.
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refreshing);
                if(refreshing)
                    onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reached from a user pull and from setRefreshing(true); the answer arrives in
        // findDataCallBack.
        mPresenter.findSites(markerParam.getId());
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the line detail screen for the tapped row with its identifiers and this station,
        // then records the line and station pair in the local search history.
        LineSiteAdapter adapter = (LineSiteAdapter) parent.getAdapter();
        LineInfo lineInfo = (LineInfo)adapter.getItem(position);
        Intent intent = new Intent(this,LineInfoActivity.class);
        intent.putExtra("l_id" , lineInfo.getL_id());
        intent.putExtra("state",lineInfo.getState());
        intent.putExtra("areaId",lineInfo.getAreaId());
        intent.putExtra("l_name",lineInfo.getL_name());
        intent.putExtra("markerParam",markerParam);
        intent.putExtra("l_copy_id",lineInfo.getL_copy_id());
        startActivity(intent);
        saveNativeDB(lineInfo);
    }

    /**
     * 保存到本地数据库中
     * @param lineInfo
     */
    private void saveNativeDB(LineInfo lineInfo) {
        Tools.insertSearchLineSiteInfo(new SearchLineSiteInfo(lineInfo.getL_name(), markerParam.getName(),lineInfo.getState()));
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Every response, success or failure, ends the refresh spinner.

        if(result.getStatus() == Constants.SUCCESS && result.getCode() == 101
                && !StringUtils.isEmpty(result.getData())){
            // Reached only with SUCCESS status, code 101 and non-empty data; the TypeToken keeps
            // the generic List<LineInfo> type for Gson.
            Type t = new TypeToken<List<LineInfo>>() { }.getType();
            List<LineInfo> mList = new Gson().fromJson(result.getData(), t);
            mLineSiteAdapter.onRefresh(mList, true);
            setNettyTag(mList);
        }else{
            UIHelper.showToast(result,"获取线路失败,请重试!");
        }
        setRefreshing(refreshLayout,false);
    }

    /**
     *  初始化标签
     * @param mList
     */
    private void setNettyTag(List<LineInfo> mList) {
        // Builds two keys per line: the map key "copyId_state" and the subscription tag with the
        // area id appended. For example l_copy_id 12, state 1, areaId 5 gives key "12_1" and tag
        // "12_1_5". The HashSet drops duplicate tags before they are added to TagDataManager and
        // pushed.
        Set<String> tags = new HashSet<>();
        for (LineInfo lineInfo : mList) {
            String tag = lineInfo.getL_copy_id()+"_" + lineInfo.getState();
            String areaTag = tag + "_" + lineInfo.getAreaId();
            siteMaps.put(tag,lineInfo);
            tags.add(areaTag);
        }
        TagDataManager tagDataManager =TagDataManager.Instance();
        tagDataManager.addObject(tags);
        tagDataManager.pushTags();
    }

    @Override
    public void initListener() {
        mListView.setOnItemClickListener(new ClickItemListener());
        leftIb.setOnClickListener(new ClickListener());

        refreshLayout.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void update(Observable o, Object obj) {
        // Only type 1 notifications carry a LineBusInfos; every other type is ignored.
        ObserverInfo observerInfo = (ObserverInfo) obj;
        if(observerInfo.getType() != 1)
            return;
        LineBusInfos lineBusInfos = (LineBusInfos) observerInfo.getObject();
        // Row views are found by tags such as "12_1_number"; findViewWithTag returns null when no
        // laid-out row carries that tag.
        TextView numberTv = (TextView) mListView.findViewWithTag(lineBusInfos.getTag()+"_number");
        TextView tagTv = (TextView) mListView.findViewWithTag(lineBusInfos.getTag()+"_tag");
        LineInfo lineInfo = siteMaps.get(lineBusInfos.getTag());
        if(lineInfo != null){
            // The filtered bus list is stored on the notifying thread, while the row refresh is
            // posted to the UI thread through runOnUiThread.
            lineInfo.setBusList(UIHelper.getLineBusFilter(lineBusInfos.getBusInfos(), lineInfo));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLineSiteAdapter.refreshDistanceIndex(lineInfo,numberTv,tagTv);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps DataChange from holding and notifying a destroyed activity.
        DataChange.Instance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Pull-to-refresh is enabled only when the list sits at its very top: first position 0 and
        // that row's top at 0. A list scrolled 10 px into row 0 has top -10 and disables it; with
        // no child views it stays enabled.
        boolean enable = true;
        if(view != null && view.getChildCount() > 0){

            boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
            boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        refreshLayout.setEnabled(enable);

    }

    @Override
    public LinePresenter createPresenter() {
        return new LinePresenter();
    }
}
