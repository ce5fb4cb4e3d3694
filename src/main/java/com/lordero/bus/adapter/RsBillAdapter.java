/*
 * Shows RsBillInfo bill entries as rows of remark, date and amount. The amount is stored in
 * hundredths and shown with two decimals, and the attribute fixed at construction decides whether
 * the amount column appears at all.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.RsBillInfo;

/**
 * 账单详情
 */
public class RsBillAdapter extends GeneralAdapter<RsBillInfo> {
    /**
     * Set once per adapter; getView only tests it for the value 3.
     */
    private final int attribute;
    public RsBillAdapter(Context mContext,int attribute) {
        super(mContext);
        this.attribute = attribute;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.bill_details_fragment_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RsBillInfo rsBillInfo = (RsBillInfo) getItem(position);
        // Dividing by 100D gives a floating result; for example, umoney 1234 becomes 12.34 and
        // then ¥12.34元. String.format uses the default locale, so the decimal separator follows
        // it.
        double money = rsBillInfo.getUmoney() / 100D;
        String s = "¥" + String.format("%.2f", money) + "元";
        holder.remarkTv.setText(rsBillInfo.getUdetail());
        holder.dateTv.setText(rsBillInfo.getSustime());
        // attribute 3 hides the amount
        if (attribute == 3){
            holder.moneyTv.setVisibility(View.GONE);
        }else {
            holder.moneyTv.setVisibility(View.VISIBLE);
        }
        // The text is set even when the view is hidden.
        holder.moneyTv.setText(s);
        return convertView;
    }

    static class ViewHolder {
        TextView remarkTv;
        TextView moneyTv;
        TextView dateTv;

        public ViewHolder(View view) {
            remarkTv = view.findViewById(R.id.bill_details_fragment_list_item_remark_tv);
            moneyTv = view.findViewById(R.id.bill_details_fragment_list_item_money_tv);
            dateTv = view.findViewById(R.id.bill_details_fragment_list_item_date_tv);
        }
    }
}
