/*
 * Stops the ViewPager from turning pages when a drag starts on an AMap MapView.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 让 ViewPager 中的高德地图 MapView 可以自由拖动，而不被翻页拦截。
 */
public class ViewPagerCompat extends ViewPager {
	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Returning true tells ViewPager the child can scroll, so the drag is left to the map;
		// matching on the exact class name excludes subclasses.
		if (v.getClass().getName().equals("com.amap.api.maps.MapView")) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
