/*
 * Lists the merchants of one activity category, with pull-to-refresh and page-by-page loading.
 * Becoming visible with an empty adapter posts a refresh that asks the presenter for page 1.
 * findDataCallBack parses the reply into a MerchantList, hands it to the adapter and enables
 * loading more while pages remain. onLoadMore derives the next page from the current item count,
 * and tapping an item opens a web page or a detail screen after a login check.
 */
package com.lordero.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.commerce.MerchantInfoActivity;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.MerchantAdapter;
import com.lordero.bus.entity.ActivityCategoryInfo;
import com.lordero.bus.entity.MerchantInfo;
import com.lordero.bus.entity.MerchantList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.mvp.presenter.MerchantPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class MerchantFragment extends BaseMvpFragment<IBaseView, MerchantPresenter> implements IBaseView, OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

	private GeneralAdapter baseAdapter;

	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private SmartRefreshLayout springView;
	/**
	 * Read from the arguments in initViews; its name is the query key for every page request, so
	 * the fragment must be created through newInstance.
	 */
	private ActivityCategoryInfo categoryInfo;

	public static MerchantFragment newInstance(ActivityCategoryInfo categoryInfo) {
		MerchantFragment fragment = new MerchantFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("categoryInfo", categoryInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.swipe_refresh_list, container, false);
	}

	@Override
	protected void initViews(View view) {
		categoryInfo = (ActivityCategoryInfo) getArguments().getSerializable("categoryInfo");
		springView = view.findViewById(R.id.general_refresh_list_sp_view);
		listView = view.findViewById(R.id.general_refresh_list_view);
		baseAdapter = new MerchantAdapter(mActivity);
		// The layout's root view is itself the SwipeRefreshLayout, so this cast holds only while
		// swipe_refresh_list keeps that root.
		refreshLayout = (SwipeRefreshLayout) view;
		listView.setAdapter(baseAdapter);
		initSmartRefreshEnable();
		initListener();
	}

	/**
	 * SmartRefreshLayout 操作回调
	 */
	private void refreshComplete() {
		this.springView.finishRefresh();
		this.springView.finishLoadMore();
	}

	private void initSmartRefreshEnable() {
		// Loading more stays off until a reply reports pages beyond the current one; once on, it
		// fires automatically at the bottom but not while the items don't fill the screen.
		this.springView.setEnableLoadMore(false);
		this.springView.setEnableAutoLoadMore(true);
		this.springView.setEnableLoadMoreWhenContentNotFull(false);
	}

	@Override
	protected void initListener() {
		listView.setOnItemClickListener(new ClickItemListener());
		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		springView.setOnLoadMoreListener(this);
	}

	@Override
	public MerchantPresenter createPresenter() {
		return new MerchantPresenter();
	}

	@Override
	public void onRefresh() {
		mPresenter.findMerchantList(categoryInfo.getCname(),1);
	}

	@Override
	public void findDataCallBack(Result result, Object obj) {
		// Disabled first so that a failed or empty reply leaves no further page to request.
		springView.setEnableLoadMore(false);
		if (result.getStatus() == Constants.SUCCESS &&
				result.getCode() == 101) {
			MerchantList merchantList = new Gson().fromJson(result.getData(), MerchantList.class);
			if (merchantList !=null && merchantList.getList()!=null && merchantList.getList().size()>0){
				// The second argument tells the adapter whether this reply is page 1, the page a
				// pull-down refresh asks for.
				baseAdapter.onRefresh(merchantList.getList(),merchantList.getPageIndex() == 1);
				// E.g. page 2 of 3 keeps loading more on, while page 3 of 3 turns it off.
				springView.setEnableLoadMore(merchantList.getPageIndex()<merchantList.getPageCount());
			}
		}
		fragmentHide();
	}

	@Override
	protected void loadData() {
		if (baseAdapter != null && baseAdapter.getCount() == 0){
			setRefreshing(refreshLayout,true);
		}
	}

	@Override
	protected void fragmentHide() {
		refreshComplete();
		setRefreshing(refreshLayout,false);
	}

	private void setRefreshing(final SwipeRefreshLayout mSRLayout,
							   final boolean refreshing) {
		// Posted so it runs after the layout is attached; SwipeRefreshLayout.setRefreshing does
		// not call its listener, so onRefresh is called by hand to fetch page 1.
		mSRLayout.post(new Runnable() {
			@Override
			public void run() {
				mSRLayout.setRefreshing(refreshing);
				if (refreshing)
					onRefresh();
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		boolean enable = true;
		if (view != null && view.getChildCount() > 0) {
			// check if the first item of the list is visible
			boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
			// check if the top of the first item is visible
			boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;

			// Swipe refresh is allowed only when the first row sits flush at the top, so dragging
			// down in a scrolled list scrolls it instead; an empty list leaves it enabled.
			enable = firstItemVisible && topOfFirstItemVisible;
		}
		refreshLayout.setEnabled(enable);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onDelayItemClick(AdapterView<?> parent, View view, int position,
								 long id) {
		if (UIHelper.checkUserLogin()){
			MerchantInfo merchantInfo = (MerchantInfo) parent.getItemAtPosition(position);
			// Type 1 merchants open their web address in NetWebActivity under the merchant name;
			// any other type opens the detail screen by id.
			if (merchantInfo.getType()==1){
				Intent intent = new Intent(mActivity, NetWebActivity.class);
				intent.putExtra("webInfo",new WebInfo(merchantInfo.getMname(), merchantInfo.getWebUrl()));
				startActivity(intent);
			}else {
				Intent intent = new Intent(mActivity, MerchantInfoActivity.class);
				intent.putExtra("mId", merchantInfo.getId());
				super.startActivity(intent);
			}

		}else {
			UIHelper.startLoginActivity();
		}

	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		int nextPage = 1;
		if (baseAdapter != null && baseAdapter.getCount() > 0) {
			// Assumes 20 items per page: 40 items give 1 + ceil(2.0) = page 3, and 45 items give 1
			// + ceil(2.25) = page 4.
			nextPage += (int) Math.ceil(baseAdapter.getCount() / 20.0F);
		}
		mPresenter.findMerchantList(categoryInfo.getCname(),nextPage);
	}

}
