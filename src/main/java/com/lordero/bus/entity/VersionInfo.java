/*
 * Carries one update notice: an integer version code, a display name, change notes, a package
 * download address and a force flag. Every field is a plain mutable value with no checks.
 */
package com.lordero.bus.entity;

/**
 * 版本更新信息
 */
public class VersionInfo {
    private int versionCode;//版本号
    private String versionName;//版本名称
    private String content;//更新说明
    private String downUrl;//安装包下载地址
    /**
     * Only the value 1 has a meaning in the existing comment. Nothing here rejects other values.
     */
    private int isForce;//1强制更新

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }
}
