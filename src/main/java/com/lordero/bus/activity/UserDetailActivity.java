/*
 * Shows the signed-in user's profile (avatar, nickname, phone, sex, constellation and points) from
 * the user record held by UserManager, and lets the user edit it. Opening the screen starts a
 * pull-to-refresh that asks the presenter for fresh init data. Presenter replies arrive in
 * findDataCallBack, which branches on the result tag, writes changed fields back to UserManager
 * and redraws the views. Sex and constellation are picked in single-choice dialogs and sent only
 * when they differ from the stored value. The avatar is picked from the gallery and uploaded
 * through GeneralViewModel, and the returned URLs are joined and passed to the presenter; nickname
 * and phone edits open other screens with request code 1000.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.engine.GlideEngine;
import com.lordero.bus.engine.ImageFileCompressEngine;
import com.lordero.bus.entity.InitDataInfo;
import com.lordero.bus.entity.OSSUploadInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.TypeValue;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.UserDetailPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.PermissionsUtils;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.vm.GeneralViewModel;
import com.lordero.bus.vm.UploadPhotoResult;
import com.lordero.bus.utils.Constants;
import com.galvolix.curvy.dating.woomax.engine.ImageCropFileEngine;
import com.galvolix.curvy.dating.woomax.engine.MeSandboxFileEngine;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人详情界面
 */

public class UserDetailActivity extends BaseMvpActivity<IBaseView, UserDetailPresenter> implements IBaseView, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

    /**
     * Shows the points as the number followed by the 分 suffix; it is redrawn on every onResume and
     * after init data loads.
     */
    private TextView integralTv;

    //头像
    private ImageView iconIv;

    private ImageButton leftIb;

    //昵称
    private TextView nickTv;
    //手机号码
    private TextView phoneTv;
    //微信
    private TextView weChatTv;
    //性别
    private TextView sexTv;
    //星座
    private TextView constellationTv;
    //详情内容
    private View contentView;
    // 红包
    private Button redEnvelopeBt;
    // 优惠券
    private Button couponBt;
    //头像
    private View iconView;
    //手机号码
    private View phoneView;
    //性别
    private View sexView;
    //星座
    private View constellationView;
    //微信
    private View weChatView;
    //昵称
    private View nickView;

    private View integralView;
    // 下拉刷新组件
    private SwipeRefreshLayout refreshLayout;

    private String imagePath;

    /**
     * Owns the photo upload call and its LiveData result: updateImgUrls starts an upload and the
     * observer registered in initUploadPhotoObserve receives its outcome.
     */
    private GeneralViewModel generalViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created ahead of super.onCreate because initUploadPhotoObserve, called from onMyCreate,
        // dereferences this field and it must already be set by then.
        generalViewModel = new ViewModelProvider(this).get(GeneralViewModel.class);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_user_detail);
        // Registered once, with this activity as lifecycle owner, so upload results are delivered
        // only while the activity is active.
        initUploadPhotoObserve();
    }

    private void initUploadPhotoObserve() {
        generalViewModel.getUploadPhotoResult().observe(this, new Observer<UploadPhotoResult>() {
            @Override
            public void onChanged(UploadPhotoResult uploadPhotoResult) {
                // The progress dialog opened in updateImgUrls is closed first, so it also
                // disappears when the returned list is null or empty and no update follows.
                dismissDialog();
                List<OSSUploadInfo> result = uploadPhotoResult.getOssUploadList();
                if (result != null && result.size() > 0) {
                    List<String> photoUrlList = new ArrayList<String>();
                    for (OSSUploadInfo ossUploadInfo : result) {
                        photoUrlList.add(ossUploadInfo.getUrl());
                    }
                    // Only a non-empty upload list reaches the presenter; a null or empty list
                    // ends here silently after the dialog closes.
                    updateIcon(photoUrlList);
                }
            }

        });
    }


    /**
     * Looks up the views, sets the header back icon and title, fills the fields from the cached
     * user record, then starts the first refresh, so cached values show until the server reply
     * replaces them.
     */
    @Override
    public void initViews() {
        contentView = super.findViewById(R.id.activity_user_detail_content_layout);
        refreshLayout = super.findViewById(R.id.activity_user_detail_refresh_layout);
        // 星座
        constellationTv = super.findViewById(R.id.activity_user_detail_constellation_tv);
        constellationView = super.findViewById(R.id.activity_user_detail_constellation_layout);
        redEnvelopeBt = super.findViewById(R.id.activity_user_detail_red_envelope_bt);
        integralTv = super.findViewById(R.id.activity_user_detail_integral_tv);
        weChatTv = super.findViewById(R.id.activity_user_detail_wechat_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        couponBt = super.findViewById(R.id.activity_user_detail_coupon_bt);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        // 手机号码
        phoneTv = super.findViewById(R.id.activity_user_detail_phone_tv);
        // 头像
        iconIv = super.findViewById(R.id.activity_user_detail_icon_iv);
        // 昵称
        nickTv = super.findViewById(R.id.activity_user_detail_nick_tv);
        integralView = super.findViewById(R.id.activity_user_detail_integral_layout);
        // 微信
        weChatView = super.findViewById(R.id.activity_user_detail_wechat_layout);
        // 性别
        sexTv = super.findViewById(R.id.activity_user_detail_sex_tv);
        // 手机
        phoneView = super.findViewById(R.id.activity_user_detail_phone_layout);
        // 头像
        iconView = super.findViewById(R.id.activity_user_detail_icon_layout);
        // 昵称
        nickView = super.findViewById(R.id.activity_user_detail_nick_layout);
        // 性别
        sexView = super.findViewById(R.id.activity_user_detail_sex_layout);
        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(R.string.user_detail);
        // 初始化个人信息
        setBaseInfo();
        // 初始化头像
        setIcon();
        // 初始化刷新获取个人信息
        setRefreshing(refreshLayout, true);
    }

    /**
     * Fills the text fields from the UserManager record: an empty constellation or sex shows 保密,
     * and the bind row shows 未绑定 or 绑定 depending only on whether the open id is empty. Called at
     * start, after a refresh, after a userUpdate reply and when a child screen returns RESULT_OK.
     */
    private void setBaseInfo() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        constellationTv.setText(StringUtils.isEmpty(userInfo.getConstellation()) ? "保密" : userInfo.getConstellation());
        weChatTv.setText(StringUtils.isEmpty(userInfo.getWeChatOpenId()) ? "未绑定" : "绑定");
        sexTv.setText(StringUtils.isEmpty(userInfo.getSex()) ? "保密" : userInfo.getSex());
        nickTv.setText(userInfo.getNickname());
        phoneTv.setText(userInfo.getPhone());
    }

    private void setIntegralText() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // Plain string concatenation, so an integral of 120 is shown as 120分.
        integralTv.setText(userInfo.getIntegral() + "分");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points are re-read from the cached record on every resume, not only after a refresh.
        setIntegralText();
    }

    /**
     * Loads the avatar only when the record has one; otherwise the ImageView keeps what it already
     * shows.
     */
    private void setIcon() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (!StringUtils.isEmpty(userInfo.getAvatar())) {
            setIcon(userInfo.getAvatar());
        }
    }

    private void setIcon(String iconValue) {
        // Tools.getSourceUrl turns the stored avatar value into the URL Glide loads; the
        // placeholder shows while loading and circleCrop makes the image round.
        String iconUrl = Tools.getSourceUrl(iconValue);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.personal_head_ic).circleCrop();
        // Glide is bound to the application context rather than this activity, so the request is
        // not tied to this activity's lifecycle.
        Glide.with(BusApp.mContext).asBitmap().load(iconUrl).apply(options).into(iconIv);
    }


    @Override
    public void initListener() {
        constellationView.setOnClickListener(new ClickListener());
        redEnvelopeBt.setOnClickListener(new ClickListener());
        integralView.setOnClickListener(new ClickListener());
        couponBt.setOnClickListener(new ClickListener());
        weChatView.setOnClickListener(new ClickListener());
        nickView.setOnClickListener(new ClickListener());
        sexView.setOnClickListener(new ClickListener());
        phoneView.setOnClickListener(new ClickListener());
        iconView.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        refreshLayout.setOnRefreshListener(this);
        // The content layout's touch listener is this activity; see onTouch for which events it
        // consumes.
        contentView.setOnTouchListener(this);
    }

    /**
     * Returning true for ACTION_DOWN consumes the start of each gesture on the content layout;
     * every other action returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 屏蔽内容布局的触摸点击事件
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }


    /**
     * Non-cancelable prompt shown when storage permission is refused: 取消 only closes it, while 设置
     * opens this app's system settings through UIHelper.
     */
    private void showOpenSettingsDialog(String permissionsMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionsMsg);
        builder.setCancelable(false);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                UIHelper.startAppSettings(mActivity);
            }
        });
        builder.show();
    }

    private void selectConstellation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("星座");
        // The last entry, 保密, is the same text setBaseInfo shows for an empty constellation, so
        // that state preselects it.
        final String[] values = new String[]{"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座", "水瓶座", "双鱼座", "保密"};
        // When the current text matches no entry, getCheckedPosition returns -1 and the dialog
        // opens with no item checked.
        builder.setSingleChoiceItems(values, getCheckedPosition(constellationTv.getText().toString(), values), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = values[which];
                // Type 1 marks constellation for setValue and the presenter, and the same number
                // comes back in the userUpdate reply's TypeValue.
                setValue(1, value);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Linear search for an exact string match that returns the first matching index, or -1 if none
     * matches; for example, key 女 in {男, 女, 保密} gives 1.
     */
    private int getCheckedPosition(String key, String[] values) {
        for (int index = 0; index < values.length; index++) {
            if (values[index].equals(key)) {
                return index;
            }
        }
        return -1;
    }

    private void selectSex() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("性别");
        final String[] values = new String[]{"男", "女", "保密"};
        builder.setSingleChoiceItems(values, getCheckedPosition(sexTv.getText().toString(), values), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = values[which];
                // Type 2 marks sex; findDataCallBack applies a reply with this type to the sex
                // field.
                setValue(2, value);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Dispatches on the clicked view's id. The nickname and phone screens use request code 1000 so
     * onActivityResult can redraw; the bind row and the two buttons do nothing; the points row
     * opens the exchange web page for a logged-in user and the login screen otherwise.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_user_detail_icon_layout) {
            startImageSelectActivity();
        } else if (v.getId() == R.id.activity_user_detail_constellation_layout) {
            selectConstellation();
        } else if (v.getId() == R.id.activity_user_detail_nick_layout) {
            super.startActivityForResult(new Intent(this, UserUpdateActivity.class), 1000);
        } else if (v.getId() == R.id.activity_user_detail_sex_layout) {
            selectSex();
        } else if (v.getId() == R.id.activity_user_detail_wechat_layout
                || v.getId() == R.id.activity_user_detail_coupon_bt
                || v.getId() == R.id.activity_user_detail_red_envelope_bt) {
            // 不做处理
            return;
        } else if (v.getId() == R.id.activity_user_detail_phone_layout) {
            Intent intent = new Intent(this, PhoneBindingActivity.class);
            intent.putExtra("type", 2);
            super.startActivityForResult(intent, 1000);
        } else if (v.getId() == R.id.activity_user_detail_integral_layout) {
            if (UIHelper.checkUserLogin()) {
                WebInfo webInfo = new WebInfo("礼品兑换", "http://shop.example/chihaodian/page");
                Intent intent = new Intent(this, NetWebActivity.class);
                intent.putExtra("webInfo", webInfo);
                super.startActivity(intent);
            } else {
                UIHelper.startLoginActivity();
            }

        }
    }

    /**
     * Sends an update only when the picked value differs from the stored one, so picking the
     * current value makes no request; picking 保密 while the stored value is empty still differs and
     * is sent.
     */
    private void setValue(int type, String value) {
        if (type == 1) {
            if (!value.equals(UserManager.Companion.getInstance().getUserInfo().getConstellation())) {
                mPresenter.userUpdate(type, value);
            }
        } else if (type == 2) {
            if (!value.equals(UserManager.Companion.getInstance().getUserInfo().getSex())) {
                mPresenter.userUpdate(type, value);
            }
        }
    }

    /**
     * Offers the photo album as the only source; storage permission is checked through the
     * fragment manager before the picker opens, and a refusal leads to the settings prompt.
     */
    private void startImageSelectActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"从手机相册中选择"}, (dialog, which) -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PermissionsUtils.Companion.checkStoragePermissions(fragmentManager, isPass -> {
                if (isPass) {
                    startPictureSelector();
                } else {
                    showOpenSettingsDialog("存储权限被禁用,请去应用设置中开启相关权限!");
                }

            });
        });
        builder.show();
    }

    private void startPictureSelector() {
        // Gallery picker for exactly one image, cropped through ImageCropFileEngine(800, 800),
        // then compressed and copied to the sandbox; the two filter sizes, in the library's size
        // units, bound which files are listed.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setCropEngine(new ImageCropFileEngine(800, 800))
                .setImageEngine(GlideEngine.createGlideEngine())
                .setCompressEngine(new ImageFileCompressEngine())
                .setSandboxFileEngine(new MeSandboxFileEngine())
                .setMaxSelectNum(1)
                .setMinSelectNum(1)
                .setFilterMaxFileSize(1024 * 5)
                .setFilterMinFileSize(200)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // Each picked item is turned into a local path by Tools.getImagePath; with
                        // a maximum of one selection, the list holds at most one path.
                        if (result.size() > 0) {
                            List<String> filePathList = new ArrayList<>();
                            for (LocalMedia localMedia : result) {
                                filePathList.add(Tools.getImagePath(localMedia));
                            }
                            updateImgUrls(filePathList);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only writes a log line, so no upload or dialog follows.
                        UIHelper.log("图片选择被取消.");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens use 1000, so a RESULT_OK from either re-reads the cached record;
        // UserUpdateActivity stores the new nickname before it returns.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setBaseInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateImgUrls(final List<String> filePaths) {
        // Opens the progress dialog that the upload observer closes when the result arrives.
        showDialog();
        generalViewModel.uploadPhotos(filePaths);
    }


    /**
     * Joins the non-empty URLs with commas and skips empty ones without leaving stray commas, so
     * [a, "", b] becomes a,b. If nothing is left, a failure toast shows and no request is made.
     */
    private void updateIcon(List<String> urls) {
        StringBuffer buffer = new StringBuffer();
        for (String url : urls) {
            if (!StringUtils.isEmpty(url)) {
                if (!StringUtils.isEmpty(buffer.toString())) {
                    url = "," + url;
                }
                buffer.append(url);
            }
        }
        if (StringUtils.isEmpty(buffer.toString())) {
            UIHelper.showToast("图片上传失败!");
        } else {
            mPresenter.userIconUpdate(buffer.toString());
        }
    }


    /**
     * Posted to the layout's queue so it runs after the view is attached. Turning refreshing on
     * also calls onRefresh directly, because setRefreshing(true) from code does not fire the
     * refresh listener.
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refreshing);
                if (refreshing) {
                    onRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The reply comes back to findDataCallBack with the tag findInitData.
        mPresenter.findInitData();
    }

    @Override
    public UserDetailPresenter createPresenter() {
        return new UserDetailPresenter();
    }

    /**
     * Stops the refresh spinner for every reply, including avatar and profile updates. Success
     * needs status SUCCESS, code 101 and non-empty data, and the tag then picks the branch; on
     * failure the tag picks the toast text, and an unknown tag shows nothing.
     */
    @Override
    public void findDataCallBack(Result result, Object o) {
        setRefreshing(refreshLayout, false);
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
            if ("userIconUpdate".equals(result.getTag())) {
                // For userIconUpdate the data is the avatar value itself, not JSON; it is cached
                // in the record and reloaded into the view.
                String iconValue = result.getData();
                UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                userInfo.setAvatar(iconValue);
                UserManager.Companion.getInstance().setUserInfo(userInfo);
                setIcon(iconValue);
            } else if ("userUpdate".equals(result.getTag())) {
                // Here the data is JSON parsed into TypeValue: type 1 updates the constellation,
                // type 2 the sex, and any other type only redraws.
                TypeValue typeValue = new Gson().fromJson(result.getData(), TypeValue.class);
                if (typeValue.getType() == 1) {
                    UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                    userInfo.setConstellation(typeValue.getValue());
                    UserManager.Companion.getInstance().setUserInfo(userInfo);
                } else if (typeValue.getType() == 2) {
                    UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                    userInfo.setSex(typeValue.getValue());
                    UserManager.Companion.getInstance().setUserInfo(userInfo);
                }
                setBaseInfo();
            } else if ("findInitData".equals(result.getTag())) {
                InitDataInfo dataInfo = new Gson().fromJson(result.getData(), InitDataInfo.class);
                // Replaces the whole cached record with the server copy, then redraws the points,
                // text fields and avatar.
                UserManager.Companion.getInstance().setUserInfo(dataInfo.getUserInfo());
                setIntegralText();
                setBaseInfo();
                setIcon();
            }
        } else {
            if ("userIconUpdate".equals(result.getTag())) {
                UIHelper.showToast(result, "上传头像失败!");
            } else if ("userUpdate".equals(result.getTag())) {
                UIHelper.showToast(result, "修改个人信息失败!");
            } else if ("findInitData".equals(result.getTag())) {
                UIHelper.showToast(result, "获取用户信息失败!");
            }
        }
    }


}
