/*
 * Fetches one page of consumption records for an activity from the coupon service, signing each
 * request with a fresh random token. The caller's callback gets the server Result with null data,
 * and no dialog is requested.
 */
package com.lordero.bus.mvp.model;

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

public class XpenseTrackerModel {

    public void findXpenseTrackers(final String tag, int activityId, int pageIndex, final ResultCallBack resultCallBack) {
        // Each call makes a new UUID token. m_sign is Tools.md5 of that token with a fixed key
        // string appended, so the token and sign sent together always come from the same call.
        String m_token = UUID.randomUUID().toString();
        String m_sign = Tools.md5(m_token + "YOUR_SIGN_KEY");

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));
        params.add(new NormalParam("m_aid", String.valueOf(activityId)));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));

        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // m_uid is left out for a guest. m_clientType is sent in every case.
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
        requestManager.postAsync("http://coupon.transit.example/Coupon/recordsConsumption", params);
    }
}
