/*
 * Renders one row per bus line serving the stop selected by the MarkerParam, showing service
 * hours, route direction, the next stop and how many stops away the nearest approaching bus is.
 * getView first locates the selected stop in the line's site list, which stores that stop's
 * position on the LineInfo. Only then does it count buses relative to that position, so the two
 * helpers must run in that order. The bus count can later be redrawn for a single row through
 * refreshDistanceIndex without rebinding the whole list.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusInfo;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.MarkerParam;
import com.lordero.bus.entity.NotStationBusInfo;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.utils.CloseRangeComparator;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LineSiteAdapter extends GeneralAdapter<LineInfo> {

    /**
     * Supplies the id of the selected stop; every row looks this id up in its own line's site
     * list.
     */
    private final MarkerParam markerParam;

    public LineSiteAdapter(Context context, MarkerParam markerParam) {
        super(context);
        this.markerParam = markerParam;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.site_info_child_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Reused rows are blanked first because several later steps return early or set only
            // some views, which would otherwise leave text from the previous line on screen.
            holder.init();
        }
        LineInfo info = (LineInfo) getItem(position);

        // The state picks which pair of timetable fields and which route-description field apply
        // to this row.
        int direction = info.getState();//0：上行；1：下行

        String startTime = null;
        String endTime = null;
        if (direction == 0) {//上行
            startTime = info.getStart_time();
            endTime = info.getEnd_time();
        } else {
            startTime = info.getXx_start_time();
            endTime = info.getXx_end_time();
        }
        holder.runTimeTv.setText("首车:" + startTime + "  收车:" + endTime);

        String target = null;
        if (direction == 0) {//上行

            target = info.getL_sxpz();
        } else {
            target = info.getL_xxpz();
        }

        // Combines line copy id and direction, so a line with copy id 12 running in direction 1
        // tags its views "12_1_number" and "12_1_tag", distinct for the two directions of the same
        // line.
        String tagKey = info.getL_copy_id() + "_" + direction;

        // Colons in the route description are turned into arrows; a null description clears the
        // view.
        holder.destinationTv.setText(target != null ? target.replace(":", "-->") : null);

        holder.lineNameTv.setText(info.getL_name());

        setLineNextSiteIndex(info, holder);
        holder.numberTv.setTag(tagKey + "_number");

        // Runs after setLineNextSiteIndex, because it reads the array position that call stored,
        // and it may overwrite the tag text that call chose.
        setDistanceIndex(info, holder);
        holder.tagTv.setTag(tagKey + "_tag");

        return convertView;
    }

    private void setDistanceIndex(LineInfo lineInfo, ViewHolder holder) {

        List<BusInfo> busList = lineInfo.getBusList();
        setNextBusIndex(lineInfo, busList, holder.tagTv, holder.numberTv);
    }

    /**
     * Finds the entry in the site list whose id matches the selected stop and records on the
     * LineInfo its next stop name, its index field and its array position. If no entry matches,
     * those LineInfo fields keep whatever values they already held, and the labels below are
     * derived from them.
     */
    private void setLineNextSiteIndex(LineInfo lineInfo, ViewHolder holder) {

        int id = markerParam.getId();
        List<SiteInfo> stationInfos = lineInfo.getSiteList();

        int i = 0;
        for (i = 0; i < stationInfos.size(); i++) {
            SiteInfo stationInfo_temp = stationInfos.get(i);
            if (stationInfo_temp.getS_id() == id) {
                // The last site in the list has no successor, so the next name is cleared and the
                // row shows the terminal label.
                if (i == stationInfos.size() - 1) {
                    lineInfo.setS_next_name(null);

                } else {
                    SiteInfo stationInfoNext = stationInfos.get(i + 1);
                    lineInfo.setS_next_name(stationInfoNext.getS_name());
                }
                lineInfo.setIndex(stationInfo_temp.getIndex());
                lineInfo.setArraysIndex(i);
                break;
            }
        }

        if (StringUtils.isEmpty(lineInfo.getS_next_name())) {
            holder.nextSiteTv.setText("终点站");
        } else {
            holder.nextSiteTv.setText("下一站:" + lineInfo.getS_next_name());
        }

        // An index of 1 is treated as the starting stop, so no comparison with the timetable is
        // made there.
        if (lineInfo.getIndex() == 1) {
            holder.tagTv.setText("等待发车");
            holder.nextTagTv.setText("起点站");
        } else {
            holder.nextTagTv.setText("下一班距离本站");

            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            // The current time is built as "hour:minute" without zero padding, so 9:05 is passed
            // as "9:5", then parsed with the same HH:mm pattern as the timetable strings.
            long nowTime = Tools.getDateLong(hour + ":" + min, "HH:mm");

            long endTime = 0;
            String startTime = null;
            if (lineInfo.getState() == 0) {
                startTime = lineInfo.getStart_time();
                endTime = Tools.getDateLong(lineInfo.getEnd_time(), "HH:mm");
            } else {
                startTime = lineInfo.getXx_start_time();
                endTime = Tools.getDateLong(lineInfo.getXx_end_time(), "HH:mm");
            }

            long startTimeLong = Tools.getDateLong(startTime, "HH:mm");

            // After the end time the row shows the service-closed label, before the start time the
            // not-yet-departed label, and otherwise a placeholder that setNextBusIndex may replace
            // once bus data exists.
            if (nowTime > endTime) {
                holder.tagTv.setText("已收车");

            } else if (nowTime < startTimeLong) {
                holder.tagTv.setText("未发车");
            } else {
                holder.tagTv.setText("获取中");
            }

        }

    }

    /**
     * 获取距离本站距离
     *
     */
    private void setNextBusIndex(LineInfo lineInfo, List<BusInfo> busList, TextView tagTv, TextView numberTv) {

        // With no views or no buses it returns without touching the views, so the label chosen by
        // setLineNextSiteIndex stays.
        if (tagTv == null || numberTv == null || busList == null || busList.size() <= 0) {
            return;
        }
        NotStationBusInfo[] currentBusInfos = getNotStationBusInfos(busList, lineInfo);
        if (currentBusInfos.length > 0) {
            // The first element after sorting with CloseRangeComparator is shown; its distance is
            // a count of stops, with the stop unit written into tagTv.
            NotStationBusInfo currentBusInfo = currentBusInfos[0];

            int indexNowSite = currentBusInfo.getDistanceNowStationIndex();

            numberTv.setText(String.valueOf(indexNowSite));
            tagTv.setText("站");
        } else {
            // No bus is approaching, so the count is cleared and only the end time of the current
            // direction decides between the last-bus-gone and waiting labels.
            numberTv.setText(null);
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            long nowTime = Tools.getDateLong(hour + ":" + min, "HH:mm");
            long endTime = Tools.getDateLong(lineInfo.getState() == 0 ? lineInfo.getEnd_time() : lineInfo.getXx_end_time(), "HH:mm");
            //大于末班车时间
            if (nowTime > endTime) {
                tagTv.setText("末班已过");
            } else {
                tagTv.setText("等待发车");
            }
        }

    }


    /**
     * 返回某一线路上每辆车离本站距离数组(按距离排序)
     *
     * @return
     */
    private NotStationBusInfo[] getNotStationBusInfos(List<BusInfo> busList, LineInfo lineInfo) {

        // Each bus is matched to the first site whose index field equals the bus's index; buses
        // matching no site are dropped.
        List<SiteInfo> stationInfos = lineInfo.getSiteList();
        List<NotStationBusInfo> notStationBusInfoList = new ArrayList<>();
        for (BusInfo carInfo : busList) {
            for (int i = 0; i < stationInfos.size(); i++) {
                SiteInfo stationInfo = stationInfos.get(i);
                int value = carInfo.getIndex() - stationInfo.getIndex();
                if (value == 0) {
                    // Distance is the selected stop's array position minus the bus's position, so
                    // with the stop at 5 a bus at 3 gives 2.
                    int distanceNowStationIndex = lineInfo.getArraysIndex() - i;
                    // Buses at or past the stop are skipped, except one exactly at it whose arrive
                    // flag is 1, which is kept with distance 0; with the stop at 5, a bus at 7 is
                    // skipped and a bus at 5 counts only if it has arrived.
                    if (i - lineInfo.getArraysIndex() >= 0 && (i - lineInfo.getArraysIndex() != 0 || carInfo.getIsArriveSite() != 1)) {//忽略掉
                        break;
                    }
                    notStationBusInfoList.add(new NotStationBusInfo(carInfo, distanceNowStationIndex, i));
                    break;
                }

            }

        }
        NotStationBusInfo[] array = notStationBusInfoList.toArray(new NotStationBusInfo[0]);
        Arrays.sort(array, new CloseRangeComparator());
        return array;
    }

    /**
     * Redraws only the count and tag views passed in, from the LineInfo's current bus list; the
     * array position it relies on must already have been stored by an earlier getView for the same
     * LineInfo.
     */
    public void refreshDistanceIndex(LineInfo lineInfo, TextView numberTv, TextView tagTv) {

        List<BusInfo> busList = lineInfo.getBusList();
        setNextBusIndex(lineInfo, busList, tagTv, numberTv);

    }

    static class ViewHolder {

        TextView runTimeTv;
        TextView destinationTv;
        TextView lineNameTv;
        TextView nextSiteTv;
        TextView nextTagTv;
        TextView numberTv;
        TextView tagTv;


        public ViewHolder(View convertView) {
            destinationTv = (TextView) convertView.findViewById(R.id.site_info_child_item_destination_tv);
            ImageView naviIv = (ImageView) convertView.findViewById(R.id.site_info_child_item_press_iv);
            lineNameTv = (TextView) convertView.findViewById(R.id.site_info_child_item_line_name_tv);
            nextSiteTv = (TextView) convertView.findViewById(R.id.site_info_child_item_next_site_tv);

            numberTv = (TextView) convertView.findViewById(R.id.site_info_child_item_number_site_tv);
            runTimeTv = (TextView) convertView.findViewById(R.id.site_info_child_item_run_time_tv);
            nextTagTv = (TextView) convertView.findViewById(R.id.site_info_child_item_next_tag_tv);
            // The press icon's drawable is cast to AnimationDrawable and started here; reused rows
            // skip this constructor, so rebinding does not restart the animation.
            AnimationDrawable animation = (AnimationDrawable) naviIv.getDrawable();
            tagTv = (TextView) convertView.findViewById(R.id.site_info_child_item_tag_tv);
            animation.start();
        }

        public void init() {

            destinationTv.setText(null);
            nextSiteTv.setText(null);
            lineNameTv.setText(null);
            runTimeTv.setText(null);
            nextTagTv.setText(null);
            numberTv.setText(null);
            tagTv.setText(null);

        }
    }




}
