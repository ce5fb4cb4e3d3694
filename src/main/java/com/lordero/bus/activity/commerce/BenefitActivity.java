/*
 * Shows the benefits home screen for the current activity held by the application: a banner,
 * shortcut buttons and a tabbed pager of merchant lists. initViews loads the banner and asks the
 * ActivityPresenter for that activity's categories. The answer comes back in findDataCallBack,
 * which builds one MerchantFragment and one custom tab per category. Clicks go through
 * onDelayClick, where the banner, my-coupon, bill and scan targets first require a logged-in user
 * and otherwise open the login screen. Search and the referral page open directly.
 */
package com.lordero.bus.activity.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.activity.CaptureMicaActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.ActivityCategoryInfo;
import com.lordero.bus.entity.ActivityInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.fragment.MerchantFragment;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.ActivityPresenter;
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

public class BenefitActivity extends BaseMvpActivity<IBaseView, ActivityPresenter> implements IBaseView {

    private TabLayout      tabLayout;
    private ImageButton    leftIb;
    private ImageView      bannerIv;
    private View           billView;
    private View           scanView;
    private View           searchView;
    private Button         referralBt;
    private Button         myCouponBt;
    private ViewPager      viewPager;
    /**
     * Holds one fragment per category; a new adapter is built each time a successful category
     * result arrives.
     */
    private BasePagerAdapter pagerAdapter;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_benefit);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) super.findViewById(R.id.activity_benefit_vp);
        // Screen width in pixels, passed with BANNER_SCALE to size the banner image view before
        // the image loads.
        int width = getResources().getDisplayMetrics().widthPixels;
        billView = super.findViewById(R.id.activity_benefit_bill_ib);
        scanView = super.findViewById(R.id.activity_benefit_scan_ib);
        bannerIv = super.findViewById(R.id.activity_benefit_banner_iv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        searchView = super.findViewById(R.id.activity_benefit_search_ib);
        referralBt = super.findViewById(R.id.activity_benefit_referral_bt);
        tabLayout = super.findViewById(R.id.activity_benefit_tab_layout);
        myCouponBt = super.findViewById(R.id.activity_benefit_my_coupon_bt);

        UIHelper.setImageLayoutParams(width, Constants.BANNER_SCALE, bannerIv);
        // The current activity comes from the application object; its banner URL and its id drive
        // both the image and the category request.
        ActivityInfo activityInfo = ((BusApp) super.getApplication()).getActivityInfo();
        String url = Tools.getSourceUrl(activityInfo.getBannerurl());
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.activity_banner_default)
                .centerCrop();
        Glide.with(BusApp.mContext)
                .asBitmap()
                .load(url)
                .apply(options)
                .into(bannerIv);
        leftIb.setImageResource(R.mipmap.back_icon);
        // Tabs and pages are built only in findDataCallBack, so the pager stays empty until a
        // successful result arrives.
        mPresenter.findActivityCategory(activityInfo.getId());
    }

    @Override
    protected void initListener() {
        leftIb.setOnClickListener(new ClickListener());
        bannerIv.setOnClickListener(new ClickListener());
        scanView.setOnClickListener(new ClickListener());
        billView.setOnClickListener(new ClickListener());
        referralBt.setOnClickListener(new ClickListener());
        myCouponBt.setOnClickListener(new ClickListener());
        searchView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The banner, my-coupon, bill and scan branches each check login first; a guest is sent to
        // the login screen instead of the target.
        if (v.getId() == R.id.activity_benefit_banner_iv) {
            if (UIHelper.checkUserLogin()) {
                Intent intent = new Intent(this, CouponCenterActivity.class);
                startActivity(intent);
            } else {
                UIHelper.startLoginActivity();
            }
        } else if (v.getId() == R.id.activity_benefit_my_coupon_bt) {
            if (UIHelper.checkUserLogin()) {
                Intent intent = new Intent(this, MyCouponActivity.class);
                startActivity(intent);
            } else {
                UIHelper.startLoginActivity();
            }
        } else if (v.getId() == R.id.activity_benefit_bill_ib) {
            if (UIHelper.checkUserLogin()) {
                startActivity(new Intent(this, XpenseTrackerActivity.class));
            } else {
                UIHelper.startLoginActivity();
            }
        } else if (v.getId() == R.id.activity_benefit_search_ib) {
            // Merchant search opens without a login check.
            startActivity(new Intent(this, MerchantSearchActivity.class));
        } else if (v.getId() == R.id.activity_benefit_scan_ib) {
            if (UIHelper.checkUserLogin()) {
                Intent intent = new Intent(this, CaptureMicaActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            } else {
                UIHelper.startLoginActivity();
            }
        } else if (v.getId() == R.id.activity_benefit_referral_bt) {
            // The referral button opens a fixed introduction page in the web view screen without
            // needing a login.
            WebInfo webInfo = new WebInfo("活动介绍", "http://app-host.example/Home/hdabout");
            Intent intent = new Intent(this, NetWebActivity.class);
            intent.putExtra("webInfo", webInfo);
            startActivity(intent);
        }
    }

    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Success needs both the SUCCESS status and code 101; any other combination, including a
        // success status with another code, shows the failure toast.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            // The TypeToken keeps the generic List element type, so Gson builds
            // ActivityCategoryInfo objects rather than untyped maps.
            Type type = new TypeToken<List<ActivityCategoryInfo>>() {
            }.getType();
            Gson gson = new Gson();
            List<ActivityCategoryInfo> list = gson.fromJson(result.getData(), type);
            // A null or empty list leaves the pager and tabs untouched and shows no message.
            if (list != null && list.size() > 0) {
                List<Fragment> fragmentList = getFragments(list);
                pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(), fragmentList);
                viewPager.setAdapter(pagerAdapter);
                // Setting the offscreen limit to the page count keeps every category fragment
                // alive while switching tabs; with 4 categories, all 4 stay loaded.
                viewPager.setOffscreenPageLimit(fragmentList.size());
                // setupWithViewPager creates one tab per adapter page, and these tabs must exist
                // before addTabLayout fetches them with getTabAt.
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setCurrentItem(0);
                addTabLayout(list);
            }
        } else {
            UIHelper.showToast(result, "获取数据失败,请稍后重试!");
        }
    }

    /**
     * Fragments are built in list order, so fragment i lines up with tab i in addTabLayout.
     */
    private List<Fragment> getFragments(List<ActivityCategoryInfo> list) {
        List<Fragment> fragmentList = new ArrayList<>();
        for (ActivityCategoryInfo info : list) {
            MerchantFragment fragment = MerchantFragment.newInstance(info);
            fragmentList.add(fragment);
        }
        return fragmentList;
    }

    /**
     * Replaces each tab's default view with an inflated label showing the category name; index i
     * matches the i-th fragment.
     */
    private void addTabLayout(List<ActivityCategoryInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = buildView(list.get(i).getCname());
            tabLayout.getTabAt(i).setCustomView(view);
        }
    }

    private View buildView(String text) {
        // Inflating with a null parent gives a standalone TextView, which the tab then hosts as
        // its custom view.
        TextView mTab = (TextView) LayoutInflater.from(this).inflate(R.layout.channel_indicator, null);
        mTab.setText(text);
        return mTab;
    }
}
