/*
 * Shows a paged list of reply notifications and opens the related post when a row is tapped. A
 * posted refresh requests page 1 from the presenter. findDataCallBack parses each response into
 * the adapter and enables load-more only while pages remain. onLoadMore derives the next page from
 * the adapter's item count. Pull-to-refresh lives on the SwipeRefreshLayout, which the scroll
 * listener enables only at the list top, while the SmartRefreshLayout serves paging. A tap passes
 * the row's BusCircleInfo to BusCircleDetailActivity for a logged-in user, or starts the login
 * screen otherwise.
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
import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.ReplyMessageAdapter;
import com.lordero.bus.entity.BbsMessageList;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.listener.OnScrollYListener;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MessagePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * 回复通知类
 */
public class ReplyMessageActivity extends BaseMvpActivity<IBaseView, MessagePresenter>
        implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnScrollYListener.OnListScrollListener, IBaseView {

    private ImageButton leftIb;
    /**
     * Used for load-more only; refreshComplete stops both its animations after each response.
     */
    private SmartRefreshLayout springView;
    private ListView messageLv;
    /**
     * Pull-to-refresh; onScrollY enables it only while the list is at its top.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Its item count drives the page number computed in onLoadMore.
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


        baseAdapter = new ReplyMessageAdapter(this);
        leftIb.setImageResource(R.mipmap.back_icon);
        messageLv.setAdapter(baseAdapter);

        initSmartRefreshEnable();
        titleTv.setText("回复通知");
        // Kicks off the first load through a posted call that shows the spinner and requests page
        // 1.
        setRefreshing(refreshLayout, true);
    }

    /**
     * Stops both SmartRefreshLayout animations, whichever one the request came from.
     */
    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable() {
        // Paging stays off until a response says more pages exist.
        springView.setEnableLoadMore(false);  //主要设置为false
        // Once enabled, reaching the bottom loads the next page by itself, but not while the rows
        // don't fill the screen.
        springView.setEnableAutoLoadMore(true);
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    public void initListener() {
        springView.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        leftIb.setOnClickListener(new BaseActivity.ClickListener());
        // Item taps end up in onDelayItemClick below.
        messageLv.setOnItemClickListener(new BaseActivity.ClickItemListener());
        messageLv.setOnScrollListener(new OnScrollYListener(messageLv, this));
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's rows are read as BusCircleInfo; a null row is ignored.
        BusCircleInfo model = (BusCircleInfo) parent.getItemAtPosition(position);
        if (model != null) {
            // Without a logged-in user the login screen opens instead of the detail.
            if (UIHelper.checkUserLogin()) {
                Intent intent = new Intent(this.mActivity, BusCircleDetailActivity.class);
                // The whole row object travels as the busCircleInfo extra.
                intent.putExtra("busCircleInfo", model);
                super.startActivity(intent);
            } else {
                UIHelper.startLoginActivity();
            }
        }
    }

    /**
     * Posts the refresh state to the layout and reloads the first page when refreshing.
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refresh) {
        // post queues the change on the view's message queue rather than applying it immediately;
        // with refresh false nothing is reloaded.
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
        // Pull-to-refresh always restarts from page 1.
        mPresenter.findReplyMessages(1);
    }

    @Override
    public void findDataCallBack(Result responseResult, Object request) {
        // Cleared before the checks, so a failed, non-101 or empty response leaves paging
        // disabled.
        springView.setEnableLoadMore(false);
        if (responseResult.getStatus() == Constants.SUCCESS) {
            if (responseResult.getCode() == 101) {
                BbsMessageList messageList = new Gson().fromJson(responseResult.getData(),
                        BbsMessageList.class);
                // A missing or empty list leaves the adapter untouched.
                if (messageList != null && messageList.getList() != null && messageList.getList().size() > 0) {
                    // The flag is true only when the response is page 1.
                    baseAdapter.onRefresh(messageList.getList(), messageList.getPageIndex() == 1);
                    // Example: page 1 of 4 enables load-more, and page 4 of 4 turns it off.
                    springView.setEnableLoadMore(messageList.getPageIndex() < messageList.getPageCount());
                }
            }
        }
        // Reached on every path, so no spinner is left running.
        refreshComplete();
        setRefreshing(refreshLayout, false);
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void onScrollY(int scrollY, boolean isTopAtParent) {
        // Disabling pull-to-refresh mid-list makes a downward drag scroll the list instead.
        refreshLayout.setEnabled(isTopAtParent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        int pageIndex = 1;
        // An empty adapter falls back to page 1.
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            // Uses 20 rows per page: 20 rows give 1 + ceil(1.0) = 2, and 60 rows give 4.
            pageIndex = (1 + (int) Math.ceil(baseAdapter.getCount() / 20f));
        }
        mPresenter.findReplyMessages(pageIndex);
    }
}
