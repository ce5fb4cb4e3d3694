/*
 * Pages a fixed list of views built by the caller in a ViewPager. Each page is added to the
 * container when shown and removed when the pager drops it, and the view itself serves as the page
 * key.
 */
package com.lordero.bus.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 表情面板的 ViewPager 适配器，每页是一个已建好的表情网格 View。
 */
public class FaceVPAdapter extends PagerAdapter {

    /**
     * The same list the caller passed in; the page count follows its size.
     */
    private final List<View> views;

    public FaceVPAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        // A view can have only one parent, so destroyItem must remove it before the pager shows
        // this position again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
