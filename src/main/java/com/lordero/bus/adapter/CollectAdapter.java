/*
 * Renders each saved favourite (a line plus one of its stops) as a list row showing the route
 * ends, run times, the chosen stop and how many stops away the nearest bus is. getView first calls
 * setLineNextSiteIndex, which finds the stop in the line's site list and writes the next stop
 * name, the stop's index and its list position back onto the LineInfo. setDistanceIndex then reads
 * that stored position in getNotStationBusInfos to measure bus distances. The same LineInfo is
 * therefore changed during binding, and refreshDistanceIndex reuses the stored position to redraw
 * a row's count without a full rebind.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusInfo;
import com.lordero.bus.entity.Collectinfo;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.NotStationBusInfo;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.utils.CloseRangeComparator;
import com.lordero.bus.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CollectAdapter extends GeneralAdapter<Collectinfo> {

	public CollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.site_info_child_item,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Recycled rows are blanked first because later steps set some views only in some
			// branches; for example, nothing touches numberTv when the line has no buses, so old
			// text would otherwise stay.
			viewHolder.init();
		}
		Collectinfo collect = (Collectinfo) getItem(position);
		LineInfo lineInfo = collect.getLineInfo();
		SiteInfo siteInfo=collect.getSiteInfo();
		// getState() picks the direction: 0 uses the plain start and end times and getL_sxpz(),
		// and any other value uses the Xx_ times and getL_xxpz().
		String start_time = lineInfo.getState() == 0 ? lineInfo.getStart_time()
				: lineInfo.getXx_start_time();
		String end_time = lineInfo.getState() == 0 ? lineInfo.getEnd_time()
				: lineInfo.getXx_end_time();
		String pz = lineInfo.getState() == 0 ? lineInfo.getL_sxpz()
				: lineInfo.getL_xxpz();
		// The route text joins its two ends with a colon, and turning ":" into "-->" shows it as
		// an arrow, e.g. "A:B" becomes "A-->B"; a null value reaches setText unchanged.
		if(pz!=null)
		pz=pz.replace(":", "-->");
		viewHolder.destinationTv.setText(pz);
		viewHolder.runTimeTv.setText("首车:" + start_time + "  收车:"
				+ end_time);
		// Both count views get a string tag made of the copy id, the direction and the favourite
		// id, e.g. "12_0_number_7", so each can be found by that tag later and handed to
		// refreshDistanceIndex.
		String tag=lineInfo.getL_copy_id()+"_"+lineInfo.getState();
		viewHolder.numberTv.setTag(tag+"_number_"+collect.getC_id());
		viewHolder.tagTv.setTag(tag+"_tag_"+collect.getC_id());
		// Must run before setDistanceIndex, since it stores the list position that the bus
		// distance calculation measures from.
		setLineNextSiteIndex(lineInfo, siteInfo, viewHolder);
		
		viewHolder.lineNameTv.setText(lineInfo.getL_name());
		setDistanceIndex(lineInfo, viewHolder);
		return convertView;
	}

	/**
	 * Passes the line's current bus list to setNextBusIndex; when that list is null or empty, the
	 * status text written by setLineNextSiteIndex stays.
	 */
	private void setDistanceIndex(LineInfo lineInfo, ViewHolder viewHolder) {
		
		List<BusInfo> busList = lineInfo.getBusList();
		setNextBusIndex(lineInfo, busList, viewHolder.tagTv, viewHolder.numberTv);
	}

	/**
	 * Finds the favourite stop by id in the line's ordered site list and records on lineInfo the
	 * following stop's name (null at the last stop), the stop's own index and its list position.
	 * If no id matches, lineInfo keeps whatever index and position it held before.
	 */
	private void setLineNextSiteIndex(LineInfo lineInfo, SiteInfo siteInfo, ViewHolder viewHolder) {
		List<SiteInfo> siteList = lineInfo.getSiteList();
		for (int j = 0; j < siteList.size(); j++) {
			SiteInfo lineSite = siteList.get(j);
			if (lineSite.getS_id() == siteInfo.getS_id()) {
				if (j == siteList.size() - 1) {

					lineInfo.setS_next_name(null);
				} else {

					lineInfo.setS_next_name(siteList.get(j + 1)
							.getS_name());
				}
				int index = lineSite.getIndex();
				lineInfo.setIndex(index);
				lineInfo.setArraysIndex(j);
				break;
			}
		}
		viewHolder.nextSiteTv.setText(siteInfo.getS_name());

		// An index of 1 is treated as the first stop of the line, so no bus can be ahead of it
		// yet.
		if (lineInfo.getIndex() == 1) {
			viewHolder.tagTv.setText("等待发车");
			
			viewHolder.nextTagTv.setText("起点站");
			
		} else {
			
			viewHolder.nextTagTv.setText("下一班距离本站");
			
			// Builds the current hour and minute as text so it is parsed with the same "HH:mm"
			// pattern as the timetable, which makes the three values comparable as times within
			// one day.
			Calendar calendar = Calendar.getInstance();
			long currentDateLong = Tools.getDateLong(calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE), "HH:mm");

			String startTime=lineInfo.getState()==0?lineInfo.getStart_time():lineInfo.getXx_start_time();
			long endTime=Tools.getDateLong(lineInfo.getState()==0?lineInfo.getEnd_time():lineInfo.getXx_end_time(), "HH:mm");
			long startDateLong = Tools.getDateLong(startTime	, "HH:mm");
			
			// After the last departure the tag shows a finished state, before the first it shows
			// not started, and otherwise it shows a loading text that setNextBusIndex may
			// overwrite.
			if (currentDateLong > endTime) {
				
				viewHolder.tagTv.setText("已收车");
				
			} else if (currentDateLong < startDateLong) {
				
				viewHolder.tagTv.setText("未发车");
				
			}else{
				viewHolder.tagTv.setText("获取中");
			}
			
		}
	}

	/**
	 * Acts only when both views exist and there is at least one bus. It then shows the stop count
	 * of the first bus after sorting, with the unit "站". When no bus qualifies, it clears the
	 * count and chooses a message by comparing the current time with the end time.
	 */
	private void setNextBusIndex(LineInfo lineInfo, List<BusInfo> busList,
			TextView tagTv, TextView numberTv) {

		if (null != tagTv && null != numberTv && null != busList && busList.size() > 0) {
			NotStationBusInfo[] notStationBusInfos = getNotStationBusInfos(busList,
					lineInfo);
			if (notStationBusInfos.length > 0) {
				numberTv.setText(String.valueOf(notStationBusInfos[0]
						.getDistanceNowStationIndex()));
				tagTv.setText("站");
			} else {

				numberTv.setText(null);

				Calendar calendar = Calendar.getInstance();

				long currentDateLong = Tools.getDateLong(calendar.get(Calendar.HOUR_OF_DAY) + ":"
						+ calendar.get(Calendar.MINUTE), "HH:mm");

				// This uses the end time of lineInfo's direction, like setLineNextSiteIndex.
				long endDateLong = Tools.getDateLong(lineInfo.getState() == 0 ? lineInfo.getEnd_time()
						: lineInfo.getXx_end_time(), "HH:mm");

				if (currentDateLong > endDateLong) {
					tagTv.setText("末班已过");
				} else {
					tagTv.setText("等待发车");
					
				}
			}
		}
	}

	/**
	 * For each bus, finds the first site whose index equals the bus's index and compares that
	 * site's list position i with the favourite's stored position. A bus at an earlier site is
	 * kept with distance position - i, e.g. position 5 and i 3 give 2 stops. A bus at the
	 * favourite stop is kept with distance 0 only when getIsArriveSite() is 1, and a bus beyond
	 * the stop is dropped. Each break ends the site scan after the first match.
	 */
	private NotStationBusInfo[] getNotStationBusInfos(List<BusInfo> busList,
			LineInfo lineInfo) {

		List<SiteInfo> siteList = lineInfo.getSiteList();
		List<NotStationBusInfo> notStationBuses = new ArrayList<NotStationBusInfo>();
		for (BusInfo busInfo : busList) {
			int busIndex = busInfo.getIndex();
			for (int i = 0; i < siteList.size(); i++) {
				SiteInfo siteInfo = siteList.get(i);
				int siteIndex = siteInfo.getIndex();
				
				if (busIndex - siteIndex == 0) {
					if (i - lineInfo.getArraysIndex() >= 0) {
						if (i - lineInfo.getArraysIndex() == 0) {
							
							if (busInfo.getIsArriveSite() == 1) {
								
								int distanceNowStationIndex = lineInfo.getArraysIndex() - i;
								NotStationBusInfo notStationBusInfo = new NotStationBusInfo(
										busInfo, distanceNowStationIndex, i);
								notStationBuses.add(notStationBusInfo);
								break;
								
							}else{
								
								break;
							}
						}else{
							break;
						}
						
					}else{
						int distanceNowStationIndex = lineInfo.getArraysIndex() - i;
						NotStationBusInfo notStationBusInfo = new NotStationBusInfo(
								busInfo, distanceNowStationIndex, i);
						notStationBuses.add(notStationBusInfo);
						break;
					}
					
				}
			}
		}
		NotStationBusInfo[] notStationBusInfos = notStationBuses
				.toArray(new NotStationBusInfo[0]);
		// The sorted order decides which bus setNextBusIndex reports, since only element 0 is
		// shown.
		Arrays.sort(notStationBusInfos, new CloseRangeComparator());
		return notStationBusInfos;
	}
	
	/**
	 * Redraws only a row's count and tag from the line's current bus list, relying on the list
	 * position stored during the last getView for that line.
	 */
	public void refreshDistanceIndex(LineInfo lineInfo,TextView numberTv,TextView tagTv){
		setNextBusIndex(lineInfo, lineInfo.getBusList(), tagTv, numberTv);
	}
	
	static class ViewHolder {
		/** 终点 */
		TextView destinationTv;
		/** 线路名称 */
		TextView lineNameTv;
		/** 下一站 */
		TextView nextSiteTv;
		/** 距离下一班公交车的站数 */
		TextView numberTv;
		
		/** 运行图 */
		TextView runTimeTv;
		
		/** 下一班距离本站的标记TextView */
		TextView nextTagTv;
		/**
		 * Shows either a status message or the unit that follows numberTv's stop count.
		 */
		TextView tagTv;
		
		public ViewHolder(View convertView) {
			destinationTv = (TextView) convertView
					.findViewById(R.id.site_info_child_item_destination_tv);
			ImageView pressIv = (ImageView) convertView
					.findViewById(R.id.site_info_child_item_press_iv);
			lineNameTv = (TextView) convertView
					.findViewById(R.id.site_info_child_item_line_name_tv);
			nextSiteTv = (TextView) convertView
					.findViewById(R.id.site_info_child_item_next_site_tv);
			numberTv = (TextView) convertView
					.findViewById(R.id.site_info_child_item_number_site_tv);
			runTimeTv = (TextView) convertView
					.findViewById(R.id.site_info_child_item_run_time_tv);
			nextTagTv = (TextView) convertView
					.findViewById(R.id.site_info_child_item_next_tag_tv);
			// The press image's drawable must be an AnimationDrawable for this cast; the animation
			// starts once when the holder is created, not on each rebind.
			AnimationDrawable animationDrawable = (AnimationDrawable) pressIv.getDrawable();
			// The chosen stop is always drawn in red with a small favourite icon before it.
			nextSiteTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.collect_little_ic, 0, 0, 0);
			tagTv = (TextView) convertView.findViewById(R.id.site_info_child_item_tag_tv);
			nextSiteTv.setTextColor(Color.RED);
			animationDrawable.start();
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
