/*
 * Holds two settings-screen requests, a version check and an account cancellation. Each is sent
 * through RequestManager after showDialog and reported to ResultCallBack with null values.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.manager.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 系统设置模型类
 */

public class SystemSettingModel {

    /**
     * 检测版本
     * @param fragmentManager
     * @param resultCallBack
     */
    public void checkVersion(final String tag, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // The version check sends an empty parameter list, so postAsync still receives a list
        // rather than null.
        List<NormalParam> paramList = new ArrayList<>();
        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        manager.showDialog(fragmentManager);
        manager.postAsync("http://app.example:8182/msgj/version", paramList);
    }

    /**
     * 注销用户
     * @param userId
     * @param fragmentManager
     * @param resultCallBack
     */
    public void deleteUser(final String tag, String userId, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // userId is supplied by the caller as a string, not read from UserManager, so the caller
        // chooses which account is cancelled.
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("userId", userId));

        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // showDialog runs before postAsync with no null check here, unlike the optional dialogs in
        // the wallet and recruitment requests.
        manager.showDialog(fragmentManager);
        manager.postAsync("http://device.example/Device/ScanCode/UserCacelInfo", paramList);
    }
}
