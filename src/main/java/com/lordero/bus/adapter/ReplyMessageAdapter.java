/*
 * Binds each BbsMessageInfo to a reply_message_item row, using three sources: the parent comment
 * supplies the avatar, name, time, text and user-type badge, the message's own comment supplies
 * the nested child text, and the message supplies the title. Rows reuse a ViewHolder cached in the
 * view tag, so every bind rewrites each field. Each bind also attaches a new ClickListener to the
 * reply text. On click the listener checks login, refuses when the user's id equals the comment's
 * id, and otherwise opens an InputMethodDialog carrying that parent comment's ids and nickname.
 */
package com.lordero.bus.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BbsMessageInfo;
import com.lordero.bus.entity.CircleCommentInfo;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.EmojiUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.InputMethodDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 回复消息
 */
public class ReplyMessageAdapter extends GeneralAdapter<BbsMessageInfo> {
    public ReplyMessageAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it, since the list adds the returned view itself.
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.reply_message_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BbsMessageInfo bbsMessageInfo = (BbsMessageInfo) getItem(position);
        // Both getCircleCommentInfo() and its getParent() must be non-null here, or this throws;
        // all header fields below come from the parent.
        CircleCommentInfo parentComment = bbsMessageInfo.getCircleCommentInfo().getParent();
        holder.timeTv.setText(parentComment.getrTime());
        holder.nameTv.setText(parentComment.getNickName());
        holder.titleTv.setText(bbsMessageInfo.getcTitle());
        String sourceUrl = Tools.getSourceUrl(parentComment.getAvatar());
        EmojiUtils.handlerEmojiText(holder.contentTv,parentComment.getrContent(), BusApp.mContext,false);
        RequestOptions placeholder = new RequestOptions()
                .placeholder(R.mipmap.personal_head_ic)
                .circleCrop();
        // The placeholder shows until the avatar loads, and the result is cropped to a circle.
        Glide.with(BusApp.mContext)
                .asBitmap()
                .load(sourceUrl)
                .apply(placeholder)
                .into(holder.iconIv);
        // A new listener is made on every bind so a recycled row always replies to the current
        // item's parent comment; context must be a FragmentActivity for the cast in ClickListener.
        holder.replyTv.setOnClickListener(new ClickListener(context,parentComment));
        CircleCommentInfo circleCommentInfo = bbsMessageInfo.getCircleCommentInfo();
        EmojiUtils.handlerEmojiText(holder.chileContentTv,circleCommentInfo.getrContent(),BusApp.mContext,false);
        // The defaults are reassigned on every bind so a recycled row drops the previous badge:
        // any user type other than 1 to 3 gives icon 0, which clears the ImageView, and #333333.
        // For example, type 2 gives icon_user_big_type_2 and #248cfc.
        int icon =  0;
        String color = "#333333";
        if (parentComment.getUserType() == 1){
            icon = R.mipmap.icon_user_big_type_1;
            color = "#fd7c23";
        }else if (parentComment.getUserType() == 2){
            icon = R.mipmap.icon_user_big_type_2;
            color = "#248cfc";
        }else if (parentComment.getUserType() == 3){
            icon = R.mipmap.icon_user_big_type_3;
            color = "#fc182e";
        }
        holder.typeIv.setImageResource(icon);
        holder.nameTv.setTextColor(Color.parseColor(color));
        return convertView;
    }

    static class ViewHolder {
        ImageView typeIv;
        TextView timeTv;
        ImageView iconIv;
        TextView nameTv;
        TextView titleTv;
        TextView replyTv;
        TextView contentTv;
        TextView chileContentTv;

        public ViewHolder(View view) {
            timeTv = view.findViewById(R.id.reply_message_item_time_tv);
            typeIv = view.findViewById(R.id.reply_message_item_type_iv);
            iconIv = view.findViewById(R.id.reply_message_item_icon_iv);
            nameTv = view.findViewById(R.id.reply_message_item_name_tv);
            titleTv = view.findViewById(R.id.reply_message_item_title_tv);
            replyTv = view.findViewById(R.id.reply_message_item_reply_tv);
            contentTv = view.findViewById(R.id.reply_message_item_content_tv);
            chileContentTv = view.findViewById(R.id.reply_message_item_chile_content_tv);
        }
    }

    static class ClickListener extends NoDoubleClickListener {
        /**
         * Only the Context constructor sets this; the one-argument constructor leaves it null.
         */
        private FragmentManager fragmentManager;
        private final CircleCommentInfo circleCommentInfo;

        public ClickListener(Context mContext, CircleCommentInfo circleCommentInfo){
            // Throws ClassCastException unless the context is a FragmentActivity; this takes the
            // platform android.app.FragmentManager, not the support one.
            fragmentManager = ((FragmentActivity)mContext).getFragmentManager();
            this.circleCommentInfo = circleCommentInfo;
        }

        public ClickListener(CircleCommentInfo circleCommentInfo){
            this.circleCommentInfo = circleCommentInfo;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Reacts only to the reply text view; clicks from any other view are ignored.
            if (v.getId() != R.id.reply_message_item_reply_tv) {
                return;
            }
            if (UIHelper.checkUserLogin()) {
                // Compares the logged-in user's id with the comment's getId(); when they are
                // equal, a toast is shown instead of the dialog.
                if (UserManager.Companion.getInstance().getUserInfo().getId() == circleCommentInfo.getId()) {
                    UIHelper.showToast("您不能回复自己的评论哦!");
                } else {
                    InputMethodDialog inputMethodDialog = new InputMethodDialog();
                    Bundle bundle = new Bundle();
                    // The dialog receives cId from getrCid(), rId from getrId() and the nickname
                    // to address, all read from the parent comment passed in at bind time.
                    bundle.putInt("cId", circleCommentInfo.getrCid());
                    bundle.putInt("rId", circleCommentInfo.getrId());
                    bundle.putString("nickName", circleCommentInfo.getNickName());
                    inputMethodDialog.setArguments(bundle);
                    inputMethodDialog.show(fragmentManager, "inputMethodDialog");
                }
            } else {
                // Users who are not logged in are sent to the login screen instead.
                UIHelper.startLoginActivity();
            }
        }
    }
}
