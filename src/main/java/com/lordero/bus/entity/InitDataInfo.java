/*
 * Bundles user, version, ad, banner, activity and parameter objects with a custom ad list and two
 * ad switches in one holder. Nothing here links the parts, and each object field stays null until
 * its setter runs.
 */
package com.lordero.bus.entity;

import java.util.List;

public class InitDataInfo {
	private UserInfo userInfo;
	
	//版本信息
	private VersionInfo versionInfo;
	//优化广告信息
	private AdInfo adInfo;
	private BannerInfo bannerInfo;
	/**
	 * There is no range check on this int; it reads 0 until setShowQQAdScale is called.
	 */
	private int showQQAdScale;
	private ParamInfo paramInfo;
	/**
	 * The boolean fields carry an is prefix, so their accessors are isShowBannerAd and
	 * setShowBannerAd. Mappers that read accessors therefore see a property named showBannerAd,
	 * while mappers that read fields see isShowBannerAd. Both booleans start false.
	 */
	private boolean isShowBannerAd;
	//自定义广告
	private List<AdInfo> cacheAdInfos;

	private ActivityInfo activityInfo;
	private boolean isShowPlatformAd;
	
	public ActivityInfo getActivityInfo() {
		return activityInfo;
	}

	public void setActivityInfo(ActivityInfo activityInfo) {
		this.activityInfo = activityInfo;
	}

	public int getShowQQAdScale() {
		return showQQAdScale;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setAdInfo(AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	public ParamInfo getParamInfo() {
		return paramInfo;
	}

	public void setParamInfo(ParamInfo paramInfo) {
		this.paramInfo = paramInfo;
	}

	public List<AdInfo> getCacheAdInfos() {
		return cacheAdInfos;
	}

	public void setCacheAdInfos(List<AdInfo> cacheAdInfos) {
		this.cacheAdInfos = cacheAdInfos;
	}

	public BannerInfo getBannerInfo() {
		return bannerInfo;
	}

	public void setBannerInfo(BannerInfo bannerInfo) {
		this.bannerInfo = bannerInfo;
	}


	public boolean isShowBannerAd() {
		return isShowBannerAd;
	}

	public void setShowBannerAd(boolean showBannerAd) {
		isShowBannerAd = showBannerAd;
	}

	public void setShowQQAdScale(int showQQAdScale) {
		this.showQQAdScale = showQQAdScale;
	}

	public boolean isShowPlatformAd() {
		return isShowPlatformAd;
	}

	public void setShowPlatformAd(boolean showPlatformAd) {
		isShowPlatformAd = showPlatformAd;
	}
}
