/*
 * Lists bus-circle posts that a user has taken part in, in one of two modes chosen by the intent.
 * When "busCircleInfos" is supplied, those rows are shown as given and swipe-to-refresh stays off.
 * Otherwise a refresh asks BusCirclePresenter for page 1, and load-more requests later pages.
 * findDataCallBack parses the JSON reply, replaces or extends the adapter's rows, and enables
 * load-more only while pages remain. Tapping a row opens BusCircleDetailActivity with that post.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.adapter.BusCircleAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.BusCircleList;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.listener.OnScrollYListener;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class ParticipateBusCircleActivity extends BaseMvpActivity<IBaseView, BusCirclePresenter> implements
        IBaseView, OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnScrollYListener.OnListScrollListener {

    private SwipeRefreshLayout refreshLayout;
    private SmartRefreshLayout springView;
    private ListView listView;
    private GeneralAdapter baseAdapter;
    /**
     * Non-null only when the intent supplied the rows; this choice decides between the fixed-list
     * mode and the network mode everywhere below.
     */
    private ArrayList<BusCircleInfo> busCircleInfos;
    /**
     * Required in network mode, because onRefresh and onLoadMore read its id without a null check.
     */
    private BusUserInfo busUserInfo;
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_participate_bus_circle);
    }

    @Override
    protected void initViews() {
        busCircleInfos = super.getIntent().getParcelableArrayListExtra("busCircleInfos");
        busUserInfo = super.getIntent().getParcelableExtra("busUserInfo");

        refreshLayout = super.findViewById(R.id.general_refresh_list_sr_view);
        springView = super.findViewById(R.id.general_refresh_list_sp_view);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        listView = super.findViewById(R.id.general_refresh_list_view);
        baseAdapter = new BusCircleAdapter(this);

        leftIb.setImageResource(R.mipmap.back_icon);
        listView.setAdapter(baseAdapter);

        // Load-more starts disabled and is switched on only by a reply that reports further pages.
        initSmartRefreshEnable();

        if (busCircleInfos != null) {
            contentTv.setText("我的参与");
            refreshLayout.setEnabled(false);
            baseAdapter.onRefresh(busCircleInfos, true);
        } else {
            contentTv.setText("参与评论");
            // Passing true posts a runnable that shows the spinner and then calls onRefresh, so
            // page 1 is requested once the view's message queue runs it.
            setRefreshing(refreshLayout, true);
        }
    }

    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable() {
        springView.setEnableLoadMore(false);
        springView.setEnableAutoLoadMore(true);
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    protected void initListener() {
        listView.setOnScrollListener(new OnScrollYListener(listView, this));
        listView.setOnItemClickListener(new ClickItemListener());
        leftIb.setOnClickListener(new ClickListener());
        refreshLayout.setOnRefreshListener(this);
        springView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public BusCirclePresenter createPresenter() {
        return new BusCirclePresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object param) {
        // Load-more is switched off first, so a failed, non-101 or empty reply leaves no further
        // paging enabled.
        springView.setEnableLoadMore(false);
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            BusCircleList busCircleList = new Gson().fromJson(result.getData(), BusCircleList.class);
            if (busCircleList != null && busCircleList.getList() != null && busCircleList.getList().size() > 0) {
                // The second argument is true only for page 1, the same value initViews passes for
                // the intent-supplied list; later pages pass false.
                baseAdapter.onRefresh(busCircleList.getList(), busCircleList.getPageIndex() == 1);
                // For example, page 2 of 3 keeps load-more on, while page 3 of 3 turns it off.
                springView.setEnableLoadMore(busCircleList.getPageIndex() < busCircleList.getPageCount());
            }
        }
        // Both the smart layout's refresh and load-more states and the swipe spinner are cleared
        // on every reply, success or not.
        refreshComplete();
        setRefreshing(refreshLayout, false);
    }

    @Override
    public void onRefresh() {
        // Passes -1 when the viewed user is the logged-in user; otherwise it passes the viewed
        // user's id.
        int busUserId = UserManager.Companion.getInstance().getUserInfo().getId() == busUserInfo.getId() ? -1 : busUserInfo.getId();
        mPresenter.findParticipateBusCircle(busUserId, 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // 每页20条，按已加载条数计算下一页
        int pageIndex = 1;
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            // Assumes 20 rows per page. With 40 rows loaded, ceil(40 / 20) + 1 requests page 3.
            // The float divisor keeps the remainder, so 45 rows gives ceil(2.25) + 1 = 4.
            pageIndex = (int) Math.ceil(baseAdapter.getCount() / 20f) + 1;
        }
        int busUserId = UserManager.Companion.getInstance().getUserInfo().getId() == busUserInfo.getId() ? -1 : busUserInfo.getId();
        mPresenter.findParticipateBusCircle(busUserId, pageIndex);
    }

    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the view's message queue, so the spinner state is applied even when this
                // is called during initViews.
                mSRLayout.setRefreshing(refreshing);
                if (refreshing) {
                    // Only starting a refresh triggers a fetch; setRefreshing(false) from the
                    // callback just hides the spinner.
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        BusCircleInfo busCircleInfo = (BusCircleInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, BusCircleDetailActivity.class);
        intent.putExtra("busCircleInfo", busCircleInfo);
        super.startActivity(intent);
    }


    @Override
    public void onScrollY(int y, boolean toTop) {
        // Only in network mode does scrolling toggle pull-to-refresh. It is enabled only when the
        // list sits at its top, so the pull gesture does not fight upward scrolling. In fixed-list
        // mode it stays disabled.
        if (busCircleInfos == null) {
            refreshLayout.setEnabled(toTop);
        }
    }
}
