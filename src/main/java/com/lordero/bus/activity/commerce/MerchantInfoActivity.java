/*
 * Shows one merchant's details: a header with its name and two images, a join button, and a
 * two-tab pager holding the merchant's coupons and its description page. initViews reads the
 * merchant id from the launching intent and requests the details; findDataCallBack then fills the
 * header, builds the pager and styles the tabs. The activity also listens on the shared DataChange
 * observable, where the pages report whether the outer drag layout may take touches, and it stops
 * listening in onDestroy. The status taken from the details decides whether the join button opens
 * the scanner screen.
 */
package com.lordero.bus.activity.commerce;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.CaptureMicaActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.EnableInfo;
import com.lordero.bus.entity.MerchantInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.fragment.CouponFragment;
import com.lordero.bus.fragment.WebFragment;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MerchantPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.observer.DataWatcher;
import com.lordero.bus.utils.BlurTransformation;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.DragScrollLayout;
import com.lordero.bus.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MerchantInfoActivity extends BaseMvpActivity<IBaseView, MerchantPresenter>
        implements DataWatcher, IBaseView {
    private ImageView smallIcoIv;
    private DragScrollLayout dragScrollLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private ImageView maxIconIv;
    private Button joinBt;
    private TextView nameTv;
    private View topView, bottomView;
    private ImageButton leftIb;
    /**
     * Merchant id from the "mId" intent extra, or -1 when the extra is absent.
     */
    private int mId;
    /**
     * Stays -1 until details arrive, so a join tap before then only shows the toast.
     */
    private int status = -1;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_merchant_info);
    }

    @Override
    public void initViews() {
        dragScrollLayout = (DragScrollLayout) super.findViewById(R.id.activity_merchant_info_drag_view);
        smallIcoIv = (ImageView) super.findViewById(R.id.activity_merchant_info_smallico_iv);
        tabLayout = (TabLayout) super.findViewById(R.id.activity_merchant_info_tab_layout);
        viewPager = (ViewPager) super.findViewById(R.id.activity_merchant_info_pager_view);
        maxIconIv = (ImageView) super.findViewById(R.id.activity_merchant_info_maxico_iv);
        joinBt = (Button) super.findViewById(R.id.activity_merchant_info_join_bt);
        nameTv = (TextView) super.findViewById(R.id.activity_merchant_info_name_tv);
        mId = super.getIntent().getIntExtra("mId", -1);
        leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
        // This registration is undone in onDestroy; without that the shared observable would keep
        // calling update on a destroyed activity.
        DataChange.Instance().addObserver(this);
        // The drag layout's first and second children are taken by position, so the layout file
        // must keep them in that order.
        topView = dragScrollLayout.getChildAt(0);
        bottomView = dragScrollLayout.getChildAt(1);
        // The pager is built only when this request answers, so viewPager has no adapter until
        // findDataCallBack runs.
        mPresenter.findMerchantDetail(mId, true);
    }

    @Override
    public void initListener() {
        bottomView.setOnClickListener(new BaseActivity.ClickListener());
        topView.setOnClickListener(new BaseActivity.ClickListener());
        leftIb.setOnClickListener(new BaseActivity.ClickListener());
        joinBt.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        switch (v.getId()) {
            case R.id.activity_merchant_info_join_bt: //参与活动
                // status holds the value from the last merchant detail response; only 1 opens
                // CaptureMicaActivity, with a type extra of 2.
                if (status == 1) {
                    Intent intent = new Intent(this, CaptureMicaActivity.class);
                    intent.putExtra("type", 2);
                    super.startActivity(intent);
                } else {
                    UIHelper.showToast("活动暂未开始!");
                }
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every notification is cast to ObserverInfo; only type 3 is handled, and its payload is
        // expected to be an EnableInfo.
        ObserverInfo observerInfo = (ObserverInfo) arg;
        switch (observerInfo.getType()) {
            case 3://通知控制fagment拖动事件
                EnableInfo enableInfo = (EnableInfo) observerInfo.getObject();
                // A page's request is applied only while that page is showing: type 1 pairs with
                // page 1 and type 2 with page 0, matching the order built in getViews, so a
                // request from a page not currently shown is ignored.
                int currentItem = viewPager.getCurrentItem();
                if (currentItem == 1 && enableInfo.getType() == 1) {//商家信息页
                    dragScrollLayout.setTouchMode(enableInfo.isEnable());
                } else if (currentItem == 0 && enableInfo.getType() == 2) {//优惠券页
                    dragScrollLayout.setTouchMode(enableInfo.isEnable());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        DataChange.Instance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public MerchantPresenter createPresenter() {
        return new MerchantPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // A failed status, a wrong code or a null parse all fall through to the toast at the end;
        // the success branch returns early so that toast is skipped.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            MerchantInfo merchantInfo = new Gson().fromJson(result.getData(), MerchantInfo.class);
            if (merchantInfo != null) {
                status = merchantInfo.getStatus();
                nameTv.setText(merchantInfo.getMname());
                // The small icon is drawn circle-cropped over its placeholder; the large image
                // below has its own placeholder and is passed through BlurTransformation(10).
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.default_merchant_icon)
                        .circleCrop();
                //加载
                Glide.with(BusApp.mContext)
                        .asBitmap()
                        .load(merchantInfo.getMicourl())
                        .apply(options)
                        .into(smallIcoIv);

                options = new RequestOptions()
                        .placeholder(R.mipmap.default_merchant_bg)
                        .transform(new BlurTransformation(10));
                Glide.with(BusApp.mContext)
                        .asBitmap()
                        .load(merchantInfo.getMaxurl())
                        .apply(options)
                        .into(maxIconIv);

                List<Fragment> list = getViews(merchantInfo);
                pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), list);
                // The limit equals the fragment count, two here, so both pages stay created while
                // the user switches tabs.
                viewPager.setOffscreenPageLimit(list.size());
                // setupWithViewPager runs before setAdapter; the TabLayout then builds its tabs
                // when the adapter arrives, and setTabLayout needs those tabs to exist before it
                // can fetch them with getTabAt.
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                // The join button is enabled only once details have loaded, and by then status has
                // been set.
                joinBt.setEnabled(true);
                setTabLayout();
                return;
            }
        }
        UIHelper.showToast(result, "没有找到相关的商户信息!");
    }

    /**
     * 设置TAB间隔
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private tab strip by reflection; material's TabLayout names it
        // "slidingTabIndicator" (the old support TabLayout's "mTabStrip" is gone).
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStripField = null;
        try {
            tabStripField = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
        }

        tabStripField.setAccessible(true);
        LinearLayout tabStrip = null;
        try {
            tabStrip = (LinearLayout) tabStripField.get(tabs);
        } catch (IllegalAccessException e) {
        }

        // Dip values are converted with the system display metrics: 45 dip on a density of 2.0
        // gives 90 pixels on each side.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));
        // Each tab view loses its padding and gets zero width with weight 1, so all tabs share the
        // strip equally, each with the converted margins on both sides.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * The order here fixes the tab positions, coupons at index 0 and description at index 1, which
     * update and setTabLayout both rely on.
     */
    private List<Fragment> getViews(MerchantInfo info) {
        List<Fragment> fragments = new ArrayList<>();
        // 优惠券
        fragments.add(CouponFragment.newInstance(null, info.getId(), -1));
        //商家信息描述
        fragments.add(WebFragment.newInstance(info.getMdes()));
        return fragments;
    }

    private void setTabLayout() {
        // Titles are matched to tabs by index, so they must follow the fragment order from
        // getViews.
        String[] titles = {"商家优惠券", "商家信息"};
        for (int i = 0; i < titles.length; i++) {
            View view = buildView(titles[i]);
            tabLayout.getTabAt(i).setCustomView(view);
        }
        // Runs after the custom views are set, so the margin changes apply to the finished tab
        // views.
        setIndicator(tabLayout, 45, 45);
    }

    private View buildView(String name) {
        // Inflated with no parent; the layout's root must be a TextView for the cast to hold.
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.view_pager_indicator, null);
        tv.setTextColor(Color.parseColor("#212121"));
        tv.setText(name);
        return tv;
    }
}
