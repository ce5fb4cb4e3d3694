/*
 * Backs the message-center list with one row per message type, held in a SparseArray keyed by that
 * type. onRefresh replaces the whole set and notifies the list. getView then maps each type to a
 * title, colour and icon, and shows a NEW badge when the title appears in a JSON list of strings
 * stored under a fixed parameter key. Positions follow the SparseArray's ascending key order
 * rather than the order of the incoming data.
 */
package com.lordero.bus.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.MessageTypeInfo;
import com.lordero.bus.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//消息中心
public class MessageCenterAdapter extends BaseAdapter {

    /**
     * Keys are message types, so at most one entry per type is kept.
     */
    private final SparseArray<MessageTypeInfo> msgTypeInfos = new SparseArray<>();

    /**
     * The incoming array's own keys are ignored and each value is re-keyed by its type, so two
     * values of the same type leave only the later one, and append keeps keys sorted even when
     * types arrive out of order.
     */
    public void onRefresh(SparseArray<MessageTypeInfo> msgTypeInfos) {
        this.msgTypeInfos.clear();
        for (int i = 0; i < msgTypeInfos.size(); i++){
            MessageTypeInfo info = msgTypeInfos.valueAt(i);
            this.msgTypeInfos.append(info.getmType(), info);
        }
        // The list is notified only after the set has been fully rebuilt.
        MessageCenterAdapter.super.notifyDataSetChanged();
    }

    public void clear(){
        this.msgTypeInfos.clear();
        MessageCenterAdapter.super.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return msgTypeInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return msgTypeInfos.valueAt(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they shift whenever a refresh adds or removes a type.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgTypeViewHolder viewHolder = null;

        if (convertView == null) {

            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.all_msg_type_item, parent, false);
            viewHolder = new MsgTypeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MsgTypeViewHolder) convertView.getTag();

        }
        // The badge list is read and parsed again on every row binding; when nothing is stored the
        // fallback is the JSON for an empty list, so no badge shows.
        List<String> strings = findMessageModuleLists();

        MessageTypeInfo messageTypeValue = (MessageTypeInfo) getItem(position);
        if (messageTypeValue != null) {
            // Assumes the icon background is a GradientDrawable; it is recoloured per type. Since
            // the drawable may be shared, it is mutated to keep rows independent.
            GradientDrawable iconBackground = (GradientDrawable) viewHolder.iconIv.getBackground().mutate();

            String title = null;
            boolean flag = false;
            String color = "#FF6600";
            int resId = 0;
            // Types outside 101 to 108 keep a null title, the default orange colour and resource
            // id 0, which clears the icon image.
            if (messageTypeValue.getmType() == 101) {
                title = "系统通知";
                flag = strings.contains(title);
                color = "#ffb71c";
                resId = R.mipmap.icon_gonggao_1;
            } else if (messageTypeValue.getmType() == 102) {
                title = "点赞消息";
                flag = strings.contains(title);
                color = "#8fd957";
                resId = R.mipmap.icon_dianzan_1;
            } else if (messageTypeValue.getmType() == 103) {
                title = "评论消息";
                flag = strings.contains(title);
                color = "#4bc7da";
                resId = R.mipmap.icon_pinglun_1;
            } else if (messageTypeValue.getmType() == 104) {
                title = "回复消息";
                flag = strings.contains(title);
                color = "#7f9dff";
                resId = R.mipmap.icon_reply_1;
            } else if (messageTypeValue.getmType() == 105) {
                title = "关注消息";
                flag = strings.contains(title);
                color = "#f96f77";
                resId = R.mipmap.icon_guanzhu_1;
            } else if (messageTypeValue.getmType() == 106) {
                title = "充值消息";
                flag = strings.contains(title);
                color = "#5d75bb";
                resId = R.mipmap.icon_chongzhi_1;
            } else if (messageTypeValue.getmType() == 107) {
                title = "乘车消息";
                flag = strings.contains(title);
                color = "#825ff9";
                resId = R.mipmap.icon_saoma_1;
            } else if (messageTypeValue.getmType() == 108) {
                title = "积分消息";
                flag = strings.contains(title);
                color = "#19b5f4";
                resId = R.mipmap.icon_jifen_1;
            }
            viewHolder.titleTv.setText(title);
            iconBackground.setColor(Color.parseColor(color));
            viewHolder.iconIv.setImageResource(resId);

            viewHolder.timeTv.setText(messageTypeValue.getmTime());
            viewHolder.msgTv.setText(messageTypeValue.getmContent());
            String badgeText = null;
            // Badge text is set to null when the title is not flagged, which removes a NEW left on
            // a reused row.
            if(flag){
                badgeText = "NEW";
            }
            viewHolder.badgeView.setText(badgeText);
        }

        return convertView;
    }

    /**
     * Serialises an empty list, giving "[]", used as the fallback when no badge list has been
     * saved.
     */
    private String getDefaultMessageValue() {

        List<String> strings = new ArrayList<>();

        Gson gson = new Gson();
        return gson.toJson(strings);
    }

    /**
     * Reads the stored JSON under "firstNewMessage_2" and parses it back into a list of titles for
     * the containment check in getView.
     */
    private List<String> findMessageModuleLists() {
        String messageDefaultValue = getDefaultMessageValue();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        String values = Tools.getBusLiftParam("firstNewMessage_2", messageDefaultValue);
        Gson gson = new Gson();
        return gson.fromJson(values, type);
    }


    static class MsgTypeViewHolder {

        TextView msgTv;
        TextView timeTv;
        ImageView iconIv;
        BadgeView badgeView;

        TextView titleTv;


        public MsgTypeViewHolder(View convertView) {

            msgTv = (TextView) convertView.findViewById(R.id.all_msg_type_item_msg_tv);
            timeTv = (TextView) convertView.findViewById(R.id.all_msg_type_item_time_tv);
            iconIv = (ImageView) convertView.findViewById(R.id.all_msg_type_item_icon_iv);

            titleTv = (TextView) convertView.findViewById(R.id.all_msg_type_item_title_tv);
            // Each inflated row creates one BadgeView bound to its icon and placed on the left;
            // reused rows keep the same badge and only change its text.
            badgeView = new BadgeView(BusApp.mContext);
            badgeView.setBadgeGravity(Gravity.LEFT);
            badgeView.setTargetView(iconIv);

        }
    }
}
