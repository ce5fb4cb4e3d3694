/*
 * Loads one page of 20 entries from one of two user lists on the forum service, chosen by type,
 * for the user given by checkId, and sends the logged-in user's id as uid.
 */
package com.lordero.bus.mvp.model;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class AttentionFansModel {

    /**
     * Expects a logged-in user, because getUserInfo() is used without a null check. No loading
     * dialog is shown.
     */
    public void findAttentionFans(String tag, int checkId, int pageIndex, int type, final ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("checkId", String.valueOf(checkId)));
        params.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        params.add(new NormalParam("pageSize", "20"));
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });

        String requestUrl = null;
        // Only 1 selects the thumbs-up list. Any other value, such as 0 or 2, falls through to the
        // fans list.
        if (type == 1) {
            requestUrl = "http://forum.transit.example/Bbs/PersonalHomepage/GetThumbsUpListInfo";
        } else {
            requestUrl = "http://forum.transit.example/Bbs/PersonalHomepage/GetUserFansListInfo";
        }
        requestManager.postAsync(requestUrl, params);
    }
}
