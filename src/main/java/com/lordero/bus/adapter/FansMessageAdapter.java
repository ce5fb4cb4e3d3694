/*
 * Builds rows of follow notices: each row shows the follower's nickname, the time with 关注了您！
 * appended, a round avatar loaded by Glide, and a badge and name color chosen by user type. Views
 * are recycled through a holder kept in each row's tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.FansMessageInfo;
import com.lordero.bus.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class FansMessageAdapter extends GeneralAdapter<FansMessageInfo> {

    public FansMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(
                    R.layout.fans_message_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FansMessageInfo info = (FansMessageInfo) getItem(position);
        String nameColor;
        int typeResId;
        holder.nameTv.setText(info.getNickName());
        String url = Tools.getSourceUrl(info.getAvatar());
        holder.msgTv.setText(info.getmTime() + " 关注了您！");
        // The placeholder shows until Glide has the avatar and circleCrop trims it to a circle;
        // loading into the holder's view replaces any earlier request made for that recycled view.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.personal_head_ic)
                .circleCrop();
        Glide.with(BusApp.mContext).asBitmap().load(url).apply(requestOptions).into(holder.iconIv);
        // User types 1, 2 and 3 each get their own badge and name color; any other type gets grey
        // #333333 and resource id 0, which clears a badge left by a recycled row.
        if (info.getUserType() == 1) {
            typeResId = R.mipmap.icon_user_big_type_1;
            nameColor = "#fd7c23";
        } else if (info.getUserType() == 2) {
            typeResId = R.mipmap.icon_user_big_type_2;
            nameColor = "#248cfc";
        } else if (info.getUserType() == 3) {
            typeResId = R.mipmap.icon_user_big_type_3;
            nameColor = "#fc182e";
        } else {
            nameColor = "#333333";
            typeResId = 0;
        }
        holder.typeIv.setImageResource(typeResId);
        holder.nameTv.setTextColor(Color.parseColor(nameColor));
        return convertView;
    }

    static class ViewHolder {
        TextView msgTv;
        ImageView typeIv;
        ImageView iconIv;
        TextView nameTv;

        public ViewHolder(View view) {
            this.msgTv = (TextView) view.findViewById(R.id.fans_message_item_msg_tv);
            this.typeIv = (ImageView) view.findViewById(R.id.fans_message_item_type_iv);
            this.iconIv = (ImageView) view.findViewById(R.id.fans_message_item_icon_iv);
            this.nameTv = (TextView) view.findViewById(R.id.fans_message_item_name_tv);
        }
    }
}
