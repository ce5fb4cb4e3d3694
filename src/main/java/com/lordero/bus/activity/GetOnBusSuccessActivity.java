/*
 * Boarding-success screen that reads the upCarNumber, upTime and carNo strings and a serialized
 * RedPacket from the starting Intent. initViews collects the views and extras, sets up the banner
 * and header, then calls setNameIcon and initData, which rely on those fields already being set.
 * initData fills the text, plays the success sound and starts the animation on the vehicle-number
 * background. Tapping the packet button shows a RedPacketDialog that receives the same RedPacket
 * in its argument bundle.
 */
package com.lordero.bus.activity;

import android.app.FragmentTransaction;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.manager.WarningToneManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.RedPacketDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GetOnBusSuccessActivity extends BaseActivity {

	private ImageView iconIv;
	private TextView nameTv;
	private ViewGroup bannerView;
	private ImageButton packetIv;
	private TextView titleTv;
	private TextView carnoTv;
	private TextView timeTv;
	private String upCarNumber;
	private String upTime;
	private String carNo;
	private RedPacket redPacket;
	private ImageButton leftIb;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_get_on_bus_success);
	}

	@Override
	public void initViews() {
		// Each extra read in initViews is null if the launching Intent lacks it. redPacket is only
		// passed on to the dialog, never read here.
		redPacket = (RedPacket) super.getIntent().getSerializableExtra(
				"redPacket");
		bannerView = (ViewGroup) super
				.findViewById(R.id.activity_get_on_bus_success_banner_view);
		packetIv = (ImageButton) super
				.findViewById(R.id.activity_get_on_bus_success_packet_ib);
		titleTv = (TextView) super
				.findViewById(R.id.activity_get_on_bus_success_title_tv);
		carnoTv = (TextView) super
				.findViewById(R.id.activity_get_on_bus_success_carno_tv);
		timeTv = (TextView) super
				.findViewById(R.id.activity_get_on_bus_success_time_tv);
		iconIv = (ImageView) super
				.findViewById(R.id.activity_get_on_bus_success_icon_iv);
		nameTv = (TextView) super
				.findViewById(R.id.activity_get_on_bus_success_name_tv);
		upCarNumber = super.getIntent().getStringExtra("upCarNumber");
		TextView headerTitleTv = (TextView) super
				.findViewById(R.id.header_layout_content_tv);
		leftIb = (ImageButton) super
				.findViewById(R.id.header_layout_left_operate_ib);

		upTime = super.getIntent().getStringExtra("upTime");
		carNo = super.getIntent().getStringExtra("carNo");

		UIHelper.initBanner(this, bannerView);
		leftIb.setImageResource(R.mipmap.back_icon);
		headerTitleTv.setText("扫码上车");
		setNameIcon();
		initData();
	}

	private void initData() {

		RequestOptions options = new RequestOptions()
				.placeholder(R.mipmap.icon_red_2).centerCrop();
		// Glide loads the packet resource as an animated GIF into the button, using the same
		// resource as its placeholder.
		Glide.with(BusApp.mContext).asGif()
				.load(R.mipmap.icon_red_2).apply(options).into(packetIv);

		// If the extra is missing, string concatenation renders null as "null" before the suffix.
		titleTv.setText(upCarNumber + "人");
		// Inserts a space after the first two characters; for example, "AB1234" becomes "AB 1234".
		// A value of two or fewer characters leaves the layout's text in place.
		if (!StringUtils.isEmpty(carNo) && carNo.length() > 2) {
			carnoTv.setText(carNo.substring(0, 2) + " " + carNo.substring(2));
		}
		timeTv.setText(upTime);

		WarningToneManager toneManager = new WarningToneManager(this);
		toneManager.playBeepSound(R.raw.swiping_card_success);

		// The cast requires the layout to give carnoTv an AnimationDrawable background. start()
		// then plays its frames.
		AnimationDrawable drawable = (AnimationDrawable) carnoTv
				.getBackground();
		drawable.start();
	}

	@Override
	public void initListener() {
		packetIv.setOnClickListener(new ClickListener());
		leftIb.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View view) {
		// The dialog is added under the tag "redPacketDialog". commitAllowingStateLoss lets the
		// commit go through even after the activity's state has been saved, in which case the
		// addition is not restored.
		if (view.getId() == R.id.activity_get_on_bus_success_packet_ib) {
			RedPacketDialog redPacketDialog = new RedPacketDialog();
			Bundle bundle = new Bundle();
			bundle.putSerializable("redPacket", redPacket);
			redPacketDialog.setArguments(bundle);

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.add(redPacketDialog, "redPacketDialog");
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Same avatar and nickname logic as the other boarding screens: nothing is set without a user,
	 * and the avatar is loaded only when its path is non-empty.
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
