/*
 * 友盟分享 SDK (share-wx) 中 WXCallbackActivity 的替身 (stand-in)：微信回调界面 (应用的 wxapi.WXEntryActivity 继承它)。
 * 真实 SDK 把微信发回的 Intent 交给 WeChat OpenSDK 解析，再把结果转给友盟的分享/登录流程并关闭界面。
 * 这里同样用 WeChat OpenSDK (已提供的 wechat-sdk 6.8.34) 解析 Intent；友盟的分享/登录流程没有重建，
 * 所以 onResp/onReq 只记录日志并关闭界面。
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXCallbackActivity";

    protected IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(this, null, false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // 不是微信发来的 Intent 时 handleIntent 返回 false，直接关闭
        if (!mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null) {
            Log.i(TAG, "微信回调 type=" + resp.getType() + " errCode=" + resp.errCode);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }
}
