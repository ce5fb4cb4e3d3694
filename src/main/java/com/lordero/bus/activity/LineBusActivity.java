/*
 * Shows the station list of a single bus line, passed as the Parcelable extra "lineInfo", together
 * with the line name, destination and first and last bus times. While open, it observes DataChange
 * for bus-position broadcasts. It keeps only the broadcasts tagged with this line's copy id and
 * state, filters them through UIHelper.getLineBusFilter and refreshes the adapter on the UI
 * thread. The observer is added only when lineInfo is present and is removed in onDestroy.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lordero.bus.adapter.BusAdapter;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.entity.BusInfo;
import com.lordero.bus.entity.LineBusInfos;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.observer.DataWatcher;
import com.lordero.bus.utils.UIHelper;

import java.util.List;
import java.util.Observable;

/**
 * 公交线路详情界面 指定线路站点信息
 *
 */
public class LineBusActivity extends BaseActivity implements DataWatcher  {

    /**
     * 目的地
     */
    private TextView destinationTv;

    /**
     * 公交 站
     */
    private GeneralAdapter busAdapter;
    /**点击返回*/
    private ImageButton leftIb;
    /**广告条容 View*/
    private ViewGroup bannerView;
    /**运营时间*/
    private TextView runTimeTv;
    /**线路对象*/
    private LineInfo lineInfo;

    private ListView listView ;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_line_bus);
    }

    @Override
    protected void onDelayClick(View view) {}

    @Override
    public void initViews() {
        destinationTv = (TextView) findViewById(R.id.activity_line_bus_destination_tv);
        bannerView  = (ViewGroup)findViewById(R.id.activity_line_bus_banner_view);
        leftIb=(ImageButton)findViewById(R.id.header_layout_left_operate_ib);
        listView = (ListView)findViewById(R.id.activity_line_bus_list_view);
        runTimeTv = (TextView)findViewById(R.id.activity_line_run_time_tv);
        TextView contentTv=(TextView)findViewById(R.id.header_layout_content_tv);

        // Without a lineInfo the screen keeps only the banner and back button: no adapter is set,
        // no observer is added and initData is skipped.
        lineInfo = getIntent().getParcelableExtra("lineInfo");
        UIHelper.initBanner(this,bannerView);
        leftIb.setImageResource(R.mipmap.back_icon);
        if(lineInfo!=null){
            contentTv.setText(lineInfo.getL_name());
            busAdapter=new BusAdapter(this,lineInfo.getSiteList());
            // The cast is needed because the field is typed as GeneralAdapter. The list starts
            // with the bus list that came with the line, and observer updates replace it later.
            listView.setAdapter((BusAdapter) busAdapter);
            busAdapter.onRefresh(lineInfo.getBusList(),true);

            // 注册观察者
            DataChange.Instance().addObserver(this);
            initData();
        }
    }

    private void initData() {

        // A state of 0 selects start_time, end_time and l_sxpz. Any other state selects the xx_
        // counterparts, and all three values follow the same choice.
        String startTime = lineInfo.getState() == 0 ? lineInfo.getStart_time() : lineInfo.getXx_start_time();
        String endTime = lineInfo.getState() == 0 ? lineInfo.getEnd_time() : lineInfo.getXx_end_time();

        String destination = lineInfo.getState() == 0 ? lineInfo.getL_sxpz() : lineInfo.getL_xxpz();

        // Each colon becomes an arrow, so "A:B" displays as "A-->B". A null destination sets null
        // text.
        destinationTv.setText(destination != null ? destination.replace(":", "-->") : null);
        runTimeTv.setText("首车:" + startTime + "  收车:" + endTime);
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before teardown so that later bus broadcasts no longer reach
        // this activity.
        DataChange.Instance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object object) {
        // Only type 1 (bus positions) is handled, and every other type is ignored. The payload
        // must be an ObserverInfo.
        ObserverInfo info = (ObserverInfo) object;

        switch (info.getType()) {
            /** 公交车位置 */
            case 1:

                LineBusInfos busLocation = (LineBusInfos) info.getObject();
                // The tag joins copy id and state, so copy id 12 in state 1 gives "12_1". Only
                // broadcasts for this exact line and direction state refresh the list.
                String thisTag = lineInfo.getL_copy_id() + "_" + lineInfo.getState();
                if (thisTag.equals(busLocation.getTag())) {

                    final List<BusInfo> busInfos=UIHelper.getLineBusFilter(busLocation.getBusInfos(),lineInfo);
                    // update runs on whichever thread notifies DataChange, so the adapter refresh
                    // is moved onto the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            busAdapter.onRefresh(busInfos,true);
                        }
                    });
                }
                break;
        }
    }
}
