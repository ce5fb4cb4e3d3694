/*
 * Binds one row per bus on a route, showing its plate number, an animated marker and a status text
 * found by matching the bus's stop index against the route's stop list.
 */
package com.lordero.bus.adapter;

import android.annotation.SuppressLint;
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
import com.lordero.bus.entity.SiteInfo;

import java.util.List;

public class BusAdapter extends GeneralAdapter<BusInfo> {

	/**
	 * Route stops in order; the entry after a matched stop is treated as the next stop.
	 */
	private final List<SiteInfo> siteInfos;
	public BusAdapter(Context context,List<SiteInfo> siteInfos) {
		super(context);
		this.siteInfos=siteInfos;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView= LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_list_item,parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		BusInfo busInfo=(BusInfo)super.getItem(position);
		viewHolder.plateNumTv.setText(busInfo.getB_plate_num());

		// For the stop whose index equals the bus's, an arrive flag of 1 shows arrival there and
		// ends the search. Otherwise the text names the following list entry, or the terminal when
		// the match is the last entry. Example: five stops, bus index matching entry 2, not
		// arrived, shows entry 3's name.
		for(int i=0;i<siteInfos.size();i++){
			SiteInfo siteInfo=siteInfos.get(i);
			if(busInfo.getIndex()==siteInfo.getIndex() && busInfo.getIsArriveSite()==1){
				viewHolder.tagTv.setText("到达("+siteInfo.getS_name()+")");
				break;
			}else if(busInfo.getIndex()==siteInfo.getIndex()){
				if(i<siteInfos.size()-1){
					viewHolder.tagTv.setText("开往下一站("+ siteInfos.get(i+1).getS_name() +")");
				}else{
					viewHolder.tagTv.setText("即将到达终点站");
				}
			}
		}
		return convertView;
	}

	static class ViewHolder{
		TextView plateNumTv;
		TextView tagTv;

		public ViewHolder(View view){
			ImageView pressIv=(ImageView)view.findViewById(R.id.bus_list_item_press_iv);
			plateNumTv=(TextView)view.findViewById(R.id.bus_list_item_plate_num_tv);
			AnimationDrawable animationDrawable=(AnimationDrawable)pressIv.getDrawable();

			tagTv=(TextView)view.findViewById(R.id.bus_list_item_tag_tv);
			// The frame animation starts once per inflated row, not on every bind.
			animationDrawable.start();
		}
	}

}
