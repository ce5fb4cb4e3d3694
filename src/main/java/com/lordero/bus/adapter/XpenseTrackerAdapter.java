/*
 * Lists XpenseInfo consumption records showing date, merchant name and icon, coupon note, and the
 * paid price against an original price drawn struck through. Each row carries a bottom view that
 * is visible only on the last row. Rows reuse a ViewHolder kept in the view tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.XpenseInfo;
import com.lordero.bus.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 消费者活动个人详情
 */
public class XpenseTrackerAdapter extends GeneralAdapter<XpenseInfo> {
    public XpenseTrackerAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.xpense_tracker_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last position shows the footer; with 5 items, position 4 gives 4 + 1 == 5, so
        // it is visible, while positions 0 to 3 hide it.
        holder.bottomView.setVisibility(position + 1 == getCount() ? View.VISIBLE : View.GONE);
        XpenseInfo xpenseInfo = (XpenseInfo) super.getItem(position);
        holder.consumptionDateTv.setText(xpenseInfo.getUcltime());
        holder.merchantNameTv.setText(xpenseInfo.getMname());
        // Both branches set the text, so a recycled row never keeps the previous coupon note; an
        // empty remark shows 未使用优惠券.
        if (!StringUtils.isEmpty(xpenseInfo.getCremarks())) {
            holder.couponTagTv.setText(xpenseInfo.getCremarks());
        } else {
            holder.couponTagTv.setText("未使用优惠券");
        }
        // Prices are concatenated as returned, with no formatting; getYmoney() feeds the new price
        // and getYdmoney() the struck-through original.
        holder.newPriceTv.setText("¥" + xpenseInfo.getYmoney());
        holder.originalPriceTv.setText("¥" + xpenseInfo.getYdmoney());
        // The merchant icon URL is loaded as given, centre-cropped, with default_pic shown until
        // it loads.
        RequestOptions placeholder = new RequestOptions()
                .placeholder(R.mipmap.default_pic)
                .centerCrop();
        Glide.with(BusApp.mContext)
                .asBitmap()
                .load(xpenseInfo.getMicourl())
                .apply(placeholder)
                .into(holder.merchantIconIv);
        return convertView;
    }

    static class ViewHolder {
        TextView consumptionDateTv;
        TextView originalPriceTv;
        ImageView merchantIconIv;
        TextView merchantNameTv;
        TextView couponTagTv;
        TextView newPriceTv;
        View bottomView;

        public ViewHolder(View view) {
            consumptionDateTv = view.findViewById(R.id.xpense_tracker_item_consumption_date_tv);
            originalPriceTv = view.findViewById(R.id.xpense_tracker_item_original_price_tv);
            merchantIconIv = view.findViewById(R.id.xpense_tracker_item_merchant_icon_iv);
            merchantNameTv = view.findViewById(R.id.xpense_tracker_item_merchant_name_tv);
            couponTagTv = view.findViewById(R.id.xpense_tracker_item_coupon_tag_tv);
            newPriceTv = view.findViewById(R.id.xpense_tracker_item_new_price_tv);
            bottomView = view.findViewById(R.id.xpense_tracker_item_bottom_view);
            // setFlags replaces all paint flags with strike-through plus anti-aliasing; setting it
            // once here is enough because the view keeps it across rebinds.
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }
}
