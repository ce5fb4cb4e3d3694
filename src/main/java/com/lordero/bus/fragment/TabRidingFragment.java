/*
 * Shows the area's bus lines in a pull-to-refresh list. It first fills the list from a JSON cache
 * keyed by the current area id, then fetches fresh lines through the presenter. loadData seeds the
 * empty adapter and posts a refresh, and onRefresh asks LinePresenter for all lines.
 * findDataCallBack parses the reply, writes it back under the same cache key, refills the adapter
 * and stops the spinner. Scrolling gates the pull gesture so it only works at the list top, and
 * tapping a row opens LineInfoActivity with that line's fields.
 */
package com.lordero.bus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.LineInfoActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.LineAdapter;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.TagDataManager;
import com.lordero.bus.mvp.presenter.LinePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

//乘车tab页面
public class TabRidingFragment extends BaseMvpFragment<IBaseView,LinePresenter> implements IBaseView,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private ListView mLineLv;
    private ImageButton rightIb;
    private SwipeRefreshLayout refreshLayout;
    private GeneralAdapter baseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_line,container,false);
    }

    @Override
    protected void loadData() {
        // Seeds and fetches only when the views exist and the list is still empty; a null adapter
        // (views not yet built) or a filled list makes this a no-op, so coming back to the tab
        // does not refetch.
        boolean isLoadData = (baseAdapter!=null &&baseAdapter.getCount()==0);
        if (isLoadData){
            // The key carries the area id, so each area keeps its own cached line list;
            // findDataCallBack writes to the same key.
            String cacheJson = Tools.getBusLiftParam("lineList_"+ AreaManager.Companion.getInstance().getAreaId());
            if(!StringUtils.isEmpty(cacheJson)){
                Type type = new TypeToken<List<LineInfo>>(){}.getType();
                List<LineInfo> list = new Gson().fromJson(cacheJson, type);
                baseAdapter.onRefresh(list,true);
            }else{
                // With no cached JSON the list stays empty until the fetch answers.
                baseAdapter.clear();
            }
            // Posting with true both shows the spinner and starts the fetch through onRefresh.
            setRefreshing(refreshLayout,true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //清空已选择的标签
        TagDataManager.Instance().clear();
    }

    @Override
    protected void initViews(View root) {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.activity_all_line_refresh_layout);
        rightIb = (ImageButton) root.findViewById(R.id.header_layout_right_operate_ib);
        TextView tvRiding= (TextView) root.findViewById(R.id.header_layout_content_tv);
        mLineLv = (ListView) root.findViewById(R.id.activity_all_line_lv);
        rightIb.setImageResource(R.mipmap.share_icon);
        // The adapter must be a LineAdapter, because onDelayItemClick casts the list's adapter to
        // that type.
        baseAdapter=new LineAdapter(mActivity);
        mLineLv.setAdapter(baseAdapter);
        tvRiding.setText(R.string.riding);
        setBarStatus(root);//设置顶部安全区域

        initListener();
    }

    @Override
    protected void initListener() {
        mLineLv.setOnScrollListener(this);
        refreshLayout.setOnRefreshListener(this);
        rightIb.setOnClickListener(new ClickListener());
        mLineLv.setOnItemClickListener(new ClickItemListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId()==R.id.header_layout_right_operate_ib){
            //分享
            UIHelper.msgjShare(mActivity);
        }
    }

    //打开线路详情
    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        LineInfo info=(LineInfo) ((LineAdapter)parent.getAdapter()).getItem(position);
        // Each line field travels as an extra under its own key for LineInfoActivity to read.
        Intent intent = new Intent(mActivity,LineInfoActivity.class);
        intent.putExtra("l_id",info.getL_id());
        intent.putExtra("state",info.getState());
        intent.putExtra("areaId",info.getAreaId());
        intent.putExtra("l_name",info.getL_name());
        intent.putExtra("l_copy_id",info.getL_copy_id());
        mActivity.startActivity(intent);
    }

    /**
     * 手动触发刷新
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout , final boolean refreshing){
        // post runs the change later on the view's message queue; true also starts a fetch, while
        // false only hides the spinner, which is how findDataCallBack ends without fetching again.
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refreshing);
                if (refreshing){
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Called both by the user's pull gesture and by setRefreshing(true); the result comes back
        // in findDataCallBack.
        mPresenter.findAllLine();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Only status SUCCESS together with code 101 counts as a good reply; any other reply, and
        // an empty data string, shows the same retry toast.
        if(result.getStatus()== Constants.SUCCESS && result.getCode()==101) {
            if (!StringUtils.isEmpty(result.getData())) {
                int areaId = AreaManager.Companion.getInstance().getAreaId();
                Type type = new TypeToken<List<LineInfo>>() {
                }.getType();
                List<LineInfo> list = new Gson().fromJson(result.getData(), type);

                // The list is re-serialized and stored so the next loadData can show it before the
                // network answers; areaId is read here, when the reply arrives, not when the fetch
                // began.
                Tools.updateBusLiftSp("lineList_" + areaId, new Gson().toJson(list));

                baseAdapter.onRefresh(list, true);
            } else {
                UIHelper.showToast("获取线路失败,请重试!");
            }
        }else{
            UIHelper.showToast("获取线路失败,请重试!");
        }
        // Runs on every outcome, so the spinner is turned off after each reply.
        setRefreshing(refreshLayout,false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no child views (empty list) the pull gesture stays enabled.
        boolean enable=true;
        if(view != null&&view.getChildCount() >0 ) {
            boolean firstVisibleItemFlag = (view.getFirstVisiblePosition() == 0);
            boolean topOfFirstItemFlag = (view.getChildAt(0).getTop() == 0);
            // Pull is allowed only when row 0 is shown and its top edge sits flush with the list;
            // e.g. row 0 visible but scrolled 12 px up gives a top of -12 and disables refresh, so
            // a downward swipe scrolls the list instead.
            enable = firstVisibleItemFlag && topOfFirstItemFlag;
        }
        refreshLayout.setEnabled(enable);
    }

    @Override
    public LinePresenter createPresenter() {
        return new LinePresenter();
    }

}
