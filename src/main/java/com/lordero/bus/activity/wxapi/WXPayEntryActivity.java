/*
 * Shows the outcome of a WeChat Pay recharge. initViews binds the header and result views, then
 * creates the WeChat API and hands it the launching intent, which calls back onResp. onNewIntent
 * does the same for later intents. onResp restyles the message text and the finish button by
 * payment result, and the finish button closes the screen.
 */
package com.lordero.bus.activity.wxapi;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.utils.Tools;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler  {

	private Button finishBt;
	private TextView callbackTv;
	private ImageButton leftIb;
	/**
	 * Created in initWxApi; onNewIntent relies on it, so initViews must have run before a new
	 * intent arrives.
	 */
	private IWXAPI msgApi;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_recharge_callback);
	}

	private void initWxApi() {
		// The app id is read via Tools.getBusLiftParam under key wxAppId; handleIntent parses the
		// intent and dispatches to onReq or onResp on this handler.
		msgApi = WXAPIFactory.createWXAPI(this, Tools.getBusLiftParam("wxAppId"));
		msgApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery before the SDK parses it.
		setIntent(intent);
		msgApi.handleIntent(intent, this);
	}

	@Override
	public void initViews() {
		finishBt=(Button)super.findViewById(R.id.activity_recharge_callback_finish_bt);
		callbackTv=(TextView)super.findViewById(R.id.activity_recharge_callback_msg_tv);

		leftIb=(ImageButton)super.findViewById(R.id.header_layout_left_operate_ib);
		TextView tvTitle=(TextView)super.findViewById(R.id.header_layout_content_tv);

		leftIb.setImageResource(R.mipmap.back_icon);
		tvTitle.setText("电子卡充值中心");

		// Called last so callbackTv and finishBt already exist when handleIntent triggers onResp.
		initWxApi();
	}

	@Override
	public void initListener() {
		leftIb.setOnClickListener(new ClickListener());
		finishBt.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View v) {
		if(v.getId()==R.id.activity_recharge_callback_finish_bt){
			super.finish();
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Non-payment responses leave the screen unchanged.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
		    // ERR_OK shows the green finish icon, ERR_USER_CANCEL the grey sorry icon, and every
		    // other code the red error icon, each with a matching text colour and button
		    // background.
		    if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){
                //充值成功
				callbackTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_finish, 0, 0);
				finishBt.setBackgroundResource(R.drawable.button_bg_12c700_style);
				callbackTv.setTextColor(Color.parseColor("#12c700"));
				callbackTv.setText("充值马上到账!");
            }else if(baseResp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
		    	//支付取消
				callbackTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_sorry, 0, 0);
				finishBt.setBackgroundResource(R.drawable.button_bg_8a8a8a_style);
				callbackTv.setTextColor(Color.parseColor("#8a8a8a"));
				callbackTv.setText("很遗憾,充值取消!");
			} else{
                //充值失败
				callbackTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_error, 0, 0);
				finishBt.setBackgroundResource(R.drawable.button_bg_d81e06_style);
				callbackTv.setTextColor(Color.parseColor("#d81e06"));
				callbackTv.setText("很遗憾,充值失败!");
            }
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}
}
