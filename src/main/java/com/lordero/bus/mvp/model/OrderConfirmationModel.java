/*
 * Submits an order confirmation that applies coupon deductions and reports the server's Result
 * through ResultCallBack with null values. The request is signed with a random token and a
 * constant key. Optional fields are left out of the request entirely rather than sent empty.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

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

/**
 * 订单确认模型类
 */

public class OrderConfirmationModel {

    /**
     * 确定订单
     * @param resultCallBack
     */
    public void orderConfirmation(final String tag, int aid, int cid, int scid, int mid, double xmoney, double ymoney, String remark, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // The signed string is token + "1" + constant. No order field or user id is part of it, so
        // the signature changes only with the token.
        String token = UUID.randomUUID().toString();
        StringBuffer sb = new StringBuffer();
        sb.append(token);
        sb.append("1");
        sb.append("YOUR_ORDER_SIGN_SECRET");
        String sign = Tools.md5(sb.toString());

        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("m_sign", sign));
        paramList.add(new NormalParam("m_token", token));
        paramList.add(new NormalParam("m_aid", String.valueOf(aid)));
        // A non-positive id means no value: cid 0 or -1 omits m_cid, and scid works the same way,
        // whereas aid and mid are always sent.
        if(cid > 0) {
            paramList.add(new NormalParam("m_cid", String.valueOf(cid)));
        }
        if(scid > 0) {
            paramList.add(new NormalParam("m_scid", String.valueOf(scid)));
        }
        paramList.add(new NormalParam("m_mid", String.valueOf(mid)));
        // A missing user is tolerated here; m_phone and m_uid are then omitted instead of
        // throwing.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if(userInfo != null) {
            paramList.add(new NormalParam("m_phone", userInfo.getPhone()));
            paramList.add(new NormalParam("m_uid", String.valueOf(userInfo.getId())));
        }
        // Amounts go through String.valueOf(double), so 12.5 becomes "12.5", 10 becomes "10.0",
        // and 1.0E7 keeps its scientific notation.
        paramList.add(new NormalParam("m_xmoney", String.valueOf(xmoney)));
        paramList.add(new NormalParam("m_ymoney", String.valueOf(ymoney)));
        // An empty remark, as judged by StringUtils.isEmpty, is dropped instead of being sent as
        // m_bremark.
        if(!StringUtils.isEmpty(remark)) {
            paramList.add(new NormalParam("m_bremark", remark));
        }
        paramList.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(fragmentManager != null)
            manager.showDialog(fragmentManager);
        manager.postAsync("http://events.example/Coupon/deductionsByCoupon", paramList);
    }
}
