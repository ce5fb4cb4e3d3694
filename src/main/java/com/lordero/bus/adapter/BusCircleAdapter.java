/*
 * Binds each BusCircleInfo post row: author avatar and badge, emoji-rendered text, an image grid
 * built from the comma-separated image field, and like, read and comment counts. Tapping the
 * avatar opens that author's circle home page when logged in, otherwise the login screen.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.utils.EmojiUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.CircleImageLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusCircleAdapter extends GeneralAdapter<BusCircleInfo>{

	public BusCircleAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView= LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_circle_column_item,parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		BusCircleInfo busCircleInfo=(BusCircleInfo)super.getItem(position);

		// cImg holds comma-separated image URLs; for example "a.jpg,b.jpg" yields two entries, and
		// an empty value leaves the list empty.
		String[] array=null;
		ArrayList<String> picUrlList=new ArrayList<>();
		if(!StringUtils.isEmpty(busCircleInfo.getcImg())){
			array=busCircleInfo.getcImg().split(",");
			picUrlList.addAll(Arrays.asList(array));
		}

		// The recycled layout still holds the previous post's images, so it is emptied before
		// initData adds this post's.
		viewHolder.imageLayout.removeAllViews();
		viewHolder.imageLayout.initData(picUrlList,1, busCircleInfo.getcArticleType());
		// Counted after initData, so the grid is hidden whenever initData added no children.
		int loadCount=viewHolder.imageLayout.getChildCount();

		// A new listener on each bind ties the tap to this row's current post, not to the post the
		// recycled view first showed.
		viewHolder.iconIv.setOnClickListener(new ClickListener(busCircleInfo));

		viewHolder.imageLayout.setVisibility(loadCount==0?View.GONE:View.VISIBLE);

		String urlStr= Tools.getSourceUrl(busCircleInfo.getAvatar());
		RequestOptions requestOptions=new RequestOptions();
		requestOptions.placeholder(R.mipmap.personal_head_ic);
		requestOptions.circleCrop();
		Glide.with(BusApp.mContext).asBitmap().load(urlStr).apply(requestOptions).into(viewHolder.iconIv);

		// Counts are suffixed with 赞 (likes), 阅读 (reads) and 评论 (comments).
		viewHolder.zanNumberTv.setText(busCircleInfo.getcLikes()+"赞");
		viewHolder.readNumberTv.setText(busCircleInfo.getcReadingvolume()+"阅读");
		viewHolder.commentNumberTv.setText(busCircleInfo.getcCommentsNumber()+"评论");

		viewHolder.sendTimeTv.setText(busCircleInfo.getcCreatetime());
		viewHolder.nickNameTv.setText(busCircleInfo.getNickName());

		EmojiUtils.handlerEmojiText(viewHolder.contentTv,busCircleInfo.getcContent(),BusApp.mContext,false);

		// User types 1 to 3 pick a badge and a nickname colour; any other type gets no badge and
		// grey text.
		int resId=0;
		String colorStr="#666666";
		if(busCircleInfo.getUserType()==1){
			resId=R.mipmap.icon_user_type_1;
			colorStr="#fd7c23";
		}else if (busCircleInfo.getUserType()==2){
			resId=R.mipmap.icon_user_type_2;
			colorStr="#248cfc";
		}else if (busCircleInfo.getUserType()==3){
			resId=R.mipmap.icon_user_type_3;
			colorStr="#fc182e";
		}
		viewHolder.typeIv.setImageResource(resId);
		viewHolder.nickNameTv.setTextColor(Color.parseColor(colorStr));
		return convertView;
	}

	/**
	 * Reacts only to the avatar view id; taps on other views do nothing.
	 */
	static class ClickListener extends NoDoubleClickListener{
		private final BusCircleInfo busCircleInfo;

		public ClickListener(BusCircleInfo busCircleInfo){
			this.busCircleInfo=busCircleInfo;
		}

		@Override
		public void onNoDoubleClick(View v) {
			if(v.getId()==R.id.bus_circle_column_item_icon_iv){
				if(UIHelper.checkUserLogin()){
					Intent intent = new Intent(BusApp.mContext, UserCircleHomeActivity.class);
					// The whole post is passed as the busUserInfo extra for the author's page.
					intent.putExtra("busUserInfo", busCircleInfo);
					// The activity is started from the application context, which Android requires
					// to carry FLAG_ACTIVITY_NEW_TASK.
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
		TextView contentTv;
		CircleImageLayout imageLayout;
		TextView sendTimeTv;
		TextView nickNameTv;
		TextView zanNumberTv;
		TextView readNumberTv;
		TextView commentNumberTv;

		public ViewHolder(View view){
			typeIv=(ImageView)view.findViewById(R.id.bus_circle_column_item_type_iv);
			iconIv=(ImageView)view.findViewById(R.id.bus_circle_column_item_icon_iv);
			contentTv=(TextView)view.findViewById(R.id.bus_circle_column_item_content_tv);
			imageLayout=(CircleImageLayout)view.findViewById(R.id.bus_circle_column_item_img_layout);
			sendTimeTv=(TextView)view.findViewById(R.id.bus_circle_column_item_send_time_tv);
			nickNameTv=(TextView)view.findViewById(R.id.bus_circle_column_item_nick_name_tv);
			zanNumberTv=(TextView)view.findViewById(R.id.bus_circle_column_item_zan_number_tv);
			readNumberTv=(TextView)view.findViewById(R.id.bus_circle_column_item_read_number_tv);
			commentNumberTv=(TextView)view.findViewById(R.id.bus_circle_column_item_comment_number_tv);
		}

	}
}
