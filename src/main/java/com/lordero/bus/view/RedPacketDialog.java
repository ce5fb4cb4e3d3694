/*
 * Shows a red packet that the user opens with a button. Depending on the packet's redType, the tap
 * either starts an ad activity for result or opens straight away; RESULT_OK from the ad leads to
 * openRedPacket, and any other outcome dismisses. Opening locks the dialog, spins the button and
 * posts a signed request. findDataCallBack parses the reply, and uiThreadResult forwards the
 * packet and the parsed data, or null on any failure, to GetRedPacketResultActivity before
 * dismissing.
 */
package com.lordero.bus.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.lordero.bus.activity.GetRedPacketResultActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.RedAdImgActivity;
import com.lordero.bus.activity.RedAdWebActivity;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.RedData;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 显示红包
 */
public class RedPacketDialog extends DialogFragment implements RequestManager.ResultCallback {

    private RedPacket redPacket;
    private ImageButton openIb;
    private FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; it is used to build the intents.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_fragment_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_red_packet, container, false);
        openIb = view.findViewById(R.id.dialog_red_packet_open_ib);
        // The packet comes from the "redPacket" argument; a null packet skips the ad and makes
        // getRedPacket report a null result at once.
        redPacket = (RedPacket) getArguments().getSerializable("redPacket");
        openIb.setOnClickListener(new ClickListener());
        // Outside touches do not close the dialog; the back key is blocked only once openRedPacket
        // runs.
        super.getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    private void openRedPacket() {
        // Locking cancel and removing the click listener stop the request from being cancelled or
        // sent twice while the animation runs.
        super.setCancelable(false);
        openIb.setOnClickListener(null);
        openIb.setImageResource(R.drawable.rotate_anim_style);
        // rotate_anim_style has to be an AnimationDrawable for this cast to succeed.
        AnimationDrawable animationDrawable = (AnimationDrawable) openIb.getDrawable();
        animationDrawable.start();
        getRedPacket();
    }

    private void getRedPacket() {
        if (redPacket == null) {
            uiThreadResult(null);
            return;
        }
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int userId = userInfo.getId();
        // A fresh random token goes with each request, and m_sign is the MD5 of user id, token, a
        // fixed key and phone joined in that order, so each signature differs.
        String mToken = UUID.randomUUID().toString();
        String userPhone = userInfo.getPhone();
        String signStr = userId + mToken + "YOUR_SIGN_KEY" + userPhone;
        String mSign = Tools.md5(signStr);
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", mSign));
        params.add(new NormalParam("m_token", mToken));
        params.add(new NormalParam("m_userId", String.valueOf(userId)));
        params.add(new NormalParam("m_userPhone", userPhone));
        params.add(new NormalParam("m_redid", String.valueOf(redPacket.getId())));
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        RequestManager requestManager = new RequestManager("getRedPacket", this);
        String url = "http://bus.example:8182/msgj/Npay/getRedEnvelopes";
        requestManager.postAsync(url, params);
    }

    @Override
    public void findDataCallBack(Result result) {
        // Only a SUCCESS status with code 101 and non-empty data counts as a win; every other
        // reply passes null on.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101
                && !StringUtils.isEmpty(result.getData())) {
            RedData redData = new Gson().fromJson(result.getData(), RedData.class);
            uiThreadResult(redData);
        } else {
            uiThreadResult(null);
        }
    }

    private void uiThreadResult(RedData redData) {
        Intent intent = new Intent(mActivity, GetRedPacketResultActivity.class);
        intent.putExtra("redPacket", redPacket);
        // redData may be null, which the result activity receives as a null extra for the failure
        // case.
        intent.putExtra("redData", redData);
        startActivity(intent);
        // dismissAllowingStateLoss does not throw if the host has already saved its state when the
        // reply arrives.
        dismissAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the ad request made by the click listener; coming back without RESULT_OK
        // closes the dialog without opening the packet.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            openRedPacket();
        } else {
            super.dismissAllowingStateLoss();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_red_packet_open_ib) {
                Class clz = null;
                if (redPacket != null) {
                    // redType 4 shows a web ad, 3 shows no ad and opens directly, and any other
                    // type shows an image ad.
                    if (redPacket.getRedType() == 4) {
                        clz = RedAdWebActivity.class;
                    } else if (redPacket.getRedType() != 3) {
                        clz = RedAdImgActivity.class;
                    }
                }
                if (clz != null) {
                    Intent intent = new Intent(mActivity, clz);
                    intent.putExtra("redPacket", redPacket);
                    startActivityForResult(intent, 1001);
                } else {
                    openRedPacket();
                }
            }
        }
    }
}
