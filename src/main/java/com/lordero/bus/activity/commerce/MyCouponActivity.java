/*
 * Shows the user's coupons in four tabs, one CouponFragment per tab, under a titled header.
 * initViews builds the fragments from the tab titles, attaches them to a ViewPager, links the
 * TabLayout to it and then replaces each tab's view with a custom text view.
 */
package com.lordero.bus.activity.commerce;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.fragment.CouponFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_coupon);
    }

    @Override
    public void initViews() {
        viewPager = (ViewPager) super.findViewById(R.id.activity_my_coupon_vp);
        leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
        TextView titleTv = (TextView) super.findViewById(R.id.header_layout_content_tv);
        tabLayout = (TabLayout) super.findViewById(R.id.activity_my_coupon_tab_layout);
        // The titles array sets both the number of fragments and the number of custom tab views,
        // so the two always match.
        String[] tabs = {"全部", "未使用", "已使用", "已过期"};
        List<Fragment> fragments = getFragments(tabs);
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the fragment count, four here, so every tab stays created while
        // switching.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        leftIb.setImageResource(R.mipmap.icon_back2);
        viewPager.setCurrentItem(0);
        titleTv.setText("我的优惠券");
        // Must run after setupWithViewPager, because getTabAt returns the tabs that call created
        // from the adapter.
        addTabLayout(tabs);
    }

    private List<Fragment> getFragments(String[] tabs) {
        List<Fragment> fragments = new ArrayList<>();
        // The loop starts at 1, so the tab at position p gets p + 1 as the third argument: 1 for
        // the first tab up to 4 for the last, with -1 as the second argument for every tab.
        for (int i = 1; i <= tabs.length; i++) {
            fragments.add(CouponFragment.newInstance(null, -1, i));
        }
        return fragments;
    }

    private void addTabLayout(String[] tabs) {
        for (int i = 0; i < tabs.length; i++) {
            View view = buildView(tabs[i]);
            // Each title's custom view replaces the default view of the tab at the same index.
            tabLayout.getTabAt(i).setCustomView(view);
        }
    }

    private View buildView(String s) {
        TextView view = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.channel_indicator, null);
        view.setText(s);
        return view;
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
    }
}
