/*
 * The launch screen, which walks the user through a fixed chain before leaving. The terms dialog
 * comes first, unless consent was saved earlier. Next comes the city check: with no city chosen,
 * the app goes to the city picker. Otherwise the permission chain of the base class runs.
 * onGranted starts the sync service and asks the presenter for init data. findDataCallBack saves
 * that data to preferences and caches ad images. Then the app either offers an update or moves to
 * the guidance, launcher-ad or main screen. The back key is swallowed so the chain cannot be left
 * halfway.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordero.bus.activity.advertising.LauncherAdActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.ActivityInfo;
import com.lordero.bus.entity.AdInfo;
import com.lordero.bus.entity.InitDataInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.VersionInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.presenter.LauncherPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.service.SyncService;
import com.lordero.bus.utils.CacheImgUtils;
import com.lordero.bus.utils.SDCard;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 启动页
 */
public class MsgjLauncherActivity extends BaseDownActivity<IBaseView, LauncherPresenter> implements
        IBaseView {

    @Override
    protected void initViews() {
        // The base initViews builds the pending permission list. It must run first, because
        // showFwYsDialog can call launcherOperate and then requestPermission right away.
        super.initViews();
        showFwYsDialog();
    }

    private void launcherOperate() {
        // 检查用户有没切换过城市
        int areaId = AreaManager.getInstance().getDefaultAreaId();
        // 清除公交圈新消息标记
        Tools.updateBusLiftSp("busCircleNewMsg", null);
        // An area id of 0 means no city has been chosen. The launcher then closes without asking
        // for permissions, and the city picker takes over.
        if (areaId == 0) {
            //未选择城市，跳转城市选择
            Intent mIntent = new Intent(this, CutCityActivity.class);
            super.startActivity(mIntent);
            super.finish();
        } else {
            //设置jpush tag
            Tools.setJpushTag("area_" + areaId);
            // 请求权限
            requestPermission();
        }
    }

    /**
     * 展示条约对话框
     */
    private void showFwYsDialog() {
        boolean agreed = Tools.getBooleanData("agreeServicePrivacyFlag");
        // Set by the "agree" button below, so later launches skip the dialog and go straight on.
        if (agreed) {
            launcherOperate();
        } else {
            // The cast means the root of this layout must be a TextView.
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.ysxy_futk_item, null);
            // Without LinkMovementMethod the two links in the HTML text would not respond to taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Tools.getClickableHtml("欢迎使用\"巴士生活\"！我们非常重视您的个人信息和隐私说明。在您使用\"巴士生活\"服务之前请仔细阅读巴士生活<a href='http://bbs.buslife-terms.example/yhxy.html'><font color='#258FD0'>《服务条款》</font></a>和<a href='http://bbs.buslife-terms.example/yszc.html'><font color='#258FD0'>《隐私说明》</font></a>。" +
                    "我们将严格按照经您同意的各项条款使用您的个人信息，以便为您提供更好的服务。", true));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("巴士生活服务条款和隐私协议");
            builder.setView(tv);
            // Not cancellable, so the user must either agree or leave the app.
            builder.setCancelable(false);
            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tools.updateBusLiftSp("agreeServicePrivacyFlag", "true");
                    //mobSdk 隐私政策
                    submitPrivacyGrantResult(true);
                    // The chain goes on only after consent is saved and reported.
                    launcherOperate();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing ends both the activity and the process, so nothing runs without
                    // consent.
                    finish();
                    //关闭当前app
                    System.exit(0);
                }
            });
            builder.show();
        }
    }

    /**
     * mobSdk 隐私协议授权结果提交
     *
     * @param granted 是否授权
     */
    private void submitPrivacyGrantResult(boolean granted) {
        // The outcome is only logged. The launch chain does not wait for it.
        MobSDK.submitPolicyGrantResult(granted, new OperationCallback<Void>() {
            public void onComplete(Void v) {
                // 隐私协议授权结果提交成功
                UIHelper.log("隐私协议授权结果提交：成功");
            }

            public void onFailure(Throwable t) {
                // 隐私协议授权结果提交失败
                UIHelper.log("隐私协议授权结果提交：失败");
            }
        });
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_msgj_launcher);
    }

    @Override
    protected void onDelayClick(View view) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected HashMap<String, String> getPermissionOps() {
        HashMap<String, String> ops = new HashMap<>();
        // Each key is a runtime permission and each value is the app-op name passed with it to
        // UIHelper.isGetPermission.
        ops.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE);
        ops.put(android.Manifest.permission.ACCESS_FINE_LOCATION, AppOpsManager.OPSTR_FINE_LOCATION);
        ops.put(android.Manifest.permission.READ_PHONE_STATE, AppOpsManager.OPSTR_READ_PHONE_STATE);
        ops.put(android.Manifest.permission.CAMERA, AppOpsManager.OPSTR_CAMERA);
        return ops;
    }

    @Override
    protected void onGranted() {
        // 启动同步服务
        startSyncService();
        // Some permissions may have been denied, so the folder is created only when write access
        // is really held.
        initSdCardImgMkdirs();
        // The answer comes back through findDataCallBack.
        mPresenter.findInitData();
    }

    /**
     * 创建sdcard图片缓存目录
     */
    private void initSdCardImgMkdirs() {
        if (UIHelper.isGetWritePermission()) {
            File file = new File(SDCard.getSDCardPath(), Constants.CACHE_IMG_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 启动同步服务
     */
    private void startSyncService() {
        Intent mIntent = new Intent(this, SyncService.class);
        this.startService(mIntent);
    }

    @Override
    public LauncherPresenter createPresenter() {
        return new LauncherPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Init data is parsed only when the status is success, the code is 101 and the data is
        // non-empty. Every other case calls versionCompare(null), which goes straight to the next
        // screen.
        if (result.getStatus() == Constants.SUCCESS) {
            if (result.getCode() == 101) {
                if (!StringUtils.isEmpty(result.getData())) {
                    InitDataInfo initDataInfo = new Gson().fromJson(result.getData(), InitDataInfo.class);
                    // 活动信息
                    ActivityInfo activityInfo = initDataInfo.getActivityInfo();
                    // When activity info is missing, null is stored under the key instead of JSON.
                    Tools.updateBusLiftSp("activityInfoTxt", activityInfo != null ? new Gson().toJson(activityInfo) : null);
                    BusApp.Companion.setShowPlatformAd(initDataInfo.isShowPlatformAd());
                    BusApp.Companion.setShowBannerAd(initDataInfo.isShowBannerAd());
                    // 参数信息
                    String paramTxt = new Gson().toJson(initDataInfo.getParamInfo());
                    // 用户信息
                    UserManager.getInstance().setUserInfo(initDataInfo.getUserInfo());
                    Tools.updateBusLiftSp("paramTxt", paramTxt);
                    // 轮播图信息
                    Tools.updateBusLiftSp("bannerTxt", new Gson().toJson(initDataInfo.getBannerInfo()));

                    // 设置友盟页面统计账号
                    if (initDataInfo.getUserInfo() != null) {
                        String loginName = initDataInfo.getUserInfo().getPhone();
                        MobclickAgent.onProfileSignIn(loginName);
                        Tools.setJpushAlias(loginName);
                    } else {
                        Tools.deleteAlias();
                    }
                    // 启动页广告、缓存图片
                    saveLauncherAd(initDataInfo.getAdInfo(), initDataInfo.getCacheAdInfos());
                    // 检查版本号
                    versionCompare(initDataInfo.getVersionInfo());
                } else {
                    versionCompare(null);
                }
            } else {
                versionCompare(null);
            }
        } else {
            versionCompare(null);
        }
    }

    /**
     * 保存启动页对象信息
     *
     * @param adInfo
     * @param adInfos
     */
    private void saveLauncherAd(AdInfo adInfo, List<AdInfo> adInfos) {
        // readyStartMainActivity later reads this saved ad to decide whether to open the ad
        // screen.
        Tools.updateBusLiftSp("adInfo", adInfo != null ? new Gson().toJson(adInfo) : null);
        // Images are cached only when there is a current ad, write permission is held and a cache
        // list came back. Each download runs in parallel on the shared thread pool.
        if (adInfo != null && UIHelper.isGetWritePermission() && adInfos != null) {
            for (AdInfo temp : adInfos) {
                new CacheImgUtils().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, temp.getImgUrl());
            }
        }
    }

    /**
     * 版本号比较，弹出更新
     *
     * @param versionInfo
     */
    private void versionCompare(VersionInfo versionInfo) {
        // The update prompt appears only when version info exists and write permission is held.
        // Otherwise the launch goes on.
        if (versionInfo == null || !UIHelper.isGetWritePermission()) {
            readyStartMainActivity();
        } else {
            alertAppUpdate(versionInfo);
        }
    }

    /**
     * 准备跳转到main主页面
     */
    private void readyStartMainActivity() {
        // 教程版本
        long lastGuiVersionCode = Tools.getLongData("lastGuidanceVersionCode");
        // 返数对象
        Result result = (Result) super.getIntent().getSerializableExtra("result");
        // 本版教程版本号
        long nowGuiVersionCode = 202207220;
        // The guidance screen comes first whenever the stored guidance version is below this
        // constant. For example, a stored value of 0 on first install is below it, so guidance
        // opens and the ad and main screens are skipped.
        if (nowGuiVersionCode > lastGuiVersionCode) {
            Intent mIntent = new Intent(this, GuidanceActivity.class);
            // The "result" extra this activity was started with is passed on to whichever screen
            // comes next.
            mIntent.putExtra("result", result);
            super.startActivity(mIntent);
            super.finish();
            return;
        }
        String adInfoStr = Tools.getBusLiftParam("adInfo");
        if (!StringUtils.isEmpty(adInfoStr) && UIHelper.isGetWritePermission()) {
            AdInfo adInfo = new Gson().fromJson(adInfoStr, AdInfo.class);
            File file = new File(SDCard.getSDCardPath(), Constants.CACHE_IMG_PATH);
            String imgUrl = adInfo.getImgUrl();
            // The cached file name is the md5 of the URL plus the URL's text from its last dot.
            // For example, ".../a.jpg" becomes md5 + ".jpg".
            String fileName = Tools.md5(imgUrl) + imgUrl.substring(imgUrl.lastIndexOf("."));
            File scFile = new File(file, fileName);
            // The ad screen opens only when the image is already on disk. Otherwise the code falls
            // through to the main screen.
            if (scFile.exists()) {
                Intent mIntent = new Intent(this, LauncherAdActivity.class);
                mIntent.putExtra("result", result);
                super.startActivity(mIntent);
                super.finish();
                return;
            }
        }

        Intent mIntent = new Intent();
        mIntent.setClass(this, MsgjMainActivity.class);
        mIntent.putExtra("result", result);
        super.startActivity(mIntent);
        super.finish();

    }

    @Override
    protected void updateCancelOperate() {
        // Turning down the update goes on exactly as if there were no update.
        readyStartMainActivity();
    }

    @Override
    protected void goAppStoreUpdate() {
        // 打开浏览器更新
        Tools.openLinkBySystem(this);
        // After the browser opens, the launcher closes without going on to the main screen.
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the key, so back cannot leave the launch screen while the
            // chain is running.
            case KeyEvent.KEYCODE_BACK:  //返回键
                return true;
            case KeyEvent.KEYCODE_HOME:  //Home键
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }

}
