/*
 * Shows one paged list of bus circle posts for a tId and typeId pair, with pull-to-refresh and
 * load-more. On first show, loadData puts the cached first page on screen and posts a refresh,
 * which asks the presenter for page 1. The presenter answers through findDataCallBack, which fills
 * the adapter, caches page 1 and decides whether load-more stays on. Every callback then ends in
 * fragmentHide, so both spinners stop.
 */
package com.lordero.bus.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.BusCircleAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.BusCircleList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.reflect.Type;
import java.util.List;

public class BusCircleColumnFragment extends BaseMvpFragment<IBaseView,BusCirclePresenter> implements OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,IBaseView {

	private int tId;
	private ListView listView;
	private GeneralAdapter baseAdapter;
	private SwipeRefreshLayout refreshLayout;
	private SmartRefreshLayout springView;
	private int typeId;
	
	/**
	 * The ids travel in the arguments Bundle, which Android restores when it recreates the
	 * fragment; initViews reads them back with typeId 1 and tId -1 as defaults.
	 */
	public static BusCircleColumnFragment newInstance(int tId,int typeId) {
		BusCircleColumnFragment fragment=new BusCircleColumnFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("tId", tId);
		bundle.putInt("typeId", typeId);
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
		springView=(SmartRefreshLayout)view.findViewById(R.id.general_refresh_list_sp_view);
		typeId = super.getArguments().getInt("typeId", 1);
		listView=(ListView)view.findViewById(R.id.general_refresh_list_view);
		tId=super.getArguments().getInt("tId", -1);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		baseAdapter=new BusCircleAdapter(mActivity);
		// The inflated root itself must be the SwipeRefreshLayout, because the whole view is cast
		// to one here.
		refreshLayout=(SwipeRefreshLayout)view;
		listView.setAdapter(baseAdapter);
		initSmartRefreshEnable();
		initListener();
	}
	
	private void refreshComplete() {
		springView.finishRefresh();
		springView.finishLoadMore();
	}
	
	/**
	 * Load-more starts off, and only findDataCallBack turns it on when more pages remain; it is
	 * never offered while the list is shorter than the screen.
	 */
	private void initSmartRefreshEnable(){
		springView.setEnableLoadMore(false);
		springView.setEnableAutoLoadMore(true);
		springView.setEnableLoadMoreWhenContentNotFull(false);
	}

	@Override
	protected void loadData() {
		// Only an empty adapter starts a load, so returning to a column that already shows rows
		// does not fetch again.
		boolean isLoad=baseAdapter!=null&&baseAdapter.getCount()==0;
		if(isLoad){
			// The key joins both ids, so typeId 2 with tId 5 reads busCircleColumn_2_5, and each
			// column keeps its own cached page.
			String busCircleJson=Tools.getBusLiftParam("busCircleColumn_"+typeId+"_"+tId);
			if(!StringUtils.isEmpty(busCircleJson)){
				Type type = new TypeToken<List<BusCircleInfo>>(){}.getType();
				List<BusCircleInfo> list=new Gson().fromJson(busCircleJson, type);
				baseAdapter.onRefresh(list, true);
			}
			// The request for page 1 runs even after a cache hit, so the cached rows are shown
			// only until fresh data arrives.
			setRefreshing(refreshLayout, true);
		}
	}
	
	@Override
	protected void fragmentHide() {
		refreshComplete();
		setRefreshing(refreshLayout, false);
	}
		

	@Override
	protected void initListener() {
		listView.setOnItemClickListener(new ClickItemListener());
		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		springView.setOnLoadMoreListener(this);
	}
	
	@Override
	public void onRefresh() {
		mPresenter.findColumnContents(tId, typeId, 1);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Swipe refresh is allowed only when row 0 is shown with its top edge at 0, so a pull
		// while scrolled down moves the list instead; an empty list leaves it enabled.
		boolean enable = true;
		if (view != null && view.getChildCount() > 0) {
			boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
			boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
			enable = firstItemVisible && topOfFirstItemVisible;
		}
		refreshLayout.setEnabled(enable);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        // Posting to the view's queue applies the change on the main thread after the current
        // pass, so it works when called from loadData; with refreshing true it then starts
        // onRefresh.
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
            	mSRLayout.setRefreshing(refreshing);
            	if(refreshing){
        			onRefresh();
        		}
            }
        });
  }
	
	@Override
	public BusCirclePresenter createPresenter() {
		return new BusCirclePresenter();
	}

	@Override
	public void findDataCallBack(Result result,Object params) {
		// Load-more is switched off first, so a failed call, a null parse or an empty page all
		// leave it off; only a non-empty page can turn it back on.
		springView.setEnableLoadMore(false);
		if(result.getStatus()==Constants.SUCCESS&&result.getCode()==101){
			BusCircleList busCircleList=new Gson().fromJson(result.getData(), BusCircleList.class);
			if(busCircleList!=null){
				if(busCircleList.getList()!=null&&busCircleList.getList().size()>0){
					if(busCircleList.getPageIndex()==1){
						// Only page 1 is cached, overwriting the earlier copy; loadData shows this
						// copy first next time.
						Tools.updateBusLiftSp("busCircleColumn_"+typeId+"_"+tId, new Gson().toJson(busCircleList.getList()));
					}
					baseAdapter.onRefresh(busCircleList.getList(), busCircleList.getPageIndex()==1?true:false);
					// With pageIndex 2 of pageCount 3, load-more stays on; at 3 of 3 it goes off.
					springView.setEnableLoadMore(busCircleList.getPageIndex()<busCircleList.getPageCount()?true:false);
				}
			}
		}
		// Runs on every outcome, success or not, so neither spinner keeps turning.
		fragmentHide();
	}
	
	@Override
	public void onDelayItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Opening a post needs a logged-in user; otherwise the login screen is started instead.
		if(UIHelper.checkUserLogin()){
			BusCircleInfo busCircleInfo=(BusCircleInfo)parent.getItemAtPosition(position);
			Intent intent=new Intent(mActivity, BusCircleDetailActivity.class);
			intent.putExtra("busCircleInfo", busCircleInfo);
			super.startActivity(intent);
		}else{
			UIHelper.startLoginActivity();
		}
	}
	
	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		int pageIndex=1;
		if(baseAdapter!=null&&baseAdapter.getCount()>0){
			// Assumes 20 rows per page: with 40 rows, ceil(40 / 20.0) is 2, so page 3 is
			// requested; an empty adapter requests page 1.
			int page=(int) Math.ceil(baseAdapter.getCount()/(float)20);
			pageIndex=pageIndex+page;
		}
		mPresenter.findColumnContents(tId, typeId, pageIndex);
	}
}
