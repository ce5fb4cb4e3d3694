/*
 * Shows the comment-notification list. Pull-down on the SwipeRefreshLayout requests page 1 and
 * pull-up on the SmartRefreshLayout requests the next page, both through
 * MessagePresenter.findCommentMessages. Each response arrives in findDataCallBack, which parses it
 * into BbsMessageList, passes the rows to the adapter and re-enables load-more only while more
 * pages remain. initViews starts the first load by posting a refresh. The scroll listener turns
 * pull-down on or off as the list moves. Tapping a row opens the post detail for a logged-in user.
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

import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.CommentMessageAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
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
 * <pre>
 *     desc   : 评论通知消息
 * </pre>
 */
public class CommentMessageActivity extends BaseMvpActivity<IBaseView, MessagePresenter>
        implements OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        OnScrollYListener.OnListScrollListener,
        IBaseView {
    private ListView messageLv;
    /**
     * Typed as GeneralAdapter so findDataCallBack can call onRefresh and onLoadMore can read
     * getCount whatever the concrete adapter is.
     */
    private GeneralAdapter baseAdapter;
    private ImageButton leftIb;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Only its load-more listener is set here; pull-down refresh is wired to refreshLayout
     * instead.
     */
    private SmartRefreshLayout springView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_general_list);
    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) super.findViewById(R.id.activity_general_refresh_layout);
        springView = (SmartRefreshLayout) super.findViewById(R.id.general_refresh_list_sp_view);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        messageLv = (ListView) super.findViewById(R.id.activity_general_list_view);
        baseAdapter = new CommentMessageAdapter(this);

        leftIb.setImageResource(R.mipmap.back_icon);

        messageLv.setAdapter(baseAdapter);
        initSmartRefreshEnable();
        contentTv.setText("评论通知");
        // Shows the spinner and sends the page-1 request as soon as the screen is built; see
        // setRefreshing.
        setRefreshing(refreshLayout, true);
    }

    /**
     * 刷新成功、失败
     */
    private void refreshComplete() {
        // Both indicators are closed because the callback cannot tell whether a refresh or a
        // load-more produced the response.
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    /**
     * @describe 初始化SmartRefresh属性 *
     */
    private void initSmartRefreshEnable() {
        // Load-more starts off and is switched on only by findDataCallBack once a response reports
        // a later page.
        springView.setEnableLoadMore(false);//是否启用上拉加载功能
        springView.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
        springView.setEnableLoadMoreWhenContentNotFull(false);//是否在列表不满一页时候开启上拉加载功能
    }

    @Override
    public void initListener() {
        springView.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        leftIb.setOnClickListener(new ClickListener());
        messageLv.setOnItemClickListener(new ClickItemListener());
        // The scroll listener reports back through onScrollY, which enables or disables pull-down
        // refresh.
        messageLv.setOnScrollListener(new OnScrollYListener(messageLv, this));
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are expected to be BusCircleInfo; a null item does nothing.
        BusCircleInfo item = (BusCircleInfo) parent.getItemAtPosition(position);
        if (item != null) {
            // The detail screen needs a logged-in user; otherwise the login screen opens instead.
            if (UIHelper.checkUserLogin()) {
                Intent intent = new Intent(mActivity, BusCircleDetailActivity.class);
                intent.putExtra("busCircleInfo", item);
                super.startActivity(intent);
            } else {
                UIHelper.startLoginActivity();
            }
        }
    }

    /**
     * 设置刷新
     *
     * @param mSRLayout 刷新布局
     * @param isRefresh 是否刷新
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean isRefresh) {
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                // 运行在ui thread
                // 显示或隐藏刷新圆圈
                mSRLayout.setRefreshing(isRefresh);
                // SwipeRefreshLayout.setRefreshing does not call the refresh listener, so the
                // page-1 request is started by hand when the spinner is shown; hiding it sends
                // nothing.
                if (isRefresh) {
                    onRefresh();
                }
            }
        });
    }

    /*刷新*/
    @Override
    public void onRefresh() {
        // 调用网络加载接口
        mPresenter.findCommentMessages(1);
    }

    /*数据回调*/
    @Override
    public void findDataCallBack(Result result, Object data) {
        // Load-more is switched off first, so it stays off after a status other than
        // Constants.SUCCESS, a code other than 101, or an empty page.
        springView.setEnableLoadMore(false);
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            Gson gson = new Gson();
            BbsMessageList list = gson.fromJson(result.getData(), BbsMessageList.class);
            // A null or empty list leaves the adapter untouched, so rows already shown stay on
            // screen.
            if (list != null && list.getList() != null && list.getList().size() > 0) {
                // The second argument is true only for page 1, letting the adapter tell a first
                // page from a later one.
                baseAdapter.onRefresh(list.getList(), list.getPageIndex() == 1);
                // Example: pageIndex 2 of pageCount 3 keeps load-more on; pageIndex 3 of 3 leaves
                // it off.
                springView.setEnableLoadMore(list.getPageIndex() < list.getPageCount());
            }
        }

        // Runs on every response, success or not, so no indicator is left spinning.
        refreshComplete();
        setRefreshing(refreshLayout, false);
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    /*是否可以下拉刷新*/
    @Override
    public void onScrollY(int scrollY, boolean isEnable) {
        /*是否可以下拉刷新*/
        refreshLayout.setEnabled(isEnable);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With a null or empty adapter the request falls back to page 1.
        int pageIndex = 1;
        // 调用网络加载接口
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            // Assumes pages of 20 rows: 20 rows give ceil(1.0)=1 and request page 2; 25 rows give
            // ceil(1.25)=2 and request page 3.
            pageIndex = 1 + (int) Math.ceil(baseAdapter.getCount() / 20f);
        }
        mPresenter.findCommentMessages(pageIndex);
    }
}
