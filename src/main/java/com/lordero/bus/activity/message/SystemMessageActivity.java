/*
 * Shows a paged list of system notifications and opens a notification's web page when it has one.
 * A posted refresh requests page 1 from the presenter. findDataCallBack parses each response into
 * the adapter and enables load-more only while pages remain. onLoadMore derives the next page from
 * the adapter's item count. A tap on a row with a non-empty web URL wraps its name and URL in a
 * WebInfo and starts NetWebActivity; rows without a URL do nothing.
 */
package com.lordero.bus.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.SystemMessageAdapter;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SystemMessageInfo;
import com.lordero.bus.entity.SystemMessageList;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.listener.OnScrollYListener;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MessagePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class SystemMessageActivity extends BaseMvpActivity<IBaseView, MessagePresenter>
        implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnScrollYListener.OnListScrollListener, IBaseView {

    private ImageButton leftIb;
    private ListView messageLv;
    /**
     * Used for load-more only; refreshComplete stops both of its animations after each response.
     */
    private SmartRefreshLayout springView;
    /**
     * Pull-to-refresh; onScrollY enables it only while the list is at its top.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Its item count is what onLoadMore converts into the next page number.
     */
    private GeneralAdapter baseAdapter;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_general_list);
    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void initViews() {
        refreshLayout = super.findViewById(R.id.activity_general_refresh_layout);
        springView = super.findViewById(R.id.general_refresh_list_sp_view);

        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        messageLv = super.findViewById(R.id.activity_general_list_view);


        baseAdapter = new SystemMessageAdapter(this);
        leftIb.setImageResource(R.mipmap.back_icon);
        messageLv.setAdapter(baseAdapter);

        initSmartRefreshEnable();
        titleTv.setText("系统通知");
        // The posted call shows the spinner and requests page 1.
        setRefreshing(refreshLayout, true);
    }

    /**
     * Ends both SmartRefreshLayout animations, whichever one the request came from.
     */
    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable() {
        // Paging stays disabled until a response reports more pages.
        springView.setEnableLoadMore(false);  //主要设置为false
        // Once enabled, reaching the bottom loads more on its own, but not while the rows don't
        // fill the screen.
        springView.setEnableAutoLoadMore(true);
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    public void initListener() {
        springView.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        leftIb.setOnClickListener(new BaseActivity.ClickListener());
        messageLv.setOnItemClickListener(new BaseActivity.ClickItemListener());
        messageLv.setOnScrollListener(new OnScrollYListener(messageLv, this));
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are read as SystemMessageInfo.
        SystemMessageInfo systemMessageInfo = (SystemMessageInfo) parent.getItemAtPosition(position);
        // Rows without a web URL are ignored.
        if (!StringUtils.isEmpty(systemMessageInfo.getWebUrl())) {
            // The notification name becomes the WebInfo's first argument and the URL its second.
            WebInfo webInfo = new WebInfo(systemMessageInfo.getName(), systemMessageInfo.getWebUrl());
            Intent intent = new Intent(this, NetWebActivity.class);
            // shardFlag is always sent as true for these pages.
            intent.putExtra("shardFlag", true);
            intent.putExtra("webInfo", webInfo);
            super.startActivity(intent);
        }
    }

    /**
     * Posts the refresh state to the layout and reloads the first page when refreshing.
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refresh) {
        // post queues the change on the view's message queue instead of applying it immediately;
        // refresh false only hides the spinner.
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refresh);
                if (refresh)
                    onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each refresh restarts from page 1.
        mPresenter.findSystemMessages(1);
    }

    @Override
    public void findDataCallBack(Result responseResult, Object request) {
        // Cleared first, so a failed, non-101 or empty response keeps paging off.
        springView.setEnableLoadMore(false);
        if (responseResult.getStatus() == Constants.SUCCESS) {
            if (responseResult.getCode() == 101) {
                SystemMessageList systemMessageList = new Gson().fromJson(responseResult.getData(),
                        SystemMessageList.class);
                // A missing or empty list changes neither the adapter nor paging.
                if (systemMessageList != null && systemMessageList.getList() != null
                        && systemMessageList.getList().size() > 0) {
                    // The second argument is true only for page 1.
                    baseAdapter.onRefresh(systemMessageList.getList(), systemMessageList.getPageIndex() == 1);
                    // Example: page 1 of 2 enables load-more, and page 2 of 2 disables it.
                    springView.setEnableLoadMore(systemMessageList.getPageIndex() < systemMessageList.getPageCount());
                }
            }
        }
        // Executed for every response, so the spinners always stop.
        refreshComplete();
        setRefreshing(refreshLayout, false);
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void onScrollY(int scrollY, boolean isTopAtParent) {
        // With the list scrolled down, pull-to-refresh is disabled so a downward drag scrolls the
        // list.
        refreshLayout.setEnabled(isTopAtParent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        int pageIndex = 1;
        // Falls back to page 1 when the adapter is empty.
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            // Uses 20 rows per page: 20 rows give 1 + ceil(1.0) = 2, and 40 rows give 3.
            pageIndex = (1 + (int) Math.ceil(baseAdapter.getCount() / 20f));
        }
        mPresenter.findSystemMessages(pageIndex);
    }
}
