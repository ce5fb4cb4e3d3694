package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.LineInfo;

/**
 * Rows for bus lines, showing the name, the destination text and the first and last run times of
 * the line's direction.
 */
public class LineAdapter extends GeneralAdapter<LineInfo> {

    public LineAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.all_line_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LineInfo lineInfo = (LineInfo) getItem(position);
        String startTime, endTime;
        // State 0 uses the regular start and end times and l_sxpz; any other state uses the xx_ pair
        // and l_xxpz instead.
        if (lineInfo.getState() == 0) {
            startTime = lineInfo.getStart_time();
            endTime = lineInfo.getEnd_time();
        } else {
            startTime = lineInfo.getXx_start_time();
            endTime = lineInfo.getXx_end_time();
        }

        // Shows the first-bus and last-bus times, e.g. "首车:06:00  收车:22:00".
        holder.runTimeTv.setText("首车:" + startTime + "  收车:" + endTime);
        holder.nameTv.setText(lineInfo.getL_name());
        holder.bournTv.setText(lineInfo.getState() == 0 ? lineInfo.getL_sxpz() : lineInfo.getL_xxpz());
        return convertView;
    }

    static class ViewHolder {

        TextView nameTv;
        TextView bournTv;
        TextView runTimeTv;

        public ViewHolder(View view) {
            this.nameTv = (TextView) view.findViewById(R.id.all_line_item_name_tv);
            this.bournTv = (TextView) view.findViewById(R.id.all_line_item_bourn_tv);
            this.runTimeTv = (TextView) view.findViewById(R.id.all_line_item_run_time_tv);
        }

    }
}
