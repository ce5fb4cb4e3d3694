/*
 * Binds each AttentionFansInfo row: avatar, nickname, time, and a user-type badge that also
 * colours the nickname. Rows are recycled through a ViewHolder stored in the view tag.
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
import com.lordero.bus.entity.AttentionFansInfo;
import com.lordero.bus.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class AttentionFansAdapter extends GeneralAdapter<AttentionFansInfo>{

	public AttentionFansAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated once and its ViewHolder cached in the tag; recycled rows reuse
		// it, so every field below must be reset on each call.
		if(convertView==null){
			convertView= LayoutInflater.from(BusApp.mContext).inflate(R.layout.attention_fans_item,parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		AttentionFansInfo attentionFansInfo=(AttentionFansInfo)super.getItem(position);

		String urlStr= Tools.getSourceUrl(attentionFansInfo.getAvatar());
		RequestOptions requestOptions=new RequestOptions();
		requestOptions.placeholder(R.mipmap.personal_head_ic);
		requestOptions.circleCrop();
		// Glide loads the avatar as a circle-cropped bitmap, showing the default head image until
		// the load completes.
		Glide.with(BusApp.mContext).asBitmap().load(urlStr).apply(requestOptions).into(viewHolder.avatarIv);

		viewHolder.nickNameTv.setText(attentionFansInfo.getNickName());
		viewHolder.timeTv.setText(attentionFansInfo.getTime());

		// These defaults apply to user types other than 1, 2 or 3: resource id 0 clears the badge
		// and the nickname turns grey, which also wipes a recycled row's old badge.
		int resId=0;
		String colorStr="#666666";
		if(attentionFansInfo.getUserType()==1){
			resId=R.mipmap.icon_user_type_1;
			colorStr="#fd7c23";
		}else if (attentionFansInfo.getUserType()==2){
			resId=R.mipmap.icon_user_type_2;
			colorStr="#248cfc";
		}else if (attentionFansInfo.getUserType()==3){
			resId=R.mipmap.icon_user_type_3;
			colorStr="#fc182e";
		}
		viewHolder.typeIv.setImageResource(resId);
		viewHolder.nickNameTv.setTextColor(Color.parseColor(colorStr));
		return convertView;
	}

	static class ViewHolder{

		TextView nickNameTv;
		ImageView avatarIv;
		TextView timeTv;
		ImageView typeIv;

		public ViewHolder(View view){
			nickNameTv=(TextView)view.findViewById(R.id.attention_fans_item_nick_name_tv);
			avatarIv=(ImageView)view.findViewById(R.id.attention_fans_item_avatar_iv);
			timeTv=(TextView)view.findViewById(R.id.attention_fans_item_time_tv);
			typeIv=(ImageView)view.findViewById(R.id.attention_fans_item_type_iv);
		}

	}
}
