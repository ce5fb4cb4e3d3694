/*
 * Fetches coupon categories for activity aid from the activity service with a signed request. It
 * shows a dialog through fm and returns the Result to the callback with a null extra object.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CouponTypeModel {

    public void findCouponCategory(String tag, int aid, FragmentManager fm, ResultCallBack resultCallBack) {
        // Signs as CouponModel does: the MD5 of a new UUID token with the fixed salt appended, so
        // each call sends a different pair.
        String m_token = UUID.randomUUID().toString();
        String m_sign = Tools.md5(new StringBuffer().append(m_token)
                .append("SIGN_SALT_PLACEHOLDER")
                .toString());

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Unlike the coupon and merchant methods, fm is passed to showDialog here without first
        // being checked for null.
        requestManager.showDialog(fm);
        requestManager.postAsync("http://activity.bus-service.example/Coupon/getCouponType", params);
    }
}
