/*
 * Turns each image URL in the list into a new ConstrainImageView loaded through Glide, with a
 * placeholder while loading and centre crop; unlike the capped variant it shows every item and
 * adds no count label.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.view.ConstrainImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BusCircleImageAdapter2 extends GeneralAdapter<String>{

	public BusCircleImageAdapter2(Context cxt) {
		super(cxt);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConstrainImageView imageView = new ConstrainImageView(BusApp.mContext);
		String url = (String) super.getItem(position);
		// GIFs keep their URL as is; other images get the resize query string.
		if(!Tools.isGif(url))
			url += "?x-oss-process=image/resize,p_30";
		RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_pic).centerCrop();
		Glide.with(BusApp.mContext).load(url).apply(options).into(imageView);
		
		return imageView;
	}
	
	
	
}
