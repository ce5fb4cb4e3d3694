/*
 * Shows coupons matching the text typed into the search field as a paged list with pull-to-refresh
 * and load-more. Pressing the keyboard's search action starts an automatic refresh, which asks the
 * presenter for page 1, and scrolling to the end asks for the next page. Both requests come back
 * through findDataCallBack, which fills the adapter, decides whether load-more stays enabled and
 * ends the refresh animations. Load-more starts disabled and is switched on only after a returned
 * page reports that more pages exist.
 */
package com.lordero.bus.activity.commerce;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.CouponAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.entity.CouponList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.CouponPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class CouponSearchActivity extends BaseMvpActivity<IBaseView, CouponPresenter>
        implements IBaseView, OnRefreshListener, OnLoadMoreListener, TextView.OnEditorActionListener {
    private ListView listView;
    private EditText searchEt;
    private GeneralAdapter baseAdapter;
    private SmartRefreshLayout springView;
    private View rightView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coupon_search);
    }

    @Override
    public void initViews() {
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        springView = (SmartRefreshLayout) super.findViewById(R.id.general_refresh_list_sp_view);
        baseAdapter = new CouponAdapter(mActivity, -1);
        searchEt = (EditText) super.findViewById(R.id.activity_coupon_search_et);
        listView = (ListView) super.findViewById(R.id.general_refresh_list_view);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(baseAdapter);
        initSmartRefreshEnable();
    }

    private void refreshComplete() {
        this.springView.finishRefresh();
        this.springView.finishLoadMore();
    }


    /**
     * Load-more stays off until the first result reports more pages; once on, it fires
     * automatically when the list is scrolled to its end, but never while the rows do not fill the
     * screen.
     */
    private void initSmartRefreshEnable() {
        this.springView.setEnableLoadMore(false);
        this.springView.setEnableAutoLoadMore(true);
        this.springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    public void initListener() {
        rightView.setOnClickListener(new BaseActivity.ClickListener());
        searchEt.setOnEditorActionListener(this);
        springView.setOnLoadMoreListener(this);
        springView.setOnRefreshListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        switch (v.getId()) {
            case R.id.header_layout_right_operate_view://返回
                super.finish();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.activity_coupon_search_et:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // autoRefresh leads into the same onRefresh path as a manual pull, so a
                    // keyboard search always restarts from page 1.
                    springView.autoRefresh();//自动刷新
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    public CouponPresenter createPresenter() {
        return new CouponPresenter();
    }


    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Disabled first so that a failed or empty response leaves load-more off; it is turned
        // back on only when the returned page index is below the page count.
        springView.setEnableLoadMore(false);
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            CouponList list = new Gson().fromJson(result.getData(), CouponList.class);
            if (list != null) {
                if (list.getList() != null && list.getList().size() > 0) {
                    // The second argument is true only for page 1, which lets the adapter tell a
                    // new search apart from an appended page.
                    baseAdapter.onRefresh(list.getList(), list.getPageIndex() == 1);
                    springView.setEnableLoadMore(list.getPageIndex() < list.getPageCount());
                } else if (list.getPageIndex() == 1) {
                    baseAdapter.clear();
                    UIHelper.showToast(result, "没有找到相关信息,请换个关键字试试!");
                }
            }
        }
        // Runs for every response, failures included, so neither the refresh nor the load-more
        // indicator is left running.
        refreshComplete();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        String name = searchEt.getText().toString();
        // An empty query stops here, but refreshComplete is still needed because the layout has
        // already started its load-more animation.
        if (StringUtils.isEmpty(name)) {
            UIHelper.showToast("请输入商户名检索!");
            refreshComplete();
            return;
        }
        // The next page is derived from the rows already shown, counting 20 rows a page: 40 rows
        // give 1 + ceil(2.0) = 3, and 45 rows give 1 + ceil(2.25) = 4.
        int page = 1;
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            page += (int) Math.ceil(baseAdapter.getCount() / 20f);
        }
        mPresenter.findCoupons(null, name, -1, page, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        String name = searchEt.getText().toString();
        if (StringUtils.isEmpty(name)) {
            UIHelper.showToast("请输入商户名检索!");
            refreshComplete();
            return;
        }
        // The last argument is true here and false in onLoadMore, separating a fresh search from a
        // follow-on page.
        mPresenter.findCoupons(null, name, -1, 1, true);
    }
}
