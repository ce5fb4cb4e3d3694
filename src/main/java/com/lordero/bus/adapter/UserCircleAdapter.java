/*
 * Binds each BusCircleInfo post to a bus_circle_column_item row with avatar, nickname coloured by
 * user type, emoji-rendered content, like, read and comment counts, send time, an unread-reply
 * badge, and an image grid built from a comma-separated image string. Rows reuse a ViewHolder kept
 * in the view tag, so every bind resets each field. That includes emptying the image layout before
 * refilling it, so no stale pictures remain from a recycled row.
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
import com.lordero.bus.utils.EmojiUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.view.CircleImageLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 圈子列表
 */
public class UserCircleAdapter extends GeneralAdapter<BusCircleInfo> {
    public UserCircleAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_circle_column_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is cast to BusCircleInfo, so the data list must hold BusCircleInfo objects or
        // this throws.
        BusCircleInfo busCircleInfo = (BusCircleInfo) getItem(position);
        // split(",") turns a.jpg,b.jpg into two entries and drops trailing empty strings, so
        // a.jpg,b.jpg, also gives two; an empty value leaves the list empty.
        ArrayList<String> pics = new ArrayList<>();
        if (!StringUtils.isEmpty(busCircleInfo.getcImg())){
            pics.addAll(Arrays.asList(busCircleInfo.getcImg().split(",")));
        }
        // A recycled layout still holds the previous post's children, so it is cleared before
        // initData adds new ones.
        holder.imageLayout.removeAllViews();
        holder.imageLayout.initData(pics,1, busCircleInfo.getcArticleType());
        // Visibility follows the child count that initData actually produced, not pics.size(), so
        // the area collapses whenever no child views were added.
        int childCount = holder.imageLayout.getChildCount();
        holder.imageLayout.setVisibility(childCount == 0 ? View.GONE : View.VISIBLE);
        String sourceUrl = Tools.getSourceUrl(busCircleInfo.getAvatar());
        RequestOptions placeholder = new RequestOptions()
                .placeholder(R.mipmap.personal_head_ic)
                .circleCrop();
        Glide.with(BusApp.mContext)
                .asBitmap()
                .load(sourceUrl)
                .apply(placeholder)
                .into(holder.iconIv);
        // Counts are concatenated with their unit; for example, 12 likes shows 12赞.
        holder.zanNumberTv.setText(busCircleInfo.getcLikes() + "赞");
        holder.readNumberTv.setText(busCircleInfo.getcReadingvolume()+"阅读");
        holder.commentNumberTv.setText(busCircleInfo.getcCommentsNumber()+"评论");
        holder.sendTimeTv.setText(busCircleInfo.getcCreatetime());
        holder.nickNameTv.setText(busCircleInfo.getNickName());
        EmojiUtils.handlerEmojiText(holder.contentTv,busCircleInfo.getcContent(), BusApp.mContext,false);
        // The badge gets text only when getIsRead() is above 0 and null otherwise, so a recycled
        // row does not keep the previous label.
        holder.markerBv.setText(busCircleInfo.getIsRead() > 0 ? "新的回复" : null);
        // The defaults are reassigned each bind: user types other than 1 to 3 get icon 0, which
        // clears the ImageView, and #666666. Type 3, for example, gives icon_user_type_3 and
        // #fc182e.
        int icon =  0;
        String color = "#666666";
        if (busCircleInfo.getUserType() == 1){
            icon = R.mipmap.icon_user_type_1;
            color = "#fd7c23";
        }else if (busCircleInfo.getUserType() == 2){
            icon = R.mipmap.icon_user_type_2;
            color = "#248cfc";
        }else if (busCircleInfo.getUserType() == 3){
            icon = R.mipmap.icon_user_type_3;
            color = "#fc182e";
        }
        holder.typeIv.setImageResource(icon);
        holder.nickNameTv.setTextColor(Color.parseColor(color));
        return convertView;
    }

    static class ViewHolder {
        ImageView typeIv;
        ImageView iconIv;
        TextView readNumberTv;
        TextView commentNumberTv;
        CircleImageLayout imageLayout;
        BadgeView markerBv;
        TextView contentTv;
        TextView sendTimeTv;
        TextView nickNameTv;
        TextView zanNumberTv;

        public ViewHolder(View view) {
            typeIv = view.findViewById(R.id.bus_circle_column_item_type_iv);
            iconIv = view.findViewById(R.id.bus_circle_column_item_icon_iv);
            markerBv = view.findViewById(R.id.bus_circle_column_item_marker_bv);
            contentTv = view.findViewById(R.id.bus_circle_column_item_content_tv);
            imageLayout = view.findViewById(R.id.bus_circle_column_item_img_layout);
            sendTimeTv = view.findViewById(R.id.bus_circle_column_item_send_time_tv);
            nickNameTv = view.findViewById(R.id.bus_circle_column_item_nick_name_tv);
            zanNumberTv = view.findViewById(R.id.bus_circle_column_item_zan_number_tv);
            readNumberTv = view.findViewById(R.id.bus_circle_column_item_read_number_tv);
            commentNumberTv = view.findViewById(R.id.bus_circle_column_item_comment_number_tv);
        }
    }
}
