/*
 * Boarding-scan screen that plays the not_sufficient_funds sound when it opens and shows the
 * signed-in user's avatar and nickname. Its operate button goes to RechargeActivity and finishes
 * this screen, so going back from recharge does not return here.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.manager.WarningToneManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GetOnBusPriceErrorActivity extends BaseActivity {

	private Button operateBt;
	private ImageView iconIv;
	private TextView nameTv;
	private ImageButton leftIb;
	
	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_get_on_bus_price_error);
	}

	@Override
	public void initViews() {
		operateBt = (Button) super
				.findViewById(R.id.activity_get_on_bus_price_error_operate_bt);
		iconIv = (ImageView) super
				.findViewById(R.id.activity_get_on_bus_price_error_icon_iv);
		nameTv = (TextView) super
				.findViewById(R.id.activity_get_on_bus_price_error_name_tv);
		leftIb = (ImageButton) super
				.findViewById(R.id.header_layout_left_operate_ib);
		TextView titleTv = (TextView) super
				.findViewById(R.id.header_layout_content_tv);

		leftIb.setImageResource(R.mipmap.back_icon);
		titleTv.setText("扫码上车");
		
		// setNameIcon must run after iconIv and nameTv have been looked up above, since it writes
		// into both.
		setNameIcon();
		initData();
	}

	private void initData() {
		WarningToneManager mToneManager = new WarningToneManager(this);
		mToneManager.playBeepSound(R.raw.not_sufficient_funds);
	}

	@Override
	public void initListener() {
		operateBt.setOnClickListener(new ClickListener());
		leftIb.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View view) {
		// Only the operate button has a branch here. Any other clicked view falls through with no
		// action in this method.
		if (view.getId() == R.id.activity_get_on_bus_price_error_operate_bt) {
			Intent intent = new Intent(this, RechargeActivity.class);
			super.startActivity(intent);
			this.finish();
		}
	}
	
	/**
	 * With no signed-in user, nothing is set. With an empty avatar, only the nickname is set and
	 * the layout's own image stays. Otherwise the avatar path goes through Tools.getSourceUrl and
	 * Glide loads it as a circle-cropped bitmap, showing personal_head_ic until it arrives. Glide
	 * is bound to BusApp.mContext rather than to this activity.
	 */
	private void setNameIcon() {
		UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
		if (userInfo != null) {
			if (!StringUtils.isEmpty(userInfo.getAvatar())) {
				String sourceUrl = Tools.getSourceUrl(userInfo.getAvatar());
				RequestOptions options = new RequestOptions()
						.placeholder(R.mipmap.personal_head_ic).circleCrop();

				Glide.with(BusApp.mContext).asBitmap().load(sourceUrl)
						.apply(options).into(iconIv);
			}
			nameTv.setText(userInfo.getNickname());
		}
	}
}
