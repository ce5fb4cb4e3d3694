/*
 * Offers a ride coupon in a borderless dialog fragment. The get button sends a claim request for
 * the logged-in user or opens login, and the close button dismisses. freeRide signs the user id, a
 * fresh random token, a key and the phone with MD5, then posts them through RequestManager while
 * it shows a progress dialog. findDataCallBack receives the result, updates the stored user and
 * shows a toast. The fragment dismisses itself right after sending the request, so the outcome
 * reaches the user through that toast.
 */
package com.lordero.bus.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordero.bus.activity.R;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShareGetCardDialog extends DialogFragment implements RequestManager.ResultCallback {
	
	private Activity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate because it must be in place before the dialog used by
		// onCreateView is created.
		super.setStyle(STYLE_NORMAL, R.style.dialog_fragment_style);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_car_yards, container, false);
		// A transparent window background leaves only the inflated layout visible.
		super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initUI(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both attach overloads store the host, so it is set whichever one the platform calls.
		mActivity = (Activity) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	private void initUI(View view) {
		view.findViewById(R.id.dialog_car_yards_get_ib).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Without stored user info there is no id or phone to sign, so the user is sent to
				// login and the dialog stays open.
				if (UserManager.Companion.getInstance().getUserInfo() != null) {
					freeRide();
					dismissAllowingStateLoss();
				} else {
					UIHelper.startLoginActivity();
				}
			}
		});
		view.findViewById(R.id.dialog_car_yards_close_ib).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				dismissAllowingStateLoss();
			}
		});
	}
	
	private void freeRide() {
		UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
		int userId = userInfo.getId();
		String m_token = UUID.randomUUID().toString();
		String m_userPhone = userInfo.getPhone();
		String userkey = "YOUR_SIGN_KEY";
		// The signature input is userId, token, key and phone joined in that order; changing the
		// order or any part changes the MD5 hash.
		String m_sign = Tools.md5(new StringBuffer().append(userId).append(m_token).append(userkey).append(m_userPhone).toString());
		List<NormalParam> params = new ArrayList<>();
		params.add(new NormalParam("m_sign", m_sign));
		params.add(new NormalParam("m_token", m_token));
		params.add(new NormalParam("m_userId", String.valueOf(userId)));
		params.add(new NormalParam("m_userPhone", m_userPhone));
		params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
		// This fragment is passed as the callback, so the response arrives in findDataCallBack
		// under the shareFreeRide tag.
		RequestManager requestManager = new RequestManager("shareFreeRide", this);
		requestManager.showDialog(super.getFragmentManager());
		requestManager.postAsync("http://busapp.example:8182/api/user/findShareCard", params);
	}
	
	@Override
	public void findDataCallBack(Result result) {
		if (result.getStatus() == Constants.SUCCESS) {
			// Code 101 means the coupon was granted: the current time is stored as the user's
			// share time and saved back. Code 102 reports that the user already took part this
			// week. Any other success code shows nothing.
			if (result.getCode() == 101) {
				UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
				userInfo.setSharetime(Tools.getDateStr("yyyy-MM-dd HH:mm:ss"));
				UserManager.Companion.getInstance().setUserInfo(userInfo);
				UIHelper.showToast(result, "亲,免费乘车券领取成功!");
			} else if (result.getCode() == 102) {
				UIHelper.showToast(result, "亲,本周已经参与过分享领取乘车券活动!");
			}
		} else {
			// Any non-success status is reported as the coupons being sold out.
			UIHelper.showToast(result, "很遗憾,券被抢光了!");
		}
	}
}
