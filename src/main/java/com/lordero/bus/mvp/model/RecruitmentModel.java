/*
 * Queries job postings: a filtered, paged list and the detail of one posting. Both methods add
 * optional parameters only when present and call showDialog only when a FragmentManager is given.
 * They post through RequestManager and forward the Result to ResultCallBack with null values.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 招聘模型类
 */

public class RecruitmentModel {

    /**
     * 查询招聘信息
     * @param areaCode 区域编号
     * @param rposition 职务
     * @param rpay 薪资
     * @param sercher 关键词
     * @param pageIndex 索引
     * @param fragmentManager 不为null时显示对话框
     * @param resultCallBack
     */
    public void findRecruitments(final String tag, String areaCode, String rposition, String rpay, String sercher,
                                 int pageIndex, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        // Only pageIndex is sent for paging; no page size parameter is included.
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        // Each filter is added only when non-empty, as judged by StringUtils.isEmpty, so an empty
        // filter is omitted rather than sent as an empty string. With only rpay "3000" set, the
        // list is pageIndex, m_rpay and m_clientType.
        if(!StringUtils.isEmpty(rpay))
            paramList.add(new NormalParam("m_rpay", rpay));
        paramList.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        if(!StringUtils.isEmpty(areaCode))
            paramList.add(new NormalParam("m_region", areaCode));
        if(!StringUtils.isEmpty(sercher))
            paramList.add(new NormalParam("m_sercher", sercher));
        if(!StringUtils.isEmpty(rposition))
            paramList.add(new NormalParam("m_rposition", rposition));

        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        // A null fragmentManager sends the query without calling showDialog.
        if(fragmentManager != null)
            manager.showDialog(fragmentManager);
        manager.postAsync("http://events.example/Recruit/getRecruitByApp", paramList);
    }

    /**
     * 查询招聘详情
     * @param recruitId 招聘id
     * @param fragmentManager 不为null时显示对话框
     * @param resultCallBack
     */
    public void findRecruitmentInfo(final String tag, int recruitId, FragmentManager fragmentManager, final ResultCallBack resultCallBack) {
        List<NormalParam> paramList = new ArrayList<>();
        // Unlike most models, this method tolerates having no logged-in user: the phone is simply
        // left out of the request.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        paramList.add(new NormalParam("r_id", String.valueOf(recruitId)));
        paramList.add(new NormalParam("m_clientType", String.valueOf(Constants.CLIENT_TYPE)));
        if(userInfo != null)
            paramList.add(new NormalParam("m_userPhone", userInfo.getPhone()));

        RequestManager manager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        if(fragmentManager != null)
            manager.showDialog(fragmentManager);
        // The recruitment id and client type are always sent, and the phone only when a user is
        // present.
        manager.postAsync("http://events.example/Recruit/getRecruitInfoById", paramList);
    }
}
