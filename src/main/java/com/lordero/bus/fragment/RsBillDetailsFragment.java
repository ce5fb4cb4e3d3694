/*
 * Shows one kind of bill record, chosen by the attribute argument, as a paged list with
 * pull-to-refresh. Becoming visible with an empty adapter makes a page-1 request through the
 * presenter. findDataCallBack parses the reply and feeds the adapter, and onLoadMore requests
 * later pages based on the current item count. The swipe gesture is allowed only while the list is
 * scrolled to its top.
 */
package com.lordero.bus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.RsBillAdapter;
import com.lordero.bus.entity.RechargeRecord;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.RsBillInfo;
import com.lordero.bus.mvp.presenter.BillPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Type;

public class RsBillDetailsFragment extends BaseMvpFragment<IBaseView, BillPresenter> implements OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener,IBaseView {

	private GeneralAdapter baseAdapter;

	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private SmartRefreshLayout springView;
	/**
	 * Defaults to 1 when absent; both the adapter and every presenter request receive it, so the
	 * rows and the queries agree on the kind.
	 */
	private int attribute;

	public static RsBillDetailsFragment newInstance(int attribute) {
		RsBillDetailsFragment fragment = new RsBillDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("attribute",attribute);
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
		attribute = getArguments().getInt("attribute",1);
		springView = view.findViewById(R.id.general_refresh_list_sp_view);
		baseAdapter = new RsBillAdapter(mActivity,attribute);
		listView = view.findViewById(R.id.general_refresh_list_view);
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
		// Loading more stays off until a reply reports further pages; then it triggers
		// automatically at the bottom, but not while the rows don't fill the screen.
		this.springView.setEnableLoadMore(false);
		this.springView.setEnableAutoLoadMore(true);
		this.springView.setEnableLoadMoreWhenContentNotFull(false);
	}


	@Override
	protected void loadData() {
		// Called on every visibility change; the empty check prevents refetching once rows are
		// shown.
		if (baseAdapter != null && baseAdapter.getCount() == 0){
			setRefreshing(refreshLayout,true);
		}
	}

	@Override
	protected void fragmentHide() {
		refreshComplete();
		setRefreshing(refreshLayout,false);
	}

	@Override
	protected void initListener() {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		springView.setOnLoadMoreListener(this);
	}

	@Override
	public void onRefresh() {
		mPresenter.findRsBills(attribute,1);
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

			// Swipe refresh is enabled only when the first row is flush with the top, so a pull in
			// a scrolled list scrolls instead; an empty list leaves it enabled.
			enable = firstItemVisible && topOfFirstItemVisible;
		}
		refreshLayout.setEnabled(enable);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		int nextPage = 1;
		if (baseAdapter != null && baseAdapter.getCount() > 0) {
			// Assumes 20 rows per page: 60 rows give 1 + ceil(3.0) = page 4, and 61 rows give 1 +
			// ceil(3.05) = page 5.
			nextPage += (int) Math.ceil(baseAdapter.getCount() / 20.0F);
		}
		mPresenter.findRsBills(attribute,nextPage);
	}

	private void setRefreshing(final SwipeRefreshLayout mSRLayout,
							   final boolean refreshing) {
		// Posted so it runs after layout; SwipeRefreshLayout.setRefreshing does not notify its
		// listener, so onRefresh is called here to fetch page 1.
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
	public BillPresenter createPresenter() {
		return new BillPresenter();
	}

	@Override
	public void findDataCallBack(Result result, Object obj) {
		// Turned off first so that a failed or empty reply cannot leave loading more enabled.
		springView.setEnableLoadMore(false);
		if (result.getStatus() == Constants.SUCCESS &&
				result.getCode() == 101) {
			// The TypeToken keeps the generic argument that Gson would otherwise lose, so the list
			// entries are built as RsBillInfo objects.
			Type type = new TypeToken<RechargeRecord<RsBillInfo>>(){}.getType();
			RechargeRecord<RsBillInfo> rechargeRecord = new Gson().fromJson(result.getData(), type);
			if (rechargeRecord != null && rechargeRecord.getList() != null && rechargeRecord.getList().size()>0){
				baseAdapter.onRefresh(rechargeRecord.getList(),rechargeRecord.getPageIndex() ==1);
				// E.g. page 2 of 5 keeps loading more on, and page 5 of 5 leaves it off.
				springView.setEnableLoadMore(rechargeRecord.getPageIndex()<rechargeRecord.getPageCount());
			}
		}
		// Runs after every reply, successful or not, so both spinners always stop.
		fragmentHide();
	}
}
