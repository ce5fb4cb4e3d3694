/*
 * Sends the two login requests to the api service. phoneLogin posts the phone number with the
 * client type, and wxLogin looks up a user by the uid in a LoginPresenter.WxParam. Both hand the
 * Result to the caller's ResultCallBack. Only phoneLogin can show a dialog, and only when fm is
 * non-null.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.mvp.presenter.LoginPresenter;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class LoginModel {

    /**
     * No token or signature is added here; the phone string is sent exactly as given.
     */
    public void phoneLogin(String tag,String phone,FragmentManager fm,ResultCallBack resultCallBack) {

        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("clientType", String.valueOf(Constants.CLIENT_TYPE)));
        params.add(new NormalParam("userPhone", phone));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if (fm != null)
            requestManager.showDialog(fm);
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/user/login", params);
    }


    /**
     * Posts the WxParam uid under the key "params" and never shows a dialog.
     */
    public void wxLogin(String tag,LoginPresenter.WxParam param, ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("params", param.getUid()));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // The same WxParam goes back as the extra object, so the callback still holds it
                // when the lookup result arrives.
                resultCallBack.findDataCallBack(result, param);
            }
        });
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/user/findUser", params);
    }
}
