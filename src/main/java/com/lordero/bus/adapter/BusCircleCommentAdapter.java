/*
 * Binds each CircleCommentInfo row: avatar, badge, emoji-rendered text, send time, a floor label
 * from its position, and a quoted parent comment when present. Each row gets two ClickListener
 * instances. One handles the avatar and opens the commenter's circle home page. The other handles
 * the reply button and opens an input dialog carrying the comment's ids. Both send logged-out
 * users to the login screen.
 */
package com.lordero.bus.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lordero.bus.activity.R;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.CircleCommentInfo;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.EmojiUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.InputMethodDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BusCircleCommentAdapter extends GeneralAdapter<CircleCommentInfo> {

	public BusCircleCommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView= LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_circle_comment_item,parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		CircleCommentInfo circleCommentInfo=(CircleCommentInfo)super.getItem(position);
		viewHolder.sendTimeTv.setText(circleCommentInfo.getrTime());

		// Built without a context, so its fragmentManager stays null; it is attached only to the
		// avatar, whose branch never uses it.
		viewHolder.iconIv.setOnClickListener(new ClickListener(circleCommentInfo));

		viewHolder.nickNameTv.setText(circleCommentInfo.getNickName());
		EmojiUtils.handlerEmojiText(viewHolder.contentTv,circleCommentInfo.getrContent(),BusApp.mContext,false);

		String urlStr= Tools.getSourceUrl(circleCommentInfo.getAvatar());
		RequestOptions requestOptions=new RequestOptions();
		requestOptions.placeholder(R.mipmap.personal_head_ic);
		requestOptions.circleCrop();
		Glide.with(BusApp.mContext).asBitmap().load(urlStr).apply(requestOptions).into(viewHolder.iconIv);

		// This constructor casts context to FragmentActivity, so the adapter must be created with
		// one.
		viewHolder.replyTv.setOnClickListener(new ClickListener(context,circleCommentInfo));

		// Positions 0, 1 and 2 get the fixed labels 沙发, 板凳 and 地板; later rows count from one, so
		// position 5 shows 6楼.
		String positionStr=null;
		if(position==0){
			positionStr="沙发";
		}else if (position==1){
			positionStr="板凳";
		}else if (position==2){
			positionStr="地板";
		}else{
			positionStr=(position+1)+"楼";
		}
		viewHolder.positionTv.setText(positionStr);

		// A reply quotes its parent as "nickname 发表于 time", a line break and the parent text. Rows
		// without a parent clear and hide the view so a recycled row shows no old quote.
		if(circleCommentInfo.getParent()!=null){
			CircleCommentInfo parentInfo=circleCommentInfo.getParent();
			String parentContent=parentInfo.getNickName()+" 发表于 " + parentInfo.getrTime()+"\r\n"+parentInfo.getrContent();
			EmojiUtils.handlerEmojiText(viewHolder.parentContentTv,parentContent,BusApp.mContext,false);
			viewHolder.parentContentTv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.parentContentTv.setText(null);
			viewHolder.parentContentTv.setVisibility(View.GONE);
		}

		// Types 1 to 3 choose a small badge and a nickname colour; other types get no badge and
		// grey text.
		int resId=0;
		String colorStr="#666666";
		if(circleCommentInfo.getUserType()==1){
			resId=R.mipmap.icon_user_small_type_1;
			colorStr="#fd7c23";
		}else if (circleCommentInfo.getUserType()==2){
			resId=R.mipmap.icon_user_small_type_2;
			colorStr="#248cfc";
		}else if (circleCommentInfo.getUserType()==3){
			resId=R.mipmap.icon_user_small_type_3;
			colorStr="#fc182e";
		}
		viewHolder.typeIv.setImageResource(resId);
		viewHolder.nickNameTv.setTextColor(Color.parseColor(colorStr));

		return convertView;
	}

	static class ClickListener extends NoDoubleClickListener {

		private final CircleCommentInfo circleCommentInfo;
		/**
		 * Set only by the two-argument constructor; the reply branch needs it to show the dialog.
		 */
		private FragmentManager fragmentManager;
		public ClickListener(Context context, CircleCommentInfo circleCommentInfo){
			fragmentManager=((FragmentActivity)context).getFragmentManager();
			this.circleCommentInfo=circleCommentInfo;
		}

		public ClickListener(CircleCommentInfo circleCommentInfo){
			this.circleCommentInfo=circleCommentInfo;
		}

		@Override
		public void onNoDoubleClick(View v) {
			if(v.getId()==R.id.bus_circle_comment_item_reply_tv){
				if(UIHelper.checkUserLogin()){
					// If the logged-in user's id equals this comment's getId value, a toast
					// refuses the reply.
					if(UserManager.Companion.getInstance().getUserInfo().getId()==circleCommentInfo.getId()){
						UIHelper.showToast("您不能回复自己的评论哦!");
					}else{
						// The dialog receives the comment's rCid as cId, its rId as rId, and the
						// nickname being answered.
						InputMethodDialog inputMethodDialog=new InputMethodDialog();
						Bundle bundle=new Bundle();
						bundle.putInt("cId",circleCommentInfo.getrCid());
						bundle.putInt("rId",circleCommentInfo.getrId());
						bundle.putString("nickName",circleCommentInfo.getNickName());

						inputMethodDialog.setArguments(bundle);
						inputMethodDialog.show(fragmentManager,"inputMethodDialog");
					}
				}else{
					UIHelper.startLoginActivity();
				}

			}else if(v.getId()==R.id.bus_circle_comment_item_icon_iv){
				if(UIHelper.checkUserLogin()){
					// Started from the application context, hence FLAG_ACTIVITY_NEW_TASK; the
					// comment itself is passed as the busUserInfo extra.
					Intent intent = new Intent(BusApp.mContext, UserCircleHomeActivity.class);
					intent.putExtra("busUserInfo", circleCommentInfo);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BusApp.mContext.startActivity(intent);
				}else{
					UIHelper.startLoginActivity();
				}
			}
		}
	}

	static class ViewHolder{
		ImageView typeIv;
		ImageView iconIv;
		TextView replyTv;
		TextView contentTv;
		TextView positionTv;
		TextView sendTimeTv;
		TextView nickNameTv;
		TextView parentContentTv;

		public ViewHolder(View view){
			typeIv=(ImageView)view.findViewById(R.id.bus_circle_comment_item_type_iv);
			iconIv=(ImageView)view.findViewById(R.id.bus_circle_comment_item_icon_iv);
			replyTv=(TextView)view.findViewById(R.id.bus_circle_comment_item_reply_tv);
			contentTv=(TextView)view.findViewById(R.id.bus_circle_comment_item_content_tv);
			positionTv=(TextView)view.findViewById(R.id.bus_circle_comment_item_position_tv);
			sendTimeTv=(TextView)view.findViewById(R.id.bus_circle_comment_item_send_time_tv);
			nickNameTv=(TextView)view.findViewById(R.id.bus_circle_comment_item_nick_name_tv);
			parentContentTv=(TextView)view.findViewById(R.id.bus_circle_comment_item_parent_content_tv);
		}
	}
}
