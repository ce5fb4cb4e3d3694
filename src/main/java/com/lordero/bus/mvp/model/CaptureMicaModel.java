/*
 * Handles two QR-code flows. sweepTheCodeOn sends a signed deduction request for a scanned bus
 * code, tied to the logged-in user and, when a fix is available, to their position.
 * findMerchantInfo looks up a merchant by QR code for an activity, signed with the activity key.
 * Both send the client type and deliver the Result through the caller's callback.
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

public class CaptureMicaModel {

    /**
     * Requires a logged-in user and shows the dialog without checking fragmentManager.
     */
    public void sweepTheCodeOn(String tag, String carno, String pno, AMapLocation location, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int m_userId = userInfo.getId();
        String m_token = UUID.randomUUID().toString();
        String m_userPhone = userInfo.getPhone();
        // The sign follows the same user-key order as in billing: user id, token, key, phone.
        String m_sign = Tools.md5(new StringBuffer().append(m_userId).append(m_token).append("YOUR_USER_SIGN_KEY").append(m_userPhone).toString());
        List<NormalParam> params = new ArrayList<>();

        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));

        params.add(new NormalParam("m_carno", carno));
        params.add(new NormalParam("m_pno", pno));
        // Longitude and latitude are sent as two separate parameters, and only when the location
        // exists and its fix succeeded. Otherwise the server gets no position.
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            params.add(new NormalParam("m_longitude", String.valueOf(location.getLongitude())));
            params.add(new NormalParam("m_latitude", String.valueOf(location.getLatitude())));
        }

        params.add(new NormalParam("m_userId", String.valueOf(m_userId)));
        params.add(new NormalParam("m_userPhone", m_userPhone));
        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Unlike the other callbacks, this one passes pno back, so the caller knows which
                // scanned code the result belongs to.
                resultCallBack.findDataCallBack(result, pno);
            }
        });
        requestManager.showDialog(fragmentManager);
        requestManager.postAsync("http://api.transit.example:8182/msgj/Npay/deductionN", params);
    }

    public void findMerchantInfo(String tag, int aid, String m_qrcode, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        String m_token = UUID.randomUUID().toString();
        // Signed with only the token and the activity key, so no user or login is involved.
        String m_sign = Tools.md5(new StringBuffer().append(m_token).append("YOUR_ACTIVITY_SIGN_KEY").toString());
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("m_sign", m_sign));
        params.add(new NormalParam("m_token", m_token));

        params.add(new NormalParam("m_qrcode", m_qrcode));
        params.add(new NormalParam("m_aid", String.valueOf(aid)));

        params.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // A null fragmentManager runs the lookup silently, with no dialog.
        if (fragmentManager != null) {
            requestManager.showDialog(fragmentManager);
        }
        requestManager.postAsync("http://promo.transit.example/Merchant/getMerchantByQrcode", params);

    }
}
