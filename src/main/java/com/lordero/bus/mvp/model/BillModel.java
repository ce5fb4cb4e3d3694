/*
 * Queries a user's billing history in two ways. findRsBills sends a signed POST that picks the
 * recharge, consumption or full record endpoint. findMsBills sends an unsigned GET for
 * scan-payment records. Both read the logged-in user and return 20 rows per page through the
 * callback.
 */
package com.lordero.bus.mvp.model;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillModel {

    public void findRsBills(String m_tag, int type, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int m_userId = userInfo.getId();
        String m_token = UUID.randomUUID().toString();
        String m_userPhone = userInfo.getPhone();
        // The sign is MD5 over the user id, the random token, a fixed key and the phone, in that
        // order. The server can only check it if the same order and values are sent as parameters
        // below.
        String m_sign = Tools.md5(new StringBuffer().append(m_userId).append(m_token).append("YOUR_USER_SIGN_KEY").append(m_userPhone).toString());

        String requestUrl = null;
        // Any type other than 1 or 2 requests the full record list.
        if (type == 1) { //充值查询
            requestUrl = "http://api.transit.example:8182/msgj/Record/findBillRechargeRecord";
        } else if (type == 2) { //消费查询
            requestUrl = "http://api.transit.example:8182/msgj/Record/findBillConsumeRecord";
        } else { //所有流水
            requestUrl = "http://api.transit.example:8182/msgj/Record/carrollRecord";
        }

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_userId", String.valueOf(m_userId)));
        params.add(new NormalParam("m_userPhone", m_userPhone));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("pageSize", "20"));

        RequestManager requestManager = new RequestManager(m_tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync(requestUrl, params);
    }

    public void findMsBills(String m_tag, int feestate, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int uid = userInfo.getId();
        RequestManager requestManager = new RequestManager(m_tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Builds the query by hand. For example, feestate=1, uid=42 and pageIndex=3 give
        // "?feestate=1&uid=42&pageSize=20&pageIndex=3". Only ints are appended, so no encoding is
        // needed.
        requestManager.getAsync(new StringBuffer("http://forum.transit.example").append("/Rsc/ScanCode/GetScanPayInfo").append("?feestate=").append(feestate).append("&uid=").append(uid).append("&pageSize=").append(20).append("&pageIndex=").append(pageIndex).toString());
    }
}
