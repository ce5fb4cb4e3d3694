/*
 * Shows a paged list of ride messages and, for a recent boarding, reopens the boarding-success
 * screen. A posted refresh requests page 1. findDataCallBack fills the adapter and enables
 * load-more only while pages remain. onLoadMore computes the next page from the adapter's row
 * count. A tapped row has its fndt time parsed; if that time is under five minutes old, its
 * getRedStation, getPno, getFndt and getCarno values go to GetOnBusSuccessActivity, and older rows
 * only show a toast.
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
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.RideMessageAdapter;
import com.lordero.bus.entity.GetOnBusResult;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.RideMessageList;
import com.lordero.bus.listener.OnScrollYListener;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MessagePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.Date;

public class RideMessageActivity extends BaseMvpActivity<IBaseView, MessagePresenter>
        implements OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnScrollYListener.OnListScrollListener, IBaseView {

    private ImageButton leftIb;
    private ListView messageLv;
    /**
     * Serves load-more only; refreshComplete ends both of its animations after each response.
     */
    private SmartRefreshLayout springView;
    /**
     * Pull-to-refresh; onScrollY enables it only while the list is scrolled to its top.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Its item count is turned into the next page number by onLoadMore.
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


        baseAdapter = new RideMessageAdapter(this);
        leftIb.setImageResource(R.mipmap.back_icon);
        messageLv.setAdapter(baseAdapter);

        initSmartRefreshEnable();
        titleTv.setText("乘车消息");
        // Starts the first load: the posted call shows the spinner and requests page 1.
        setRefreshing(refreshLayout, true);
    }

    /**
     * Ends the SmartRefreshLayout refresh and load-more animations, whichever was running.
     */
    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable() {
        // Load-more stays off until a response reports further pages.
        springView.setEnableLoadMore(false);  //主要设置为false
        // When enabled, scrolling to the bottom loads the next page by itself, but not while the
        // rows don't fill the screen.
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
        // Rows are read as GetOnBusResult; a row with an empty fndt is ignored.
        GetOnBusResult getOnBusResult = (GetOnBusResult) parent.getItemAtPosition(position);
        if (StringUtils.isEmpty(getOnBusResult.getFndt()))
            return;
        // The parsed value is treated as milliseconds since the epoch, since it is subtracted from
        // the current time.
        long boardingTime = Tools.getDateLong(getOnBusResult.getFndt(), "yyyy/MM/dd HH:mm:ss");
        long ageMillis = (new Date()).getTime() - boardingTime;
        // 1000 * 60 * 5 = 300000 ms. A boarding 3 minutes ago has age 180000 and opens the screen,
        // while one 6 minutes ago gets the toast. A time ahead of the device clock gives a
        // negative age and also passes.
        if (ageMillis < 1000 * 60 * 5) {
            Intent intent = new Intent(this, GetOnBusSuccessActivity.class);
            intent.putExtra("redPacket", getOnBusResult.getRedStation());
            intent.putExtra("upCarNumber", getOnBusResult.getPno());
            // upTime carries the raw fndt string, not the parsed milliseconds.
            intent.putExtra("upTime", getOnBusResult.getFndt());
            intent.putExtra("carNo", getOnBusResult.getCarno());
            super.startActivity(intent);
        } else {
            UIHelper.showToast("只能查看最近5分钟的上车记录!");
        }
    }

    /**
     * Posts the refresh state to the layout and reloads the first page when refreshing.
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refresh) {
        // post queues the change on the view's message queue; with refresh false only the spinner
        // is hidden.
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
        // Refreshes always start over at page 1.
        mPresenter.findRideMessages(1);
    }

    @Override
    public void findDataCallBack(Result responseResult, Object request) {
        // Cleared up front, so any failed, non-101 or empty response leaves paging off.
        springView.setEnableLoadMore(false);
        if (responseResult.getStatus() == Constants.SUCCESS) {
            if (responseResult.getCode() == 101) {
                RideMessageList rideMessageList = new Gson().fromJson(responseResult.getData(),
                        RideMessageList.class);
                // An empty or missing list leaves both the adapter and paging unchanged.
                if (rideMessageList != null && rideMessageList.getList() != null
                        && rideMessageList.getList().size() > 0) {
                    // Passes true only for page 1.
                    baseAdapter.onRefresh(rideMessageList.getList(), rideMessageList.getPageIndex() == 1);
                    // Example: page 2 of 5 keeps load-more on, while page 5 of 5 turns it off.
                    springView.setEnableLoadMore(rideMessageList.getPageIndex() < rideMessageList.getPageCount());
                }
            }
        }
        // Runs on every path, so both layouts stop their spinners.
        refreshComplete();
        setRefreshing(refreshLayout, false);
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void onScrollY(int scrollY, boolean isTopAtParent) {
        // Away from the top, pull-to-refresh is off, so a downward drag scrolls the list.
        refreshLayout.setEnabled(isTopAtParent);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        int pageIndex = 1;
        // An empty adapter requests page 1.
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            // Uses 20 rows per page: 20 rows give 1 + ceil(1.0) = 2, and 40 rows give 3.
            pageIndex = (1 + (int) Math.ceil(baseAdapter.getCount() / 20f));
        }
        mPresenter.findRideMessages(pageIndex);
    }
}
