/*
 * Paged list of consumption records. The SwipeRefreshLayout reloads page 1, and the
 * SmartRefreshLayout is used only for loading more pages. onScroll lets the swipe gesture start
 * only when the list is at its top. Every reply goes through findDataCallBack, which fills the
 * adapter, turns load-more on only when the server reports further pages, and stops both refresh
 * animations.
 */
package com.lordero.bus.activity.commerce;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.XpenseTrackerAdapter;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.XpenseList;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.XpenseTrackerPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * 消费记录
 */
public class XpenseTrackerActivity extends BaseMvpActivity<IBaseView, XpenseTrackerPresenter> implements IBaseView, OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private SwipeRefreshLayout refreshLayout;
    private SmartRefreshLayout springView;
    private ListView listView;
    private GeneralAdapter baseAdapter;
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_xpense_tracker);
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.general_refresh_list_sr_view);
        springView = (SmartRefreshLayout) findViewById(R.id.general_refresh_list_sp_view);
        TextView headTV = (TextView) findViewById(R.id.header_layout_content_tv);
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        listView = (ListView) findViewById(R.id.general_refresh_list_view);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        baseAdapter = new XpenseTrackerAdapter(mActivity);
        leftIb.setImageResource(R.mipmap.icon_back2);
        listView.setAdapter(baseAdapter);
        initSmartRefreshEnable();
        headTV.setText("消费记录");
        // Posting through setRefreshing shows the spinner once layout is done and also starts the
        // first page-1 request.
        setRefreshing(refreshLayout, true);
    }

    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable() {
        // Load-more stays off until a reply reports a page after the current one.
        springView.setEnableLoadMore(false);
        springView.setEnableAutoLoadMore(true);
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    public void onRefresh() {
        mPresenter.findXpenseTrackers(1);
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new BaseActivity.ClickListener());
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        springView.setOnLoadMoreListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list keeps refresh enabled. Otherwise refresh is enabled only when the first
        // item is fully at the top, so scrolling up inside the list isn't taken as
        // pull-to-refresh.
        boolean enable = true;
        if (view != null && view.getChildCount() > 0) {
            boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
            boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        refreshLayout.setEnabled(enable);
    }

    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refreshing);
                // Only the true case requests data; cancelLoadAnimation passes false, so stopping
                // the spinner never triggers a reload.
                if (refreshing) XpenseTrackerActivity.this.onRefresh();
            }
        });
    }

    @Override
    protected void onDelayClick(View view) {

    }

    private void cancelLoadAnimation() {
        refreshComplete();
        setRefreshing(refreshLayout, false);
    }

    @Override
    public XpenseTrackerPresenter createPresenter() {
        return new XpenseTrackerPresenter();
    }

    @Override
    public void findDataCallBack(Result value, Object object) {
        // Turned off first, so a failed or empty reply leaves load-more disabled.
        springView.setEnableLoadMore(false);
        if (value.getStatus() == Constants.SUCCESS && value.getCode() == 101) {
            XpenseList xpenseList = new Gson().fromJson(value.getData(), XpenseList.class);
            if (xpenseList != null) {
                if (xpenseList.getList() != null && xpenseList.getList().size() > 0) {
                    baseAdapter.onRefresh(xpenseList.getList(), xpenseList.getPageIndex() == 1);
                    // Example: page 2 of 3 keeps load-more on; page 3 of 3 turns it off.
                    boolean enableLoadMore = xpenseList.getPageIndex() < xpenseList.getPageCount();
                    springView.setEnableLoadMore(enableLoadMore);
                } else if (xpenseList.getPageIndex() == 1) {
                    baseAdapter.clear();
                }
            }
        }
        cancelLoadAnimation();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The next page is derived from the rows shown, at 20 per page: 40 rows give 1 + 2 = page
        // 3, 45 rows give 1 + ceil(2.25) = page 4, and no rows give page 1.
        int mPageIndex = 1;
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            float size = baseAdapter.getCount();
            mPageIndex += Math.ceil(size / 20f);
        }
        mPresenter.findXpenseTrackers(mPageIndex);
    }
}
