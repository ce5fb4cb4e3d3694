/*
 * Runs a four-page welcome pager whose pages are GuidanceGeneralFragment instances, each told its
 * page index through its arguments, and moves one highlighted dot among four indicators as pages
 * change. The user leaves in one of two ways: tapping the start text, or swiping left on the last
 * page by at least a fifth of the screen width. Both paths open MsgjMainActivity with the incoming
 * "result" extra and finish this activity. The back key is consumed, so it does not leave the
 * pager. initListener uses views found in initViews, so it must run after it.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.entity.Result;
import com.lordero.bus.fragment.GuidanceGeneralFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 *
 */
public class GuidanceActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener  , View.OnTouchListener{

    /**
     * 小圆点
     */
    private ImageView indexIv1, indexIv2, indexIv3, indexIv4;
    /**
     * 进入
     */
    private TextView startTv;

    private BasePagerAdapter pagerAdapter;

    private ViewPager viewPager;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guidance);
    }

    @Override
    public void initViews() {
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), getViews());
        viewPager = (ViewPager) findViewById(R.id.activity_guidance_pager_view);
        indexIv1 = (ImageView) findViewById(R.id.activity_guidance_index_iv1);
        indexIv2 = (ImageView) findViewById(R.id.activity_guidance_index_iv2);
        indexIv3 = (ImageView) findViewById(R.id.activity_guidance_index_iv3);
        indexIv4 = (ImageView) findViewById(R.id.activity_guidance_index_iv4);
        startTv = (TextView) findViewById(R.id.activity_guidance_start_tv);

        viewPager.setAdapter(pagerAdapter);
        // With only four pages, a limit of 4 keeps every page alive, so no fragment is destroyed
        // and rebuilt while swiping back and forth.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void initListener() {
        startTv.setOnClickListener(new ClickListener());
        viewPager.addOnPageChangeListener(this);

        // The touch listener only watches gestures; it returns false, so the ViewPager still
        // performs the swipe itself.
        viewPager.setOnTouchListener(this);
    }

    /**
     * 记录开始滑动的坐标
     */
    float startX;
    /**
     * 记录结束滑动的坐标
     */
    float endX;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下记录起始X坐标
                startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // 手指弹起记录最终的X坐标
                endX = event.getX();
                int currentItem = viewPager.getCurrentItem();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Index 3 is the last of the four pages built in getViews. A positive startX -
                // endX means the finger moved left. For example, on a 1080 px wide screen the
                // integer threshold is 216, so a swipe from x=900 to x=650 (250 px) opens the main
                // screen.
                if (currentItem == 3 && startX - endX >= dm.widthPixels / 5) {
                    // 屏幕宽度的5/1
                    // 滑动到引导页最后一页切走到主页
                    startMainActivity();
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the pager keeps scrolling normally.
        return false;
    }

    private void startMainActivity() {

        Intent intent = new Intent(this, MsgjMainActivity.class);
        //上次没有获取的result传递出去,便于主界面直接使用
        intent.putExtra("result",(Result)getIntent().getSerializableExtra("result"));
        startActivity(intent);
        // Finishing removes the guidance screen from the back stack, so back from the main screen
        // does not return here.
        finish();
    }

    @Override
    protected void onDelayClick(View view) {
        switch (view.getId()) {
            case R.id.activity_guidance_start_tv:
                startMainActivity();
                break;
        }
    }

    /**
     * Four pages with indexes 0 to 3. The count must stay in step with the four dots, the
     * currentItem == 3 check and the offscreen limit.
     */
    private List<Fragment> getViews() {
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            GuidanceGeneralFragment fragment = new GuidanceGeneralFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index", i);
            fragment.setArguments(bundle);
            list.add(fragment);
        }
        return list;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Swallowing back here means the pager is left only through startMainActivity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当页卡页面被滑动时调用
     *
     * @param position             页卡编号
     * @param positionOffset       偏移百分比
     * @param positionOffsetPixels 偏移像素
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 当新页卡被选中时调用
     *
     * @param position 页卡编号
     */
    @Override
    public void onPageSelected(int position) {
        // All dots are reset first so that exactly one shows as selected. The chain below maps any
        // position of 3 or more to the fourth dot.
        indexIv1.setImageResource(R.mipmap.dot_nor);
        indexIv2.setImageResource(R.mipmap.dot_nor);
        indexIv3.setImageResource(R.mipmap.dot_nor);
        indexIv4.setImageResource(R.mipmap.dot_nor);

        ImageView indexIv = position == 0 ? indexIv1 : position == 1 ? indexIv2
                : position == 2 ? indexIv3 : indexIv4;

        indexIv.setImageResource(R.mipmap.dot_sel);
    }

    /**
     * 当页卡滑动状态改变时调用
     *
     * @param state 0:什么都没做。
     *              1:开始滑动。
     *              2:自动滑向目标页。
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
