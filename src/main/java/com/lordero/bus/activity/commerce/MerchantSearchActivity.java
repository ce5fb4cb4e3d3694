/*
 * Searches merchants by the name typed into the search field, shows them as a paged list with
 * pull-to-refresh and load-more, and opens a tapped merchant. The keyboard's search action
 * triggers an automatic refresh that asks the presenter for page 1, scrolling to the end asks for
 * the next page, and findDataCallBack fills the adapter and decides whether load-more stays on.
 * Tapping a row requires a logged-in user and opens either a web page or the merchant detail
 * screen depending on the merchant's type.
 */
package com.lordero.bus.activity.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.MerchantAdapter;
import com.lordero.bus.entity.MerchantInfo;
import com.lordero.bus.entity.MerchantList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MerchantPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class MerchantSearchActivity extends BaseMvpActivity<IBaseView, MerchantPresenter>
        implements IBaseView, OnRefreshListener, OnLoadMoreListener, TextView.OnEditorActionListener {
    private ListView listView;
    private EditText searchEt;
    private GeneralAdapter baseAdapter;
    private SmartRefreshLayout springView;
    private View rightView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_merchant_search);
    }

    @Override
    public void initViews() {
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        springView = (SmartRefreshLayout) super.findViewById(R.id.general_refresh_list_sp_view);
        searchEt = (EditText) super.findViewById(R.id.activity_merchant_search_et);
        listView = (ListView) super.findViewById(R.id.general_refresh_list_view);
        baseAdapter = new MerchantAdapter(mActivity);
        listView.setAdapter(baseAdapter);
        initSmartRefreshEnable();
    }

    private void refreshComplete() {
        this.springView.finishRefresh();
        this.springView.finishLoadMore();
    }


    /**
     * Load-more stays off until a result reports more pages; once on, it fires automatically at
     * the list's end, but never while the rows do not fill the screen.
     */
    private void initSmartRefreshEnable() {
        this.springView.setEnableLoadMore(false);
        this.springView.setEnableAutoLoadMore(true);
        this.springView.setEnableLoadMoreWhenContentNotFull(false);
    }

    @Override
    public void initListener() {
        // Row taps reach onDelayItemClick below.
        listView.setOnItemClickListener(new BaseActivity.ClickItemListener());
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
            case R.id.activity_merchant_search_et:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // autoRefresh leads into onRefresh, so a keyboard search always restarts at
                    // page 1.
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
    public void findDataCallBack(Result result, Object tag) {
        // Disabled first so a failed or empty response leaves load-more off; it comes back on only
        // when the page index is below the page count.
        springView.setEnableLoadMore(false);
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            MerchantList list = new Gson().fromJson(result.getData(), MerchantList.class);
            if (list != null && list.getList() != null && list.getList().size() > 0) {
                // The second argument is true only for page 1, letting the adapter tell a new
                // search from an appended page.
                baseAdapter.onRefresh(list.getList(), list.getPageIndex() == 1);
                springView.setEnableLoadMore(list.getPageIndex() < list.getPageCount());
            } else if (list != null && list.getPageIndex() == 1) {
                baseAdapter.clear();
                UIHelper.showToast(result, "没有找到相关信息,请换个关键字试试!");
            }
        }
        // Called for every response, failures included, so no refresh or load-more indicator is
        // left running.
        refreshComplete();
    }

    @Override
    public MerchantPresenter createPresenter() {
        return new MerchantPresenter();
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a logged-in user nothing is opened except the login screen.
        if (UIHelper.checkUserLogin()) {
            // The row item is cast to MerchantInfo, so the adapter must hold MerchantInfo objects.
            MerchantInfo info = (MerchantInfo) parent.getItemAtPosition(position);
            //type=1普通商户是网页显示信息
            if (info.getType() == 1) {
                Intent intent = new Intent(this, NetWebActivity.class);
                // WebInfo pairs the merchant's name with its web URL for NetWebActivity.
                intent.putExtra("webInfo", new WebInfo(info.getMname(), info.getWebUrl()));
                startActivity(intent);
            } else {
                //其他类型商户显示详细信息
                Intent intent = new Intent(this, MerchantInfoActivity.class);
                // MerchantInfoActivity reads this "mId" extra in initViews and falls back to -1
                // when it is missing.
                intent.putExtra("mId", info.getId());
                super.startActivity(intent);
            }
        } else {
            UIHelper.startLoginActivity();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        String name = searchEt.getText().toString();
        // An empty query stops here; refreshComplete ends the load-more animation the layout has
        // already started.
        if (StringUtils.isEmpty(name)) {
            UIHelper.showToast("请输入商户名检索!");
            refreshComplete();
            return;
        }
        // The next page comes from the rows already shown, counting 20 rows a page: 20 rows give 1
        // + ceil(1.0) = 2, and 25 rows give 1 + ceil(1.25) = 3.
        int page = 1;
        if (baseAdapter != null && baseAdapter.getCount() > 0) {
            page += (int) Math.ceil(baseAdapter.getCount() / 20f);
        }
        mPresenter.findMerchantSearch(name, page, false);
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
        mPresenter.findMerchantSearch(name, 1, true);
    }
}
