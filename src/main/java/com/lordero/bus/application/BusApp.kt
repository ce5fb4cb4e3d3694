package com.lordero.bus.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.TextUtils
import cn.jiguang.api.utils.JCollectionAuth
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.google.gson.Gson
import com.lordero.bus.activity.R
import com.lordero.bus.entity.ActivityInfo
import com.lordero.bus.utils.Tools
import com.mob.MobSDK
import com.umeng.commonsdk.UMConfigure

/**
 * 巴士生活 Application
 */
class BusApp : Application() {

    companion object {
        /**
         * 全局 Application Context, Java 中以 BusApp.mContext 静态字段访问
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var mContext: Context

        /**
         * 最近一次定位结果 (等车页定位成功后写入)
         */
        var aMapLocation: AMapLocation? = null

        /**
         * 启动数据 init_data 下发的广告开关
         */
        var showPlatformAd: Boolean = false
        /**
         * Both stay false until init_data sets them.
         */
        var showBannerAd: Boolean = false

        /**
         * 友盟渠道名
         */
        private const val UMENG_CHANNEL = "Umeng"
    }

    /**
     * 当前活动 (启动页把 init_data 里的 activityInfo 以 JSON 存在 activityInfoTxt 下), 没有活动时为 null
     */
    val activityInfo: ActivityInfo?
        get() {
            val txt = Tools.getBusLiftParam("activityInfoTxt")
            // Parsed again on every read, so a newly stored value takes effect on the next access.
            return if (TextUtils.isEmpty(txt)) null else Gson().fromJson(txt, ActivityInfo::class.java)
        }

    override fun onCreate() {
        super.onCreate()
        // Set first; reading mContext before this throws UninitializedPropertyAccessException.
        mContext = this
        // 友盟预初始化不采集信息, 正式初始化要等用户同意隐私协议之后
        UMConfigure.preInit(this, getString(R.string.umeng_appkey), UMENG_CHANNEL)
        // 以前已经同意过隐私协议: 启动页不再弹框, 也就不会走弹框里的 sdk 初始化, 这里补上
        if (java.lang.Boolean.parseBoolean(Tools.getBusLiftParam("complianceAuth", "false"))) {
            // 定位sdk处理
            AMapLocationClient.updatePrivacyShow(this, true, true)
            // Consent is already stored, so both privacy calls pass true.
            AMapLocationClient.updatePrivacyAgree(this, true)
            // 友盟sdk处理
            UMConfigure.submitPolicyGrantResult(this, true)
            // The same init the splash dialog runs after consent, so startup with prior consent
            // matches a first-time agree.
            startUMengInit()
            // mobSDK处理
            startMobInit()
            // 极光sdk处理
            JCollectionAuth.setAuth(this, true)
        }
    }

    /**
     * 友盟正式初始化 (同意隐私协议后调用)
     */
    fun startUMengInit() {
        UMConfigure.init(this, getString(R.string.umeng_appkey), UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "")
    }

    /**
     * MobSDK 初始化: 提交隐私授权结果后 SMSSDK 才可使用 (同意隐私协议后调用)
     */
    fun startMobInit() {
        MobSDK.submitPolicyGrantResult(true)
    }
}
