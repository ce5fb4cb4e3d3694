/*
 * Wraps the bus-line endpoints of the api service: the line list, line detail, line coordinates
 * and stops, plus saving, listing and deleting collect records. Each method builds plain
 * parameters with no token or signature and creates a RequestManager whose callback forwards the
 * Result with a null extra object. It then either gets or posts. Methods that take a
 * FragmentManager show a dialog first, without a null check. User ids come from UserManager in
 * findLineInfo and findCollects, and from the caller in lineCollect.
 */
package com.lordero.bus.mvp.model;

import android.app.FragmentManager;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LineModel {

    /**
     * The only GET in these files. It sends no parameters, so the URL alone selects the list.
     */
    public void findAllLine(String tag, ResultCallBack resultCallBack) {

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.getAsync("http://api.bus-service.example:8182/msgj/line/list");
    }

    /**
     * Loads one line by l_id and state. The userId field is always present, even when no user is
     * logged in.
     */
    public void findLineInfo(String tag, int id, int state, FragmentManager fm,
                             ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("l_id", String.valueOf(id)));
        params.add(new NormalParam("state", String.valueOf(state)));
        // With no user, the value is StringUtils.getStrFormat(null) rather than the field being
        // dropped.
        params.add(new NormalParam("userId", userInfo == null ? StringUtils.getStrFormat(null) : String.valueOf(userInfo.getId())));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fm);
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/line/byId", params);
    }

    /**
     * Saves a collect for a line and site. The user id is taken from the caller instead of from
     * UserManager.
     */
    public void lineCollect(String tag, int lineId, int siteId, int userId, int state, FragmentManager fm, ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("l_id", String.valueOf(lineId)));
        params.add(new NormalParam("s_id", String.valueOf(siteId)));
        params.add(new NormalParam("u_id", String.valueOf(userId)));
        params.add(new NormalParam("state", String.valueOf(state)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fm);
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/collect/save", params);
    }


    /**
     * Deletes a collect by its id c_id alone; no line, site or user is sent.
     */
    public void cancelLineCollect(String tag, int collectId, FragmentManager fm, ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("c_id", String.valueOf(collectId)));
        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fm);
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/collect/delete", params);
    }

    /**
     * Coordinates are looked up by l_copy_id, a different key from the l_id used by findLineInfo.
     */
    public void findLineCords(String tag, int lineCopyId, int state, FragmentManager fm, ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("l_copy_id", String.valueOf(lineCopyId)));
        params.add(new NormalParam("state", String.valueOf(state)));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.showDialog(fm);
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/Line/allCord", params);
    }

    /**
     * Reads getId with no null check, so it expects a logged-in user; a null UserInfo would throw
     * here.
     */
    public void findCollects(String tag, ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        params.add(new NormalParam("userId", String.valueOf(userInfo.getId())));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {

            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/collect/find", params);
    }


    /**
     * Fetches stops for the given id, sent under the bare key "id". No dialog is shown.
     */
    public void findSites(String tag, int id, ResultCallBack resultCallBack) {
        List<NormalParam> params = new ArrayList<>();
        params.add(new NormalParam("id", String.valueOf(id)));

        RequestManager requestManager = new RequestManager(tag, new RequestManager.ResultCallback() {
            @Override
            public void findDataCallBack(Result result) {
                resultCallBack.findDataCallBack(result, null);
            }
        });
        requestManager.postAsync("http://api.bus-service.example:8182/msgj/line/site", params);
    }


}
