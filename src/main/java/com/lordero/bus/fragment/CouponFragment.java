/*
 * Shows one paged list of coupons, with pull-to-refresh and load-more, selected either by usage
 * status or by category name and merchant. On an empty list, loadData posts a refresh. onRefresh
 * and onLoadMore pick the presenter call by useStatus, and findDataCallBack fills the adapter,
 * sets load-more and the empty message, then stops both spinners. When a merchant id is set, a
 * footer is added and each scroll also broadcasts whether pull-to-refresh is allowed.
 */
package com.lordero.bus.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.CouponAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.CouponCategoryInfo;
import com.lordero.bus.entity.CouponList;
import com.lordero.bus.entity.EnableInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.presenter.CouponPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class CouponFragment extends BaseMvpFragment<IBaseView,CouponPresenter> implements IBaseView,OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

	private GeneralAdapter baseAdapter;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private SmartRefreshLayout springView;
	private TextView emptyTv;
	private CouponCategoryInfo couponCategoryInfo;
	private int merchantId;
	private int useStatus;
	
	/**
	 * All three values go into the arguments Bundle, and the category must be Serializable to fit
	 * there; initViews reads the ints back with -1 as the default.
	 */
	public static CouponFragment newInstance(CouponCategoryInfo couponCategoryInfo,int merchantId,int useStatus) {
		CouponFragment fragment=new CouponFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("couponCategoryInfo", couponCategoryInfo);
		bundle.putInt("merchantId", merchantId);
		bundle.putInt("useStatus", useStatus);
		fragment.setArguments(bundle);
		return fragment;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.coupon_swipe_refresh_list, container, false);
	}
	
	@Override
	protected void initViews(View view) {
		couponCategoryInfo=(CouponCategoryInfo)super.getArguments().getSerializable("couponCategoryInfo");
		merchantId=super.getArguments().getInt("merchantId", -1);
		useStatus=super.getArguments().getInt("useStatus", -1);
		refreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.general_refresh_list_sr_view);
		springView=(SmartRefreshLayout)view.findViewById(R.id.general_refresh_list_sp_view);
		baseAdapter = new CouponAdapter(mActivity,merchantId);
		listView=(ListView)view.findViewById(R.id.general_refresh_list_view);
		emptyTv=(TextView)view.findViewById(R.id.swipe_refresh_list_empty_tv);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		refreshLayout.setBackgroundColor(Color.parseColor("#f4f5f9"));
		listView.setAdapter(baseAdapter);
		initSmartRefreshEnable();
		addListFooter();
		initListener();
	}
	
	private void refreshComplete() {
		springView.finishRefresh();
		springView.finishLoadMore();
	}
	
	private void initSmartRefreshEnable(){
		springView.setEnableLoadMore(false);
		springView.setEnableAutoLoadMore(true);
		springView.setEnableLoadMoreWhenContentNotFull(false);
	}
	
	private void addListFooter() {
		// The footer appears only when a merchant id was given; -1 is what initViews reads when
		// none was passed.
		if(merchantId!=-1){
			View footerItem=LayoutInflater.from(BusApp.mContext).inflate(R.layout.footer_item, null);
			listView.addFooterView(footerItem);
		}
	}

	@Override
	protected void initListener() {
		refreshLayout.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
		springView.setOnLoadMoreListener(this);
	}
	
	@Override
	public void onRefresh() {
		// A positive useStatus selects the status query; otherwise the category name, or null when
		// no category was passed, is sent along with the merchant id. Both ask for page 1.
		if(useStatus>0){
			mPresenter.findCoupons(useStatus, 1, false);
		}else{
			String cname=couponCategoryInfo!=null?couponCategoryInfo.getCname():null;
			mPresenter.findCoupons(cname,null,merchantId,1,false);
		}
	}

	@Override
	protected void loadData() {
		// A refresh starts only while the list is empty, so showing the tab again keeps the rows
		// already loaded.
		boolean isLoad=baseAdapter!=null&&baseAdapter.getCount()==0;
		if(isLoad){
			setRefreshing(refreshLayout, true);
		}
	}
	
	@Override
	protected void fragmentHide() {
		refreshComplete();
		setRefreshing(refreshLayout, false);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		boolean enable = true;
		if (view != null && view.getChildCount() > 0) {
			boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
			boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
			enable = firstItemVisible && topOfFirstItemVisible;
		}
		// With a merchant id, the same enable flag is also sent through DataChange, so an observer
		// outside this fragment can follow whether the list is at its top.
		if(merchantId!=-1){
			ObserverInfo observerInfo=new ObserverInfo(3, new EnableInfo(enable, 2));
			DataChange.Instance().notifyDataChange(observerInfo);
		}
		refreshLayout.setEnabled(enable);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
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
	public CouponPresenter createPresenter() {
		return new CouponPresenter();
	}

	@Override
	public void findDataCallBack(Result result,Object params) {
		springView.setEnableLoadMore(false);
		// Only status SUCCESS together with code 101 counts as data; anything else goes straight
		// to fragmentHide.
		if(result.getStatus()==Constants.SUCCESS&&result.getCode()==101){
			CouponList couponList=new Gson().fromJson(result.getData(), CouponList.class);
			if(couponList!=null){
				if(couponList.getList()!=null&&couponList.getList().size()>0){
					baseAdapter.onRefresh(couponList.getList(), couponList.getPageIndex()==1?true:false);
					springView.setEnableLoadMore(couponList.getPageIndex()<couponList.getPageCount()?true:false);
					// Clearing the message on any non-empty page keeps it from lingering after a
					// refresh that found coupons.
					emptyTv.setText(null);
				}else{
					// An empty page 1 means there are no coupons at all, so the message is shown
					// and the old rows are cleared; an empty later page changes nothing, and
					// load-more stays off.
					if(couponList.getPageIndex()==1){
						emptyTv.setText("暂无可用的优惠券");
						baseAdapter.clear();
					}
				}
			}
		}
		// Stops both spinners on every outcome, including errors.
		fragmentHide();
	}
	
	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		int pageIndex=1;
		if(baseAdapter!=null&&baseAdapter.getCount()>0){
			// Assumes 20 coupons per page: 20 rows give ceil(20 / 20.0) = 1, so page 2 is
			// requested next.
			int page=(int) Math.ceil(baseAdapter.getCount()/(float)20);
			pageIndex=pageIndex+page;
		}
		// Makes the same status-or-category choice as onRefresh, so paging continues the query
		// that filled the list.
		if(useStatus>0){
			mPresenter.findCoupons(useStatus, pageIndex, false);
		}else{
			String cname=couponCategoryInfo!=null?couponCategoryInfo.getCname():null;
			mPresenter.findCoupons(cname,null,merchantId,pageIndex,false);
		}
	}
}
