/*
 * Shows a city picker whose content area is 70% of the screen width. Each of six image buttons
 * either shows a notice that the named area is not opened yet, or records an area id and moves on
 * to LauncherActivity. initViews sizes the layout and looks up the buttons, initListener attaches
 * a ClickListener to each, and onDelayClick dispatches on the clicked view's id. The back key is
 * consumed, so it does not dismiss the picker.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.utils.Constants;
import com.lordero.bus.utils.UIHelper;

public class CutCityActivity extends BaseActivity {

	private ImageButton hyIb;
	private ImageButton dlIb;
	private ImageButton qsIb;
	private ImageButton dpIb;
	private ImageButton psIb;
	private ImageButton rsIb;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_cut_city);
	}

	@Override
	public void initViews() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The width is 70% of the screen width in pixels, truncated to an int; for example, 1080
		// px gives 756.
		int width = (int) (dm.widthPixels * 0.7);
		UIHelper.setViewLayoutParams(width, Constants.AREA_SCALE,
				findViewById(R.id.activity_cut_city_content_layout));

		hyIb = (ImageButton) super
				.findViewById(R.id.activity_cut_city_hy_select_ib);
		dlIb = (ImageButton) super
				.findViewById(R.id.activity_cut_city_dl_select_ib);
		qsIb = (ImageButton) super
				.findViewById(R.id.activity_cut_city_qs_select_ib);
		dpIb = (ImageButton) super
				.findViewById(R.id.activity_cut_city_dp_select_ib);
		psIb = (ImageButton) super
				.findViewById(R.id.activity_cut_city_ps_select_ib);
		rsIb = (ImageButton) super
				.findViewById(R.id.activity_cut_city_rs_select_ib);
	}
	@Override
	public void initListener() {
		hyIb.setOnClickListener(new ClickListener());
		dlIb.setOnClickListener(new ClickListener());
		qsIb.setOnClickListener(new ClickListener());
		dpIb.setOnClickListener(new ClickListener());
		psIb.setOnClickListener(new ClickListener());
		rsIb.setOnClickListener(new ClickListener());
	}
	@Override
    protected void onDelayClick(View v) {
		if (v.getId() == R.id.activity_cut_city_hy_select_ib) {
			showAreaNotOpenDialog("洪雅");
		} else if (v.getId() == R.id.activity_cut_city_dl_select_ib) {
			showAreaNotOpenDialog("丹棱");
		} else if (v.getId() == R.id.activity_cut_city_qs_select_ib) {
			showAreaNotOpenDialog("青神");
		} else if (v.getId() == R.id.activity_cut_city_dp_select_ib) {
			startLauncherActivity(1);
		} else if (v.getId() == R.id.activity_cut_city_ps_select_ib) {
			startLauncherActivity(1);
		} else if (v.getId() == R.id.activity_cut_city_rs_select_ib) {
			startLauncherActivity(2);
		}
	}
    /** 提示该地区暂未开通 **/
    private void showAreaNotOpenDialog(String content){
    	// The alert is cancelable and has one button with a null listener, so that button only
    	// dismisses it. The content is concatenated into the message text.
    	AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);  
    	ad.setMessage("巴士生活暂未开通"+content+"地区!");  
    	ad.setCancelable(true);
    	ad.setNegativeButton("我知道了", null);  
    	ad.show();
    }
    
    /**
     * Broadcasts an ObserverInfo through the DataChange singleton and stores zoneType in
     * AreaManager before starting LauncherActivity, so both are done before the launcher is
     * created. It then finishes this picker so it is not returned to.
     */
    private void startLauncherActivity(int zoneType) {
    	Intent intent = new Intent(this, LauncherActivity.class);
    	
    	ObserverInfo info = new ObserverInfo(2, null);
    	DataChange.Instance().notifyDataChange(info);
    	AreaManager.Companion.getInstance().setAreaId(zoneType);
    	
    	super.startActivity(intent);
    	finish();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for BACK and HOME consumes those keys. Every other key falls through to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
