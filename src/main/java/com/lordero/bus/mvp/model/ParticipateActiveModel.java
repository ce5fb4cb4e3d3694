/*
 * Requests the current user's wallet information with a signed request and forwards the Result to
 * a ResultCallBack with null values. It builds the same parameters and posts to the same endpoint
 * as MyInfoModel.findMyWallet.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Description: 参与活动模型类
 */

public class ParticipateActiveModel {

    /**
     * 查询钱包信息
     * @param fragmentManager
     * @param resultCallBack
     */
    public void findWalletInfo(final String tag, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // Needs a logged-in user, because getUserInfo() is dereferenced directly.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int userId = userInfo.getId();
        String token = UUID.randomUUID().toString();
        String userPhone = userInfo.getPhone();
        // The signed string is userId + token + constant + phone, the same order as the wallet
        // signature in MyInfoModel; a fresh UUID is used each time.
        StringBuffer sb = new StringBuffer();
        sb.append(userId);
        sb.append(token);
        sb.append("YOUR_SIGN_SECRET");
        sb.append(userPhone);
        String sign = Tools.md5(sb.toString());

        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("m_sign", sign));
        paramList.add(new NormalParam("m_token", token));
        paramList.add(new NormalParam("m_userId", String.valueOf(userId)));
        paramList.add(new NormalParam("m_userPhone", userPhone));

        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // Unlike findMyWallet, showDialog is always called here, with no null check on
        // fragmentManager.
        manager.showDialog(fragmentManager);
        manager.postAsync("http://app.example:8182/msgj/Npay/getUserInfoN", paramList);
    }
}
