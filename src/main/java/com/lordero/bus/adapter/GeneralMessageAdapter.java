/*
 * Builds message rows that pair each message's time and content with the nickname and round avatar
 * of the user held by UserManager. That user is read once when the adapter is made, so every row
 * shows the same name and picture.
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
import com.lordero.bus.entity.MessageTypeInfo;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GeneralMessageAdapter extends GeneralAdapter<MessageTypeInfo> {

    /**
     * Read once at construction and used for every row; it is never fetched again.
     */
    private final UserInfo userInfo;

    public GeneralMessageAdapter(Context context) {
        super(context);
        userInfo = UserManager.Companion.getInstance().getUserInfo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(
                    R.layout.general_message_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageTypeInfo info = (MessageTypeInfo) getItem(position);
        holder.timeTv.setText(info.getmTime());
        holder.msgTv.setText(info.getmContent());
        // Name and avatar come from the stored user, not from the message, so they repeat on every
        // row.
        holder.nameTv.setText(userInfo.getNickname());
        String url = Tools.getSourceUrl(userInfo.getAvatar());
        // Glide shows the placeholder until the avatar loads and crops it to a circle.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.personal_head_ic)
                .circleCrop();
        Glide.with(BusApp.mContext).asBitmap().load(url).apply(requestOptions).into(holder.iconIv);
        return convertView;
    }

    static class ViewHolder {

        TextView msgTv;
        TextView timeTv;
        ImageView iconIv;
        TextView nameTv;

        public ViewHolder(View view) {
            this.msgTv = (TextView) view.findViewById(R.id.general_message_item_msg_tv);
            this.timeTv = (TextView) view.findViewById(R.id.general_message_item_time_tv);
            this.iconIv = (ImageView) view.findViewById(R.id.general_message_item_icon_iv);
            this.nameTv = (TextView) view.findViewById(R.id.general_message_item_name_tv);
        }
    }
}
