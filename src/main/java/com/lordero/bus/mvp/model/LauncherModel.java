/*
 * Fetches startup data from the api service. It posts the user's phone when one is logged in, a
 * constant adType and the client type, then returns the Result through the callback without a
 * dialog.
 */
package com.lordero.bus.mvp.model;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class LauncherModel {
    public void findInitData(String tag, ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        // A null UserInfo only drops the phone parameter, so this request also runs with no user.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (null != userInfo) {
            params.add(new NormalParam("phone", userInfo.getPhone()));
        }
        params.add(new NormalParam("adType", "1"));
        params.add(new NormalParam("clientType", String.valueOf(Constants.CLIENT_TYPE)));


        // The callback forwards the Result with a null extra object.
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/init_data", params);
    }
}
