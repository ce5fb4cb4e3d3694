/*
 * Shows the follow list or the fans list of one user, chosen by the intent's type, in a paged list
 * that supports pull-to-refresh and load-more. Page 1 is requested through the presenter when the
 * view is set up and on each pull; later pages are requested on load-more. Every response arrives
 * in findDataCallBack, which fills the adapter, decides whether load-more stays enabled and stops
 * both refresh indicators. A tapped row opens that user's circle home page.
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

import com.lordero.bus.adapter.AttentionFansAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.entity.AttentionFansList;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.listener.OnScrollYListener;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.AttentionFansPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * 我的关注 我的粉丝界面
 *
 */
public class UserAttentionFansActivity extends BaseMvpActivity<IBaseView, AttentionFansPresenter> implements IBaseView,
		OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnScrollYListener.OnListScrollListener {

	private ImageButton leftIb;
	private GeneralAdapter baseAdapter;
	private BusUserInfo busUserInfo;
	/**
	 * Read from the intent with a default of 1; 1 picks the first title text, any other value the
	 * second, and it is passed unchanged to every presenter request.
	 */
	private int type;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private SmartRefreshLayout springView;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.user_activity_attention_fans);
	}

	@Override
	protected void initViews() {
		// The user whose list is shown; onRefresh and onLoadMore dereference it, so the intent
		// must carry it.
		busUserInfo = super.getIntent().getParcelableExtra("busUserInfo");
		type = super.getIntent().getIntExtra("type", 1);
		leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
		TextView content = super.findViewById(R.id.header_layout_content_tv);
		content.setText(type == 1?"我的关注":"我的粉丝");
		leftIb.setImageResource(R.mipmap.back_icon);
		refreshLayout = super.findViewById(R.id.general_refresh_list_sr_view);
		springView = super.findViewById(R.id.general_refresh_list_sp_view);
		listView = super.findViewById(R.id.general_refresh_list_view);
		baseAdapter = new AttentionFansAdapter(this);
		listView.setAdapter(baseAdapter);
		initSmartRefreshEnable();
		// Shows the spinner and, through setRefreshing, also triggers the first page request.
		setRefreshing(refreshLayout, true);
	}
	//刷新完成回调
	private void refreshComplete() {
		springView.finishRefresh();
		springView.finishLoadMore();
	}
	
	private void initSmartRefreshEnable() {
		// Load-more stays off until a response reports that more pages remain.
		springView.setEnableLoadMore(false);
		springView.setEnableAutoLoadMore(true);
		springView.setEnableLoadMoreWhenContentNotFull(false);
	}
	
	@Override
	protected void initListener() {
		// The scroll listener reports whether the list is at its top, and onScrollY enables
		// pull-to-refresh only then.
		listView.setOnScrollListener(new OnScrollYListener(listView, this));
		listView.setOnItemClickListener(new ClickItemListener());
		leftIb.setOnClickListener(new ClickListener());
		refreshLayout.setOnRefreshListener(this);
		springView.setOnLoadMoreListener(this);
	}

	@Override
	public AttentionFansPresenter createPresenter() {
		return new AttentionFansPresenter();
	}

	@Override
	public void findDataCallBack(Result result, Object param) {
		// Disabled first so that a failed or unexpected response leaves it off; only a non-empty
		// page below pageCount turns it back on.
		springView.setEnableLoadMore(false);
		if (result.getStatus() == Constants.SUCCESS) {
			if (result.getCode() == 101) {
				AttentionFansList attentionFansList = new Gson().fromJson(result.getData(),AttentionFansList.class);
				if (attentionFansList != null) {
					if (attentionFansList.getList() != null && attentionFansList.getList().size() > 0) {
						// The flag tells the adapter whether this is page 1.
						baseAdapter.onRefresh(attentionFansList.getList(),attentionFansList.getPageIndex() == 1);
						springView.setEnableLoadMore(attentionFansList.getPageIndex() < attentionFansList.getPageCount());
					} else if (attentionFansList.getList() != null && attentionFansList.getPageIndex() == 1) {
						baseAdapter.onRefresh(attentionFansList.getList(), true);
					}
				}
			}
		}
		// Both indicators are stopped whatever the outcome.
		refreshComplete();
		setRefreshing(refreshLayout, false);
	}

	
	@Override
	protected void onDelayClick(View view) {
		
	}

	@Override
	public void onRefresh() {
		// When the shown user is the logged-in user, -1 is sent instead of the id; a pull always
		// asks for page 1.
		int fansUserId = (UserManager.Companion.getInstance().getUserInfo().getId() == busUserInfo.getId())?-1:busUserInfo.getId();
		mPresenter.findAttentionFans(fansUserId, 1, type);
	}

	@Override
	public void onScrollY(int scrollY, boolean topIs) {
		refreshLayout.setEnabled(topIs);
	}
	
	/**
	 * Runs on the view's message queue; with refreshing true it also calls onRefresh, so one call
	 * both shows the spinner and requests data.
	 */
	private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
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
	public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, UserCircleHomeActivity.class);
		// The tapped row's item, which shadows the field of the same name.
		BusUserInfo busUserInfo = (BusUserInfo) parent.getItemAtPosition(position);
		intent.putExtra("busUserInfo", busUserInfo);
		super.startActivity(intent); 
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		int pageIndex = 1;
		if (baseAdapter != null && baseAdapter.getCount() > 0) {
			// Derives the next page from the row count at 20 rows per page: 40 rows gives
			// ceil(2.0) + 1 = 3, and 45 rows gives ceil(2.25) + 1 = 4.
			pageIndex = (int) Math.ceil(baseAdapter.getCount() / 20f) + 1;
		}
		// Same id rule as onRefresh.
		int fansUserId = (UserManager.Companion.getInstance().getUserInfo().getId() == 
				busUserInfo.getId())?-1:busUserInfo.getId();
		mPresenter.findAttentionFans(fansUserId, pageIndex, type);
	}
}
