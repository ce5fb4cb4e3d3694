/*
 * Requests for the wait-for-bus screen: one looks up nearby stops and red packets around a
 * coordinate, the other asks a separate QR host to create a ride code for the user. Each builds
 * form parameters and wraps the caller's callback in a RequestManager callback that passes the
 * Result on with null data. Each then posts asynchronously, and only the QR request shows a dialog
 * first.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.amap.api.location.AMapLocation;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class WaitCarModel {

    /**
     * The radius is the fixed string "0.6" sent as dist. Coordinates go out in Java's
     * double-to-string form, so 30.5 becomes "30.5".
     */
    public void findNearSiteAndRedPacket(final String msgTag, final double latitude, final double longitude, final ResultCallBack resultCallBack) {

        List<NormalParam> params = new ArrayList<>();

        params.add(new NormalParam("dist", "0.6"));
        params.add(new NormalParam("lat", String.valueOf(latitude)));
        params.add(new NormalParam("lon", String.valueOf(longitude)));

        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // u_id is added only when a user is signed in, so guests can still run the search.
        if (userInfo != null) {
            params.add(new NormalParam("u_id", String.valueOf(userInfo.getId())));
        }

        RequestManager requestManager = new RequestManager(msgTag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        requestManager.postAsync("http://api.transit.example:8182/msgj/find/siteAndRedPacket", params);
    }

    /**
     * Requires a signed-in user, because userId is read without a check.
     */
    public void findRideQrCode(final String msgTag, AMapLocation aMapLocation, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // userId,location
        List<NormalParam> params = new ArrayList<>();

        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("userId", String.valueOf(userInfo.getId())));
        // location is sent only for a fix whose error code is 0, longitude first: lon 120.1 and
        // lat 30.2 give "120.1,30.2". With no usable fix the request carries userId alone.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            String loc = aMapLocation.getLongitude() + "," + aMapLocation.getLatitude();
            params.add(new NormalParam("location", loc));
        }
        RequestManager requestManager = new RequestManager(msgTag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fragmentManager);
        requestManager.postAsync("http://qr.transit.example/Device/ScanCode/CreatePhoneCode", params);
    }

}
