/*
 * Shows the coupon center for the application's current activity: a banner and a tabbed pager with
 * one CouponFragment per coupon category. initViews sizes the banner and requests the categories
 * through CouponTypePresenter. findDataCallBack then loads the banner image from the result's top
 * URL and builds the pages and custom tabs. The right header button opens coupon search.
 */
package com.lordero.bus.activity.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.ActivityInfo;
import com.lordero.bus.entity.CouponCategoryInfo;
import com.lordero.bus.entity.CouponCategoryList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.fragment.CouponFragment;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.CouponTypePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CouponCenterActivity extends BaseMvpActivity<IBaseView, CouponTypePresenter> implements IBaseView {

    private ViewPager   viewPager;
    private TabLayout   tabLayout;
    private ImageButton leftIb;
    private ImageButton rightIb;
    private ImageView   bannerIv;
    /**
     * Adapter for the category pages, created only after a successful category result.
     */
    private BasePagerAdapter pagerAdapter;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coupon_center);
    }

    @Override
    public void initViews() {
        int width = getResources().getDisplayMetrics().widthPixels;
        viewPager = (ViewPager) super.findViewById(R.id.activity_coupon_center_vp);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        rightIb = super.findViewById(R.id.header_layout_right_operate_ib);
        bannerIv = super.findViewById(R.id.activity_coupon_center_banner_iv);
        tabLayout = super.findViewById(R.id.activity_coupon_center_tab_layout);
        // Only the banner's size is set here; its image is loaded later from the category result,
        // not from the activity info.
        UIHelper.setImageLayoutParams(width, Constants.BANNER_SCALE, bannerIv);
        ActivityInfo activityInfo = ((BusApp) super.getApplication()).getActivityInfo();
        // The activity id selects which coupon categories are requested; the pager stays empty
        // until findDataCallBack gets a successful result.
        mPresenter.findCouponCategory(activityInfo.getId());
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Requires both the SUCCESS status and code 101; anything else shows the failure toast.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            Type type = new TypeToken<CouponCategoryList>() {
            }.getType();
            Gson gson = new Gson();
            // The data is one object that holds both the top banner URL and the category list.
            CouponCategoryList couponCategoryList = gson.fromJson(result.getData(), type);
            if (couponCategoryList != null) {
                // The banner is loaded even when the category list is empty, so a result with no
                // categories still updates the image.
                String url = Tools.getSourceUrl(couponCategoryList.getTopurl());
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.coupon_center_banner)
                        .centerCrop();
                Glide.with(BusApp.mContext)
                        .asBitmap()
                        .load(url)
                        .apply(options)
                        .into(bannerIv);
                List<CouponCategoryInfo> list = couponCategoryList.getList();
                // A null or empty list leaves no pages or tabs and shows no message.
                if (list != null && list.size() > 0) {
                    List<Fragment> fragmentList = getFragments(list);
                    pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), fragmentList);
                    viewPager.setAdapter(pagerAdapter);
                    // An offscreen limit equal to the page count keeps every coupon page alive
                    // when switching tabs.
                    viewPager.setOffscreenPageLimit(fragmentList.size());
                    // This creates the tabs that addTabLayout then fills, so it must run first;
                    // getTabAt(i) returns tabs made here.
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.setCurrentItem(0);
                    addTabLayout(list);
                }
            }
        } else {
            UIHelper.showToast(result, "获取数据失败,请稍后重试!");
        }
    }

    private List<Fragment> getFragments(List<CouponCategoryInfo> list) {
        List<Fragment> fragmentList = new ArrayList<>();
        for (CouponCategoryInfo info : list) {
            // Each page gets its category info plus two -1 arguments, the same for every category.
            CouponFragment fragment = CouponFragment.newInstance(info, -1, -1);
            fragmentList.add(fragment);
        }
        return fragmentList;
    }

    /**
     * Tab i gets category i's name, matching the fragment order produced by getFragments.
     */
    private void addTabLayout(List<CouponCategoryInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = buildView(list.get(i).getCname());
            tabLayout.getTabAt(i).setCustomView(view);
        }
    }

    private View buildView(String text) {
        TextView mTab = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.channel_indicator, null);
        mTab.setText(text);
        return mTab;
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
        rightIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Only the right header button is handled in this method; it opens coupon search.
        if (v.getId() == R.id.header_layout_right_operate_ib) {
            Intent intent = new Intent(this, CouponSearchActivity.class);
            super.startActivity(intent);
        }
    }

    @Override
    public CouponTypePresenter createPresenter() {
        return new CouponTypePresenter();
    }
}
