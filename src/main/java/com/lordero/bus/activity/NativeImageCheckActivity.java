/*
 * Previews a list of local image paths in a pager and lets the user delete the current one. The
 * "Urls" list and the starting "position" come from the intent. Each path becomes an
 * ImageCheckFragment page, and the finish button shows "current/total". Confirming a delete
 * removes the current path, returns the shortened list under "Urls" with RESULT_OK and closes. The
 * finish button and the back control close without setting a result.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * 本地图片预览
 */
public class NativeImageCheckActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private Button finishBt;
	private ImageButton deleteIb;
	private ImageButton leftIb;
	private BasePagerAdapter pagerAdapter;
	/**
	 * Held so that a deletion can edit it and send it back. Its order matches the page order
	 * because getViews builds one fragment per path in sequence.
	 */
	private ArrayList<String> urls;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_image_check);
	}

	@Override
	protected void initViews() {
		int position = super.getIntent().getIntExtra("position", 0);
		urls = super.getIntent().getStringArrayListExtra("Urls");
		this.finishBt = (Button) super.findViewById(R.id.activity_image_check_finish_bt);
		this.deleteIb = (ImageButton) super.findViewById(R.id.activity_image_check_delete_ib);
		this.leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
		this.viewPager = (ViewPager) super.findViewById(R.id.activity_image_check_vp);
		// position is zero-based, so 0 among three paths shows "1/3". A missing "Urls" extra
		// leaves urls null, and size() then fails.
		this.finishBt.setText((position+1)+"/"+urls.size());
		List<Fragment> views = getViews(urls);
		this.pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), views);
		// Setting the offscreen limit to the page count keeps every fragment alive while swiping.
		this.viewPager.setOffscreenPageLimit(views.size());
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setCurrentItem(position);
	}

	private List<Fragment> getViews(ArrayList<String> urls2) {
		List<Fragment> data = new ArrayList<Fragment>();
		for (String url : urls2) {
			data.add(ImageCheckFragment.newInstance(url,false));
		}
		return data;
	}

	@Override
	protected void initListener() {
		this.finishBt.setOnClickListener(new ClickListener());
		this.deleteIb.setOnClickListener(new ClickListener());
		this.leftIb.setOnClickListener(new ClickListener());
		this.viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void onDelayClick(View v) {
		if (v.getId()==R.id.activity_image_check_finish_bt) {
			super.finish();
		}else if (v.getId()==R.id.activity_image_check_delete_ib) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("确定删除该图片吗？");
			builder.setCancelable(false);
			builder.setNegativeButton("取消", null);  
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The pager index is used directly as the list index, which works because
					// pages and paths share the same order.
					NativeImageCheckActivity.this.urls.remove(NativeImageCheckActivity.this.viewPager.getCurrentItem());
					resultPushActivity();
				}
			});
			builder.show();
		}
	}

	private void resultPushActivity() {
		Intent intent=new Intent();
		intent.putStringArrayListExtra("Urls", this.urls);
		super.setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the counter in step with swipes, again adding one to the zero-based index.
		this.finishBt.setText((position +1)+"/"+urls.size());
	}
}
