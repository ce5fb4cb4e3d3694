/*
 * MobTech SMSSDK 库自带 R 类的替身 (stand-in)。
 * 项目在 view/WebChromeClientImpl 和 fragment/WebFragment 中借用了 cn.smssdk.R.string.app_name 作为对话框标题；
 * 这里没有 SMSSDK 的资源，所以 app_name 直接等于应用自己的 com.lordero.bus.activity.R.string.app_name，
 * 取到的就是应用名字符串。
 */
package cn.smssdk;

public final class R {

    public static final class string {
        public static final int app_name = com.lordero.bus.activity.R.string.app_name;
    }
}
