/*
 * Hosts the same TabRidingFragment used as the line tab, placed directly into the activity's
 * content root instead of a layout. For that reason the view and listener hooks stay empty.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;

import com.lordero.bus.fragment.TabRidingFragment;

/**
 * 全部线路(从站线搜索页进入): 与"线路"tab 是同一个页面, 直接放入 TabRidingFragment
 */
public class AllLineActivity extends BaseActivity {

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            TabRidingFragment fragment = new TabRidingFragment();
            // 不在 ViewPager 里, 没有人通知它可见, 这里直接设为可见, 它才会加载线路
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }
}
