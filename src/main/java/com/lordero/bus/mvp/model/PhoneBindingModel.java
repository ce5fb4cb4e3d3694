/*
 * Sends the two requests of the phone-binding step: a login that pairs WeChat account data with a
 * phone number, and an update that stores a new phone for the logged-in user. Neither request
 * shows a dialog or signs its parameters. Both forward the server Result to ResultCallBack with
 * null values.
 */
package com.lordero.bus.mvp.model;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.presenter.LoginPresenter;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 手机绑定模型类
 */

public class PhoneBindingModel {

    /**
     * 微信登录
     * @param wxParam
     * @param phone
     * @param resultCallBack
     */
    public void findUserByWx(final String tag, LoginPresenter.WxParam wxParam, String phone, final ResultCallBack resultCallBack) {

        // Works without a logged-in user, because every value comes from wxParam and phone.
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("clientType", String.valueOf(Constants.CLIENT_TYPE)));
        paramList.add(new NormalParam("phone", phone));
        // The name, avatar URL and gender pass through StringUtils.getStrFormat, while the open id
        // and the phone are sent as given.
        paramList.add(new NormalParam("nickName", StringUtils.getStrFormat(wxParam.getName())));
        paramList.add(new NormalParam("wxOpenId", wxParam.getUid()));
        paramList.add(new NormalParam("avatar", StringUtils.getStrFormat(wxParam.getIconUrl())));
        paramList.add(new NormalParam("sex", StringUtils.getStrFormat(wxParam.getGender())));
        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        manager.postAsync("http://app.example:8182/msgj/user/loginByWx", paramList);
    }

    /**
     * 更新用户信息
     * @param phone
     * @param resultCallBack
     */
    public void updatePhoneBinding(final String tag, String phone, final ResultCallBack resultCallBack) {
        List<NormalParam> paramList = new ArrayList<>();
        // The phone goes in the generic value field, paired with the fixed type "4" below.
        paramList.add(new NormalParam("value", phone));

        // The user id comes from the session without a null check, so a user must be logged in
        // before this update is called.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        paramList.add(new NormalParam("type", "4"));
        paramList.add(new NormalParam("userid", String.valueOf(userInfo.getId())));
        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        manager.postAsync("http://app.example:8182/msgj/user/update", paramList);
    }
}
