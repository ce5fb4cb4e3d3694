/*
 * Shows a swipeable pager of images whose URLs arrive in the launching intent, opening at the
 * intent's "position" index (default 0). initViews reads the extras, builds one ImageCheckFragment
 * per URL and hands the list to a BasePagerAdapter. onPageSelected keeps the finish button's
 * "current/total" counter in step with the pager. The delete button is hidden, and tapping the
 * finish button closes the screen.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lordero.bus.adapter.BasePagerAdapter;
import com.lordero.bus.fragment.ImageCheckFragment;

import java.util.ArrayList;
import java.util.List;

public class NetWorkImageCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ImageButton leftIb;
    private ViewPager viewPager;
    private ArrayList<String> imageUrls;
    private BasePagerAdapter pagerAdapter;
    private Button finishBt;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_image_check);
    }

    @Override
    protected void initViews() {
        imageUrls = super.getIntent().getStringArrayListExtra("imageUrls");
        int position = super.getIntent().getIntExtra("position", 0);

        View deleteIb = super.findViewById(R.id.activity_image_check_delete_ib);
        finishBt = super.findViewById(R.id.activity_image_check_finish_bt);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        viewPager = super.findViewById(R.id.activity_image_check_vp);

        // The counter is 1-based: position 0 with 5 URLs reads "1/5". The intent must carry
        // "imageUrls", since its size is read here without a check.
        finishBt.setText((position + 1) + "/" + imageUrls.size());
        deleteIb.setVisibility(View.GONE);

        List<Fragment> views = getViews(imageUrls);
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), views);

        // A limit equal to the page count keeps every fragment alive, so swiping back and forth
        // does not recreate pages.
        viewPager.setOffscreenPageLimit(views.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
    }

    private List<Fragment> getViews(ArrayList<String> list) {
        List<Fragment> views = new ArrayList<>();
        for (String url : list) {
            // The pager gets one fragment per URL, in list order, so pager positions match indexes
            // in imageUrls.
            views.add(ImageCheckFragment.newInstance(url, true));
        }
        return views;
    }


    @Override
    protected void initListener() {
        finishBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.activity_image_check_finish_bt) {
            // Only the finish button id is handled here; any other id does nothing in this method.
            super.finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This recomputes the same 1-based label as initViews, e.g. selecting index 2 of 4 shows
        // "3/4".
        finishBt.setText((position + 1) + "/" + imageUrls.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
