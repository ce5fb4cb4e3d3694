/*
 * Lists FAQ entries from GeneralAdapter's data, one row per entry showing its title and time. Rows
 * are recycled through convertView, with a tagged ViewHolder to avoid repeated lookups.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.FaqInfo;

/**
 * 常见问题列表，每行显示问题标题和时间。
 */
public class FaqAdapter extends GeneralAdapter<FaqInfo> {

    public FaqAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Runs only on the first use of a row; later calls get the row back as convertView.
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.faq_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast is needed because getItem in GeneralAdapter returns Object.
        FaqInfo faqInfo = (FaqInfo) getItem(position);
        holder.titleTv.setText(faqInfo.getPtitle());
        holder.timeTv.setText(faqInfo.getPtime());
        return convertView;
    }

    /**
     * Holds the two text views of one row, found once when the row is inflated.
     */
    static class ViewHolder {

        TextView titleTv;
        TextView timeTv;

        public ViewHolder(View view) {
            this.titleTv = (TextView) view.findViewById(R.id.faq_item_title_tv);
            this.timeTv = (TextView) view.findViewById(R.id.faq_item_time_tv);
        }

    }
}
