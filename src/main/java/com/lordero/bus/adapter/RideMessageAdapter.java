/*
 * Lists GetOnBusResult ride records, one ride_message_item row each, showing plate number,
 * passenger count and ride time behind fixed Chinese labels. Rows reuse a ViewHolder kept in the
 * view tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.GetOnBusResult;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.UserManager;

/**
 * 乘车信息
 */
public class RideMessageAdapter extends GeneralAdapter<GetOnBusResult> {
    /**
     * Read once from UserManager when the adapter is built; getView does not use it.
     */
    private final UserInfo userInfo;

    public RideMessageAdapter(Context mContext) {
        super(mContext);
        userInfo = UserManager.Companion.getInstance().getUserInfo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.ride_message_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each value is concatenated as returned; for example, a pno of 3 shows 乘车人数:3人.
        GetOnBusResult getOnBusResult = (GetOnBusResult) getItem(position);
        holder.carnoTv.setText("乘车号牌:"+getOnBusResult.getCarno());
        holder.pnoTv.setText("乘车人数:"+getOnBusResult.getPno()+"人");
        holder.fndtTv.setText("乘车时间:"+getOnBusResult.getFndt());
        return convertView;
    }

    static class ViewHolder {
        TextView pnoTv;
        TextView fndtTv;
        TextView carnoTv;

        public ViewHolder(View view) {
            pnoTv = view.findViewById(R.id.ride_message_item_pno_tv);
            fndtTv = view.findViewById(R.id.ride_message_item_fndt_tv);
            carnoTv = view.findViewById(R.id.ride_message_item_carno_tv);
        }
    }
}
