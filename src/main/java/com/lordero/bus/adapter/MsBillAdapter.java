/*
 * Binds bill records to list rows, converting each amount from hundredths into yuan with a sign
 * and colour chosen by order type, and choosing the fee-state label and colour from the fee state.
 * Row views are reused through a ViewHolder kept as the view's tag, and every field is rewritten
 * on each binding, so no stale values carry over.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.MsBillInfo;

public class MsBillAdapter extends GeneralAdapter<MsBillInfo> {

    private final int attribute;

    public MsBillAdapter(Context context, int attribute) {
        super(context);
        this.attribute = attribute;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.ms_bill_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MsBillInfo msBillInfo = (MsBillInfo) getItem(position);

        // Order type 1 is shown as a deduction with a minus sign in grey; every other type is
        // shown as a top-up with a plus sign in green.
        if (msBillInfo.getOrderType() == 1) {
            // The stored amount is in hundredths of a yuan: 250 becomes 2.5 and is formatted as
            // "2.50" with two decimals.
            double money = msBillInfo.getMoney() / 100.0;
            String moneyStr = "-" + String.format("%.2f", money) + "元";
            holder.moneyTv.setTextColor(Color.GRAY);
            holder.moneyTv.setText(moneyStr);
            holder.orderTypeTv.setText("乘车扣费");
        } else {
            double money = msBillInfo.getMoney() / 100.0;
            String moneyStr = "+" + String.format("%.2f", money) + "元";
            holder.moneyTv.setTextColor(Color.parseColor("#33cd72"));
            holder.moneyTv.setText(moneyStr);
            holder.orderTypeTv.setText("充值缴费");
        }

        // Fee state 1 gets the blue label; any other value, including 0 or an unknown one, gets
        // the orange label.
        if (msBillInfo.getFeeState() == 1) {
            holder.feeStateTv.setTextColor(Color.parseColor("#1ea8ed"));
            holder.feeStateTv.setText("及时付款");
        } else {
            holder.feeStateTv.setTextColor(Color.parseColor("#ff8800"));
            holder.feeStateTv.setText("延时付款");
        }

        holder.carNumTv.setText(msBillInfo.getCarNum());
        holder.lineNameTv.setText(msBillInfo.getLineName());
        holder.timeTv.setText(msBillInfo.getPayTime());
        holder.descTv.setText(msBillInfo.getDescribe());


        return convertView;
    }

    static class ViewHolder {

        TextView orderTypeTv;
        TextView feeStateTv;
        TextView lineNameTv;
        TextView carNumTv;
        TextView moneyTv;
        TextView timeTv;
        TextView descTv;

        public ViewHolder(View convertView) {

            orderTypeTv = (TextView) convertView.findViewById(R.id.ms_bill_item_order_type_tv);
            feeStateTv = (TextView) convertView.findViewById(R.id.ms_bill_item_fee_state_tv);
            lineNameTv = (TextView) convertView.findViewById(R.id.ms_bill_item_line_name_tv);
            carNumTv = (TextView) convertView.findViewById(R.id.ms_bill_item_car_num_tv);
            moneyTv = (TextView) convertView.findViewById(R.id.ms_bill_item_car_money_tv);
            timeTv = (TextView) convertView.findViewById(R.id.ms_bill_item_time_tv);
            descTv = (TextView) convertView.findViewById(R.id.ms_bill_item_desc_tv);
        }
    }
}
