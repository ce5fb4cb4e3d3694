/*
 * Builds rows of like notices from a LikeMessageInfo that carries two parts: the user who liked
 * and the post that was liked. The liker supplies the time, nickname, avatar and user type, while
 * the post supplies only its title as the message line. Rows are recycled through a holder stored
 * in each view's tag.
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
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.LikeMessageInfo;
import com.lordero.bus.entity.LikeUserInfo;
import com.lordero.bus.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class LikeMessageAdapter extends GeneralAdapter<LikeMessageInfo> {

    public LikeMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.like_message_item,
                    parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LikeMessageInfo info = (LikeMessageInfo) getItem(position);
        String nameColor;
        int typeResId;

        // Both parts are dereferenced directly, so every item must carry a post and a liker.
        BusCircleInfo busCircleInfo = info.getBusCircleInfo();
        LikeUserInfo likeUserInfo = info.getLikeUserInfo();
        holder.timeTv.setText(likeUserInfo.getmTime());
        holder.msgTv.setText(busCircleInfo.getcTitle());
        holder.nameTv.setText(likeUserInfo.getNickName());
        String url = Tools.getSourceUrl(likeUserInfo.getAvatar());
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.personal_head_ic)
                .circleCrop();
        // The placeholder shows until Glide has the liker's avatar, and circleCrop trims it to a
        // circle; loading into the holder's view replaces any earlier request made for that
        // recycled view.
        Glide.with(BusApp.mContext).asBitmap().load(url).apply(requestOptions).into(holder.iconIv);
        // User types 1, 2 and 3 each get their own badge and name color; any other type gets grey
        // #333333 and resource id 0, which clears a badge left over from a recycled row.
        if (likeUserInfo.getUserType() == 1) {
            typeResId = R.mipmap.icon_user_big_type_1;
            nameColor = "#fd7c23";
        } else if (likeUserInfo.getUserType() == 2) {
            typeResId = R.mipmap.icon_user_big_type_2;
            nameColor = "#248cfc";
        } else if (likeUserInfo.getUserType() == 3) {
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
        TextView timeTv;
        ImageView iconIv;
        TextView nameTv;

        public ViewHolder(View view) {
            this.msgTv = (TextView) view.findViewById(R.id.like_message_item_msg_tv);
            this.typeIv = (ImageView) view.findViewById(R.id.like_message_item_type_iv);
            this.timeTv = (TextView) view.findViewById(R.id.like_message_item_time_tv);
            this.iconIv = (ImageView) view.findViewById(R.id.like_message_item_icon_iv);
            this.nameTv = (TextView) view.findViewById(R.id.like_message_item_name_tv);
        }
    }
}
