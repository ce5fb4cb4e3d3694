/*
 * Shows one kind of bill record, chosen by the attribute argument, as a paged list with
 * pull-to-refresh. Becoming visible with an empty adapter triggers a page-1 request to the
 * presenter. findDataCallBack parses the reply and feeds the adapter, and onLoadMore asks for
 * later pages based on the current item count. The swipe gesture is enabled only while the list is
 * at its top.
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
import com.lordero.bus.adapter.MsBillAdapter;
import com.lordero.bus.entity.MsBillInfo;
import com.lordero.bus.entity.RechargeRecord;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.presenter.BillPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Type;

public class MsBillDetailsFragment extends BaseMvpFragment<IBaseView, BillPresenter> implements OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener ,IBaseView{

	private GeneralAdapter baseAdapter;

	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private SmartRefreshLayout springView;
	/**
	 * Defaults to 0 when absent; it goes to both the adapter and every presenter request, so the
	 * rows and the queries refer to the same kind.
	 */
	private int attribute;

	public static MsBillDetailsFragment newInstance(int attribute) {
		MsBillDetailsFragment fragment = new MsBillDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("attribute", attribute);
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
		attribute = getArguments().getInt("attribute",0);
		springView = view.findViewById(R.id.general_refresh_list_sp_view);
		baseAdapter = new MsBillAdapter(mActivity,this.attribute);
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
		// Loading more stays off until a reply reports further pages; after that it triggers
		// automatically at the bottom, but not while the rows don't fill the screen.
		this.springView.setEnableLoadMore(false);
		this.springView.setEnableAutoLoadMore(true);
		this.springView.setEnableLoadMoreWhenContentNotFull(false);
	}

	@Override
	protected void loadData() {
		// This runs every time the fragment becomes visible; the empty check keeps it from
		// refetching a list that already has rows.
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
		mPresenter.findMsBills(attribute,1);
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

			// Swipe refresh works only when the first row is flush with the top, so pulling down
			// in a scrolled list scrolls it back; an empty list leaves it enabled.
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
			// Assumes 20 rows per page: 20 rows give 1 + ceil(1.0) = page 2, and 25 rows give 1 +
			// ceil(1.25) = page 3.
			nextPage += (int) Math.ceil(baseAdapter.getCount() / 20.0F);
		}
		mPresenter.findMsBills(attribute,nextPage);
	}

	private void setRefreshing(final SwipeRefreshLayout mSRLayout,
							   final boolean refreshing) {
		// Posted so it runs after layout; SwipeRefreshLayout.setRefreshing does not notify its
		// listener, so onRefresh is called directly to fetch page 1.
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
		// Disabled up front so that a failed or empty reply cannot leave loading more switched on.
		springView.setEnableLoadMore(false);
		if (result.getStatus() == Constants.SUCCESS &&
				result.getCode() == 101) {
			// The TypeToken keeps the generic argument that Gson would otherwise lose, so the list
			// entries become MsBillInfo objects rather than plain maps.
			Type type = new TypeToken<RechargeRecord<MsBillInfo>>(){}.getType();
			RechargeRecord<MsBillInfo> rechargeRecord = new Gson().fromJson(result.getData(), type);
			if (rechargeRecord != null && rechargeRecord.getList() != null && rechargeRecord.getList().size()>0){
				baseAdapter.onRefresh(rechargeRecord.getList(),rechargeRecord.getPageIndex() ==1);
				// E.g. page 1 of 4 enables loading more, and page 4 of 4 leaves it off.
				springView.setEnableLoadMore(rechargeRecord.getPageIndex()<rechargeRecord.getPageCount());
			}
		}
		// Runs after every reply, successful or not, to stop both spinners.
		fragmentHide();
	}

}
