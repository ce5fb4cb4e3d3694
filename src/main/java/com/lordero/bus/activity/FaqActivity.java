/*
 * Loads frequently asked questions into a ListView through FaqPresenter and opens a tapped entry
 * in NativeWebActivity. initViews wires the header and adapter, then calls initData, which posts a
 * refresh that calls mPresenter.findFaqs(). The presenter answers through findDataCallBack, which
 * parses the JSON payload with Gson, hands the list to the adapter and stops the spinner. A swipe
 * runs the same onRefresh path, and onScroll allows pulling to refresh only while the list is
 * scrolled fully to the top.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.adapter.FaqAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.entity.FaqInfo;
import com.lordero.bus.entity.FaqListInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.FaqPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

public class FaqActivity extends BaseMvpActivity<IBaseView, FaqPresenter>
		implements IBaseView, SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener {

	private ListView mFaqLv;
	private SwipeRefreshLayout refreshLayout;
	private ImageButton leftIb;
	private GeneralAdapter baseAdapter;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_faq);
	}

	@Override
	public void initViews() {

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_faq_refresh_layout);

		TextView titleTv = (TextView) super
				.findViewById(R.id.header_layout_content_tv);
		leftIb = (ImageButton) super
				.findViewById(R.id.header_layout_left_operate_ib);
		mFaqLv = (ListView) super.findViewById(R.id.activity_faq_lv);

		leftIb.setImageResource(R.mipmap.back_icon);
		baseAdapter = new FaqAdapter(this);
		mFaqLv.setAdapter(baseAdapter);
		titleTv.setText("常见问题");
		
		// The first fetch is posted rather than run inline, so it starts on a later pass of the
		// view's message queue and not during initViews.
		initData();
	}

	private void initData() {
		setRefreshing(refreshLayout, true);
	}

	@Override
	public void initListener() {
		mFaqLv.setOnScrollListener(this);
		refreshLayout.setOnRefreshListener(this);
		leftIb.setOnClickListener(new ClickListener());
		
		mFaqLv.setOnItemClickListener(new ClickItemListener());
	}
	
	@Override
	public void onDelayItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row is cast to FaqInfo. Its title and content travel to NativeWebActivity as
		// the "title" and "webContent" extras.
		FaqInfo faq = (FaqInfo) parent.getItemAtPosition(position);
		//打开问题详情页
		Intent intent = new Intent(this, NativeWebActivity.class);
		intent.putExtra("title", faq.getPtitle());
		intent.putExtra("webContent", faq.getPcontent());
		
		super.startActivity(intent);
	}
	
	/**
	 * Posting defers the change until the layout's queue runs it. Passing true also starts a fetch
	 * through onRefresh, while false only hides the spinner.
	 */
	private void setRefreshing(final SwipeRefreshLayout mSRLayout,
			final boolean refreshing) {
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
	public void onRefresh() {
		mPresenter.findFaqs();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		boolean enable = true;
		// With no child views, such as an empty list or before the first layout, enable stays
		// true, so pulling can still reload an empty list.
		if (view != null && view.getChildCount() > 0) {
			// check if the first item of the list is visible
			boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
			// check if the top of the first item is visible
			boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
			// enabling or disabling the refresh layout
			enable = firstItemVisible && topOfFirstItemVisible;
		}
		// For example, first visible position 0 with a child top of 0 enables refresh. A list
		// scrolled by one pixel (top -1) disables it, so a downward drag scrolls the list instead.
		refreshLayout.setEnabled(enable);
	}

	@Override
	protected void onDelayClick(View view) {

	}

	@Override
	public FaqPresenter createPresenter() {
		return new FaqPresenter();
	}

	@Override
	public void findDataCallBack(Result mResult, Object object) {
		// Only a result tagged "findFaqs" with SUCCESS status, code 101 and non-empty data reaches
		// the adapter. Any other result leaves the current list as it is.
		if ("findFaqs".equals(mResult.getTag())) {
			if (mResult.getStatus() == Constants.SUCCESS && mResult.getCode() == 101) {
				if (!StringUtils.isEmpty(mResult.getData())) {
					Gson gson = new Gson();
					FaqListInfo faqListInfo = gson.fromJson(
							mResult.getData(), FaqListInfo.class);
					baseAdapter.onRefresh(faqListInfo.getList(), true);
				}
			}
		}
		// This runs for every callback, whatever its tag or status, so the spinner stops after
		// each response.
		setRefreshing(refreshLayout, false);
	}

}
