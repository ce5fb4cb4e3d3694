/*
 * Decides where the app goes on a cold start and prepares shared state along the way. On first run
 * it waits on a consent dialog, and only after consent does it start the location, analytics, push
 * and Mob SDKs. It then either sends the user to pick a city or asks LauncherPresenter for init
 * data. That answer arrives in findDataCallBack and is written to preferences, UserManager and
 * BusApp flags. An update prompt or readyStartMainActivity then picks the next screen (guidance,
 * cached launch ad or main), passes on the incoming "result" extra and finishes the launcher.
 */
package com.lordero.bus.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.jiguang.api.utils.JCollectionAuth
import com.amap.api.location.AMapLocationClient
import com.lordero.bus.activity.advertising.LauncherAdActivity
import com.lordero.bus.application.BusApp
import com.lordero.bus.entity.AdInfo
import com.lordero.bus.entity.InitDataInfo
import com.lordero.bus.entity.Result
import com.lordero.bus.entity.VersionInfo
import com.lordero.bus.manager.AreaManager
import com.lordero.bus.manager.UserManager
import com.lordero.bus.mvp.presenter.LauncherPresenter
import com.lordero.bus.mvp.view.IBaseView
import com.lordero.bus.service.SyncService
import com.lordero.bus.utils.ResourceCacheUtils
import com.lordero.bus.utils.SDCard
import com.lordero.bus.utils.Tools
import com.lordero.bus.utils.UIHelper
import com.lordero.bus.utils.Constants
import com.google.gson.Gson
import com.mob.MobSDK
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LauncherActivity : BaseDownActivity<IBaseView, LauncherPresenter>(), IBaseView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFwYsDialog()
    }

    private fun showFwYsDialog() {
        // The flag is stored as a string, and parseBoolean is true only for "true" in any case, so
        // a missing value falls back to "false" and shows the dialog.
        if (java.lang.Boolean.parseBoolean(Tools.getBusLiftParam("complianceAuth", "false"))) {
            launcherOperate()
        } else {
            // Tells the location SDK that the privacy text is being shown, before the user
            // decides.
            AMapLocationClient.updatePrivacyShow(application, true, true)
            val textView: TextView = layoutInflater.inflate(R.layout.ysxy_futk_item, null) as TextView
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.text = Tools.getClickableHtml(
                "欢迎使用\"巴士生活\"！我们非常重视您的个人信息和隐私说明。在您使用\"巴士生活\"服务之前请仔细阅读巴士生活" +
                        "<a href='http://terms.example/yhxy.html'><font color='#258FD0'>《服务条款》</font></a>和" +
                        "<a href='http://terms.example/yszc.html'><font color='#258FD0'>《隐私说明》</font></a>。" +
                        "我们将严格按照经您同意的各项条款使用您的个人信息，以便为您提供更好的服务。", true
            )
            val activity = this
            // setCancelable(false) leaves the two buttons as the only way out of the dialog.
            AlertDialog.Builder(this)
                .setTitle("巴士生活服务条款和隐私协议")
                .setView(textView)
                .setCancelable(false)
                .setPositiveButton("同意") { dialog, _ ->
                    dialog.dismiss()
                    // The flag is saved first, so later launches skip the dialog and go straight
                    // to launcherOperate.
                    Tools.updateBusLiftSp("complianceAuth", "true")
                    // 定位sdk处理
                    AMapLocationClient.updatePrivacyAgree(activity.application, true)
                    // 友盟sdk处理
                    UMConfigure.submitPolicyGrantResult(activity.application, true)
                    // Umeng and Mob are started only here, after consent, through BusApp.
                    val app = activity.application as BusApp
                    app.startUMengInit()
                    app.startMobInit()
                    // 极光sdk处理
                    JCollectionAuth.setAuth(activity.application, true)
                    // mobSDK处理
                    MobSDK.submitPolicyGrantResult(true)
                    activity.launcherOperate()
                }
                .setNegativeButton("拒绝") { dialog, _ ->
                    dialog.dismiss()
                    // Refusing finishes the activity and ends the process with status -1, so no
                    // later startup step runs.
                    activity.finish()
                    System.exit(-1)
                }
                .show()
        }
    }

    private fun launcherOperate() {
        //清除巴被圈小红点
        Tools.updateBusLiftSp("busCircleNewMsg", null)
        // An id of 0 means no city has been chosen, so the user goes to CutCityActivity. Any other
        // id is used as a push tag, so id 12 gives "area_12".
        val defaultAreaId = AreaManager.getInstance().defaultAreaId
        if (defaultAreaId == 0) {
            super.startActivity(Intent(this, CutCityActivity::class.java))
            super.finish()
        } else {
            Tools.setJpushTag("area_${defaultAreaId}")
            // The presenter's answer comes back in findDataCallBack. The sync service starts right
            // away without waiting for it.
            mPresenter.findInitData()
            startSyncService()
        }
    }

    private fun startSyncService() {
        super.startService(Intent(this, SyncService::class.java))
    }

    /**
     * Only a SUCCESS status with code 101 and non-empty data is parsed. Any other answer skips
     * every stored update and goes straight to versionCompare(null), so startup still continues.
     */
    override fun findDataCallBack(result: Result, forwardParams: Any?) {
        if (result.status == Constants.SUCCESS && result.code == 101 && !TextUtils.isEmpty(result.data as CharSequence?)) {
            val initDataInfo = Gson().fromJson(result.data, InitDataInfo::class.java)
            val activityInfo = initDataInfo.activityInfo
            // A null part is written as null, which clears the stored text instead of leaving an
            // old copy.
            Tools.updateBusLiftSp("activityInfoTxt", if (activityInfo != null) Gson().toJson(activityInfo) else null)
            BusApp.showPlatformAd = initDataInfo.isShowPlatformAd
            BusApp.showBannerAd = initDataInfo.isShowBannerAd
            val paramTxt = Gson().toJson(initDataInfo.paramInfo)
            val bannerTxt = Gson().toJson(initDataInfo.bannerInfo)
            UserManager.getInstance().userInfo = initDataInfo.userInfo
            Tools.updateBusLiftSp("paramTxt", paramTxt)
            Tools.updateBusLiftSp("bannerTxt", bannerTxt)
            // When a user is present, the phone number signs in to analytics and becomes the push
            // alias. Without a user, the alias is removed.
            if (null != initDataInfo.userInfo) {
                val phone = initDataInfo.userInfo.phone
                MobclickAgent.onProfileSignIn(phone)
                Tools.setJpushAlias(phone)
            } else {
                Tools.deleteAlias()
            }
            saveLauncherAd(initDataInfo.adInfo, initDataInfo.cacheAdInfos)
            versionCompare(initDataInfo.versionInfo)
        } else {
            versionCompare(null)
        }
    }

    private fun saveLauncherAd(adInfo: AdInfo?, cacheAdList: List<AdInfo>?) {
        // The ad record is saved or cleared first. Images are cached only when both the ad and the
        // cache list are present.
        Tools.updateBusLiftSp("adInfo", if (adInfo != null) Gson().toJson(adInfo) else null)
        if (null != adInfo && null != cacheAdList) {
            for (info in cacheAdList) {
                // Each image gets its own file under the image cache path. readyStartMainActivity
                // looks up files the same way to decide whether the launch ad can be shown.
                val resourceCacheFile = SDCard.getResourceCacheFile(info.imgUrl, Constants.CACHE_IMG_PATH)
                ResourceCacheUtils.downloadResource(info.imgUrl, resourceCacheFile)
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        UIHelper.log("资源:${resourceCacheFile.name}缓存进度-->$it")
                    }, {
                        UIHelper.log("资源:${resourceCacheFile.name}缓存失败-->${it.message}")
                    }) {
                        UIHelper.log("资源:${resourceCacheFile.name}缓存成功}")
                    }
            }
        }
    }

    private fun versionCompare(versionInfo: VersionInfo?) {
        if (null != versionInfo) {
            // alertAppUpdate comes from BaseDownActivity. If the user cancels it,
            // updateCancelOperate resumes with readyStartMainActivity.
            alertAppUpdate(versionInfo)
        } else {
            readyStartMainActivity()
        }
    }

    private fun readyStartMainActivity() {
        val lastGuidanceVersionCode = Tools.getLongData("lastGuidanceVersionCode")
        // The "result" extra from the launching intent, which may be null, is passed unchanged to
        // whichever screen comes next.
        val result = super.getIntent().getSerializableExtra("result") as Result?
        // 当前引导页版本号
        if (202401070L > lastGuidanceVersionCode) {
            val intent = Intent(this, GuidanceActivity::class.java)
            intent.putExtra("result", result)
            super.startActivity(intent)
            super.finish()
        } else {
            val adInfoTxt = Tools.getBusLiftParam("adInfo")
            if (!TextUtils.isEmpty(adInfoTxt)) {
                val adInfo = Gson().fromJson(adInfoTxt, AdInfo::class.java)
                val imgFile = SDCard.getResourceCacheFile(adInfo.imgUrl, Constants.CACHE_IMG_PATH)
                // The ad screen opens only when its image is already on disk. A missing file falls
                // through to the main activity.
                if (imgFile.exists()) {
                    val intent = Intent(this, LauncherAdActivity::class.java)
                    intent.putExtra("result", result)
                    super.startActivity(intent)
                    super.finish()
                    return
                }
            }
            val intent = Intent()
            intent.setClass(this, MsgjMainActivity::class.java)
            intent.putExtra("result", result)
            super.startActivity(intent)
            super.finish()
        }
    }

    /**
     * Called when the update prompt is cancelled, so that path joins the no-update path.
     */
    override fun updateCancelOperate() {
        readyStartMainActivity()
    }

    override fun onMyCreate(savedInstanceState: Bundle?) {

    }

    override fun createPresenter(): LauncherPresenter = LauncherPresenter()

    override fun onDelayClick(v: View?) {

    }

    /**
     * Returning true consumes home and back, so the user cannot leave in the middle of startup.
     * All other keys go to the base handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = when (keyCode) {
        KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_BACK -> true
        else -> super.onKeyDown(keyCode, event)
    }

    override fun initViews() {

    }

    override fun initListener() {

    }

}
