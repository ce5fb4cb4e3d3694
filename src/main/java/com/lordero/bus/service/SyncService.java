/*
 * Uploads locally stored address-search and line-site-search statistics to the server, then stops
 * itself. onCreate reads both lists and posts each non-empty one as JSON through its own tagged
 * RequestManager. An empty list is marked done at once. findDataCallBack handles both replies: it
 * marks the tagged upload finished, and stopSyncService stops the service once both are finished.
 */
package com.lordero.bus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SearchAddressInfo;
import com.lordero.bus.entity.SearchLineSiteInfo;
import com.lordero.bus.manager.RequestManager;
import com.lordero.bus.utils.Constants;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步服务
 * <p/>
 * 在检查完之后如果没有本地的统计信息,本服务将会自动关闭
 * <p/>
 * 处理完成之后也会自动关闭,不需要在之后手工再次关闭
 *
 */
public class SyncService extends Service implements RequestManager.ResultCallback {

    /**
     * Set true once the address upload gets any reply or is skipped because its list is empty, so
     * it does not mean the upload succeeded.
     */
    private boolean isSyncAddresSuccess = false; // 是否已完成搜索地址信息同步
    private boolean isSyncLineSiteSuccess = false; // 是否已完成线路站点信息同步


    @Override
    public void onCreate() {
        isSyncLineSiteSuccess = false;
        isSyncAddresSuccess = false;

        List<SearchAddressInfo> addressInfos = Tools.findSearchAddressInfo();
        List<SearchLineSiteInfo> lineSiteInfos = Tools.findSearchLineSiteInfo();
        // With nothing to send, no request is made and the service stops here.
        if (addressInfos.size() <= 0 && lineSiteInfos.size() <= 0) {
            UIHelper.log("没有需要上传的统计信息");
            super.stopSelf(); // 没有需要统计上传的信息，则关闭服务
        } else {
            // Marking an empty list done lets a single reply stop the service. For example, with 3
            // addresses and 0 line sites, the line-site flag is set here and the address reply
            // sets the other flag.
            if (addressInfos.size() > 0) {
                syncAddressInfos(addressInfos);
            } else {
                // 标记为同步完成,没有需要上传的信息
                isSyncAddresSuccess = true;
            }
            if (lineSiteInfos.size() > 0) {
                syncLineSiteInfos(lineSiteInfos);
            } else {
                // 标记为同步完成,没有需要上传的信息
                isSyncLineSiteSuccess = true;
            }
        }
        super.onCreate();
    }

    private void syncAddressInfos(List<SearchAddressInfo> addressInfos) {
        List<NormalParam> mParams = new ArrayList<>();
        // The whole list goes as one Gson JSON string in the data field.
        mParams.add(new NormalParam("data", new Gson().toJson(addressInfos)));
        mParams.add(new NormalParam("clientType", String.valueOf(Constants.CLIENT_TYPE)));
        // findDataCallBack matches this tag exactly against result.getTag().
        new RequestManager("syncAddressList", this).postAsync(Constants.SYNC_ADDRESS_LIST, mParams);
    }

    private void syncLineSiteInfos(List<SearchLineSiteInfo> lineSiteInfos) {
        List<NormalParam> mParams = new ArrayList<>();
        mParams.add(new NormalParam("data", new Gson().toJson(lineSiteInfos)));
        mParams.add(new NormalParam("clientType", String.valueOf(Constants.CLIENT_TYPE)));
        new RequestManager("syncLineSiteList", this).postAsync(Constants.SYNC_LINE_SITE_LIST, mParams);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void findDataCallBack(Result result) {
        // Only a reply with status SUCCESS and code 101 runs the matching Tools clear call, so a
        // failed upload keeps its data for a later run.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            if ("syncAddressList".equals(result.getTag())) {
                UIHelper.log("同步地址搜索统计信息成功");
                Tools.clearSearchAddressInfo();
            } else if ("syncLineSiteList".equals(result.getTag())) {
                UIHelper.log("同步线路站点统计信息成功");
                Tools.clearSearchLineSiteInfo();
            }
        }
        // The flag is set whatever the outcome, so a failed upload still lets the service stop.
        if ("syncAddressList".equals(result.getTag())) {
            isSyncAddresSuccess = true;
        } else if ("syncLineSiteList".equals(result.getTag())) {
            isSyncLineSiteSuccess = true;
        }
        stopSyncService();
    }

    /**
     * 如果搜索地址信息和线路站点信息都同步完成，则关闭统计同步服务
     */
    private void stopSyncService() {
        // If the address reply arrives first, the line-site flag is still false and the service
        // keeps running.
        if (isSyncAddresSuccess && isSyncLineSiteSuccess) {
            UIHelper.log("关闭统计服务");
            super.stopSelf();
        }
    }

}
