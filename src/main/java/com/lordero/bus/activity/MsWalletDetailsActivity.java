/*
 * Shows a bill-details screen: a header with a back icon and title, above a ViewPager of three
 * MsBillDetailsFragment pages linked to a TabLayout. initViews builds the fragment list, links the
 * tabs to the pager and installs the adapter. Only after that does it swap each tab's default view
 * for a custom labelled one, because the tabs exist only once the adapter is set.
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
import com.lordero.bus.fragment.MsBillDetailsFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MsWalletDetailsActivity extends BaseActivity {


    /**
     * TabLayout对象
     */
    private TabLayout tabLayout;

    /**
     * ViewPager对象
     */
    private ViewPager viewPager;

    /**
     * ImageButton 对象
     */
    private ImageButton leftIb;

    /**
     * 适配器
     */
    private BasePagerAdapter pagerAdapter;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_wallet_details);
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) super.findViewById(R.id.activity_wallet_details_tab_layout);
        viewPager = (ViewPager) super.findViewById(R.id.activity_wallet_details_pager_view);
        leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView) super.findViewById(R.id.header_layout_content_tv);
        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(R.string.bill_details);
        List<Fragment> views = getViews();
        pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), views);
        // The limit equals the page count (3), so every page stays alive when switching tabs
        // instead of being recreated.
        viewPager.setOffscreenPageLimit(views.size());
        // Linking before setAdapter works because TabLayout follows the pager's adapter and fills
        // its tabs when the adapter is set on the next line.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        setTabLayout();
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {

    }

    /**
     * Page order matters: the index passed to newInstance (0, 1, 2) lines up with the tab label at
     * the same position in setTabLayout.
     */
    private List<Fragment> getViews() {
        List<Fragment> views = new ArrayList<Fragment>();
        views.add(MsBillDetailsFragment.newInstance(0));
        views.add(MsBillDetailsFragment.newInstance(1));
        views.add(MsBillDetailsFragment.newInstance(2));
        return views;
    }

    /**
     * 初始化tab按钮
     */
    private void setTabLayout() {
        // Labels must keep the same order and count as getViews; an extra label would ask getTabAt
        // for a tab that does not exist.
        String[] tabArr = {"全部", "及时付款", "延时付款"};
        for (int i = 0; i < tabArr.length; i++) {
            View view = buildView(tabArr[i]);
            tabLayout.getTabAt(i).setCustomView(view);
        }
    }

    /**
     * 初始化每个Tab按钮
     */
    private View buildView(String tabName) {
        // Inflating with a null parent returns the layout's root unattached, and it is cast to
        // TextView, so that root must be a TextView.
        TextView tabNameTv = (TextView) LayoutInflater.from(this).inflate(R.layout.view_pager_indicator, null);
        tabNameTv.setText(tabName);
        return tabNameTv;
    }
}
