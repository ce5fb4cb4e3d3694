package com.lordero.bus.entity;

/**
 * 横幅广告信息：标题、跳转网页地址和图片地址，与 WebInfo 相同
 */
public class BannerInfo extends WebInfo {
}
