/*
 * Runs the system settings screen. Each setting row opens a clause page, the about-us page or a
 * web page, or starts one of three flows through SystemSettingPresenter. Update checks and account
 * deletion go to the presenter, and their replies come back through findDataCallBack, where the
 * result tag tells the deletion reply apart from the version reply. Logout and a successful
 * deletion end the same way: observers are notified, the stored user is cleared, Tools.deleteAlias
 * is called and LoginActivity is opened with isExit set before this screen finishes.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.VersionInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.presenter.SystemSettingPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

/**
 * 设置中心
 */

public class SystemSettingActivity extends BaseDownActivity<IBaseView, SystemSettingPresenter> implements IBaseView {
    private TextView aboutUsTv;     //关于我们
    private View fwtkView;          //服务条款
    private View ysxyView;          //隐私协议
    private TextView eClauseTv;     //查看我们的条款
    private TextView logoutTv;      //退出登录
    private TextView deleteTv;      //注销账户
    private ImageButton leftIb;
    private TextView checkUpdateTv;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        // Only the layout is set here; the lookups in initViews depend on this layout being set
        // first.
        setContentView(R.layout.activity_system_setting);
    }

    @Override
    protected void initViews() {
        checkUpdateTv = super.findViewById(R.id.activity_system_setting_check_update_tv);
        aboutUsTv = super.findViewById(R.id.activity_system_setting_about_us_tv);
        eClauseTv = super.findViewById(R.id.activity_system_setting_clause_tv);
        logoutTv = super.findViewById(R.id.activity_system_setting_logout_tv);
        deleteTv = super.findViewById(R.id.activity_system_setting_delete_tv);
        fwtkView = super.findViewById(R.id.activity_system_setting_fwtk_tv);
        ysxyView = super.findViewById(R.id.activity_system_setting_ysxy_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView tvContent = super.findViewById(R.id.header_layout_content_tv);

        leftIb.setImageResource(R.mipmap.back_icon);
        tvContent.setText("系统设置");
    }

    @Override
    public void initListener() {
        eClauseTv.setOnClickListener(new ClickListener());
        logoutTv.setOnClickListener(new ClickListener());
        deleteTv.setOnClickListener(new ClickListener());
        checkUpdateTv.setOnClickListener(new ClickListener());
        aboutUsTv.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        fwtkView.setOnClickListener(new ClickListener());
        ysxyView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_system_setting_check_update_tv) {
            // An update check is sent only when storage write permission is granted. Without it,
            // the user is offered the app settings screen and no request is made.
            if (!UIHelper.isGetWritePermission()) {
                showOpenSettingsDialog("存储权限被禁用,请去应用设置中开启相关权限!");
            } else {
                mPresenter.checkVersion();
            }
        } else if (v.getId() == R.id.activity_system_setting_clause_tv) {
            super.startActivity(new Intent(this, ReadClauseActivity.class));
        } else if (v.getId() == R.id.activity_system_setting_about_us_tv) {
            super.startActivity(new Intent(this, AboutUsActivity.class));
        } else if (v.getId() == R.id.activity_system_setting_logout_tv) {
            // Logged-in state is judged only by whether UserManager holds user info; with none,
            // tapping logout does nothing.
            boolean isLogin = UserManager.Companion.getInstance().getUserInfo() != null;
            if (isLogin) {
                userLogout();
            }
        } else if (v.getId() == R.id.activity_system_setting_fwtk_tv) {
            //跳转网页
            Intent intent = new Intent(this, NetWebActivity.class);
            intent.putExtra("webInfo", new WebInfo("服务条款", "http://bbs.bus-app.example/yhxy.html"));
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_system_setting_ysxy_tv) {
            //跳转网页
            Intent intent = new Intent(this, NetWebActivity.class);
            intent.putExtra("webInfo", new WebInfo("隐私协议", "http://bbs.bus-app.example/yszc.html"));
            super.startActivity(intent);
        } else if (v.getId() == R.id.activity_system_setting_delete_tv) {
            final UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            // Deletion needs the current user's id, so with no stored user the tap is ignored and
            // no dialog appears.
            if (userInfo == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您确定要注销当前登录账户吗?");
            builder.setCancelable(false);
            builder.setNegativeButton("稍后再说", null);
            // Only the positive button sends the request. findDataCallBack recognises the reply by
            // the tag deleteUser.
            builder.setPositiveButton("账户注销", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.deleteUser(String.valueOf(userInfo.getId()));
                }
            });
            builder.show();
        }
    }

    /**
     * 退出登录
     */
    private void userLogout() {
        // The confirmation cannot be cancelled by tapping outside, so the user must pick a button;
        // only the positive one logs out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要退出当前登录用户吗?");
        builder.setCancelable(false);
        builder.setNegativeButton("稍后再说", null);
        builder.setPositiveButton("现在退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Observers are notified with code 2 while the user info is still stored, and the
                // Intent is built before clearing. findDataCallBack repeats the same sequence
                // after a successful deletion, so a change here should be made in both places.
                ObserverInfo info = new ObserverInfo(2, null);
                Intent intent = new Intent(mActivity, LoginActivity.class);
                DataChange.Instance().notifyDataChange(info);
                intent.putExtra("isExit", true);
                UserManager.Companion.getInstance().clearUserInfo();
                startActivity(intent);
                Tools.deleteAlias();
                finish();
            }
        });
        builder.show();
    }

    private void showOpenSettingsDialog(String hintText) {
        // Non-cancelable prompt; only the positive button leaves for the app settings screen, and
        // the negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(hintText);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIHelper.startAppSettings(mActivity);
            }
        });
        builder.show();
    }

    @Override
    public void findDataCallBack(Result result, Object t) {
        // The tag deleteUser marks the deletion reply; every other tag is treated as the
        // version-check reply. Code 101 means different things in the two branches: for deletion
        // it leads to an offline-handling notice, while for the version check it signals a newer
        // version.
        if ("deleteUser".equals(result.getTag())) {
            if (result.getCode() == 101) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请携带相关证件去公交公司线下办理账号注销。");
                builder.setCancelable(false);
                builder.setNegativeButton("确定", null);
                builder.show();
            } else if (result.getCode() == 0) {
                Intent intent = new Intent(this, LoginActivity.class);
                ObserverInfo info = new ObserverInfo(2, null);
                DataChange.Instance().notifyDataChange(info);
                intent.putExtra("isExit", true);
                UserManager.Companion.getInstance().clearUserInfo();
                startActivity(intent);
                Tools.deleteAlias();
                finish();
            } else {
                // Any other deletion code, for example 500, is reported with the network error
                // toast.
                UIHelper.showToast(R.string.network_error_title);
            }
        } else {
            // Example: status SUCCESS, code 101 and a JSON body give a VersionInfo and an update
            // prompt, while code 0 or empty data give the up-to-date toast.
            if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
                versionCompare(new Gson().fromJson(result.getData(), VersionInfo.class));
            } else {
                UIHelper.showToast("当前已是最新版本,无需更新!");
            }
        }
    }

    private void versionCompare(VersionInfo sysVersionInfo) {
        // Gson returns null when the data is the JSON literal null, so a null VersionInfo is also
        // reported as already up to date.
        if (sysVersionInfo != null) {
            //可以更新app版本
            alertAppUpdate(sysVersionInfo);
        } else {
            UIHelper.showToast("当前已是最新版本,无需更新!");
        }
    }

    @Override
    protected void updateCancelOperate() {
        UIHelper.log("取消更新App");
    }

    @Override
    public SystemSettingPresenter createPresenter() {
        return new SystemSettingPresenter();
    }
}
