/*
 * Boarding-scan failure screen. initViews plays the swiping_card_error sound as soon as the views
 * are set up, then puts a back icon and the title into the shared header. onDelayClick has no
 * branch, so no click leads to any action in this code.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordero.bus.manager.WarningToneManager;

public class GetOnBusScanErrorActivity extends BaseActivity {

	private ImageButton leftIb;
	
	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_get_on_bus_scan_error);
	}

	@Override
	public void initViews() {
		WarningToneManager mToneManager = new WarningToneManager(this);
		mToneManager.playBeepSound(R.raw.swiping_card_error);
		
		TextView titleTv = (TextView) super
				.findViewById(R.id.header_layout_content_tv);
		leftIb = (ImageButton) super
				.findViewById(R.id.header_layout_left_operate_ib);
		
		leftIb.setImageResource(R.mipmap.back_icon);
		titleTv.setText("扫码上车");
	}

	@Override
	public void initListener() {
		leftIb.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View view) {

	}
}
