/*
 * Binds merchant records to list rows, each showing a tag text, name, description and a picture
 * loaded with Glide, reusing row views through a ViewHolder stored as the view's tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.MerchantInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MerchantAdapter extends GeneralAdapter<MerchantInfo> {

    public MerchantAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.merchant_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Reused rows are not cleared, since every view is overwritten below for the new item.
            holder = (ViewHolder) convertView.getTag();
        }

        MerchantInfo merchantInfo = (MerchantInfo) getItem(position);

        holder.tagTv.setText(merchantInfo.getTjshow());

        holder.nameTv.setText(merchantInfo.getMname());

        holder.mlbdesTv.setText(merchantInfo.getMlbdes());

        // The placeholder shows while the image loads and the picture is cropped to fill the view;
        // loading into the holder's ImageView lets Glide replace any earlier request made for a
        // reused row.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_pic).centerCrop();

        Glide.with(BusApp.mContext)
                .asBitmap()
                .load(merchantInfo.getMicourl())
                .apply(options)
                .into(holder.picIv);

        return convertView;
    }

    static class ViewHolder {

        ImageView picIv;
        TextView nameTv;
        TextView mlbdesTv;
        TextView tagTv;

        public ViewHolder(View convertView) {

            picIv = (ImageView) convertView.findViewById(R.id.merchant_item_pic_iv);
            nameTv = (TextView) convertView.findViewById(R.id.merchant_item_name_tv);
            mlbdesTv = (TextView) convertView.findViewById(R.id.merchant_item_mlbdes_tv);
            tagTv = (TextView) convertView.findViewById(R.id.merchant_item_coupon_tag_tv);

        }

    }
}
