/*
 * Drives the in-app update flow for pages that extend it. alertAppUpdate stores the VersionInfo
 * and shows the dialog, the update button starts a download, and the finished download goes to
 * installApk. The stored versionInfo is the state every later step reads, so alertAppUpdate must
 * run first. When installing inside the app is not possible, goAppStoreUpdate opens the download
 * URL in a browser. A failed download or the cancel button ends in updateCancelOperate, which
 * subclasses override.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lordero.bus.entity.VersionInfo;
import com.lordero.bus.manager.DownloadManager;
import com.lordero.bus.mvp.presenter.BasePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.UIHelper;

import java.io.File;
import java.util.HashMap;

/**
 * 带版本更新的页面基类: 弹出更新提示, 下载安装包并交给系统安装器
 */
public abstract class BaseDownActivity<V extends IBaseView, T extends BasePresenter<V>> extends BasePermissionActivity<V, T> {

    /**
     * Written by alertAppUpdate and read by downloadApk and goAppStoreUpdate; it is null until the
     * first dialog is shown.
     */
    private VersionInfo versionInfo;

    /**
     * 弹出版本更新提示框
     */
    protected void alertAppUpdate(VersionInfo versionInfo) {
        // Stored before the dialog appears because the button callbacks run later and read this
        // field, not the argument.
        this.versionInfo = versionInfo;
        String title = "发现新版本";
        // Example: versionName "3.0" gives the title "发现新版本 3.0"; an empty name leaves the title
        // as is.
        if (!TextUtils.isEmpty(versionInfo.getVersionName()))
            title += " " + versionInfo.getVersionName();
        // Not cancelable, so the back key and outside taps cannot dismiss it and the user must
        // pick a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(versionInfo.getContent())
                .setCancelable(false)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk();
                    }
                });
        // 强制更新时不能取消
        if (versionInfo.getIsForce() != 1) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    updateCancelOperate();
                }
            });
        }
        builder.show();
    }

    /**
     * 下载安装包
     */
    private void downloadApk() {
        // Example: version code 52 saves the download as BusLife_52.apk, so each version gets its
        // own file name.
        String fileName = "BusLife_" + versionInfo.getVersionCode() + ".apk";
        new DownloadManager(this, new DownloadManager.DownloadListener() {
            @Override
            public void onPostExecute(File file, DownloadManager.DownloadType type) {
                // installApk treats a null file as a failed download.
                installApk(file);
            }
        }, DownloadManager.DownloadType.Version).execute(versionInfo.getDownUrl(), fileName);
    }

    /**
     * 下载完成后交给系统安装器安装, 下载失败时按取消更新处理
     */
    private void installApk(File file) {
        // A null file means the download produced nothing, so the page is told the update was
        // cancelled.
        if (file == null) {
            UIHelper.showToast("安装包下载失败,请稍后再试!");
            updateCancelOperate();
            return;
        }
        // 8.0 以上需要用户允许本应用安装未知来源应用, 不允许时改为到浏览器/应用商店更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            goAppStoreUpdate();
            return;
        }
        // 清单里已有的 TTFileProvider (file_paths 覆盖应用的 files 和外部 files 目录)
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".TTFileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer run in its own task, and the read grant lets it open the
        // content Uri from the FileProvider.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // ActivityNotFoundException means nothing on the device handles the package archive type,
        // so the flow falls back to the browser.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            goAppStoreUpdate();
        }
    }

    /**
     * 取消更新, 由子类决定之后的操作
     */
    /**
     * 需要申请的权限, 默认不申请
     */
    @Override
    protected HashMap<String, String> getPermissionOps() {
        return null;
    }

    /**
     * 权限申请完成, 默认无操作
     */
    @Override
    protected void onGranted() {
    }

    /**
     * Called when the user declines an optional update or the download fails. It is empty by
     * default, so a page that must continue after a cancel has to override it.
     */
    protected void updateCancelOperate() {

    }

    /**
     * 应用内无法安装时, 用浏览器打开安装包下载地址
     */
    protected void goAppStoreUpdate() {
        // This guard also covers calls from subclasses made before alertAppUpdate has stored any
        // version info.
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.getDownUrl())) {
            UIHelper.showToast("更新地址无效!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDownUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no browser can open the URL, the exception is caught and a toast is shown, leaving
        // the user on the current page.
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIHelper.showToast("没有可以打开下载地址的浏览器!");
        }
    }
}
