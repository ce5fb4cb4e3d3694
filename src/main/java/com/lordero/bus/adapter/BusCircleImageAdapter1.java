/*
 * Shows at most three thumbnails from a list of image URLs, loading each through Glide into a
 * fresh ConstrainImageView with a placeholder and centre crop. The third cell also carries a
 * translucent label with the total number of images, so a list of 7 URLs shows three pictures and
 * "7张" on the last one.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.view.ConstrainImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BusCircleImageAdapter1 extends GeneralAdapter<String>{

	public BusCircleImageAdapter1(Context cxt) {
		super(cxt);
	}

	@Override
	public int getCount() {
		// Caps the cell count at three: 2 URLs give 2 cells, 5 URLs give 3.
		return objects.size() <= 3 ? objects.size() : 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConstrainImageView imageView = new ConstrainImageView(BusApp.mContext);
		String url = (String) super.getItem(position);
		// Non-GIF URLs get the resize query string appended; GIF URLs are loaded unchanged.
		if(!Tools.isGif(url))
			url += "?x-oss-process=image/resize,p_30";
		RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_pic).centerCrop();
		Glide.with(BusApp.mContext).load(url).apply(options).into(imageView);
		// Only the third cell is wrapped in a RelativeLayout, so the count label can sit at its
		// bottom-right corner over the image; this happens even when there are exactly three URLs.
		if(position == 2) {
			RelativeLayout rl = new RelativeLayout(BusApp.mContext);
			rl.addView(imageView);
			TextView textView = new TextView(BusApp.mContext);
			textView.setTextColor(ContextCompat.getColor(BusApp.mContext, R.color.white));
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			textView.setText(objects.size()+"张");
			textView.setPadding(15,15,15,15);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textView.setBackgroundColor(0x70000000);
			rl.addView(textView,params);
			return rl;
		}
		return imageView;
	}
	
	
	
}
