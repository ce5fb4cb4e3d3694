/*
 * Shows saved transfer searches as rows with a start text and an end text. It builds on
 * GeneralAdapter's list and recycles rows through a ViewHolder stored as the view's tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusRouteSearch;

/**
 * 换乘查询记录，每行显示起点和终点。
 */
public class BusRouteRecordAdapter extends GeneralAdapter<BusRouteSearch> {

    public BusRouteRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // parent is passed only for layout params; false leaves adding the row to the
            // ListView.
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_routes_record_list_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // On the reuse path, the holder set at first inflation gives both text views without
            // new lookups.
            holder = (ViewHolder) convertView.getTag();
        }
        // GeneralAdapter.getItem returns Object, hence the cast back to BusRouteSearch.
        BusRouteSearch busRouteSearch = (BusRouteSearch) getItem(position);
        holder.startTv.setText(busRouteSearch.getStartTxt());
        holder.endTv.setText(busRouteSearch.getEndTxt());
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the two text views of one row.
     */
    static class ViewHolder {

        TextView startTv;
        TextView endTv;

        public ViewHolder(View view) {
            this.startTv = (TextView) view.findViewById(R.id.bus_routes_record_list_item_start_tv);
            this.endTv = (TextView) view.findViewById(R.id.bus_routes_record_list_item_end_tv);
        }

    }
}
