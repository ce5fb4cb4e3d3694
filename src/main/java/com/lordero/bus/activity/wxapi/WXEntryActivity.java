/*
 * Receives WeChat SDK responses through Umeng's WeChat callback activity and forwards each one to
 * it, except payment responses, which are ignored here.
 */
package com.lordero.bus.activity.wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            super.onResp(baseResp);
        }
    }
}
