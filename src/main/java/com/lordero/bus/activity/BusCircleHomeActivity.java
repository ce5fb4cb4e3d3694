/*
 * Shows bus-circle posts split into tabs by community type, plus a banner for new messages.
 * initViews reads typeId from the intent, sets the header title and asks the presenter for
 * community types. findDataCallBack parses the returned JSON, builds one column fragment per type
 * behind a leading "全部" entry, wires ViewPager and TabLayout, and stores the type list in the
 * pager tag for the edit button. The banner appears when the stored "busCircleNewMsg" JSON list is
 * non-empty or a DataChange update of type 4 arrives. Tapping the banner clears that stored list
 * and opens the participate screen.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.CommunityTypeInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.fragment.BusCircleColumnFragment;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.BusCirclePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.observer.DataWatcher;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class BusCircleHomeActivity extends
        BaseMvpActivity<IBaseView, BusCirclePresenter> implements IBaseView,
        DataWatcher {
    private ImageButton leftIb, rightIb;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BasePagerAdapter pagerAdapter;
    private int typeId;
    private View newMsgView;
    private View contentView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_bus_circle_home);
        // Registration is undone in onDestroy; the two calls must stay paired, or the finished
        // activity keeps receiving updates.
        DataChange.Instance().addObserver(this);
    }

    @Override
    protected void initViews() {
        // Defaults to 1 when the extra is missing; 2 and 3 pick other header titles, and the same
        // id goes to every column fragment.
        this.typeId = super.getIntent().getIntExtra("typeId", 1);
        newMsgView = super
                .findViewById(R.id.activity_bus_circle_home_new_msg_tv);
        contentView = super
                .findViewById(R.id.activity_bus_circle_home_content_view);
        viewPager = (ViewPager) super
                .findViewById(R.id.activity_bus_circle_home_content_vp);
        tabLayout = (TabLayout) super
                .findViewById(R.id.activity_bus_circle_home_tab_layout);
        TextView headerLayoutTv = (TextView) super
                .findViewById(R.id.header_layout_content_tv);
        rightIb = super.findViewById(R.id.header_layout_right_operate_ib);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        leftIb.setImageResource(R.mipmap.back_icon);
        rightIb.setImageResource(R.mipmap.icon_edit);
        // The answer arrives asynchronously in findDataCallBack, which fills the pager and reveals
        // contentView.
        mPresenter.findCommunityType(typeId);
        headerLayoutTv.setText(typeId == 2 ? "找工作"
                : (typeId == 3 ? "租房子" : "巴士圈"));
        initListener();
        initNewMsg();
    }

    private void initNewMsg() {
        List<BusCircleInfo> list = findNewMsgBusCircles();
        newMsgView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private ArrayList<BusCircleInfo> findNewMsgBusCircles() {
        // The "[]" default makes Gson return an empty list, not null, when the key is absent, so
        // callers can call size() directly.
        String data = Tools.getBusLiftParam("busCircleNewMsg", "[]");
        Type type = new TypeToken<ArrayList<BusCircleInfo>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(data, type);
    }

    @Override
    protected void initListener() {
        newMsgView.setOnClickListener(new ClickListener());
        rightIb.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(final View v) {
        if (v.getId() == R.id.header_layout_right_operate_ib) {
            // The tag is set only in findDataCallBack, so until types have loaded it is null and
            // the edit button does nothing.
            ArrayList<CommunityTypeInfo> communityTypes = (ArrayList<CommunityTypeInfo>) viewPager
                    .getTag();
            if (communityTypes != null) {
                Intent intent = new Intent(this, BusCirclePushActivity.class);
                intent.putParcelableArrayListExtra("communityTypeInfos",
                        communityTypes);
                super.startActivity(intent);
            }
        } else if (v.getId() == R.id.activity_bus_circle_home_new_msg_tv) {
            ArrayList<BusCircleInfo> list = findNewMsgBusCircles();
            // The banner is hidden on every tap, even when the stored list turns out to be empty.
            newMsgView.setVisibility(View.GONE);
            if (list.size() > 0) {
                Intent intent = new Intent(this,
                        ParticipateBusCircleActivity.class);
                // Overwrites the stored list with null before launching; the list already read is
                // what the intent carries.
                Tools.updateBusLiftSp("busCircleNewMsg", null);
                intent.putExtra("busCircleInfos", list);
                super.startActivity(intent);
            }
        }
    }

    @Override
    public BusCirclePresenter createPresenter() {
        return new BusCirclePresenter();
    }

    /**
     * With three types from the server this returns four fragments, index 0 being the "全部" column
     * with id -1. Copying into cList leaves the caller's list untouched, which matters because
     * that same list is later stored in the pager tag.
     */
    private List<Fragment> getViews(List<CommunityTypeInfo> communityTypes) {
        List<Fragment> list = new ArrayList<>();
        List<CommunityTypeInfo> cList = new ArrayList<>();
        cList.addAll(communityTypes);
        CommunityTypeInfo cc = new CommunityTypeInfo(-1, "全部");
        cList.add(0, cc);
        for (CommunityTypeInfo info : cList) {
            list.add(BusCircleColumnFragment.newInstance(info.gettId(), typeId));
        }
        return list;
    }

    /**
     * Must follow getViews' order exactly: tab i takes the name of cList.get(i), so tab 0 is "全部".
     * The tabs must already exist from the adapter; if counts differed, getTabAt would return
     * null.
     */
    private void setTabLayout(List<CommunityTypeInfo> communityTypes) {
        List<CommunityTypeInfo> cList = new ArrayList<>(communityTypes);
        CommunityTypeInfo cc = new CommunityTypeInfo(-1, "全部");
        cList.add(0, cc);
        for (int i = 0; i < cList.size(); i++) {
            View view = buildView(cList.get(i).gettName());
            tabLayout.getTabAt(i).setCustomView(view);
        }
    }

    private View buildView(String name) {
        TextView view = (TextView) LayoutInflater.from(BusApp.mContext).inflate(
                R.layout.bus_circle_tab_view, null);
        view.setText(name);
        return view;
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Only a success status with code 101 and non-empty data is accepted; anything else shows
        // the retry toast.
        if (result.getStatus() == Constants.SUCCESS
                && result.getCode() == 101
                && !StringUtils.isEmpty(result.getData())) {
            Type type = new TypeToken<ArrayList<CommunityTypeInfo>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<CommunityTypeInfo> communityTypes = gson.fromJson(
                    result.getData(), type);
            List<Fragment> fragments = getViews(communityTypes);
            pagerAdapter = new BasePagerAdapter(super.getSupportFragmentManager(),
                    fragments);
            // A limit equal to the page count keeps every column fragment alive once created,
            // instead of rebuilding them on swipe.
            viewPager.setOffscreenPageLimit(fragments.size());
            // Linking before setAdapter lets TabLayout create its tabs when the adapter arrives,
            // so setTabLayout afterwards finds tabs to customise.
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            setTabLayout(communityTypes);
            // Stores the list without the "全部" entry, so the push screen receives only real types.
            viewPager.setTag(communityTypes);
            contentView.setVisibility(View.VISIBLE);
        } else {
            UIHelper.showToast(result, "获取数据失败,请重试!");
        }
    }

    @Override
    protected void onDestroy() {
        DataChange.Instance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast assumes every DataChange notification carries an ObserverInfo. Only type 4
        // reveals the banner; nothing here hides it again, only a tap does.
        ObserverInfo info = (ObserverInfo) arg;
        if (info.getType() == 4) {
            newMsgView.setVisibility(View.VISIBLE);
        }
    }
}
