/*
 * Lists route plans, one row per BusPath, with a description line and a title line both built by
 * AMapUtils. Rows are recycled through the ViewHolder stored as each view's tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.utils.AMapUtils;

import java.util.List;

public class BusRoutesAdapter extends GeneralAdapter<BusPath>{

	
	public BusRoutesAdapter(Context cxt, List<BusPath> list) {
		super(cxt);
		// Items are copied in once at construction; the list must not be null or addAll throws.
		objects.addAll(list);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A new row is inflated and tagged with its holder only when there is no view to recycle;
		// otherwise the stored holder is reused and the findViewById lookups are skipped.
		if (convertView == null) {
			convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_routes_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		BusPath busPath = (BusPath) getItem(position);
		holder.tagTv.setText(AMapUtils.getBusPathDes(busPath));
		holder.lineTv.setText(AMapUtils.getBusPathTitle(busPath));
		
		
		return convertView;
	}
	

	
	static class ViewHolder {
		TextView tagTv;
		TextView lineTv;
		public ViewHolder(View view) {
			tagTv = (TextView) view.findViewById(R.id.bus_routes_list_item_tag_tv);
			lineTv = (TextView) view.findViewById(R.id.bus_routes_list_item_line_tv);
		}
	}
	
	

	



	
	
	
}
