/*
 * Shows a paged, filterable list of recruitment posts with three filter labels (position type,
 * work city, salary) above a pull-to-refresh list. Each label keeps its current KeyValue in its
 * view tag, loaded from saved JSON at start and saved again whenever a dialog choice changes it. A
 * swipe refresh or a changed filter goes through setRefreshing to onRefresh and asks the presenter
 * for page 1. Scrolling to the end asks for the next page. findDataCallBack fills or replaces the
 * adapter, decides whether more pages can load and then ends both refresh indicators.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.adapter.RecruitmentAdapter;
import com.lordero.bus.entity.KeyValue;
import com.lordero.bus.entity.RecruitmentInfo;
import com.lordero.bus.entity.RecruitmentList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.RecruitmentPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.SelectDialog;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class RecruitmentActivity extends BaseMvpActivity<IBaseView, RecruitmentPresenter>implements IBaseView,SelectDialog.SelectListener,OnLoadMoreListener ,SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Pull-down refresh that starts a page-1 fetch; onScroll enables it only while the list sits
     * at its top.
     */
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private GeneralAdapter baseAdapter;
    private ImageButton rightIb;
    /**
     * Second refresh layout, used here only for load-more paging and for ending its loading
     * indicators.
     */
    private SmartRefreshLayout springView;
    private TextView positionTypeTv;//职位
    private TextView workCityTypeTv;//城市
    private TextView salaryTypeTv;//薪资

    /**
     * Height of the filter bar, measured once in initViews and passed to every SelectDialog.
     */
    private int headerHeight;
    private LinearLayout headerLayout;//主菜单一行选择栏
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_recruitment);
    }

    @Override
    protected void initViews() {

        refreshLayout = super.findViewById(R.id.general_refresh_list_sr_view);
        springView = super.findViewById(R.id.general_refresh_list_sp_view);
        rightIb = super.findViewById(R.id.header_layout_right_operate_ib);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);

        listView = super.findViewById(R.id.general_refresh_list_view);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Tap, refresh and paging logic read items and counts from this adapter.
        baseAdapter = new RecruitmentAdapter(this);
        rightIb.setImageResource(R.mipmap.icon_search);
        leftIb.setImageResource(R.mipmap.back_icon);

        listView.setAdapter(baseAdapter);
        // Load more stays off until a first result reports further pages.
        initSmartRefreshEnable();

        positionTypeTv = super.findViewById(R.id.activity_recruitment_position_type_tv);
        workCityTypeTv = super.findViewById(R.id.activity_recruitment_workcity_type_tv);
        salaryTypeTv = super.findViewById(R.id.activity_recruitment_salary_type_tv);
        headerLayout = super.findViewById(R.id.activity_recruitment_header_layout);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);

        // The keys are the same ones onSelectClick writes to, so filters chosen earlier are
        // restored here.
        KeyValue position = getKeyValue("positionTypeJson");
        KeyValue workCity = getKeyValue("workCityTypeJson");
        KeyValue salary = getKeyValue("salaryTypeJson");

        // The tags must be set before loadData, because findRecruitments and onSelectClick cast
        // and read them without a null check.
        positionTypeTv.setTag(position);
        workCityTypeTv.setTag(workCity);
        salaryTypeTv.setTag(salary);

        // Id 0 is the default entry; the label keeps its layout text in that case.
        if(position.getId()!= 0){
            positionTypeTv.setText(position.getName());
        }
        if(workCity.getId()!=0){
            workCityTypeTv.setText(workCity.getName());
        }
        if(salary.getId()!= 0){
            salaryTypeTv.setText(salary.getName());
        }

        // Measured before loadData, so each dialog opened later gets the final value.
        headerHeight = getHeaderHeight();
        contentTv.setText("招聘专栏");
        loadData();

    }

    private void refreshComplete(){
        springView.finishRefresh();
        springView.finishLoadMore();
    }

    private void initSmartRefreshEnable(){
        springView.setEnableLoadMore(false);
        springView.setEnableAutoLoadMore(true);
        springView.setEnableLoadMoreWhenContentNotFull(false);
    }


    /**
     * Returns the saved KeyValue for a key, or the default entry (id 0) when nothing is stored.
     */
    private KeyValue getKeyValue(String param){
        String json = Tools.getBusLiftParam(param);
        return StringUtils.isEmpty(json) ? new KeyValue(0, "全部"): new Gson().fromJson(json,KeyValue.class);
    }

    @Override
    protected void initListener() {

        /** 列表点击事件 */
        listView.setOnItemClickListener(new ClickItemListener());

        positionTypeTv.setOnClickListener(new ClickListener());
        workCityTypeTv.setOnClickListener(new ClickListener());
        salaryTypeTv.setOnClickListener(new ClickListener());
        rightIb.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        refreshLayout.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        springView.setOnLoadMoreListener(this);

    }

    /**
     * With both specs UNSPECIFIED, the bar measures to its natural height even if it has not been
     * laid out yet.
     */
    private int getHeaderHeight(){

        int width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        headerLayout.measure(width,height);
        return headerLayout.getMeasuredHeight();
    }

    @Override
    protected void onDelayClick(View v) {
        // All three filter labels open the same kind of dialog with their own options and the
        // current tag as the selection; the dialog reports back through onSelectClick with the
        // view id.
        if(v.getId() == R.id.activity_recruitment_position_type_tv){
            SelectDialog selectDialog = new SelectDialog(this,this,headerHeight,v.getId());
            selectDialog.initViews(getPositions(), (KeyValue) positionTypeTv.getTag());
            selectDialog.show();
        }else if(v.getId() == R.id.activity_recruitment_workcity_type_tv){
            SelectDialog selectDialog = new SelectDialog(this,this,headerHeight,v.getId());
            selectDialog.initViews(getWorkCitys(), (KeyValue) workCityTypeTv.getTag());
            selectDialog.show();
        }else if(v.getId() == R.id.activity_recruitment_salary_type_tv){
            SelectDialog selectDialog = new SelectDialog(this,this,headerHeight,v.getId());
            selectDialog.initViews(getSalarys(), (KeyValue) salaryTypeTv.getTag());
            selectDialog.show();
        }else if(v.getId() == R.id.header_layout_right_operate_ib){
            super.startActivity(new Intent(this,RecruitmentSearchActivity.class));
        }
    }


    /**
     * The option lists are rebuilt on every open; entry 0 in each matches the default from
     * getKeyValue.
     */
    private List<KeyValue> getWorkCitys(){
        List<KeyValue> workcitys = new ArrayList<KeyValue>();
        workcitys.add( new KeyValue( 0, "全部"));
        workcitys.add( new KeyValue( 1, "眉山"));
        workcitys.add( new KeyValue( 2, "仁寿"));
        workcitys.add( new KeyValue( 3, "彭山"));
        return workcitys;
    }


    private  List<KeyValue> getSalarys(){
        List<KeyValue> salarys = new ArrayList<KeyValue>();
        salarys.add( new KeyValue( 0, "全部"));
        salarys.add( new KeyValue( 1, "3K以下"));
        salarys.add( new KeyValue( 2, "3K-5K"));
        salarys.add( new KeyValue( 3, "5K-10K"));
        salarys.add( new KeyValue( 4, "10K-20K"));
        salarys.add( new KeyValue( 5, "20K-50K"));
        salarys.add( new KeyValue( 6, "50K以上"));
        salarys.add( new KeyValue( 7, "面议"));
        return salarys;
    }


    private List<KeyValue> getPositions() {
        List<KeyValue> position = new ArrayList<KeyValue>();
        position.add( new KeyValue( 0, "全部"));
        position.add( new KeyValue( 1, "销售"));
        position.add( new KeyValue( 2, "生产制造"));
        position.add( new KeyValue( 3, "职能/高级管理"));
        position.add( new KeyValue( 4, "房地产/建筑"));
        position.add( new KeyValue( 5, "技术"));
        position.add( new KeyValue( 6, "金融"));
        position.add( new KeyValue( 7, "传媒"));
        position.add( new KeyValue( 8, "教育培训"));
        position.add( new KeyValue( 9, "供应链/物流"));
        position.add( new KeyValue( 10, "医疗健康"));
        position.add( new KeyValue( 11, "运营"));
        position.add( new KeyValue( 12, "市场"));
        position.add( new KeyValue( 13, "酒店/餐饮/零售"));
        position.add( new KeyValue( 14, "汽车"));
        position.add( new KeyValue( 15, "采购/贸易"));
        position.add( new KeyValue( 16, "设计"));
        position.add( new KeyValue( 17, "咨询/翻译/法律"));
        position.add( new KeyValue( 18, "旅游"));
        position.add( new KeyValue( 19, "产品"));
        position.add( new KeyValue( 20, "实习生/管培生"));
        position.add( new KeyValue( 21, "其他"));
        return position;
    }

    /**
     * Called by a SelectDialog when an option is chosen; viewId identifies the filter label the
     * dialog belongs to.
     */
    @Override
    public void onSelectClick(SelectDialog selectDialog, int viewId, KeyValue keyValue) {
        // The dialog is dismissed even if the choice is null, and then nothing else changes.
        selectDialog.dismiss();
        TextView textView = headerLayout.findViewById(viewId);
        if (keyValue != null) {
            KeyValue oldKey = (KeyValue) textView.getTag();
            // Equal id and name count as no change, so picking the current option again does not
            // send a new request.
            if(keyValue.getId() == oldKey.getId() && keyValue.getName().equals(oldKey.getName())){
                UIHelper.log("同一个选择，不需要重新获取招聘信息！");
            }else{

                if(viewId == R.id.activity_recruitment_position_type_tv){
                    // The choice is saved as JSON under the same key getKeyValue reads, so it
                    // lasts across launches.
                    Tools.updateBusLiftSp("positionTypeJson",new Gson().toJson(keyValue));
                }else if(viewId == R.id.activity_recruitment_workcity_type_tv){
                    Tools.updateBusLiftSp("workCityTypeJson",new Gson().toJson(keyValue));
                }else if(viewId == R.id.activity_recruitment_salary_type_tv){
                    Tools.updateBusLiftSp("salaryTypeJson",new Gson().toJson(keyValue));
                }

                textView.setTag(keyValue);
                textView.setText(keyValue.getName());
                // Shows the spinner and, through setRefreshing, refetches page 1 with the new
                // filter.
                setRefreshing(refreshLayout,true);
            }
        }
    }


    /** 加载数据 */
    protected void loadData() {
        setRefreshing(refreshLayout,true);
    }

    /** 重置加载状态 */
    protected void loadReset() {
        refreshComplete();
        setRefreshing( refreshLayout,false );
    }

    /**
     * Posts to the view's queue so the state change runs after the current layout pass. When
     * refreshing is true it also calls onRefresh, so every path that shows the spinner this way
     * also starts a page-1 request.
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing ) {
        mSRLayout.post( new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing( refreshing );
                if(refreshing){
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Swipe refresh stays on for an empty list and is turned off whenever the first row is
        // scrolled even partly out of view.
        boolean enable = true;
        if(view != null && view.getChildCount() > 0){
            //判断第一个子View 是否可见
            boolean firstItemVisible = view.getFirstVisiblePosition() == 0;
            //判断第一个子View 的top 距离
            boolean topOfFirstItemVisible = view.getChildAt(0).getTop() == 0;
            enable = firstItemVisible && topOfFirstItemVisible;
        }
        refreshLayout.setEnabled(enable);

    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Items are RecruitmentInfo objects; the detail screen reads them back under the same
        // extra key.
        RecruitmentInfo recruitmentInfo = (RecruitmentInfo) parent.getItemAtPosition(position);
        Intent  intent = new Intent(this,RecruitmentDetailActivity.class);
        intent.putExtra("recruitmentInfo",recruitmentInfo);
        super.startActivity(intent);

    }

    @Override
    public void onRefresh() {
        findRecruitments(1);
    }

    /**
     * Estimates the next page from the row count at 20 rows per page. For example, 20 rows gives 1
     * + ceil(1.0) = 2, and 25 rows gives 1 + ceil(1.25) = 3.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        int pageIndex = 1;
        if(baseAdapter != null && baseAdapter.getCount()>0){
            int count = baseAdapter.getCount();
            pageIndex = pageIndex +  (int) Math.ceil(count /20f);
        }
        findRecruitments(pageIndex);
    }

    /**
     * Filters are sent as display names, not ids, so the default entry sends its name too.
     */
    private void findRecruitments(int pageIndex){
        KeyValue positionKv = (KeyValue) positionTypeTv.getTag();
        String position = positionKv.getName();
        KeyValue cityKv = (KeyValue) workCityTypeTv.getTag();
        String workCity = cityKv.getName();
        KeyValue salaryKv = (KeyValue) salaryTypeTv.getTag();
        String salary = salaryKv.getName();
        mPresenter.findRecruitments(workCity,position,salary,null,pageIndex,false);
    }

    @Override
    public RecruitmentPresenter createPresenter() {
        return new RecruitmentPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object bean) {
        // Load more is turned off first and turned back on only by a successful, non-empty page
        // that is not the last one. A failed response leaves it off.
        springView.setEnableLoadMore(false);
        if(result.getStatus()== Constants.SUCCESS && result.getCode() == 101){
            RecruitmentList recruitmentList = new Gson().fromJson(result.getData(), RecruitmentList.class);
            if(recruitmentList != null && recruitmentList.getList() != null && recruitmentList.getList().size() > 0 ){
                // Page 1 replaces the adapter contents, while later pages are passed with false.
                baseAdapter.onRefresh(recruitmentList.getList(),recruitmentList.getPageIndex()==1);
                // For example, pageIndex 2 of pageCount 3 turns load more on, and 3 of 3 turns it
                // off.
                boolean load = !(recruitmentList.getPageIndex() >= recruitmentList.getPageCount());
                springView.setEnableLoadMore(load);

            }else{
                // An empty later page keeps the existing rows. Only an empty first page clears the
                // list and shows a hint.
                if(recruitmentList != null && recruitmentList.getPageIndex()==1){
                    baseAdapter.clear();
                    UIHelper.showToast(result,"没有找到相关信息,请换个关键字试试!");
                }
            }
        }
        // Runs for every response, so the spinners never stay on after a reply.
        loadReset();
    }


}
