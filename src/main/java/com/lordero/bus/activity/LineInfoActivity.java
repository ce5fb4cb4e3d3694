/*
 * Shows one bus line for the current value of state. It draws a horizontal strip of stations with
 * bus markers, lists up to three buses heading to the chosen boarding station with estimated
 * arrival times, and lets the user add or remove a collect entry for that station. initViews reads
 * the intent extras, registers with DataChange and asks LinePresenter for the line. The reply
 * reaches findDataCallBack, which parses the LineInfo and runs setData, setLineNextSiteIndex,
 * initData, setSiteInfo and initSiteBusInfo in that order. Live bus lists later arrive through
 * update, which redraws only the markers and arrival rows. Most methods share the fields lineInfo
 * and markerParam, so lineInfo must be loaded before any drawing.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.model.LatLng;
import com.lordero.bus.entity.BusInfo;
import com.lordero.bus.entity.Collectinfo;
import com.lordero.bus.entity.LineBusInfos;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.NotStationBusInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SearchLineSiteInfo;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.manager.TagDataManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.LinePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.observer.DataWatcher;
import com.lordero.bus.utils.AMapUtils;
import com.lordero.bus.utils.CloseRangeComparator;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.MsgjHorizontalScrollView;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

/**
 * Implements DataWatcher so DataChange can push bus positions into update, and IBaseView so
 * LinePresenter can deliver replies to findDataCallBack.
 */
public  class LineInfoActivity extends BaseMvpActivity<IBaseView, LinePresenter> implements DataWatcher,IBaseView {


    private ViewGroup bannerView;
    private MsgjHorizontalScrollView hScrollView;
    private LinearLayout processLayout;
    private TextView destinationTv;
    private TextView reversingTv;
    /**
     * The selected boarding station. It starts from the "markerParam" intent extra, is replaced
     * when a station name is tapped, and is set to null when that station is not on the loaded
     * line. Null means no station is selected.
     */
    private MarkerParam markerParam;
    private LinearLayout busLayout;
    private ScrollView mScrollView;
    private TextView runTimeTv;
    private ImageButton rightIb;
    private ImageButton leftIb;
    private TextView collectTv;
    private TextView remarkTv;
    private TextView lineSiteTv;
    private TextView lineBusTv;
    private TextView mapTv;
    //数据
    private LineInfo lineInfo;
    /**
     * Together with state and areaId, this forms the tag that setNettyTag registers; update
     * compares the form without areaId.
     */
    private int l_copy_id;
    private int areaId;
    /**
     * Holds 0 or 1 and is flipped by the reversing view. It is sent with each findLineInfo request
     * and is part of both tags.
     */
    private int state;
    private int l_id;
    private String l_name;

    public LineInfoActivity() {
    }

    /**
     * Only sets the layout; initViews relies on findViewById, so it works only after this layout
     * is in place.
     */
    protected void onMyCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_line_info);
    }

    public void initViews() {
        this.bannerView = (ViewGroup) this.findViewById(R.id.activity_line_info_banner_view);
        this.hScrollView = (MsgjHorizontalScrollView) this.findViewById(R.id.activity_line_info_process_sv);
        this.processLayout = (LinearLayout) this.findViewById(R.id.activity_line_info_process_layout);
        this.destinationTv = (TextView) this.findViewById(R.id.activity_line_info_destination_tv);
        this.reversingTv = (TextView) this.findViewById(R.id.activity_line_info_reversing_tv);
        // Null when the caller passed no station, which leaves the collect icon unset and the
        // arrival list asking for a station.
        this.markerParam = (MarkerParam) this.getIntent().getSerializableExtra("markerParam");
        this.busLayout = (LinearLayout) this.findViewById(R.id.activity_line_info_bus_layout);
        this.mScrollView = (ScrollView) this.findViewById(R.id.activity_line_info_s_view);
        this.runTimeTv = (TextView) this.findViewById(R.id.activity_line_info_run_time_tv);
        this.rightIb = (ImageButton) this.findViewById(R.id.header_layout_right_operate_ib);
        this.leftIb = (ImageButton) this.findViewById(R.id.header_layout_left_operate_ib);
        collectTv = (TextView) findViewById(R.id.activity_line_info_collect_tv);
        remarkTv = (TextView) findViewById(R.id.activity_line_info_remark_bt);
        lineSiteTv = (TextView) findViewById(R.id.activity_line_info_site_tv);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);
        lineBusTv = (TextView) findViewById(R.id.activity_line_info_bus_tv);
        mapTv = (TextView) findViewById(R.id.activity_line_info_map_tv);

        // Missing extras fall back to 0, and l_name to null, so a request can still be sent with
        // id 0.
        l_copy_id = this.getIntent().getIntExtra("l_copy_id", 0);
        areaId = this.getIntent().getIntExtra("areaId", 0);
        state = this.getIntent().getIntExtra("state", 0);
        l_id = getIntent().getIntExtra("l_id", 0);
        l_name = getIntent().getStringExtra("l_name");
        UIHelper.initBanner(this, this.bannerView);
        this.rightIb.setImageResource(R.mipmap.share_icon);
        this.leftIb.setImageResource(R.mipmap.back_icon);
        // Must be matched by deleteObserver in onDestroy; otherwise DataChange keeps calling
        // update on a finished activity.
        DataChange.Instance().addObserver(this);
        // The collect view's tag holds its state: either "collectNor" or "collectSel_<c_id>".
        // onDelayClick parses this tag.
        collectTv.setTag("collectNor");
        contentTv.setText(l_name);
        // Asynchronous; nothing below the header is filled until findDataCallBack receives the
        // "findLineInfo" reply.
        findLineInfo();
    }

    /**
     * Builds the tag as l_copy_id_state_areaId, for example 12_0_3, adds it to TagDataManager,
     * then pushes the tag set.
     */
    private void setNettyTag() {
        String tag = l_copy_id + "_" + state + "_" + areaId;
        TagDataManager instance = TagDataManager.Instance();
        instance.addObject(tag);
        instance.pushTags();
    }

    /**
     * setLineNextSiteIndex must run before initData, because setSiteInfo colours stations by
     * lineInfo.getIndex() and the delayed scroll reads getArraysIndex(). initData reads the field
     * lineInfo, which findDataCallBack has already set to this same object.
     */
    private void setData(LineInfo lineInfo) {
        if (markerParam != null) {
            //收藏
            setSiteCollect(markerParam);
        }
        mScrollView.setVisibility(View.VISIBLE);
        setLineNextSiteIndex(lineInfo);
        // The scroll is delayed, so it runs after initData has rebuilt the strip.
        this.smoothScrollToSlow();
        initData();

    }

    private void initData() {
        // A line whose name contains "环形" gets a fixed label, and its reversing view is disabled.
        if (lineInfo.getL_name().contains("环形")) {
            reversingTv.setText("环形线路");
            reversingTv.setEnabled(false);
        }
        //备注
        if (StringUtils.isEmpty(lineInfo.getL_remark())) {
            remarkTv.setVisibility(View.GONE);
            remarkTv.setText(null);
        } else {
            remarkTv.setVisibility(View.VISIBLE);
            remarkTv.setText(lineInfo.getL_remark());
        }
        // State 0 uses start_time, end_time and l_sxpz; any other value uses the Xx_ times and
        // l_xxpz.
        String startTime = lineInfo.getState() == 0 ? lineInfo.getStart_time() : lineInfo.getXx_start_time();
        String endTime = lineInfo.getState() == 0 ? lineInfo.getEnd_time() : lineInfo.getXx_end_time();
        String destination = lineInfo.getState() == 0 ? lineInfo.getL_sxpz() : lineInfo.getL_xxpz();
        // Turns "A:B" into "A-->B"; a null value leaves the view empty.
        this.destinationTv.setText(destination != null ? destination.replace(":", "-->") : null);
        this.runTimeTv.setText("首车:" + startTime + "  收车:" + endTime);
        this.setSiteInfo();
    }

    /**
     * Rebuilds the whole strip, clearing it first so repeated calls from station taps do not stack
     * duplicate items. Each item's two marker layouts are tagged so that initCenterMarkerView and
     * initRightMarkerView can find them by station index.
     */
    private void setSiteInfo() {
        this.processLayout.removeAllViews();
        List<SiteInfo> siteList = lineInfo.getSiteList();

        for (int i = 0; i < siteList.size(); i++) {
            SiteInfo siteInfo = siteList.get(i);
            View mSiteView = this.getLayoutInflater().inflate(R.layout.site_name_item, null);
            View centerLayout = mSiteView.findViewById(R.id.site_name_item_center_marker_layout);
            View rightLayout = mSiteView.findViewById(R.id.site_name_item_right_marker_layout);
            TextView nameTv = (TextView) mSiteView.findViewById(R.id.site_name_item_name_tv);
            ImageView pointIv = (ImageView) mSiteView.findViewById(R.id.site_name_item_point_iv);
            TextView indexTv = (TextView) mSiteView.findViewById(R.id.site_name_item_index_tv);

            //设置View标签
            centerLayout.setTag("index_center_" + siteInfo.getIndex());
            rightLayout.setTag("index_right_" + siteInfo.getIndex());

            View llLayout = mSiteView.findViewById(R.id.site_name_item_bg_tv);
            // The visible number is the 1-based list position, e.g. the third item shows "3",
            // whatever its index.
            indexTv.setText(String.valueOf(i + 1));
            // The first item gets the left background, the last gets the right one, and all others
            // the centre one. A single-station line gets only the left one, because i == 0 is
            // tested first.
            int resid = i == 0 ? R.drawable.bus_line_left_bg_style : (i == siteList.size() - 1 ? R.drawable.bus_line_right_bg_style : R.drawable.bus_line_center_bg_style);
            llLayout.setBackgroundResource(resid);
            // The selected station, i.e. the one whose index equals lineInfo's index, is drawn in
            // red with the present-direction point and location marker.
            int tvColor = siteInfo.getIndex() == lineInfo.getIndex() ? R.color.red : R.color.text_black;
            int indexColor = siteInfo.getIndex() == lineInfo.getIndex() ? R.color.red : R.color.text_gray;
            int pointImg = siteInfo.getIndex() == lineInfo.getIndex() ?
                    R.mipmap.linedetail_present_direction_ic : R.mipmap.linedetail_station_ic;
            indexTv.setTextColor(ContextCompat.getColor(this,indexColor));
            nameTv.setTextColor(ContextCompat.getColor(this,tvColor));
            pointIv.setImageResource(pointImg);
            if (siteInfo.getIndex() == lineInfo.getIndex()) {
                ImageView centerM = (ImageView) centerLayout.findViewById(R.id.site_name_item_center_marker_iv);
                centerM.setImageResource(R.mipmap.linedetail_location_present_ic);
            }

            // Swaps full-width parentheses for the vertical presentation forms ︵ and ︶ before
            // showing the name.
            nameTv.setText(Tools.getReplaceStr(Tools.getReplaceStr(siteInfo.getS_name(), "（", "︵"), "）", "︶"));
            this.processLayout.addView(mSiteView);
            // Tapping a name makes that station the selection. The code recomputes the index,
            // refreshes the collect icon, stores a search record and rebuilds the strip, which
            // also recalculates bus markers and arrival rows without a new request.
            nameTv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    markerParam = new MarkerParam(siteInfo.getS_name(), siteInfo.getS_id());
                    setLineNextSiteIndex(lineInfo);
                    setSiteCollect(markerParam);
                    saveNativeDB(lineInfo);
                    setSiteInfo();
                }
            });
        }
        //设置车辆标记
        this.initSiteBusInfo(lineInfo.getBusList());
    }

    /**
     * Saves the line name, the selected station's name and the line's state through Tools. It
     * needs markerParam to be non-null, which the tap handler sets just before.
     */
    private void saveNativeDB(LineInfo lineInfo) {
        SearchLineSiteInfo searchLineSiteInfo = new SearchLineSiteInfo(lineInfo.getL_name(), markerParam.getName(), lineInfo.getState());
        Tools.insertSearchLineSiteInfo(searchLineSiteInfo);
    }

    /**
     * 设置收藏
     *
     * @param markerParam
     */
    private void setSiteCollect(MarkerParam markerParam) {

        // Matches collect entries by station id. The first match shows the selected icon and
        // stores its c_id in the tag, e.g. "collectSel_57". If the list is null or empty, or
        // nothing matches, the view falls back to "collectNor".
        if (lineInfo.getCollectinfos() != null && lineInfo.getCollectinfos().size() > 0) {
            for (Collectinfo collectinfo : lineInfo.getCollectinfos()) {
                if (collectinfo.getSiteInfo().getS_id() == markerParam.getId()) {
                    collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.collect_sel, 0, 0);
                    collectTv.setTag("collectSel_" + collectinfo.getC_id());
                    return;
                }
            }
        }
        collectTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.collect_nor, 0, 0);
        collectTv.setTag("collectNor");
    }

    /**
     * 设置站点车辆信息
     */

    private void initSiteBusInfo(List<BusInfo> busInfos) {
        /* 设置站点车辆位置信息 */
        this.initSiteBus(busInfos);
        /* 初始化距离站点列表和最近三辆车辆信息 */
        this.initBusInfo(busInfos);
    }

    /**
     * 移动到当前站点
     */
    private void smoothScrollToSlow() {
        // Runs 500 ms later and aims to centre the selected station. Example: with a strip item of
        // 150 px and a screen of 1080 px, integer division gives 7 visible stations and ceil(3.5)
        // = 4. At arraysIndex 8 the scroll goes to 150 × (8 − 4) = 600 px. At arraysIndex 0 it
        // goes back to 0.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int widthPX = 0;
                if (lineInfo.getArraysIndex() != 0) {
                    int busLine = getResources().getDimensionPixelSize(R.dimen.bus_line_length);
                    int visibleStations = getResources().getDisplayMetrics().widthPixels / busLine;
                    widthPX = busLine * (lineInfo.getArraysIndex() - (int) Math.ceil(visibleStations / 2.0F));
                }
                hScrollView.smoothScrollToSlow(widthPX, 0, 1000);
            }
        }, 500);

    }

    /**
     * 中心视图标记点
     *
     * @param siteInfo
     */
    private View initCenterMarkerView(SiteInfo siteInfo) {
        // Clears a station's centre marker, keeping only the location icon at the selected
        // station, so markers left by an earlier update disappear. It returns null if the strip
        // has no item for this index.
        View itemView = processLayout.findViewWithTag("index_center_" + siteInfo.getIndex());
        if (itemView == null) {
            return null;
        }
        ImageView markIv = (ImageView) itemView.findViewById(R.id.site_name_item_center_marker_iv);
        TextView markTv = (TextView) itemView.findViewById(R.id.site_name_item_center_marker_tv);
        markIv.setImageResource(lineInfo.getIndex() == siteInfo.getIndex() ? R.mipmap.linedetail_location_present_ic : 0);
        markTv.setText(null);
        return itemView;
    }

    /**
     * Like the centre version, but the right marker is always cleared, because only approaching
     * buses are drawn there.
     */
    private View initRightMarkerView(SiteInfo siteInfo) {
        View itemView = processLayout.findViewWithTag("index_right_" + siteInfo.getIndex());
        if (itemView == null) {
            return null;
        }
        ImageView markIv = (ImageView) itemView.findViewById(R.id.site_name_item_right_marker_iv);
        TextView markTv = (TextView) itemView.findViewById(R.id.site_name_item_right_marker_tv);
        markIv.setImageResource(0);
        markTv.setText(null);
        return itemView;
    }

    /**
     * 初始化最近三辆车
     *
     * @param busInfos
     */
    private void initBusInfo(List<BusInfo> busInfos) {
        // Handles three outcomes. No buses gives the getEmptyBusText message. Buses, but none
        // before the selected station, give getOverStationText. Otherwise one row is added per
        // approaching bus, up to three.
        busLayout.removeAllViews();
        if (busInfos != null && busInfos.size() > 0) {
            // This returns null when lineInfo's index and arraysIndex are both 0, and that case is
            // handled like an empty result.
            NotStationBusInfo[] infos = getNotStationBusInfos(busInfos, lineInfo);
            if (infos == null || infos.length <= 0) {
                busLayout.addView(getOverStationText(lineInfo));
                return;
            }
            for (int i = 0; i < infos.length; i++) {
                NotStationBusInfo mInfo = infos[i];
                // This is a distance along the stations up to the selected one, not a straight
                // line.
                float busSiteDistance = getBusSiteDistance(mInfo, lineInfo.getArraysIndex());
                View lineBusView = LayoutInflater.from(this).inflate(R.layout.line_bus_info_item, null);
                TextView minuteTV = (TextView) lineBusView.findViewById(R.id.line_bus_info_item_minute_tv);
                ImageView pressImg = (ImageView) lineBusView.findViewById(R.id.line_bus_info_item_press_iv);
                TextView tagTv = (TextView) lineBusView.findViewById(R.id.line_bus_info_item_tag_tv);
                View lineView = lineBusView.findViewById(R.id.line_bus_info_item_line_view);
                lineBusView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                // 按每秒4米估算到站时间（毫秒）
                long time = (int) (busSiteDistance / 4.0f) * 1000;
                String timePattern = time >= 3600000L ? "HH:mm:ss" : "mm:ss";
                minuteTV.setText(Tools.getDateStr(timePattern, time));
                pressImg.setImageResource(time > 60000L ? R.drawable.site_broadcast_style : R.drawable.site_broadcast_red_style);
                minuteTV.setTextColor(ContextCompat.getColor(this,
                        time > 60000L ? R.color.yancy_lightblue600 : R.color.red));
                tagTv.setTextColor(ContextCompat.getColor(this,
                        time > 60000L ? R.color.text_color : R.color.red));
                // For example, "3站/1.2km": the number of stations still to go, followed by the
                // distance.
                String distanceStr = mInfo.getDistanceNowStationIndex() + "站/" + getDistanceStr(busSiteDistance);
                tagTv.setText(distanceStr);
                // Hides the divider under the last row shown, whether that is the end of the array
                // or the third row.
                if (i == infos.length - 1 || i == 2) {
                    lineView.setVisibility(View.GONE);
                }
                AnimationDrawable drawable = (AnimationDrawable) pressImg.getDrawable();
                drawable.start();
                busLayout.addView(lineBusView);
                // Caps the list at three rows, even when more buses qualify.
                if (i == 2) {
                    break;
                }
            }

        } else {//无车辆
            busLayout.addView(getEmptyBusText(lineInfo));
        }
    }

    /**
     * Below 500, whole metres are truncated, e.g. 499.9 gives "499m". Otherwise one decimal in km
     * is shown, e.g. 1234 gives "1.2km". String.format uses the default locale, so the decimal
     * separator can be a comma.
     */
    private String getDistanceStr(float busSiteDistance) {
        if (busSiteDistance < 500) {
            return (int) busSiteDistance + "m";
        }
        return String.format("%.1f", busSiteDistance / 1000) + "km";
    }

    /**
     * 计算公交车距离站点距离
     *
     * @param info
     * @param arraysIndex
     * @return
     */

    private float getBusSiteDistance(NotStationBusInfo info, int arraysIndex) {
        // Sums the legs from the bus to the selected station. The first leg starts at the bus's
        // own converted GPS position, and later legs run from station to station. Example: a bus
        // at position 2 with the selection at 5 gives bus→3, 3→4 and 4→5, then stops at 5. A bus
        // already at the selection returns 0.
        List<SiteInfo> siteInfos = lineInfo.getSiteList();
        float distance = 0;
        for (int i = info.getBusStationIndex(); i < siteInfos.size(); i++) {
            if (i != arraysIndex) {
                LatLng from =i == info.getBusStationIndex() ? Tools.getBusGpsConverterAmap(info.getBusInfo(), this) :
                        Tools.getSiteGpsConverterAmap(siteInfos.get(i), this);
                if (i < siteInfos.size() - 1) {
                    LatLng to = Tools.getSiteGpsConverterAmap(siteInfos.get(i + 1), this);
                    distance += AMapUtils.calculateLineDistance(from, to);
                }
            } else {
                break;
            }

        }
        return distance;
    }

    /**
     * 过滤未到达公交车辆
     *
     * @param busInfos
     * @param lineInfo
     * @return
     */
    private NotStationBusInfo[] getNotStationBusInfos(List<BusInfo> busInfos, LineInfo lineInfo) {
        // Returns null in this case; initBusInfo treats null and an empty array the same way.
        if (lineInfo.getIndex() == 0 && lineInfo.getArraysIndex() == 0) {
            return null;
        }
        List<SiteInfo> siteInfos = lineInfo.getSiteList();
        List<NotStationBusInfo> list = new ArrayList<>();
        // Each bus is matched to the first station with its index. Buses with no matching station
        // are dropped. A bus counts when its station is before the selection, or at the selection
        // with isArriveSite == 1. Example: selection at position 5 and a bus at 3 gives 2 stations
        // to go.
        for (BusInfo busInfo : busInfos) {
            for (int i = 0; i < siteInfos.size(); i++) {
                if (busInfo.getIndex() - siteInfos.get(i).getIndex() == 0) {
                    if(i - lineInfo.getArraysIndex() < 0 || (i - lineInfo.getArraysIndex() == 0 && busInfo.getIsArriveSite() == 1)){
                        int distanceNowStationIndex = lineInfo.getArraysIndex() - i;
                        NotStationBusInfo est = new NotStationBusInfo(busInfo, distanceNowStationIndex, i);
                        list.add(est);
                    }
                    break;
                }
            }
        }
        NotStationBusInfo[] array = list.toArray(new NotStationBusInfo[]{});
        // The order comes from CloseRangeComparator; initBusInfo shows only the first three
        // entries.
        Arrays.sort(array, new CloseRangeComparator());
        return array;
    }

    /**
     * 获取末尾站点view
     *
     * @param lineInfo
     */
    private TextView getOverStationText(LineInfo lineInfo) {
        // Chooses a message. It prompts for a station when none is selected, reports that the last
        // bus has gone once the time is past the end time, and otherwise shows an animated waiting
        // message.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TextView centerInfoTV = new TextView(this);
        // The current time is built without zero padding, e.g. "9:5", and parsed with the same
        // pattern as the end time so that the two values can be compared.
        long thisDateLong = Tools.getDateLong(hour + ":" + minute, "HH:mm");
        String endTimeStr = lineInfo.getState() == 0 ? lineInfo.getEnd_time() : lineInfo.getXx_end_time();
        long endDateLong = Tools.getDateLong(endTimeStr, "HH:mm");
        if (markerParam == null) {
            centerInfoTV.setText("请选择上车站点");
        } else if (thisDateLong > endDateLong) {
            centerInfoTV.setText("末班已过");
        } else {
            centerInfoTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.marker_loading_style);
            // Index 3 of getCompoundDrawables() is the bottom drawable set just above. The cast
            // needs marker_loading_style to inflate as an AnimationDrawable.
            AnimationDrawable drawable = (AnimationDrawable) centerInfoTV.getCompoundDrawables()[3];
            centerInfoTV.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding_bottom));
            centerInfoTV.setText("等待发车");
            drawable.start();
        }
        return centerInfoTV;
    }

    /**
     * 获取无车辆时的提示view
     *
     * @param lineInfo
     */
    private TextView getEmptyBusText(LineInfo lineInfo) {
        // Used when no buses are on the line. After the end time it reports finished, before the
        // start time it reports not started, and in between it shows an animated loading message.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TextView centerInfoTV = new TextView(this);
        long thisDateLong = Tools.getDateLong(hour + ":" + minute, "HH:mm");
        String startTimeStr = lineInfo.getState() == 0 ? lineInfo.getStart_time() : lineInfo.getXx_start_time();
        String endTimeStr = lineInfo.getState() == 0 ? lineInfo.getEnd_time() : lineInfo.getXx_end_time();
        long endDateLong = Tools.getDateLong(endTimeStr, "HH:mm");
        long startDateLong = Tools.getDateLong(startTimeStr, "HH:mm");
        if (thisDateLong > endDateLong) {
            centerInfoTV.setText("已收车");
        } else if (thisDateLong < startDateLong) {
            centerInfoTV.setText("未发车");
        } else {
            centerInfoTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.marker_loading_style);
            AnimationDrawable drawable = (AnimationDrawable) centerInfoTV.getCompoundDrawables()[3];
            centerInfoTV.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding_bottom));
            centerInfoTV.setText("正在获取公交车信息");
            drawable.start();
        }
        return centerInfoTV;
    }

    /**
     * 设置站点车辆位置信息
     *
     * @param list
     */
    private void initSiteBus(List<BusInfo> list) {
        // For each station, buses with the same index are grouped by isArriveSite. Both markers
        // are reset before the empty check, so stations that have lost their buses are cleared
        // too.
        List<SiteInfo> siteInfos = lineInfo.getSiteList();
        for (int i = 0; i < siteInfos.size(); i++) {
            SiteInfo siteInfo = siteInfos.get(i);
            Map<Integer, List<BusInfo>> map = new HashMap<>();
            for (BusInfo busInfo : list) {
                if (busInfo.getIndex() == siteInfo.getIndex()) {
                    List<BusInfo> busList = map.get(busInfo.getIsArriveSite());
                    if (busList == null) {
                        busList = new ArrayList<>();
                    }
                    busList.add(busInfo);
                    map.put(busInfo.getIsArriveSite(), busList);
                }
            }

            View centerIndexView = initCenterMarkerView(siteInfo);
            View rightIndexView = initRightMarkerView(siteInfo);
            // Skips drawing when the strip has no item for this station or no bus is on it; the
            // markers have already been reset.
            if (centerIndexView == null || rightIndexView == null || map.size() == 0) {
                continue;
            }
            Set<Integer> keySet = map.keySet();
            for (Integer isArriveSite : keySet) {
                setBusMarker(centerIndexView, rightIndexView, isArriveSite, siteInfo, map);
            }


        }
    }

    /**
     * isArriveSite 1 uses the centre marker, with a combined icon at the selected station; any
     * other value uses the right marker. The count is shown only for two or more buses. For
     * example, 3 gives "3", and a single bus leaves the text null.
     */
    private void setBusMarker(View centerIndexView, View rightIndexView, Integer isArriveSite,
                              SiteInfo siteInfo, Map<Integer, List<BusInfo>> map) {
        String manyBusNum = null;
        if (isArriveSite == 1) {
            ImageView markIv = (ImageView) centerIndexView.findViewById(R.id.site_name_item_center_marker_iv);
            TextView markTv = (TextView) centerIndexView.findViewById(R.id.site_name_item_center_marker_tv);
            markIv.setImageResource(siteInfo.getIndex() == lineInfo.getIndex() ?
                    R.mipmap.linedetail_location_combination_ic : R.mipmap.linedetail_bus_small_ic);
            manyBusNum = map.get(isArriveSite).size() >= 2 ? String.valueOf(map.get(isArriveSite).size()) : manyBusNum;
            markTv.setText(manyBusNum);
        } else {
            ImageView markIv = (ImageView) rightIndexView.findViewById(R.id.site_name_item_right_marker_iv);
            TextView markTv = (TextView) rightIndexView.findViewById(R.id.site_name_item_right_marker_tv);
            markIv.setImageResource(R.mipmap.linedetail_bus_small_ic);
            manyBusNum = map.get(isArriveSite).size() >= 2 ? String.valueOf(map.get(isArriveSite).size()) : manyBusNum;
            markTv.setText(manyBusNum);
        }

    }

    /**
     * Each view gets its own ClickListener instance.
     */
    public void initListener() {
        this.reversingTv.setOnClickListener(new ClickListener());
        this.collectTv.setOnClickListener(new ClickListener());
        this.lineSiteTv.setOnClickListener(new ClickListener());
        this.lineBusTv.setOnClickListener(new ClickListener());
        this.rightIb.setOnClickListener(new ClickListener());
        this.leftIb.setOnClickListener(new ClickListener());
        this.mapTv.setOnClickListener(new ClickListener());
    }

    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_line_info_bus_tv) {//线路
            Intent intent = new Intent(LineInfoActivity.this, LineBusActivity.class);
            intent.putExtra("lineInfo", lineInfo);
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_line_info_site_tv) {//站点
            if (markerParam != null) {
                Intent intent = new Intent(LineInfoActivity.this, SiteInfoActivity.class);
                intent.putExtra("markerParam", markerParam);
                super.startActivity(intent);
            } else {
                UIHelper.showToast("请先选择站点!");
            }
        } else if (v.getId() == R.id.activity_line_info_reversing_tv) {//反向
            // Flips state between 0 and 1 and reloads. markerParam is kept, and
            // setLineNextSiteIndex clears it if that station is not on the reloaded line.
            state = state != 0 ? 0 : 1;
            findLineInfo();
        } else if (v.getId() == R.id.activity_line_info_collect_tv) {//收藏
            // "collectSel_57" yields 57, the text after the first underscore, which is the collect
            // id to cancel.
            String tag = v.getTag().toString();
            if (tag.contains("collectSel")) {
                cancelLineCollect(Integer.parseInt(tag.substring(tag.indexOf("_") + 1)));
            } else if ("collectNor".equals(tag)) {
                UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                if (userInfo == null) {
                    // After login, onActivityResult reloads the line when request 1000 returns
                    // RESULT_OK.
                    startLoginActivity();
                } else {
                    if (markerParam == null) {
                        UIHelper.showToast("请选择站点收藏!");
                    } else {
                        lineCollect(userInfo);
                    }
                }
            }
        } else if(v.getId() == R.id.activity_line_info_map_tv){//地图
            Intent intent = new Intent(mActivity, LineMapActivity.class);
            intent.putExtra("markerParam", markerParam);
            intent.putExtra("lineInfo", lineInfo);
            super.startActivity(intent);
        }
        else if(v.getId() == R.id.header_layout_right_operate_ib){
            UIHelper.msgjShare(this);
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(LineInfoActivity.this, LoginActivity.class);
        super.startActivityForResult(intent, 1000);
        UIHelper.showToast("请先登录!");
    }


    /**
     * Accepts only ObserverInfo of type 1 whose tag equals l_copy_id_state, e.g. "12_0", and
     * ignores everything before lineInfo is loaded. Changing state therefore stops updates for the
     * previous value at once.
     */
    public void update(Observable o, Object arg) {
        ObserverInfo info = (ObserverInfo) arg;
        if (info.getType() != 1) return;
        LineBusInfos busInfo = (LineBusInfos) info.getObject();
        String tag = l_copy_id + "_" + state;
        if (!tag.equals(busInfo.getTag())) return;
        if (lineInfo == null) return;
        List<BusInfo> lineBusFilter = UIHelper.getLineBusFilter(busInfo.getBusInfos(), lineInfo);
        lineInfo.setBusList(lineBusFilter);
        // Views are changed through runOnUiThread, so drawing happens on the main thread whichever
        // thread DataChange uses to notify.
        runOnUiThread(new Runnable() {
            public void run() {
                initSiteBusInfo(lineInfo.getBusList());
            }
        });
    }

    protected void onDestroy() {
        DataChange.Instance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 获取线路信息
     */
    private void findLineInfo() {
        // The presenter replies through findDataCallBack, which rebuilds everything from the
        // returned line.
        mPresenter.findLineInfo(l_id, state);
    }

    /**
     * 收藏线路
     */
    private void lineCollect(UserInfo userInfo) {
        // Callers check that markerParam is non-null first; the station id comes from it.
        mPresenter.lineCollect(l_id, markerParam.getId(), userInfo.getId(), state);
    }

    /**
     * 取消收藏
     *
     * @param collectId
     */
    private void cancelLineCollect(int collectId) {
        mPresenter.cancelLineCollect(collectId);
    }

    @Override
    public LinePresenter createPresenter() {
        return new LinePresenter();
    }

    public void findDataCallBack(Result result, Object object) {
        // A success needs the SUCCESS status, code 101 and non-empty data; anything else shows the
        // error toast for the tag.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
            if ("lineCollect".equals(result.getTag())) {
                // A returned id of -1 leaves the collect view and list unchanged.
                if (Integer.parseInt(result.getData()) != -1) {
                    int collectId = Integer.parseInt(result.getData());
                    setCollectView(R.mipmap.collect_sel, "collectSel_" + collectId);
                    addLineCollect(collectId);
                }
            } else if ("cancelLineCollect".equals(result.getTag())) {
                setCollectView(R.mipmap.collect_nor, "collectNor");
                deleteLineCollect(Integer.parseInt(result.getData()));
            } else if ("findLineInfo".equals(result.getTag())) {
                // Replaces the whole LineInfo, including its collect list. The bus list is
                // filtered before drawing, and the tag is registered only after the view is built.
                lineInfo = new Gson().fromJson(result.getData(), LineInfo.class);
                List<BusInfo> lineBusFilter = UIHelper.getLineBusFilter(lineInfo.getBusList(), lineInfo);
                lineInfo.setBusList(lineBusFilter);
                refreshData(lineInfo);
                setNettyTag();
            }
        } else {
            // Any tag other than the two collect tags, including "findLineInfo", gets the
            // line-loading failure message.
            if ("lineCollect".equals(result.getTag())) {
                UIHelper.showToast(result, "收藏线路失败,请重试!");
            } else if ("cancelLineCollect".equals(result.getTag())) {
                UIHelper.showToast(result, "取消收藏失败,请重试!");
            } else {
                UIHelper.showToast(result, "获取线路失败,请重试!");
            }
        }
    }


    /**
     * Removes the first entry with this c_id. The break right after remove() stops the for-each
     * from advancing over the modified list, which would otherwise throw
     * ConcurrentModificationException.
     */
    private void deleteLineCollect(int collectId) {
        List<Collectinfo> collectinfos = lineInfo.getCollectinfos();
        for (Collectinfo collectinfo : collectinfos) {
            if (collectinfo.getC_id() == collectId) {
                collectinfos.remove(collectinfo);
                break;
            }
        }
    }


    /**
     * The new entry carries the selected station's id and name, so a later setSiteCollect call
     * finds it by s_id.
     */
    private void addLineCollect(int collectId) {
        List<Collectinfo> collectinfos = lineInfo.getCollectinfos();
        Collectinfo collectinfo = new Collectinfo(collectId);
        collectinfo.setSiteInfo(new SiteInfo(markerParam.getId(), markerParam.getName()));
        collectinfos.add(collectinfo);
    }

    /**
     * Sets the icon and the tag together, because onDelayClick decides its action from the tag
     * alone.
     */
    private void setCollectView(int resId, String tag) {
        collectTv.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        collectTv.setTag(tag);
    }

    private void refreshData(LineInfo lineInfo1) {
        this.setData(lineInfo1);
    }


    /**
     * Finds the selected station by s_id and records the next station's name (null at the last
     * station), its index and its list position. Example: for stations [A, B, C] with B selected,
     * the next name is C and arraysIndex is 1. With no match, markerParam becomes null and
     * lineInfo's index is left as it was.
     */
    private void setLineNextSiteIndex(LineInfo lineInfo) {
        if(markerParam != null){
            List<SiteInfo> siteInfos = lineInfo.getSiteList();
            boolean siteNotOnLine = true;
            for (int i = 0; i < siteInfos.size(); i++) {
                SiteInfo siteInfo = siteInfos.get(i);
                if (siteInfo.getS_id() != markerParam.getId()) {
                    continue;
                }
                siteNotOnLine = false;
                if (i == siteInfos.size() - 1) {
                    lineInfo.setS_next_name(null);
                } else {
                    SiteInfo anotherSite = siteInfos.get(i + 1);
                    lineInfo.setS_next_name(anotherSite.getS_name());
                }
                lineInfo.setIndex(siteInfo.getIndex());
                lineInfo.setArraysIndex(i);
                break;
            }
            if (siteNotOnLine) {
                //出现当遍历站点与新线路无对应时，置空该值
                this.markerParam = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to UMShareAPI for the share flow before checking for the login request
        // code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A successful login reloads the line so its collect entries can reflect the signed-in
        // user.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            findLineInfo();
        }
    }
}
