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

import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.LineAdapter;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.LinePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 全部线路(从站线搜索页进入),与"线路"tab 用同一接口和同一份按区域缓存
 */
public class AllLineActivity extends BaseMvpActivity<IBaseView, LinePresenter> implements IBaseView,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private ListView mLineLv;
    private ImageButton leftIb;
    private SwipeRefreshLayout refreshLayout;
    private GeneralAdapter baseAdapter;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_all_line);
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_all_line_refresh_layout);
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);
        mLineLv = (ListView) findViewById(R.id.activity_all_line_lv);

        leftIb.setImageResource(R.mipmap.back_icon);
        baseAdapter = new LineAdapter(this);
        mLineLv.setAdapter(baseAdapter);
        contentTv.setText(R.string.bus_line);

        initData();
    }

    private void initData() {
        // 先显示本区域缓存的线路,再从网络刷新
        String cacheJson = Tools.getBusLiftParam("lineList_" + AreaManager.Companion.getInstance().getAreaId());
        if (!StringUtils.isEmpty(cacheJson)) {
            Type type = new TypeToken<List<LineInfo>>() {
            }.getType();
            List<LineInfo> list = new Gson().fromJson(cacheJson, type);
            baseAdapter.onRefresh(list, true);
        }
        // 显示刷新圈的同时发起请求
        setRefreshing(refreshLayout, true);
    }

    @Override
    public void initListener() {
        mLineLv.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(this);
        leftIb.setOnClickListener(new ClickListener());
        mLineLv.setOnItemClickListener(new ClickItemListener());
    }

    @Override
    protected void onDelayClick(View view) {

    }

    //打开线路详情
    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        LineInfo info = (LineInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent(mActivity, LineInfoActivity.class);
        intent.putExtra("l_id", info.getL_id());
        intent.putExtra("state", info.getState());
        intent.putExtra("areaId", info.getAreaId());
        intent.putExtra("l_name", info.getL_name());
        intent.putExtra("l_copy_id", info.getL_copy_id());
        startActivity(intent);
    }

    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        // 布局完成后再设置,否则刷新圈可能不显示;只有打开刷新圈时才发请求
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
        mPresenter.findAllLine();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.getStatus() == 292 && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
            int areaId = AreaManager.Companion.getInstance().getAreaId();
            Type type = new TypeToken<List<LineInfo>>() {
            }.getType();
            List<LineInfo> list = new Gson().fromJson(result.getData(), type);
            // 与"线路"tab 共用同一个缓存
            Tools.updateBusLiftSp("lineList_" + areaId, new Gson().toJson(list));
            baseAdapter.onRefresh(list, true);
        } else {
            UIHelper.showToast("获取线路失败,请重试!");
        }
        setRefreshing(refreshLayout, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 列表在最顶部时才允许下拉刷新
        boolean enable = true;
        if (view != null && view.getChildCount() > 0) {
            boolean firstVisibleItemFlag = (view.getFirstVisiblePosition() == 0);
            boolean topOfFirstItemFlag = (view.getChildAt(0).getTop() == 0);
            enable = firstVisibleItemFlag && topOfFirstItemFlag;
        }
        refreshLayout.setEnabled(enable);
    }

    @Override
    public LinePresenter createPresenter() {
        return new LinePresenter();
    }
}
