/*
 * Lists system notices from GeneralAdapter's data, one row per notice showing its name as the
 * title and its time. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.SystemMessageInfo;

/**
 * 系统通知列表，每行显示通知标题和时间。
 */
public class SystemMessageAdapter extends GeneralAdapter<SystemMessageInfo> {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only for a new row; recycled rows skip this branch.
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.system_message_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast is needed because getItem returns Object.
        SystemMessageInfo info = (SystemMessageInfo) getItem(position);
        holder.titleTv.setText(info.getName());
        holder.timeTv.setText(info.getmTime());
        return convertView;
    }

    /**
     * Caches the title and time views, found once per inflated row.
     */
    static class ViewHolder {

        TextView titleTv;
        TextView timeTv;

        public ViewHolder(View view) {
            this.titleTv = (TextView) view.findViewById(R.id.system_message_item_title_tv);
            this.timeTv = (TextView) view.findViewById(R.id.system_message_item_time_tv);
        }

    }
}
