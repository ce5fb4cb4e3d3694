/*
 * Shows a free-ride coupon dialog that cannot be cancelled and has a claim button and a close
 * button. A claim tap reads the logged-in user from UserManager. With no user it opens login. A
 * user already marked as claimed gets a toast, and any other user triggers freeRide, which posts a
 * signed request. The server's answer comes back through findDataCallBack and is shown as a toast.
 * For a logged-in user the dialog closes right after the tap, without waiting for that reply.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class CarYardsDialog extends DialogFragment implements RequestManager.ResultCallback{

    private Activity mActivity;

    public CarYardsDialog() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why the custom theme is applied
        // in onCreate.
        super.setStyle(STYLE_NORMAL, R.style.dialog_fragment_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_car_yards, container, false);
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initUI(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads store the host Activity, because the platform calls one or the
        // other depending on its API level.
        mActivity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    private void initUI(View view) {
        // Back presses and outside taps cannot close it, so only the two buttons below dismiss it.
        super.setCancelable(false);

        view.findViewById(R.id.dialog_car_yards_get_ib).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                if (userInfo != null) {
                    // 说明此用户已经领取过了
                    if (userInfo.getImark() == 1) {
                        UIHelper.showToast("亲,您已经领过了哦!");
                    } else {
                        freeRide();
                    }
                    // This runs in both branches, right after freeRide has started its request.
                    // The state-loss variant avoids an exception if the host's state was already
                    // saved.
                    dismissAllowingStateLoss();
                } else {
                    UIHelper.startLoginActivity();
                }
            }
        });

        view.findViewById(R.id.dialog_car_yards_close_ib).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 免费乘车
     */
    private void freeRide() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int m_userId = userInfo.getId();
        // A fresh random UUID serves as the request token and is also part of the signature.
        String m_token = UUID.randomUUID().toString();
        String m_userPhone = userInfo.getPhone();
        StringBuffer buffer = new StringBuffer();
        buffer.append(m_userId)
                .append(m_token)
                .append("YOUR_SIGN_SECRET")
                .append(m_userPhone);
        // The signature is the MD5 of user id, token, the sign constant and phone, joined in that
        // order. For example, id 7 hashes "7" followed by the token, the constant and the phone.
        String m_sign = Tools.md5(buffer.toString());

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_userId", String.valueOf(m_userId)));
        params.add(new NormalParam("m_userPhone", m_userPhone));
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));

        // The "freeRide" tag names this request, and this dialog receives its result via
        // findDataCallBack.
        RequestManager requestManager = new RequestManager("freeRide", this);
        // The request's progress dialog is shown through this fragment's manager before the post
        // starts.
        requestManager.showDialog(super.getFragmentManager());
        requestManager.postAsync("http://busapp.example:8182/msgj/Npay/freeRideN", params);
    }

    // 请求回调
    @Override
    public void findDataCallBack(Result result) {
        // On success, code 101 means claimed and 102 means already claimed, and any other success
        // code shows nothing. A status other than success is always reported as coupons sold out.
        if (result.getStatus() == Constants.SUCCESS) {
            if (result.getCode() == 101) {
                UIHelper.showToast(result, "亲,免费乘车券领取成功!");
            } else if (result.getCode() == 102) {
                UIHelper.showToast(result, "亲,您已经领过了哦!");
            }
        } else {
            UIHelper.showToast(result, "很遗憾,券被抢光了!");
        }
    }
}
