/*
 * Sends profile changes for the signed-in user to the server: a general field update given as a
 * type and a value, and an avatar change given as an image URL. Both methods read the current
 * user's id from UserManager and build a form parameter list. They then show the request dialog
 * with the caller's FragmentManager and post asynchronously, passing the server Result to the
 * callback with null data. The class extends LauncherModel, so its instances also carry that
 * model's requests.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class UserDetailModel extends LauncherModel {

    /**
     * Assumes a user is signed in, because the id is read from getUserInfo() without a null check.
     * type is sent as its decimal string next to value (3 becomes "3"), and the server decides
     * what the pair means.
     */
    public void userUpdate(final String msgTag, int type, String value, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        UserInfo user = UserManager.Companion.getInstance().getUserInfo();

        List<NormalParam> params = new ArrayList<>();

        params.add(new NormalParam("value", value));
        params.add(new NormalParam("type", String.valueOf(type)));
        params.add(new NormalParam("userid", String.valueOf(user.getId())));

        RequestManager requestManager = new RequestManager(msgTag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // showDialog is called before postAsync, so the dialog is requested before the request
        // goes out.
        requestManager.showDialog(fragmentManager);
        requestManager.postAsync("http://api.transit.example:8182/msgj/user/update", params);
    }

    /**
     * avatarUrl is sent as-is under "avatar", so no file is uploaded here; the caller must already
     * hold the image URL. It has the same signed-in precondition as userUpdate.
     */
    public void userIconUpdate(final String msgTag, String avatarUrl, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        UserInfo user = UserManager.Companion.getInstance().getUserInfo();

        List<NormalParam> params = new ArrayList<>();

        params.add(new NormalParam("avatar", avatarUrl));
        params.add(new NormalParam("userid", String.valueOf(user.getId())));

        RequestManager requestManager = new RequestManager(msgTag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fragmentManager);
        requestManager.postAsync("http://api.transit.example:8182/msgj/user/icon_upload_new", params);
    }

}
