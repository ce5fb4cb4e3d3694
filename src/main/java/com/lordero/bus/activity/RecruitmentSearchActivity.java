/*
 * Runs a keyword search over recruitment entries and pages the results in a pull-to-refresh list.
 * The keyboard's search action calls autoRefresh, whose onRefresh asks the presenter for page 1.
 * onLoadMore works out the next page from the number of rows the adapter already holds. The
 * presenter answers through findDataCallBack, which parses the JSON payload, replaces or appends
 * rows, and turns load-more on only while pages remain.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.RecruitmentAdapter;
import com.lordero.bus.entity.RecruitmentInfo;
import com.lordero.bus.entity.RecruitmentList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.RecruitmentPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class RecruitmentSearchActivity extends BaseMvpActivity<IBaseView, RecruitmentPresenter> implements IBaseView, OnRefreshListener, OnLoadMoreListener, TextView.OnEditorActionListener {
    private View rightView;
    private ListView listView;
    private SmartRefreshLayout springView;
    private EditText searchEt;
    private GeneralAdapter baseAdapter;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_recruitment_search);
    }

    @Override
    public void initViews() {
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        springView = (SmartRefreshLayout) super.findViewById(R.id.general_refresh_list_sp_view);
        searchEt = (EditText) super.findViewById(R.id.activity_recruitment_search_et);
        listView = (ListView) super.findViewById(R.id.general_refresh_list_view);
        // A transparent divider drawable removes visible separators between result rows.
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        baseAdapter = new RecruitmentAdapter(mActivity);
        listView.setAdapter(baseAdapter);
        initSmartRefreshEnable();
    }

    /**
     * Ends both the refresh and the load-more animation, because it is called after either gesture
     * without tracking which one started.
     */
    private void refreshComplete() {
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    /**
     * Load-more starts off and is switched on only by findDataCallBack. Once on, it fires by
     * itself at the list bottom, but not while the rows don't fill the screen.
     */
    private void initSmartRefreshEnable() {
        springView.setEnableLoadMore(false);
        springView.setEnableAutoLoadMore(true);
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(new ClickItemListener());
        rightView.setOnClickListener(new ClickListener());
        searchEt.setOnEditorActionListener(this);

        springView.setOnRefreshListener(this);
        springView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_operate_view) {
            finish();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        String key = searchEt.getText().toString();

        // An empty keyword sends no request, so the spinner must be stopped here or it would keep
        // running.
        if (StringUtils.isEmpty(key)) {
            UIHelper.showToast("请输入条件查询!");
            refreshComplete();
        } else {
            mPresenter.findRecruitments(key, 1, true);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        String key = searchEt.getText().toString();
        if (StringUtils.isEmpty(key)) {
            UIHelper.showToast("请输入条件查询!");
            refreshComplete();
        } else {
            // The next page comes from the rows already shown. 20 rows gives 20/20 = 1.0, ceil 1,
            // page 2. 25 rows gives 1.25, ceil 2, page 3. An empty adapter keeps page 1.
            int pageIndex = 1, pageSize = 20;
            if (null != baseAdapter && baseAdapter.getCount() > 0) {
                float pageCount = baseAdapter.getCount() / (float) pageSize;
                pageIndex = (int) Math.ceil(pageCount) + 1;
            }

            mPresenter.findRecruitments(key, pageIndex, false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search key on this field is consumed, and autoRefresh then leads to onRefresh.
        // Other actions return false so default handling continues.
        if (v.getId() == R.id.activity_recruitment_search_et && actionId == EditorInfo.IME_ACTION_SEARCH) {
            springView.autoRefresh();
            return true;
        }
        return false;
    }

    @Override
    public void findDataCallBack(Result res, Object tag) {
        // Disabled first so a failed or empty response leaves load-more off. It is re-enabled only
        // while pageIndex is below pageCount.
        springView.setEnableLoadMore(false);
        // Only a success status with code 101 changes the list; any other response just stops the
        // animations.
        if (res.getStatus() == Constants.SUCCESS && res.getCode() == 101) {
            RecruitmentList searchResult = new Gson().fromJson(res.getData(), RecruitmentList.class);
            if (searchResult != null && searchResult.getList() != null && searchResult.getList().size() > 0) {
                // Passes whether this is page 1, so a new search replaces old rows instead of
                // adding to them.
                baseAdapter.onRefresh(searchResult.getList(), searchResult.getPageIndex() == 1);
                springView.setEnableLoadMore(searchResult.getPageIndex() < searchResult.getPageCount());
            } else if (searchResult != null && searchResult.getPageIndex() == 1) {
                baseAdapter.clear();
                UIHelper.showToast(res, "没有找到相关信息,请换个关键字试试!");
            }
        }
        refreshComplete();
    }

    @Override
    public RecruitmentPresenter createPresenter() {
        return new RecruitmentPresenter();
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's RecruitmentInfo goes to the detail screen as the "recruitmentInfo"
        // extra.
        RecruitmentInfo recruitmentInfo = (RecruitmentInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, RecruitmentDetailActivity.class);
        intent.putExtra("recruitmentInfo", recruitmentInfo);
        super.startActivity(intent);
    }
}
