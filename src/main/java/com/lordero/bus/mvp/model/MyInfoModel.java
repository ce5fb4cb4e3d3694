/*
 * Sends the profile-area requests: the latest ride record, daily sign-in, wallet lookup,
 * acceptance of the withdrawal clause and placing a payment order. Each method builds a
 * NormalParam list and wraps the caller's ResultCallBack in a RequestManager callback that
 * forwards the Result with null values. It then calls showDialog with the FragmentManager
 * (unconditionally or only when non-null) and then postAsync. The ride record, wallet and payment
 * requests also attach a fresh random token and an MD5 signature built from the user id, the
 * token, a constant key string and the phone.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 我的Model
 */

public class MyInfoModel {

    /**
     * 查询最近的乘车记录
     * @param location
     * @param resultCallBack
     */
    public void findTheseUpCar(final String tag, AMapLocation location, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // The logged-in user is dereferenced without a null check, so this must only be called
        // while a user is set in UserManager.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int uid = userInfo.getId();
        // A new random UUID on each call makes every signature differ, even for the same user. The
        // same token value is sent as m_token, together with every other signed field except the
        // constant string.
        String token = UUID.randomUUID().toString();
        String phone = userInfo.getPhone();
        // The signed input is the plain concatenation uid + token + constant + phone, with no
        // separators. For uid 42 it begins with "42" followed directly by the 36-character UUID.
        // Changing the order changes the digest, and a null phone would be appended as the text
        // "null".
        StringBuffer sb = new StringBuffer();
        sb.append(uid);
        sb.append(token);
        sb.append("YOUR_SIGN_SECRET");
        sb.append(phone);
        String sign = Tools.md5(sb.toString());

        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("m_sign", sign));
        paramList.add(new NormalParam("m_token", token));
        paramList.add(new NormalParam("m_userId", String.valueOf(uid)));
        paramList.add(new NormalParam("m_userPhone", phone));
        paramList.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        // Coordinates are added only for a successful fix; a null location or any error code sends
        // the request without m_longitude and m_latitude.
        if(location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            paramList.add(new NormalParam("m_longitude", String.valueOf(location.getLongitude())));
            paramList.add(new NormalParam("m_latitude", String.valueOf(location.getLatitude())));
        }
        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // fragmentManager is passed to showDialog without the null check that findMyWallet makes.
        manager.showDialog(fragmentManager);
        manager.postAsync("http://app.example:8182/msgj/Record/latelyRecord", paramList);
    }

    /**
     * 用户签到
     * @param signinDate
     * @param fragmentManager
     * @param resultCallBack
     */
    public void userSignIn(final String tag, String signinDate, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> paramList = new ArrayList<>();
        // signinDate is sent verbatim: this method does not format or validate it, and the sign-in
        // request carries no token or signature.
        paramList.add(new NormalParam("signindate", signinDate));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        paramList.add(new NormalParam("userid", String.valueOf(userInfo.getId())));

        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        manager.showDialog(fragmentManager);
        manager.postAsync("http://app.example:8182/msgj/signin", paramList);
    }

    /**
     * 查询钱包财务信息
     * @param fragmentManager 不为null时显示对话框
     * @param resultCallBack
     */
    public void findMyWallet(final String tag, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int userId = userInfo.getId();
        String token = UUID.randomUUID().toString();
        String userPhone = userInfo.getPhone();
        StringBuffer sb = new StringBuffer();
        sb.append(userId);
        sb.append(token);
        sb.append("YOUR_SIGN_SECRET");
        sb.append(userPhone);
        String sign = Tools.md5(sb.toString());

        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("m_sign", sign));
        paramList.add(new NormalParam("m_token", token));
        paramList.add(new NormalParam("m_userId", String.valueOf(userId)));
        paramList.add(new NormalParam("m_userPhone", userPhone));
        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // A null fragmentManager skips showDialog, so the wallet can be requested without any
        // dialog call.
        if(fragmentManager != null)
            manager.showDialog(fragmentManager);
        manager.postAsync("http://app.example:8182/msgj/Npay/getUserInfoN", paramList);
    }

    /**
     * 接受余额提现免责条款
     * @param fragmentManager
     * @param resultCallBack
     */
    public void acceptClause(final String tag, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> paramList = new ArrayList<>();
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // Only the user id is sent; the clause request has no token or signature, and it needs a
        // logged-in user.
        paramList.add(new NormalParam("userId", String.valueOf(userInfo.getId())));

        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        manager.showDialog(fragmentManager);
        manager.postAsync("http://app.example:8182/msgj/udateUserReadState", paramList);
    }

    /**
     * 微信支付
     * @param tag
     * @param userInfo
     * @param areaId
     * @param moneyType
     * @param fragmentManager
     * @param resultCallBack
     */
    public void wxPay(final String tag, UserInfo userInfo, int areaId, int moneyType, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // The user comes from the caller rather than UserManager, so the caller decides which
        // account the order is placed for; it must be non-null.
        int userId = userInfo.getId();
        String token = UUID.randomUUID().toString();
        String userPhone = userInfo.getPhone();
        // The payment signature inserts moneyType between the constant and the phone: uid 42 and
        // moneyType 3 give "42" + token + constant + "3" + phone. areaId and the client type are
        // sent but not signed.
        StringBuffer sb = new StringBuffer();
        sb.append(userId);
        sb.append(token);
        sb.append("YOUR_SIGN_SECRET");
        sb.append(moneyType);
        sb.append(userPhone);
        String sign = Tools.md5(sb.toString());

        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("m_sign", sign));
        paramList.add(new NormalParam("m_token", token));
        paramList.add(new NormalParam("m_moneyType", String.valueOf(moneyType)));
        paramList.add(new NormalParam("m_userId", String.valueOf(userId)));
        paramList.add(new NormalParam("areaId", String.valueOf(areaId)));
        paramList.add(new NormalParam("m_userPhone", userPhone));
        paramList.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));

        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Here too showDialog is called unconditionally, before postAsync starts the request.
        manager.showDialog(fragmentManager);
        manager.postAsync("http://app.example:8182/msgj/pay/placeOrder", paramList);
    }
}
