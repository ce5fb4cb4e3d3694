/*
 * Shows the result of opening a red packet, built from the Intent's RedData and RedPacket extras
 * plus the signed-in user's avatar and nickname. initData chooses between two layouts. Without
 * RedData the have-number layout is hidden. With it, the no-have-number layout is hidden and the
 * amount, unit, sender line and hint are filled according to RedData's type.
 */
package com.lordero.bus.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.RedData;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GetRedPacketResultActivity extends BaseActivity {

	private TextView sourceTv;
	private TextView numberTv;
	private TextView unitTv;
	private ImageView iconIv;
	private TextView nameTv;
	private TextView hintTv;
	private ImageButton leftIb;
	private View noHaveNumberView;
	private View haveNumberView;
	private RedData redData;
	private RedPacket redPacket;
	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_get_red_packet_result);
	}

	@Override
	public void initViews() {
		redData = (RedData) super.getIntent().getSerializableExtra("redData");
		redPacket = (RedPacket) super.getIntent().getSerializableExtra("redPacket");
		noHaveNumberView = super
				.findViewById(R.id.activity_get_red_packet_result_no_have_number_layout);
		haveNumberView = super
				.findViewById(R.id.activity_get_red_packet_result_have_number_layout);
		sourceTv = (TextView) super
				.findViewById(R.id.activity_get_red_packet_result_source_tv);
		numberTv = (TextView) super
				.findViewById(R.id.activity_get_red_packet_result_number_tv);
		unitTv = (TextView) super.findViewById(R.id.activity_get_red_packet_result_unit_tv);
		iconIv = (ImageView) super
				.findViewById(R.id.activity_get_red_packet_result_icon_iv);
		nameTv = (TextView) super
				.findViewById(R.id.activity_get_red_packet_result_name_tv);
		hintTv = (TextView) super.findViewById(R.id.activity_get_red_packet_result_hint_tv);

		leftIb = (ImageButton) super
				.findViewById(R.id.header_layout_left_operate_ib);

		TextView titleTv = (TextView) super
				.findViewById(R.id.header_layout_content_tv);

		leftIb.setImageResource(R.mipmap.back_icon);
		titleTv.setText(R.string.redpacket_detail);
		initData();
		setNameIcon();
	}

	private void initData() {
		// A null RedData leaves only the no-have-number layout visible, and none of the amount
		// fields are touched.
		if(redData == null) {
			haveNumberView.setVisibility(View.GONE);
		}else {
			// Type 1 selects the "元" unit and the wallet hint. Every other type selects "积分" and
			// the points hint.
			unitTv.setText(redData.getType() == 1 ? "元" : "积分");
			// RedPacket is read only in this branch, so the activity needs a RedPacket extra
			// whenever RedData is present.
			sourceTv.setText("收到来自于"+redPacket.getName()+"的红包");
			// The font is loaded from assets/fonts/font.ttf each time this branch runs and is
			// applied only to the number text.
			Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
			hintTv.setText(redData.getType() == 1 ? "已存入钱包,可用于乘坐公交" : "已存入积分账户,可兑换乘车券");
			// For type 1 the number is divided by 100 and shown with two decimals; for example,
			// 250 becomes "2.50". Any other type shows the integer unchanged, so 250 stays "250".
			String number = redData.getType() == 1 ? String.format("%.2f", (float)redData.getNumber()/100) : String.valueOf(redData.getNumber());
			noHaveNumberView.setVisibility(View.GONE);
			numberTv.setTypeface(mFace);
            numberTv.setText(number);
		}
	}

	/**
	 * Leaves both views unchanged when no user is signed in. A non-empty avatar path is resolved
	 * by Tools.getSourceUrl and loaded as a circle-cropped bitmap, with personal_head_ic shown
	 * until it arrives.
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
	@Override
	public void initListener() {
		leftIb.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View view) {

	}
}
