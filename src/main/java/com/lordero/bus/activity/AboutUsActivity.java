/*
 * Shows the About page. onMyCreate picks one of two layouts by the current area id, and initViews
 * then fills the shared header and the app name and version. Version data comes from the package
 * manager for this app's own package; if that lookup fails, the version fields keep whatever the
 * layout defines. Only the header back button gets a listener, and BaseActivity's ClickListener
 * closes the page for it, so onDelayClick has nothing to do.
 */
package com.lordero.bus.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.pm.PackageInfoCompat;

import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.utils.UIHelper;

/**
 * 关于我们:按当前区域显示眉山(ms)或仁寿(rs)的页面,并显示应用名称和版本
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * Kept as a field because initListener, which runs after initViews, attaches the click
     * listener to it.
     */
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        // 区域 2 为仁寿,其他为眉山
        boolean isRenShou = AreaManager.Companion.getInstance().getAreaId() == 2;
        setContentView(isRenShou ? R.layout.activity_about_us_rs : R.layout.activity_about_us_ms);
    }

    @Override
    public void initViews() {
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = (TextView) findViewById(R.id.header_layout_content_tv);
        TextView nameTv = (TextView) findViewById(R.id.activity_about_us_name_tv);
        TextView versionTv = (TextView) findViewById(R.id.activity_about_us_version_tv);
        TextView versionCodeTv = (TextView) findViewById(R.id.about_version_code);

        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText("关于我们");

        // 两个区域的布局不一定都有这些控件,有才设置
        if (nameTv != null) {
            nameTv.setText(R.string.app_name);
        }
        // Example: versionName "2.3.1" with version code 45 shows "V2.3.1" and "版本号:45".
        PackageInfo packageInfo = getPackageInfo();
        if (packageInfo != null) {
            if (versionTv != null) {
                versionTv.setText("V" + packageInfo.versionName);
            }
            if (versionCodeTv != null) {
                // PackageInfoCompat returns the long version code on newer platforms and the int
                // versionCode on older ones, so one call covers both.
                versionCodeTv.setText("版本号:" + PackageInfoCompat.getLongVersionCode(packageInfo));
            }
        }
    }

    /**
     * Looks up this app's own package with no extra flags. When the lookup throws, it logs and
     * returns null, and initViews then skips both version fields.
     */
    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            UIHelper.log("获取版本信息失败:" + e.getMessage());
            return null;
        }
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
    }

    /**
     * Empty because the only view with a listener is the header back button, and ClickListener
     * finishes the page before this method would be reached.
     */
    @Override
    protected void onDelayClick(View v) {

    }
}
