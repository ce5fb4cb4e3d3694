/*
 * Backs a grid for picking up to nine images: each URL becomes a Glide-loaded thumbnail, and while
 * fewer than nine are held an extra trailing cell shows the add-picture icon.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.view.ConstrainImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class BusCirclePushAdapter extends GeneralAdapter<String> {

	public BusCirclePushAdapter(Context cxt) {
		super(cxt);
	}

	@Override
	public int getCount() {
		// With 4 URLs this gives 5 cells, the last being the add cell; at 9 or more no add cell is
		// added.
		return objects.size()<9 ? objects.size()+1 : objects.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ConstrainImageView(BusApp.mContext); // 初始化控件
		// 判断如果是最后一个图标item
		if (objects.size()<9 && position == getCount()-1) {
			imageView.setImageResource(R.mipmap.icon_addpic_focused);

		} else {
			String url = (String)getItem(position);
			RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_pic).centerCrop();
			Glide.with(BusApp.mContext).load(url).apply(options).into(imageView);
		}
		return imageView;
	}


	
	/**
	 * Counts only real images, leaving out the add cell that getCount may include.
	 */
	public int getObjectCount() {
		return objects.size();
	}
	
	
	/**
	 * Returns the backing list itself rather than a copy.
	 */
	public ArrayList<String> getObjects() {
		return objects;
	}
	


	
	
	
}
