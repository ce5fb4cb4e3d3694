/*
 * Builds and posts coupon requests to the activity service. The two findCoupons overloads list
 * coupons, either by app filters or by user and state. userGetCoupon claims one coupon, and
 * userGetCouponByMerchant claims one by merchant. Every method makes a random UUID token and signs
 * it with the MD5 of the token followed by a fixed salt. It then adds the user's id when
 * UserManager holds one, appends the client type and hands the list to a new RequestManager. Each
 * RequestManager forwards its Result to the caller's ResultCallBack with an extra object, which is
 * non-null only in userGetCoupon.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;
import android.widget.TextView;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CouponModel {

    /**
     * Lists coupons with optional filters. type and sercher are sent only when StringUtils.isEmpty
     * reports them non-empty, and m_id only when mid is positive. So mid 0 omits the field, while
     * mid 5 sends "5".
     */
    public void findCoupons(String tag, int aid, String type, String sercher, int mid, int index,
                            FragmentManager fm, ResultCallBack resultCallBack) {
        // A new UUID on each call gives every request its own token and signature pair.
        String m_token = UUID.randomUUID().toString();
        // m_sign is the MD5 of the token with the salt appended after it. The same two-step build
        // repeats in every method of this file.
        String m_sign = Tools.md5(new StringBuffer().append(m_token)
                .append("SIGN_SALT_PLACEHOLDER")
                .toString());

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        if (!StringUtils.isEmpty(type))
            params.add(new NormalParam("m_type", type));
        if (!StringUtils.isEmpty(sercher))
            params.add(new NormalParam("m_sercher", sercher));
        if (mid > 0)
            params.add(new NormalParam("m_id", String.valueOf(mid)));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));
        params.add(new NormalParam("pageIndex", String.valueOf(index)));
        // m_uid is added only when UserManager returns user info. With no user the field is simply
        // left out and the request is still sent.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null) {
            params.add(new NormalParam("m_uid", String.valueOf(userInfo.getId())));
        }
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));

        // The anonymous callback adapts RequestManager's one-argument callback to the two-argument
        // ResultCallBack, passing null as the extra object.
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // A null FragmentManager skips the loading dialog, and the request is posted without one.
        if (fm != null)
            requestManager.showDialog(fm);
        requestManager.postAsync("http://activity.bus-service.example/Coupon/getCouponByApp", params);
    }

    /**
     * Lists coupons filtered by state. Unlike the other overload, state, aid and pageIndex are
     * always sent, with no emptiness or range checks.
     */
    public void findCoupons(String tag, int aid, int state, int pageIndex,
                            FragmentManager fm, ResultCallBack resultCallBack) {
        String m_token = UUID.randomUUID().toString();
        String m_sign = Tools.md5(new StringBuffer().append(m_token)
                .append("SIGN_SALT_PLACEHOLDER")
                .toString());

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_state", String.valueOf(state)));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null) {
            params.add(new NormalParam("m_uid", String.valueOf(userInfo.getId())));
        }
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fm != null)
            requestManager.showDialog(fm);
        requestManager.postAsync("http://activity.bus-service.example/Coupon/getCouponByUser", params);
    }


    /**
     * 用户领取优惠券
     */
    public void userGetCoupon(String tag, int aid, int cid, TextView optTv, FragmentManager fm, ResultCallBack resultCallBack) {
        // Claims coupon cid for activity aid. Signing, the optional m_uid and the null check on fm
        // follow the same rules as findCoupons.
        String m_token = UUID.randomUUID().toString();
        String m_sign = Tools.md5(new StringBuffer().append(m_token)
                .append("SIGN_SALT_PLACEHOLDER")
                .toString());
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));
        params.add(new NormalParam("m_cid", String.valueOf(cid)));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null) {
            params.add(new NormalParam("m_uid", String.valueOf(userInfo.getId())));
        }
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // optTv is returned as the extra object, so the callback receives the same
                // TextView that was passed into this call alongside the Result.
                resultCallBack.findDataCallBack(result, optTv);
            }
        });
        if (fm != null)
            requestManager.showDialog(fm);
        requestManager.postAsync("http://activity.bus-service.example/Coupon/setCouponByUser", params);
    }


    /**
     * 用户领取商家优惠券
     */
    public void userGetCouponByMerchant(String tag, int aid, int mid, ResultCallBack resultCallBack) {
        // Claims a coupon by merchant id, sent as m_mid. The method takes no FragmentManager, so
        // no dialog is ever shown for it.
        String m_token = UUID.randomUUID().toString();
        String m_sign = Tools.md5(new StringBuffer().append(m_token)
                .append("SIGN_SALT_PLACEHOLDER")
                .toString());
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));
        params.add(new NormalParam("m_mid", String.valueOf(mid)));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null) {
            params.add(new NormalParam("m_uid", String.valueOf(userInfo.getId())));
        }
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        // The Result is forwarded with a null extra object, as in the listing methods.
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://activity.bus-service.example/Coupon/getCouponByMid", params);
    }

}
