/*
 * Binds comment messages for forum posts: each row shows the commenter's avatar, name, time,
 * emoji-rendered content and the post title, plus a reply button. The name colour and badge depend
 * on the commenter's user type. Tapping reply goes through ClickListener, which requires a
 * logged-in user, refuses replies to one's own comment and otherwise opens InputMethodDialog with
 * the ids it needs.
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

public class CommentMessageAdapter extends GeneralAdapter<BbsMessageInfo> {

    public CommentMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.comment_message_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BbsMessageInfo bbsMessageInfo = (BbsMessageInfo) getItem(position);
        CircleCommentInfo circleCommentInfo = bbsMessageInfo.getCircleCommentInfo();
        viewHolder.timeTv.setText(circleCommentInfo.getrTime());
        viewHolder.nameTv.setText(circleCommentInfo.getNickName());
        viewHolder.titleTv.setText(bbsMessageInfo.getcTitle());
        //遍历显示表情
        String sourceUrl = Tools.getSourceUrl(circleCommentInfo.getAvatar());
        // EmojiUtils renders the content into contentTv, so the text is not set directly here.
        EmojiUtils.handlerEmojiText(viewHolder.contentTv, circleCommentInfo.getrContent(), BusApp.mContext, false);
        // Glide shows the placeholder head icon until the avatar loads, then crops the result to a
        // circle.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.personal_head_ic)
                .circleCrop();
        // A new listener is attached on every bind, so a recycled row always replies to the
        // comment it currently shows.
        viewHolder.replyTv.setOnClickListener(new ClickListener(context, circleCommentInfo));
        Glide.with(BusApp.mContext).asBitmap().load(sourceUrl).apply(options).into(viewHolder.iconIv);
        // These defaults cover user types other than 1 to 3: resource 0 clears the badge image and
        // the name turns dark grey. Both values are set on every bind because rows are reused.
        int drawable = 0;
        String color = "#333333";
        if (circleCommentInfo.getUserType() == 1) {
            drawable = R.mipmap.icon_user_big_type_1;
            color = "#fd7c23";
        } else if (circleCommentInfo.getUserType() == 2) {
            drawable = R.mipmap.icon_user_big_type_2;
            color = "#248cfc";
        } else if (circleCommentInfo.getUserType() == 3) {
            drawable = R.mipmap.icon_user_big_type_3;
            color = "#fc182e";
        }
        viewHolder.typeIv.setImageResource(drawable);
        viewHolder.nameTv.setTextColor(Color.parseColor(color));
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

        public ViewHolder(View convertView) {
            typeIv = (ImageView) convertView.findViewById(R.id.comment_message_item_type_iv);
            timeTv = (TextView) convertView.findViewById(R.id.comment_message_item_time_tv);
            iconIv = (ImageView) convertView.findViewById(R.id.comment_message_item_icon_iv);
            nameTv = (TextView) convertView.findViewById(R.id.comment_message_item_name_tv);
            titleTv = (TextView) convertView.findViewById(R.id.comment_message_item_title_tv);
            replyTv = (TextView) convertView.findViewById(R.id.comment_message_item_reply_tv);
            contentTv = (TextView) convertView.findViewById(R.id.comment_message_item_content_tv);
        }
    }

    /**
     * Reply button handler; as a NoDoubleClickListener subclass, it handles taps in
     * onNoDoubleClick.
     */
    static class ClickListener extends NoDoubleClickListener {
        private final CircleCommentInfo circleCommentInfo;
        private FragmentManager fragmentManager;

        public ClickListener(Context mContext, CircleCommentInfo circleCommentInfo) {
            // The context must be a FragmentActivity or this cast throws; getFragmentManager()
            // supplies the platform fragment manager that show() uses later.
            fragmentManager = ((FragmentActivity) mContext).getFragmentManager();
            this.circleCommentInfo = circleCommentInfo;
        }

        /**
         * Stores only the comment; this constructor does not assign fragmentManager.
         */
        public ClickListener(CircleCommentInfo circleCommentInfo) {
            this.circleCommentInfo = circleCommentInfo;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Only the reply view is handled; taps on other views do nothing.
            if(v.getId()==R.id.comment_message_item_reply_tv){
                if (UIHelper.checkUserLogin()) {
                    int id = UserManager.Companion.getInstance().getUserInfo().getId();
                    // Compares the logged-in user's id with the comment's id field. Equal ids mean
                    // the user's own comment, which gets a toast instead of a dialog.
                    if (id == circleCommentInfo.getId()) {
                        UIHelper.showToast("您不能回复自己的评论哦!");
                    } else {
                        InputMethodDialog inputMethodDialog=new InputMethodDialog();
                        // The dialog receives getrCid() as "cId", getrId() as "rId" and the
                        // commenter's nickname, all through its arguments bundle.
                        Bundle bundle=new Bundle();
                        bundle.putInt("cId",circleCommentInfo.getrCid());
                        bundle.putInt("rId",circleCommentInfo.getrId());
                        bundle.putString("nickName",circleCommentInfo.getNickName());
                        inputMethodDialog.setArguments(bundle);
                        inputMethodDialog.show(fragmentManager,"inputMethodDialog");
                    }
                } else {
                    // Without a login, the tap only opens the login screen.
                    UIHelper.startLoginActivity();
                }
            }
        }
    }
}
