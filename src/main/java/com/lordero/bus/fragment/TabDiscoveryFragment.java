/*
 * Runs the discovery tab: a list of featured bus-circle posts under a header with an image banner,
 * module shortcuts carrying NEW badges, and a notice entry. Pull-to-refresh on the swipe layout
 * fetches page 1, and the smart-refresh layout fetches later pages. The presenter answers every
 * request through findDataCallBack, which tells the replies apart by their tag. Cached JSON from
 * Tools lets the list and banner show before the network answers. Per-module last-read timestamps,
 * stored as one JSON map, decide which badges read NEW, and scrolling fades the title bar in over
 * the banner's height.
 */
package com.lordero.bus.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.BusCircleHomeActivity;
import com.lordero.bus.activity.BusCirclePushActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.message.SystemMessageActivity;
import com.lordero.bus.adapter.BusCircleAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.BusCircleList;
import com.lordero.bus.entity.CommunityTypeInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.listener.OnScrollYListener;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：发现
 */
public class TabDiscoveryFragment extends BaseMvpFragment<IBaseView, BusCirclePresenter> implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnScrollYListener.OnListScrollListener, IBaseView {

    /**
     * Drives page-1 reloads; onScrollY enables it only while the list sits at its top, so pulling
     * down mid-list scrolls instead of refreshing.
     */
    private SwipeRefreshLayout mRefreshLayout;
    private ListView listView;
    /**
     * Used only for loading more pages; its pull-down refresh is finished in refreshComplete but
     * page-1 reloads come from mRefreshLayout.
     */
    private SmartRefreshLayout springView;
    /**
     * Assigned by initBadgeView(View) according to the target view's id, so they stay null until
     * the list header has been built.
     */
    private BadgeView busCircleBView, jobBView, convertBView;
    private GeneralAdapter baseAdapter;
    private View pushView;
    private TextView headerTv;
    private View headerView;
    /**
     * Set in addListHeaderView from the screen width, and used as the scroll distance at which the
     * title bar becomes fully opaque.
     */
    private int bannerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public BusCirclePresenter createPresenter() {
        return new BusCirclePresenter();
    }

    @Override
    protected void initViews(View view) {
        mRefreshLayout = view.findViewById(R.id.general_refresh_list_sr_view);
        springView = view.findViewById(R.id.general_refresh_list_sp_view);
        pushView = view.findViewById(R.id.fragment_discovery_push_bt);
        listView = view.findViewById(R.id.general_refresh_list_view);
        headerTv = view.findViewById(R.id.header_layout_content_tv);
        headerView = view.findViewById(R.id.header_content_layout);
        // The title bar starts fully transparent so that conversionHeaderColor can fade it in as
        // the list scrolls.
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        baseAdapter = new BusCircleAdapter(mActivity);
        headerView.setBackgroundColor(Color.TRANSPARENT);
        headerTv.setTextColor(Color.TRANSPARENT);
        listView.setAdapter(baseAdapter);
        initSmartRefreshEnable();
        headerTv.setText("发现");
        addListHeaderView();
        // initListener runs last because it attaches listeners to the views and adapter set up
        // above.
        setBarStatus(view);
        initListener();
    }

    /**
     * 结束刷新和加载
     */
    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable() {
        // Loading more stays off until a page-1 reply reports further pages; findDataCallBack
        // switches it on and off per reply.
        springView.setEnableLoadMore(false);
        // 列表滚动到底部时自动加载更多
        springView.setEnableAutoLoadMore(true);
        // 内容不满一页时不允许上拉加载更多
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    /**
     * 头部消息提示
     */
    private void initBadgeView(View view) {
        // A badge is created for whatever view is passed, but it is kept only when the id matches
        // one of the three module shortcuts.
        BadgeView badgeView = new BadgeView(BusApp.mContext);
        badgeView.setBadgeGravity(Gravity.RIGHT);
        badgeView.setTargetView(view);
        badgeView.setBadgeMargin(0, 5, 0, 0);
        if (view.getId() == R.id.discovery_header_item_bus_circle_tv) {
            busCircleBView = badgeView;
        } else if (view.getId() == R.id.discovery_header_item_recruitment_tv) {
            jobBView = badgeView;
        } else if (view.getId() == R.id.discovery_header_item_convert_tv) {
            convertBView = badgeView;
        }
    }

    /**
     * 发现模块消息
     */
    public void initBadgeView() {
        HashMap<String, Long> param = findDiscoveryModuleLists();
        Long jobStartTime = param.get("找工作");
        if (jobStartTime == null) {
            jobStartTime = 0L;
        }
        Long convertStartTime = param.get("租房子");
        if (convertStartTime == null) {
            convertStartTime = 0L;
        }
        Long districtStartTime = param.get("巴士圈");
        if (districtStartTime == null) {
            districtStartTime = 0L;
        }
        boolean jobIsNew = Tools.isShowJobNew(jobStartTime);
        if (jobBView != null) {
            jobBView.setText(jobIsNew ? "NEW" : null);
        }

        boolean convertIsNew = Tools.isShowConvertNew(convertStartTime);
        if (convertBView != null) {
            convertBView.setText(convertIsNew ? "NEW" : null);
        }

        boolean districtIsNew = Tools.isShowBusCircleNew(districtStartTime);
        if (busCircleBView != null) {
            busCircleBView.setText(districtIsNew ? "NEW" : null);
        }
    }

    /**
     * 添加头部信息
     */
    private void addListHeaderView() {
        // Inflates the header that holds the banner, the three module shortcuts, the "more" link
        // and the notice entry, all routed through ClickListener to onDelayClick.
        View view = LayoutInflater.from(BusApp.mContext).inflate(R.layout.discovery_header_item, null);
        View moreBusCircle = view.findViewById(R.id.discovery_header_item_more_bus_circle_tv);
        View recruitmentTv = view.findViewById(R.id.discovery_header_item_recruitment_tv);
        View busCircleTv = view.findViewById(R.id.discovery_header_item_bus_circle_tv);
        View convertTv = view.findViewById(R.id.discovery_header_item_convert_tv);
        Banner banner = view.findViewById(R.id.discovery_header_item_banner_view);
        View systemNoticeTv = view.findViewById(R.id.discovery_header_item_notify_tv);
        // 初始化新的信息标识
        initBadgeView(convertTv);
        initBadgeView(busCircleTv);
        initBadgeView(recruitmentTv);
        moreBusCircle.setOnClickListener(new ClickListener());
        recruitmentTv.setOnClickListener(new ClickListener());
        busCircleTv.setOnClickListener(new ClickListener());
        convertTv.setOnClickListener(new ClickListener());
        systemNoticeTv.setOnClickListener(new ClickListener());
        // The banner keeps a fixed aspect ratio: on a 1080-pixel-wide screen with a scale of 0.4
        // it is 432 pixels high, and that height also paces the title fade.
        int windowsWidth = getResources().getDisplayMetrics().widthPixels;
        bannerHeight = (int) (windowsWidth * Constants.DISCOVERY_BANNER_SCALE);
        UIHelper.setImageLayoutParams(windowsWidth, bannerHeight, banner);
        // The banner starts without data; loadData fills it from the cache and findDataCallBack
        // from the server.
        initUpgradeBanner(banner, null);
        listView.addHeaderView(view);
    }

    /**
     * Each banner item loads its image through Glide with a placeholder and centre crop. A click
     * opens NetWebActivity with the tapped WebInfo as the "webInfo" extra.
     */
    private void initUpgradeBanner(Banner<WebInfo, BannerImageAdapter<WebInfo>> banner, List<WebInfo> infos) {
        banner.setAdapter(new BannerImageAdapter<WebInfo>(infos) {
            @Override
            public void onBindView(BannerImageHolder holder, WebInfo data, int position, int size) {
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.activity_banner_default).centerCrop();
                Glide.with(BusApp.mContext).load(data.getImgUrl()).apply(options).into(holder.imageView);
            }
        }).setOnBannerListener(new OnBannerListener<WebInfo>() {
            @Override
            public void OnBannerClick(WebInfo data, int position) {
                Intent intent = new Intent(BusApp.mContext, NetWebActivity.class);
                intent.putExtra("webInfo", data);
                startActivity(intent);
            }
        }).setIndicator(new CircleIndicator(BusApp.mContext));
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.discovery_header_item_notify_tv) {
            if (UIHelper.checkUserLogin()) {
                super.startActivity(new Intent(mActivity, SystemMessageActivity.class));
            } else {
                UIHelper.startLoginActivity();
            }
        } else if (v.getId() == R.id.discovery_header_item_recruitment_tv) {
            Intent intent = new Intent(mActivity, BusCircleHomeActivity.class);
            setBadgeView(jobBView, "找工作");
            intent.putExtra("typeId", 2);
            super.startActivity(intent);
        } else if (v.getId() == R.id.discovery_header_item_bus_circle_tv || v.getId() == R.id.discovery_header_item_more_bus_circle_tv) {
            Intent intent = new Intent(mActivity, BusCircleHomeActivity.class);
            setBadgeView(busCircleBView, "巴士圈");
            intent.putExtra("typeId", 1);
            super.startActivity(intent);
        } else if (v.getId() == R.id.discovery_header_item_convert_tv) {
            Intent intent = new Intent(mActivity, BusCircleHomeActivity.class);
            setBadgeView(convertBView, "租房子");
            intent.putExtra("typeId", 3);
            super.startActivity(intent);
        } else if (v.getId() == R.id.fragment_discovery_push_bt) {
            if (UIHelper.checkUserLogin()) {
                mPresenter.findCommunityType(1);
            } else {
                UIHelper.startLoginActivity();
            }
        }
    }

    /**
     * 设置消息已读
     */
    public void setBadgeView(BadgeView badgeView, String key) {
        // Stores the current time as the module's last-read time and persists the whole map. It
        // then recomputes the total new count for the host's tab badge and clears this module's
        // badge. The host must be MsgjMainActivity, and badgeView must be non-null.
        HashMap<String, Long> param = findDiscoveryModuleLists();
        param.put(key, new Date().getTime());
        String paramJson = new Gson().toJson(param);
        MsgjMainActivity mainActivity = (MsgjMainActivity) mActivity;
        Tools.updateBusLiftSp("firstNewDistrict_2", paramJson);
        String count = Tools.calculationDiscoveryNewCount(param);
        mainActivity.setDiscoveryBText(count);
        badgeView.setText(null);
    }


    @Override
    public void findDataCallBack(Result msg, Object o) {
        // Loading more is switched off first, so it stays off after a failed or empty reply. Only
        // status SUCCESS with code 101 and a non-empty list is applied.
        if ("findEssenceList".equals(msg.getTag())) {
            springView.setEnableLoadMore(false);
            if (msg.getStatus() == Constants.SUCCESS && msg.getCode() == 101) {
                boolean hasNext = false;
                BusCircleList busCircleList = new Gson().fromJson(msg.getData(), BusCircleList.class);
                if (busCircleList != null && busCircleList.getList() != null && busCircleList.getList().size() > 0) {
                    if (busCircleList.getPageIndex() == 1) {
                        // Only page 1 is cached, and loadData shows it on the next start.
                        Tools.updateBusLiftSp("busCircleEssence", new Gson().toJson(busCircleList.getList()));
                    }
                    // The flag tells the adapter whether this is the first page.
                    baseAdapter.onRefresh(busCircleList.getList(), busCircleList.getPageIndex() == 1);
                    // For example, page 2 of 3 keeps loading more on, while page 3 of 3 leaves it
                    // off.
                    if (busCircleList.getPageIndex() < busCircleList.getPageCount()) {
                        hasNext = true;
                    }
                    springView.setEnableLoadMore(hasNext);
                }
            }
            // Runs whether or not the reply succeeded, so both spinners stop either way.
            fragmentHide();
        } else if ("findPhotographListInfo".equals(msg.getTag())) {
            if (msg.getStatus() == Constants.SUCCESS && msg.getCode() == 101) {
                if (!StringUtils.isEmpty(msg.getData())) {
                    Type type = new TypeToken<List<WebInfo>>() {
                    }.getType();
                    List<WebInfo> webInfoList = new Gson().fromJson(msg.getData(), type);
                    // The fresh list is cached and then applied to the banner, which is looked up
                    // inside the list because it lives in the header.
                    Tools.updateBusLiftSp("busCircleBanner", new Gson().toJson(webInfoList));
                    Banner banner = listView.findViewById(R.id.discovery_header_item_banner_view);
                    if (banner != null) {
                        banner.setDatas(webInfoList);
                    }
                }
            }
        } else if ("findCommunityType".equals(msg.getTag())) {
            // On success this opens the push screen with the fetched types and typeId 1; any other
            // reply shows a toast.
            if (msg.getStatus() == Constants.SUCCESS && msg.getCode() == 101 && !StringUtils.isEmpty(msg.getData())) {
                Type type = new TypeToken<ArrayList<CommunityTypeInfo>>() {
                }.getType();
                ArrayList<CommunityTypeInfo> list = new Gson().fromJson(msg.getData(), type);
                Intent intent = new Intent(mActivity, BusCirclePushActivity.class);
                intent.putParcelableArrayListExtra("communityTypeInfos", list);
                intent.putExtra("typeId", 1);
                super.startActivity(intent);
            } else {
                UIHelper.showToast(msg, "获取标签失败,请稍后重试!");
            }
        }
    }

    @Override
    protected void loadData() {
        // When the list is empty, the cached first page is shown at once. The spinner is then
        // started, and setRefreshing also triggers the page-1 fetch.
        if (baseAdapter != null && baseAdapter.getCount() == 0) {
            String result = Tools.getBusLiftParam("busCircleEssence");
            if (!StringUtils.isEmpty(result)) {
                Type type = new TypeToken<List<BusCircleInfo>>() {
                }.getType();
                List<BusCircleInfo> list = new Gson().fromJson(result, type);
                baseAdapter.onRefresh(list, true);
            }
            setRefreshing(mRefreshLayout, true);
        }
        // The banner is handled the same way: the cached items first, then a fresh request whose
        // reply lands in findDataCallBack.
        Banner banner = listView.findViewById(R.id.discovery_header_item_banner_view);
        if (banner != null) {
            String result = Tools.getBusLiftParam("busCircleBanner");
            if (!StringUtils.isEmpty(result)) {
                Type type = new TypeToken<List<WebInfo>>() {
                }.getType();
                List<WebInfo> list = new Gson().fromJson(result, type);
                banner.setDatas(list);
            }
            mPresenter.findPhotographListInfo();
        }
        initBadgeView();
    }

    @Override
    public void onResume() {
        // The badges are re-evaluated on each resume, so a module's NEW state updates when the
        // user comes back to this tab.
        super.onResume();
        initBadgeView();
    }

    @Override
    protected void fragmentHide() {
        // Stops every refresh indicator: both smart-layout directions and the swipe spinner.
        refreshComplete();
        setRefreshing(mRefreshLayout, false);
    }

    @Override
    protected void initListener() {
        // OnScrollYListener reports the scroll offset and whether the list is at its top to
        // onScrollY.
        listView.setOnScrollListener(new OnScrollYListener(listView, this));
        listView.setOnItemClickListener(new ClickItemListener());
        pushView.setOnClickListener(new ClickListener());
        mRefreshLayout.setOnRefreshListener(this);
        springView.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        // A refresh always asks for page 1, and findDataCallBack then replaces the list and the
        // cache.
        mPresenter.findEssenceList(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Assumes 20 posts per page, so the next page is one past the pages already held. For
        // example, 40 posts give 1 + 2 = page 3, and 45 give 1 + 3 = page 4. The count is taken
        // from the adapter itself, so the list header is not included.
        int pageIndex = 1;
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            pageIndex = pageIndex + (int) (Math.ceil(baseAdapter.getCount() / 20.0F));
        }
        mPresenter.findEssenceList(pageIndex);
    }

    @Override
    public void onScrollY(int total, boolean istop) {
        mRefreshLayout.setEnabled(istop);
        conversionHeaderColor(total);
    }

    private void conversionHeaderColor(int total) {
        // The opacity is the scrolled distance divided by the banner height, capped at 1. For
        // example, 216 pixels over a 432-pixel banner gives 0.5, which becomes "80", so the
        // background is #8081d4fa and the title is #80ffffff.
        float height = total;
        double alpha = height / bannerHeight;
        if (alpha > 1) {
            alpha = 1;
        }
        String alphaHex = getAlpha(alpha);
        String headerBgColor = String.format("#%s81d4fa", alphaHex);
        String titleColor = String.format("#%sffffff", alphaHex);
        headerTv.setTextColor(Color.parseColor(titleColor));
        headerView.setBackgroundColor(Color.parseColor(headerBgColor));
    }

    /**
     * 透明度转为两位十六进制字符串
     */
    private String getAlpha(double value) {
        // The value is rounded to two decimals and then scaled to 0 to 255. For example, 0.03
        // gives 7.65, which rounds to 8 and is padded to "08", and 1 gives "FF". A single hex
        // digit is padded so the colour string keeps 8 digits.
        double result = Math.round(value * 100) / (double) 100;
        int alphaByte = (int) Math.round(result * 255);
        String hex = Integer.toHexString(alphaByte).toUpperCase();
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        return hex;
    }


    private void setRefreshing(final SwipeRefreshLayout layout, final boolean refreshing) {
        // The change is posted to the view's queue so it runs after layout. When refreshing is
        // true it also calls onRefresh, because SwipeRefreshLayout does not notify its listener
        // when refreshing is set from code.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(refreshing);
                if (refreshing) {
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header is added without data, so tapping it returns null and the tap is ignored. A
        // post opens its detail screen only for a logged-in user.
        BusCircleInfo info = (BusCircleInfo) parent.getItemAtPosition(position);
        if (info != null) {
            if (UIHelper.checkUserLogin()) {
                Intent intent = new Intent(mActivity, BusCircleDetailActivity.class);
                intent.putExtra("busCircleInfo", info);
                super.startActivity(intent);
            } else {
                UIHelper.startLoginActivity();
            }
        }
    }

    /**
     * 查询发现模块更新信息
     */
    private HashMap<String, Long> findDiscoveryModuleLists() {
        // If nothing is stored yet, the default map with all three modules at time 0 is parsed
        // instead.
        String param = getDefaultDiscoveryValue();
        Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        String result = Tools.getBusLiftParam("firstNewDistrict_2", param);
        return new Gson().fromJson(result, type);
    }

    /**
     * 发现模块默认更新信息
     */
    private String getDefaultDiscoveryValue() {
        // These three keys are the same module names that initBadgeView reads and that
        // setBadgeView updates.
        HashMap<String, Long> param = new HashMap<>();
        param.put("巴士圈", 0L);
        param.put("找工作", 0L);
        param.put("租房子", 0L);
        return new Gson().toJson(param);
    }
}
