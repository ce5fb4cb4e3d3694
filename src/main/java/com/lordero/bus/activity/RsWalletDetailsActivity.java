/*
 * Shows a bill-history screen with three swipeable tabs, each an RsBillDetailsFragment created
 * with type 1, 2 or 3. initViews builds the fragment list, hands it to a BasePagerAdapter on a
 * ViewPager, links the TabLayout to that pager and then swaps each tab's default view for an
 * inflated text label. Labels are matched to fragments purely by position, so the fragment list
 * and the label array must keep the same length and order.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.fragment.RsBillDetailsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class RsWalletDetailsActivity extends BaseActivity {
    private TabLayout tabLayout;
    private BasePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ImageButton leftIb;
    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallet_details);
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.activity_wallet_details_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.activity_wallet_details_pager_view);
        leftIb = (ImageButton)findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);

        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(R.string.bill_details);

        List<Fragment> views = getViews();
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), views);
        // The limit equals the page count (3), so every fragment stays alive while the user swipes
        // between tabs instead of being rebuilt.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Runs after setAdapter so the tabs generated from the adapter already exist when custom
        // views are attached to them.
        setTabLayout();
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {

    }

    /**
     * 页面
     */
    private List<Fragment> getViews() {
        List<Fragment> views = new ArrayList<>();
        views.add(RsBillDetailsFragment.newInstance(1));
        views.add(RsBillDetailsFragment.newInstance(2));
        views.add(RsBillDetailsFragment.newInstance(3));
        return views;
    }

    /**
     * Label i goes onto tab i, which shows fragment i from getViews; adding a page means adding a
     * label here as well.
     */
    private void setTabLayout() {
        String[] tabTxt = {"充值记录","消费记录","领券记录"};
        for (int i = 0; i < tabTxt.length; i++) {
            View inflate = buildView(tabTxt[i]);
            tabLayout.getTabAt(i).setCustomView(inflate);
        }
    }

    private View buildView(String txt) {
        LayoutInflater inflater= LayoutInflater.from(this);
        // The layout's root must be a TextView for this cast; inflating with a null parent drops
        // its root layout params.
        TextView viewPagerTv = (TextView) inflater.inflate(R.layout.view_pager_indicator,null);
        viewPagerTv.setText(txt);
        return viewPagerTv;
    }
}
