/*
 * Renders BusAddSearch items, whether saved records or fresh input tips, as one address line per
 * row in a ListView. Recycled rows are reused through a ViewHolder stored in the view's tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusAddSearch;

/**
 * 地点列表（搜索记录 / 输入提示），每行显示地点名称。
 */
public class BusAddAdapter extends GeneralAdapter<BusAddSearch> {

    public BusAddAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with the application context from BusApp, not the adapter's context;
            // attachToRoot is false because the ListView adds the row itself.
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_add_list_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the lookups by id are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast is needed because GeneralAdapter.getItem returns Object.
        BusAddSearch busAddSearch = (BusAddSearch) getItem(position);
        holder.addressTv.setText(busAddSearch.getAddress());
        return convertView;
    }

    static class ViewHolder {

        TextView addressTv;

        public ViewHolder(View view) {
            this.addressTv = (TextView) view.findViewById(R.id.bus_add_list_item_start_tv);
        }

    }
}
