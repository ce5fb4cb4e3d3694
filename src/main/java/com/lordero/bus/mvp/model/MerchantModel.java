/*
 * Queries the activity service for merchants. findMerchantList pages through discounted merchants
 * with optional category and keyword filters, and findMerchantDetail loads one merchant by id.
 * Both sign the request with the MD5 of a new UUID token plus a fixed salt and add the activity id
 * and client type. Both show a dialog only when fm is non-null and forward the Result with a null
 * extra object.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MerchantModel {

    /**
     * 优惠商家
     */
    public void findMerchantList(String tag, int aid, String category, int pageIndex, String keyword, FragmentManager fm, ResultCallBack resultCallBack) {
        // Signing matches CouponModel: the salt is appended after the token, and the parameter
        // names are m_sign and m_token.
        String m_token = UUID.randomUUID().toString();
        String m_sign = Tools.md5(new StringBuffer().append(m_token)
                .append("SIGN_SALT_PLACEHOLDER")
                .toString());

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        // An empty category or keyword is left out. For example, category "" with keyword "bus"
        // sends only m_sercher, and both empty sends neither.
        if (!StringUtils.isEmpty(category))
            params.add(new NormalParam("m_category", category));
        if (!StringUtils.isEmpty(keyword))
            params.add(new NormalParam("m_sercher", keyword));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));
        // pageIndex is always sent as given, with no range check.
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fm != null)
            requestManager.showDialog(fm);
        requestManager.postAsync("http://activity.bus-service.example/Merchant/getMerchantByApp", params);
    }

    /**
     * 查找商家详情
     */
    public void findMerchantDetail(String tag, int aid, int mid, FragmentManager fm, ResultCallBack resultCallBack) {
        // mid is always sent as m_id, even when it is zero, unlike the positive check in
        // CouponModel.findCoupons.
        String m_token = UUID.randomUUID().toString();
        String m_sign = Tools.md5(new StringBuffer().append(m_token)
                .append("SIGN_SALT_PLACEHOLDER")
                .toString());

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));
        params.add(new NormalParam("m_id", String.valueOf(mid)));
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // A null fm skips the dialog, and the request is still posted.
        if (fm != null)
            requestManager.showDialog(fm);
        requestManager.postAsync("http://activity.bus-service.example/Merchant/getMerchantById", params);
    }
}
