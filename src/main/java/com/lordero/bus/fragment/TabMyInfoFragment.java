/*
 * Drives the "my info" tab: it inflates a layout, binds its views, and refreshes the nickname,
 * avatar, daily sign-in state and a "NEW" badge each time the fragment resumes. Taps are
 * dispatched by view id in onDelayClick, which opens another activity (many behind a login check),
 * shows a dialog, or asks MyInfoPresenter to call the server. Presenter replies come back through
 * findDataCallBack and are told apart by the result tags "userSignIn" and "findTheseUpCar". The
 * signed-in UserInfo held by UserManager is state that most methods read. The badge depends on a
 * JSON map of module name to last-visit time, stored under the key "firstNewMyInfo_2".
 */
package com.lordero.bus.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.FaqActivity;
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.MsWalletDetailsActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.MyCollectActivity;
import com.lordero.bus.activity.MyWalletActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.QrCodeActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.RechargeActivity;
import com.lordero.bus.activity.RsWalletDetailsActivity;
import com.lordero.bus.activity.SystemSettingActivity;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.activity.UserDetailActivity;
import com.lordero.bus.activity.commerce.BenefitActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.entity.GetOnBusResult;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.presenter.MyInfoPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IBaseView itself, so the presenter built in createPresenter reports its results back
 * into findDataCallBack on this fragment.
 */
public class TabMyInfoFragment extends BaseMvpFragment<IBaseView, MyInfoPresenter> implements IBaseView {
    private TextView billTv;
    private TextView collectTv;
    private TextView eCodeTv;
    private TextView faqTv;
    private TextView feedbackTv;
    private TextView nfcRechargeTv;
    private TextView signInTv;
    private TextView theseUpCarTv;
    private TextView walletTv;
    private TextView nameTv;
    private ImageView iconIv;
    private TextView giftTv;
    private TextView benefitTv;
    private TextView cooperationTv;

    private TextView sharedTv;

    private ImageButton rightIb;

    private TextView zhaoLingTv;

    private TextView qrCodeTv;

    private TextView circleTv;

    /**
     * Badge attached to the "my homepage" entry; it shows "NEW" or is cleared by setting null
     * text.
     */
    private BadgeView myCircleBView;

    /**
     * Badge attached to the sign-in entry; it shows "签" only while the user has not signed in
     * today.
     */
    private BadgeView signBView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_setting, container, false);
    }

    /**
     * Relies on initViews having bound nameTv, signInTv, iconIv and the sign-in badge, because
     * initUserInfo dereferences them without null checks.
     */
    @Override
    protected void loadData() {
        initUserInfo();
        initBadgeView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes changes made on other screens, such as a new nickname or
        // avatar, appear when the user returns to this tab.
        loadData();
    }

    /**
     * Passes the stored last-visit time of "我的主页" to Tools.isShowMyCircleNew to decide whether to
     * show "NEW". The null check lets this public method run before initViews has created the
     * badge.
     */
    public void initBadgeView() {
        boolean myCircleNew = Tools.isShowMyCircleNew(findMyInfoModuleLists().get("我的主页"));
        if (myCircleBView != null) {
            myCircleBView.setText(myCircleNew ? "NEW" : null);
        }
    }

    private void initUserInfo() {
        setNickName();
        // Passing false only refreshes the display; points are added only by the sign-in success
        // path.
        setSignIn(false);
        setIcon();
    }

    /**
     * With no user or an empty avatar, iconIv is left as it is rather than reset. Glide is given
     * the application context, so the load is not bound to this fragment's lifecycle. The
     * placeholder shows while loading, and circleCrop crops the bitmap to a circle.
     */
    private void setIcon() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getAvatar())) {
            String sourceUrl = Tools.getSourceUrl(userInfo.getAvatar());
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.personal_head_ic)
                    .circleCrop();
            Glide.with(BusApp.mContext).asBitmap().load(sourceUrl).apply(requestOptions).into(iconIv);
        }
    }

    /**
     * The user counts as signed in today only when the stored signindate contains today's date
     * formatted as yyyy-MM-dd. Because contains is used, a stored value that also carries a time
     * still matches. When the flag is true and that check passes, 10 points are added locally and
     * the user is saved back through UserManager.
     */
    private void setSignIn(boolean signInAfterNeedIntegral) {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo == null || StringUtils.isEmpty(userInfo.getSignindate()) || !userInfo.getSignindate()
                .contains(Tools.getDateStr("yyyy-MM-dd"))) {
            signBView.setText("签");
            signInTv.setEnabled(true);
            signInTv.setText("今日签到");
        }
        else {
            if (signInAfterNeedIntegral) {
                // The new total is computed on the device, not fetched, so it must stay in step
                // with what the server awards per sign-in.
                userInfo.setIntegral(userInfo.getIntegral() + 10);
                UserManager.Companion.getInstance().setUserInfo(userInfo);
            }
            signBView.setText(null);
            signInTv.setEnabled(false);
            signInTv.setText("今日已签");
        }
    }

    private void setNickName() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null) {
            nameTv.setText(userInfo.getNickname());
        }
    }

    /**
     * Order matters here: signInTv and circleTv must be found before their badges target them, and
     * initListener must run after every view it touches is bound.
     */
    @Override
    protected void initViews(View target) {
        faqTv = (TextView) target.findViewById(R.id.activity_my_setting_faq_tv);
        giftTv = (TextView) target.findViewById(R.id.activity_my_setting_gift_tv);
        billTv = (TextView) target.findViewById(R.id.activity_my_setting_bill_tv);
        circleTv = (TextView) target.findViewById(R.id.activity_my_setting_my_circle_tv);
        cooperationTv = (TextView) target.findViewById(R.id.activity_my_setting_cooperation_tv);
        benefitTv = (TextView) target.findViewById(R.id.activity_my_setting_benefit_tv);
        sharedTv = (TextView) target.findViewById(R.id.activity_my_setting_shared_tv);
        rightIb = (ImageButton) target.findViewById(R.id.header_layout_right_operate_ib);
        zhaoLingTv = (TextView) target.findViewById(R.id.activity_my_setting_zhaoling_tv);
        qrCodeTv = (TextView) target.findViewById(R.id.activity_my_setting_qr_code_tv);
        collectTv = (TextView) target.findViewById(R.id.activity_my_setting_user_collect_tv);
        eCodeTv = (TextView) target.findViewById(R.id.activity_my_setting_bus_e_card_tv);
        feedbackTv = (TextView) target.findViewById(R.id.activity_my_setting_idea_feedback_tv);
        signInTv = (TextView) target.findViewById(R.id.activity_my_setting_user_signin_tv);
        theseUpCarTv = (TextView) target.findViewById(R.id.activity_my_setting_these_upcar_tv);
        nfcRechargeTv = (TextView) target.findViewById(R.id.activity_my_setting_nfc_recharge_tv);
        walletTv = (TextView) target.findViewById(R.id.activity_my_setting_wallet_tv);
        nameTv = (TextView) target.findViewById(R.id.activity_my_setting_name_tv);
        iconIv = (ImageView) target.findViewById(R.id.activity_my_setting_icon_iv);
        TextView titleTV = (TextView) target.findViewById(R.id.header_layout_content_tv);
        int areaId = AreaManager.Companion.getInstance().getAreaId();
        // Only area id 2 shows this entry. INVISIBLE rather than GONE keeps its space in the
        // layout, so the surrounding entries do not shift.
        theseUpCarTv.setVisibility(areaId == 2 ? View.VISIBLE : View.INVISIBLE);
        rightIb.setImageResource(R.mipmap.setting_icon);
        signBView = new BadgeView(BusApp.mContext);
        signBView.setBadgeGravity(Gravity.RIGHT);
        signBView.setTargetView(signInTv);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setText(R.string.my_setting);
        setBarStatus(target);
        initListener();
        // This badge is created last, so initBadgeView guards it against null.
        myCircleBView = new BadgeView(BusApp.mContext);
        myCircleBView.setBadgeGravity(Gravity.RIGHT);
        myCircleBView.setTargetView(circleTv);
    }

    /**
     * Each view gets its own new ClickListener instance. Every id registered here has a branch in
     * onDelayClick.
     */
    @Override
    protected void initListener() {
        circleTv.setOnClickListener(new ClickListener());
        cooperationTv.setOnClickListener(new ClickListener());
        benefitTv.setOnClickListener(new ClickListener());
        faqTv.setOnClickListener(new ClickListener());
        giftTv.setOnClickListener(new ClickListener());
        billTv.setOnClickListener(new ClickListener());
        sharedTv.setOnClickListener(new ClickListener());
        collectTv.setOnClickListener(new ClickListener());
        eCodeTv.setOnClickListener(new ClickListener());
        feedbackTv.setOnClickListener(new ClickListener());
        theseUpCarTv.setOnClickListener(new ClickListener());
        nfcRechargeTv.setOnClickListener(new ClickListener());
        walletTv.setOnClickListener(new ClickListener());
        signInTv.setOnClickListener(new ClickListener());
        nameTv.setOnClickListener(new ClickListener());
        iconIv.setOnClickListener(new ClickListener());
        qrCodeTv.setOnClickListener(new ClickListener());
        zhaoLingTv.setOnClickListener(new ClickListener());
        rightIb.setOnClickListener(new ClickListener());
    }

    @Override
    public MyInfoPresenter createPresenter() {
        return new MyInfoPresenter();
    }

    /**
     * A reply counts as success only with SUCCESS status, code 101 and non-empty data; anything
     * else under "userSignIn" shows a retry toast. For "findTheseUpCar", success data is parsed as
     * GetOnBusResult JSON and four of its fields are forwarded as extras. SUCCESS with code 102
     * gives the "no ride in the last five minutes" toast instead of the generic failure.
     */
    @Override
    public void findDataCallBack(Result result, Object object) {
        if ("userSignIn".equals(result.getTag())) {
            if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
                UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                // Storing the server's returned date first is what makes setSignIn(true), called
                // from signInSuccess, take the signed-in branch and add the points.
                userInfo.setSignindate(result.getData());
                UserManager.Companion.getInstance().setUserInfo(userInfo);
                signInSuccess();
            }
            else {
                UIHelper.showToast(result, "签到失败,请重试!");
            }
        }
        else if ("findTheseUpCar".equals(result.getTag())) {
            if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
                Gson gson = new Gson();
                GetOnBusResult getOnBusResult = gson.fromJson(result.getData(), GetOnBusResult.class);
                Intent intent = new Intent(mActivity, GetOnBusSuccessActivity.class);
                intent.putExtra("redPacket", getOnBusResult.getRedStation());
                intent.putExtra("upCarNumber", getOnBusResult.getPno());
                intent.putExtra("upTime", getOnBusResult.getFndt());
                intent.putExtra("carNo", getOnBusResult.getCarno());
                super.startActivity(intent);
            }
            else if (result.getStatus() == Constants.SUCCESS && result.getCode() == 102) {
                UIHelper.showToast(result, "最近五分钟无乘车记录!");
            }
            else {
                UIHelper.showToast(result, "获取数据失败,请重试!");
            }
        }
    }

    /**
     * Dispatches on the clicked view id. Entries routed through startActivityClass, or wrapped in
     * UIHelper.checkUserLogin, send logged-out users to login. Feedback, settings, QR code,
     * lost-and-found, FAQ, share, benefit and cooperation open without a login check.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_my_setting_user_signin_tv) {
            if (UIHelper.checkUserLogin()) {
                // The request carries a full date-time to the second, while the reply's data is
                // later stored as the sign-in date.
                String signInTime = Tools.getDateStr("yyyy-MM-dd HH:mm:ss");
                mPresenter.userSignIn(signInTime);
            }
            else {
                UIHelper.startLoginActivity();
            }
        }
        else if (v.getId() == R.id.activity_my_setting_name_tv || v.getId() == R.id.activity_my_setting_icon_iv) {
            startActivityClass(UserDetailActivity.class);
        }
        else if (v.getId() == R.id.activity_my_setting_nfc_recharge_tv) {
            if (UIHelper.checkUserLogin()) {
                checkApkExist();
            }
            else {
                UIHelper.startLoginActivity();
            }
        }
        else if (v.getId() == R.id.activity_my_setting_idea_feedback_tv) {
            WebInfo webInfo = new WebInfo("意见反馈", "http://back.busapp.example/Home/fankui");
            Intent intent = new Intent(mActivity, NetWebActivity.class);
            intent.putExtra("webInfo", webInfo);
            startActivity(intent);
        }
        else if (v.getId() == R.id.activity_my_setting_wallet_tv) {
            startActivityClass(MyWalletActivity.class);
        }
        else if (v.getId() == R.id.activity_my_setting_bus_e_card_tv) {
            startActivityClass(RechargeActivity.class);
        }
        else if (v.getId() == R.id.activity_my_setting_user_collect_tv) {
            startActivityClass(MyCollectActivity.class);
        }
        else if (v.getId() == R.id.header_layout_right_operate_ib) {
            startActivity(new Intent(mActivity, SystemSettingActivity.class));
        }
        else if (v.getId() == R.id.activity_my_setting_qr_code_tv) {
            startActivity(new Intent(mActivity, QrCodeActivity.class));
        }
        else if (v.getId() == R.id.activity_my_setting_zhaoling_tv) {
            WebInfo webInfo = new WebInfo("失物招领", "http://back.busapp.example/Home/zhaoling");
            Intent intent = new Intent(mActivity, NetWebActivity.class);
            intent.putExtra("webInfo", webInfo);
            startActivity(intent);
        }
        else if (v.getId() == R.id.activity_my_setting_shared_tv) {
            UIHelper.msgjShare(mActivity);
        }
        else if (v.getId() == R.id.activity_my_setting_bill_tv) {
            // The bill screen is picked by area: id 2 opens RsWalletDetailsActivity, and any other
            // id opens MsWalletDetailsActivity. Both still go through the login check.
            boolean isSanSui = AreaManager.Companion.getInstance().getAreaId() == 2;
            startActivityClass(isSanSui ? RsWalletDetailsActivity.class : MsWalletDetailsActivity.class);
        }
        else if (v.getId() == R.id.activity_my_setting_gift_tv) {
            if (UIHelper.checkUserLogin()) {
                WebInfo webInfo = new WebInfo("礼品兑换", "http://shop.busapp.example/chihaodian/page");
                Intent intent = new Intent(mActivity, NetWebActivity.class);
                intent.putExtra("webInfo", webInfo);
                super.startActivity(intent);
            }
            else {
                UIHelper.startLoginActivity();
            }
        }
        else if (v.getId() == R.id.activity_my_setting_faq_tv) {
            startActivity(new Intent(mActivity, FaqActivity.class));
        }
        else if (v.getId() == R.id.activity_my_setting_these_upcar_tv) {
            if (UIHelper.checkUserLogin()) {
                mPresenter.findTheseUpCar();
            }
            else {
                UIHelper.startLoginActivity();
            }
        }
        else if (v.getId() == R.id.activity_my_setting_benefit_tv) {
            // The benefit page opens only when the application object holds activity info;
            // otherwise a "not started yet" toast is shown.
            BusApp busApp = (BusApp) mActivity.getApplication();
            if (busApp.getActivityInfo() != null) {
                startActivity(new Intent(mActivity, BenefitActivity.class));
            }
            else {
                UIHelper.showToast("活动暂未开始,敬请期待!");
            }
        }
        else if (v.getId() == R.id.activity_my_setting_cooperation_tv) {
            // The dialog cannot be dismissed by tapping outside, so the user must pick a button.
            // The negative button has a null listener and only closes the dialog. ACTION_DIAL
            // opens the dialer with the number filled in and does not place the call.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage("巴士生活商务合作请联系李先生,联系电话:028-12345678");
            builder.setCancelable(false);
            builder.setNegativeButton("稍后再说", null);
            builder.setPositiveButton("马上联系", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:028-12345678"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            builder.show();
        }
        else if (v.getId() == R.id.activity_my_setting_my_circle_tv) {
            if (UIHelper.checkUserLogin()) {
                Intent intent = new Intent(mActivity, UserCircleHomeActivity.class);
                // The extra is built from UserManager's current user.
                BusUserInfo busUserInfo = getBusUserInfo();
                intent.putExtra("busUserInfo", busUserInfo);
                // Clearing the badge and recording the visit time happen before navigation, so the
                // "NEW" mark is gone when the user comes back.
                setBadgeView(myCircleBView, "我的主页");
                super.startActivity(intent);
            }
            else {
                UIHelper.startLoginActivity();
            }
        }
    }

    /**
     * Copies five profile fields of the current UserInfo into a new BusUserInfo passed as an
     * intent extra. It dereferences userInfo directly, so callers check login first.
     */
    private BusUserInfo getBusUserInfo() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        BusUserInfo busUserInfo = new BusUserInfo();
        busUserInfo.setId(userInfo.getId());
        busUserInfo.setNickName(userInfo.getNickname());
        busUserInfo.setSex(userInfo.getSex());
        busUserInfo.setCoverImg(userInfo.getCoverImg());
        busUserInfo.setAvatar(userInfo.getAvatar());
        return busUserInfo;
    }

    /**
     * 提示开启权限窗口
     */
    private void showOpenSettingsDialog(String permissionName) {
        // The message is the caller's text; the negative button only dismisses, and the positive
        // one opens the app's system settings through UIHelper.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(permissionName);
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

    /**
     * Logged-out users are redirected to login instead of opening clazz, so the target screen
     * never starts without a user.
     */
    private void startActivityClass(Class clazz) {
        // 判断用户是否登录
        if (UIHelper.checkUserLogin()) {
            Intent intent = new Intent(mActivity, clazz);
            super.startActivity(intent);
        }
        else {
            UIHelper.startLoginActivity();
        }
    }

    /**
     * Stamps moduleName with the current time in milliseconds, rewrites the whole map as JSON, and
     * has the host recount its "new" total. The host activity must be a MsgjMainActivity, since
     * the cast throws otherwise.
     */
    public void setBadgeView(BadgeView badgeView, String moduleName) {
        HashMap<String, Long> lists = findMyInfoModuleLists();
        lists.put(moduleName, new Date().getTime());
        Gson gson = new Gson();
        String myInfoModule = gson.toJson(lists);
        MsgjMainActivity activity = (MsgjMainActivity) mActivity;
        // This key must match the one read in findMyInfoModuleLists, or visits would never be
        // remembered.
        Tools.updateBusLiftSp("firstNewMyInfo_2", myInfoModule);
        activity.setMyInfoBText(Tools.calculationMyInfoNewCount(lists));
        badgeView.setText(null);
    }

    /**
     * 判断是否安装了NFC充值应用，已安装则带签名参数启动
     */
    private void checkApkExist() {
        String pkName = "com.ecloudy.onekiss.meishan";
        boolean appInstalled = isAppInstalled(pkName);
        // If the package is absent nothing happens, and no message is shown.
        if (appInstalled) {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The launch names one exact component of the other app instead of resolving its
            // launcher entry.
            ComponentName cn = new ComponentName(pkName, "com.ecloudy.onekiss.activity.WelcomeActivity");
            launchIntent.setComponent(cn);
            // One date string, to the second, goes both into the DATE extra and into the signed
            // text, so the two always agree.
            String date = Tools.getDateStr("yyyyMMddHHmmss");
            UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            String phone;
            if (userInfo != null) {
                phone = userInfo.getPhone();
            }
            else {
                phone = StringUtils.getStrFormat(null);
            }
            String nfcSignKey = "YOUR_NFC_SIGN_KEY";
            // The field order and separators are part of what is hashed; reordering them or
            // changing type=2 changes the digest.
            String paramStr = "date=" + date + "&phone=" + phone + "&type=2&key=" + nfcSignKey;
            launchIntent.putExtra("SOURCE", "0002");
            launchIntent.putExtra("TELPHONE", phone);
            launchIntent.putExtra("SERVICCE_TYPE", "00");
            launchIntent.putExtra("DATE", date);
            String md5 = Tools.md5(paramStr);
            // When Tools.md5 returns an empty value the launch is skipped, and no message is
            // shown.
            if (!StringUtils.isEmpty(md5)) {
                // The MD5 digest is sent in upper case.
                launchIntent.putExtra("SIGN", md5.toUpperCase());
                super.startActivity(launchIntent);
            }
        }
    }

    /**
     * Lists every installed package with flags 0, copies the names into a list, and checks
     * membership by exact string equality. A null package list yields an empty list, so the result
     * is false.
     */
    private boolean isAppInstalled(String pkName) {
        PackageManager localPackageManager = mActivity.getPackageManager();
        List<PackageInfo> packageInfoList = localPackageManager.getInstalledPackages(0);
        List<String> appPkNameList = new ArrayList<>();
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                String packageName = packageInfoList.get(i).packageName;
                appPkNameList.add(packageName);
            }
        }
        return appPkNameList.contains(pkName);
    }

    /**
     * Called only from findDataCallBack, after the returned sign-in date has been stored.
     */
    private void signInSuccess() {
        //积分+10
        setSignIn(true);
        UIHelper.showToast("签到成功!");
    }

    /**
     * The default map holds "我的主页" with 0L, meaning the module has never been visited; it is used
     * when nothing is stored yet.
     */
    private String getDefaultMyInfoValue() {
        HashMap<String, Long> lists = new HashMap<>();
        lists.put("我的主页", 0L);
        Gson gson = new Gson();
        return gson.toJson(lists);
    }

    /**
     * Reads the stored JSON, falling back to the default map, and deserializes it through a
     * TypeToken so Gson builds a HashMap<String, Long> rather than a raw map. Each call parses a
     * fresh map, so setBadgeView can change its copy before saving it back.
     */
    private HashMap<String, Long> findMyInfoModuleLists() {
        String defaultMyInfoModule = getDefaultMyInfoValue();
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();
        String myInfoModuleValue = Tools.getBusLiftParam("firstNewMyInfo_2", defaultMyInfoModule);
        return gson.fromJson(myInfoModuleValue, type);
    }
}
