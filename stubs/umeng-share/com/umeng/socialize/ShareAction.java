/*
 * 友盟分享 SDK 中 ShareAction 的替身 (stand-in)。
 * open() 像真实 SDK 的分享面板一样列出 setDisplayList 指定的平台 (一个普通的 AlertDialog 列表)，
 * 用户选中一个平台后依次回调 UMShareListener.onStart 和 onResult；关闭面板不回调。
 * 分享内容本身不发往任何地方 (第三方平台与分享服务没有重建)，只写一行日志。
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms == null ? new SHARE_MEDIA[0] : platforms.clone();
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** 打开分享面板 */
    public void open() {
        if (activity == null || activity.isFinishing() || displayList.length == 0) {
            return;
        }
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getShowWord();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(platforms[which]);
                    }
                })
                .show();
    }

    /**
     * Every pick reports success through onStart and onResult; onError and onCancel are never
     * called here, unlike the real SDK.
     */
    private void share(SHARE_MEDIA platform) {
        if (callback != null) {
            callback.onStart(platform);
        }
        if (web != null) {
            Log.i("UMShare", "分享到 " + platform.getShowWord() + "：" + web.getTitle() + " " + web.toUrl());
        }
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
