/*
 * Builds and sends the requests for the current user's messages: one overall summary request and
 * one paged list per message category. Each method reads the user from UserManager and fills a
 * NormalParam list. It then hands the list to a new RequestManager through postAsync. The
 * RequestManager callback is adapted to ResultCallBack by forwarding the Result with null as the
 * second argument. No state is kept between calls, so the methods may be called in any order, but
 * every method except findAllMessageType needs a logged-in user.
 */
package com.lordero.bus.mvp.model;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息模型类
 */

public class MessageModel {

    /**
     * 获取所有的消息记录数
     * @param resultCallBack
     */
    public void findAllMessageType(final String tag, final ResultCallBack resultCallBack) {
        // The user may be absent here, and the next line maps that case to uid 0 instead of
        // failing, so the summary request is still sent when nobody is logged in.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        int uid = (userInfo == null ? 0 : userInfo.getId());
        // Only the uid is sent; unlike the category lists below, this request carries no pageSize
        // or pageIndex.
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("uid", String.valueOf(uid)));
        // The tag is passed to RequestManager unchanged, and the anonymous callback exists only to
        // adapt RequestManager.ResultCallback to this package's ResultCallBack.
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // Always forwards null as values, so callers must read everything they need from
                // the Result itself.
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetAllMessageInfoList", paramList);
    }

    /**
     * 获取充值消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findRechargeMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        // userInfo is dereferenced without a null check below, so a user must be logged in before
        // this is called; otherwise getId() throws NullPointerException.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        // Page size is fixed at 20 for every category list. With pageIndex 3 the request carries
        // pageSize=20, pageIndex=3 and the session user's uid, and the caller decides which index
        // the first page uses.
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetRechargeMessageInfo", paramList);
    }

    /**
     * 获取积分消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findIntegralMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        // Same parameters and flow as findRechargeMessages, with only the endpoint differing; keep
        // the three parameter names and the fixed page size in step across all category methods if
        // one changes.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetIntegralMessageInfo", paramList);
    }

    /**
     * 获取乘车消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findRideMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        // The uid comes from the session user, not from a parameter, so the list always belongs to
        // whoever is logged in at call time, even if that changes between pages.
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetScanAnoardMessageInfo", paramList);
    }

    /**
     * 获取点赞消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findLikeMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                // As in the other list methods, the Result is passed on untouched with null
                // values, and any parsing of the page is left to the caller.
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetThumbsUpMessageInfo", paramList);
    }

    /**
     * 获取粉丝消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findFansMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        // Same logged-in precondition as the other category lists: a null session user throws here
        // before any request is made.
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetFollowMessageInfo", paramList);
    }

    /**
     * 获取系统消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findSystemMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        // pageIndex is sent exactly as given, with no range check, so a negative or out-of-range
        // index reaches the request unchanged.
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetNoticeMessageInfo", paramList);
    }

    /**
     * 获取文章评论消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findCommentMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        // Each call creates its own RequestManager, so two pages requested back to back are two
        // independent requests whose callbacks may arrive in either order.
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetCommentMessageInfo", paramList);
    }

    /**
     * 获取文章评论回复消息列表
     * @param pageIndex
     * @param resultCallBack
     */
    public void findReplyMessages(final String tag, int pageIndex, final ResultCallBack resultCallBack) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        List<NormalParam> paramList = new ArrayList<>();
        paramList.add(new NormalParam("pageSize", "20"));
        paramList.add(new NormalParam("pageIndex", String.valueOf(pageIndex)));
        // The last category method follows the same pattern, with a fixed page size of 20, the
        // session uid and a Result forwarded with null values.
        paramList.add(new NormalParam("uid", String.valueOf(userInfo.getId())));
        new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        }).postAsync("http://forum.example/Bbs/MessageInfo/GetCommentReplyMessageInfo", paramList);
    }
}
