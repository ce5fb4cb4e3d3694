/*
 * Sends a payment request to the WeChat app for one server-issued order held in WXPay. Pay first
 * runs judgeCanGo, which lazily creates the API client and the PayReq together and refuses with a
 * toast if the app is missing or too old. genPayReq then fills req from the order, adds a fresh
 * nonce and timestamp, and signs it, before sendReq hands it over. genPayReq depends on that first
 * step, since req is only created inside getWXAPI.
 */
package com.lordero.bus.utils;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.NormalParam;
import com.lordero.bus.entity.WXPay;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.security.SecureRandom;

public class WXpayUtils {
    private IWXAPI iwxapi; // 微信支付api
    private PayReq req;
    /**
     * Server order data that supplies the app id, partner id, prepay id, package value and the
     * secret used for signing.
     */
    private final WXPay wxPay;

    public WXpayUtils(WXPay wxPay) {
        this.wxPay = wxPay;
    }

    /**
     * @return WXAPI的实现类
     */
    private IWXAPI getWXAPI() {
        // The client and req are created once per instance and then reused, so a second Pay call
        // overwrites the same request object.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(BusApp.mContext, null);
            req = new PayReq();
            iwxapi.registerApp(wxPay.getAppid());
        }
        return iwxapi;
    }

    //生成随机字符串
    private String genNonceStr() {
        byte[] bytes = new byte[16];
        // The nonce is the digest of 16 bytes from SecureRandom, so each request gets a new one.
        new SecureRandom().nextBytes(bytes);
        return MD5.getMessageDigest(bytes);
    }

    //生成时间戳
    private long genTimeStamp() {
        // Seconds since the epoch, not milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    //生成app签名
    private String genAppSign(List<NormalParam> signParams) {
        // The sign string is the key=value pairs in the order given, each followed by &, and then
        // key=secret, for example appid=A&noncestr=N&...&timestamp=T&key=S. The digest of that
        // string is upper-cased. No sorting happens here, so callers must pass the parameters in
        // their final order.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < signParams.size(); i++) {
            sb.append(signParams.get(i).getKey());
            sb.append('=');
            sb.append(signParams.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(wxPay.getWxSecret());

        return MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
    }

    private boolean judgeCanGo() {
        IWXAPI iwxapi = getWXAPI();
        /** 判断微信app是否安装 */
        if (!iwxapi.isWXAppInstalled()) {
            UIHelper.showToast("请先安装微信应用!");
            return false;
        }
        /** 判断微信app是否支持支付 */
        if (iwxapi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            UIHelper.showToast("请先更新微信应用!");
            return false;
        }
        return true;
    }

    /**
     * 开始微信支付
     */
    public void Pay() {
        if (judgeCanGo()) {
            genPayReq();
            IWXAPI iwxapi = getWXAPI();
            iwxapi.registerApp(wxPay.getAppid());
            iwxapi.sendReq(req);
        }
    }

    //生成支付请求
    private void genPayReq() {
        req.appId = wxPay.getAppid();
        req.partnerId = wxPay.getPartnerid();
        req.prepayId = wxPay.getPrepayid();
        req.packageValue = wxPay.getPackageValue();
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());

        // Parameters are added in ascending key order, because genAppSign concatenates them
        // exactly as given.
        List<NormalParam> signParams = new LinkedList<>();
        signParams.add(new NormalParam("appid", req.appId));
        signParams.add(new NormalParam("noncestr", req.nonceStr));
        signParams.add(new NormalParam("package", req.packageValue));
        signParams.add(new NormalParam("partnerid", req.partnerId));
        signParams.add(new NormalParam("prepayid", req.prepayId));
        signParams.add(new NormalParam("timestamp", req.timeStamp));

        req.sign = genAppSign(signParams);
    }
}
