/*
 * Shared UI and platform helpers used across the app, most of them working through the
 * application-wide context in BusApp.mContext rather than a caller's context. Toasts are
 * rate-limited through one shared timestamp, so every showToast overload competes for the same
 * two-second window. Other groups read system settings and permissions, size views, and measure
 * the status bar and soft keyboard from window frames. The rest open a share panel that may show a
 * weekly share dialog, and turn a push payload into the matching activity start.
 */
package com.lordero.bus.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lordero.bus.activity.BusCircleDetailActivity;
import com.lordero.bus.activity.GetOnBusSuccessActivity;
import com.lordero.bus.activity.LoginActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.UserCircleHomeActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusCircleInfo;
import com.lordero.bus.entity.BusInfo;
import com.lordero.bus.entity.BusUserInfo;
import com.lordero.bus.entity.GetOnBusResult;
import com.lordero.bus.entity.LineInfo;
import com.lordero.bus.entity.ParamInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.view.ShareGetCardDialog;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 公用模块
 */
public class UIHelper {
    /**
     * The server message wins when it is non-empty; otherwise defaultError is shown. With a null
     * response the text comes from StringUtils.getStrFormat(null), and the default is used if that
     * is empty.
     */
    public static void showToast(Result response, String defaultError) {
        String msg = response != null ? response.getMsg() : StringUtils.getStrFormat(null);
        msg = !TextUtils.isEmpty(msg) ? msg : defaultError;
        showToast(msg);
    }

    /**
     * Same choice as the String variant, but the fallback is a string resource id passed to the
     * int overload.
     */
    public static void showToast(Result response, int defaultError) {
        String msg = response != null ? response.getMsg() : StringUtils.getStrFormat(null);
        if (!TextUtils.isEmpty(msg)) showToast(msg);
        else showToast(defaultError);
    }

    /**
     * Time in milliseconds of the last toast actually shown, shared by both direct showToast
     * overloads; it starts at 0, so the first toast always passes.
     */
    private static long lastTime;

    /**
     * A toast requested within 2000 ms of the last shown one is dropped, not queued: after a toast
     * at t=0, a call at t=1500 is ignored, and one at t=2500 is shown and resets lastTime.
     */
    public static void showToast(String msg) {
        if (System.currentTimeMillis() - lastTime > 2000) {
            Toast.makeText(BusApp.mContext, msg, Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
        }
    }

    public static void showToast(int id) {
        if (System.currentTimeMillis() - lastTime > 2000) {
            Toast.makeText(BusApp.mContext, id, Toast.LENGTH_SHORT).show();
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * NEW_TASK is needed because the intent is started from the application context, not an
     * activity. The login hint goes through the same throttle, so it is skipped if another toast
     * was shown just before.
     */
    public static void startLoginActivity() {
        Intent intent = new Intent(BusApp.mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showToast("请先登录!");
        BusApp.mContext.startActivity(intent);
    }

    /**
     * Logged in means UserManager currently holds a non-null UserInfo.
     */
    public static boolean checkUserLogin() {
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null) return true;
        else return false;
    }

    /**
     * 分享公共接口
     */
    public static void msgjShare(final Activity context) {
        // Builds a web link card with the launcher icon as thumbnail, then opens the share panel
        // limited to four targets; the callback reports each outcome through the throttled toasts.
        UMImage image = new UMImage(context, R.mipmap.ic_launcher);
        UMWeb web = new UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=com.lordero.bus.activity");
        web.setThumb(image); //缩略图
        web.setDescription("焦急等公交的时代已经过去,还不快体验掌上的出行神器!");//描述
        web.setTitle("还在站台等公交？你out了！");//标题

        ShareAction action = new ShareAction(context);
        action.withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
        action.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                log("分享开始!");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // After a successful share, a logged-in user whose recorded share time is empty,
                // unparsable or in another week gets the ShareGetCardDialog when the server
                // parameter isShared equals 1; every other case shows the plain success toast.
                UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                if (userInfo != null) {
                    boolean firstShareThisWeek = true;
                    if (!StringUtils.isEmpty(userInfo.getSharetime())) { //判断是否本周第一次分享
                        Date date = Tools.getDate(userInfo.getSharetime(), "yyyy-MM-dd");
                        if (date != null) {
                            // Weeks are compared by WEEK_OF_YEAR with Monday as the first day, so
                            // a share on Sunday and one on the following Monday count as different
                            // weeks.
                            if (getWeekNumber(date) == getWeekNumber(new Date()))
                                firstShareThisWeek = false;
                        }
                    }
                    ParamInfo paramInfo = Tools.findParamInfo();
                    if (firstShareThisWeek && paramInfo.getIsShared() == 1) {
                        ShareGetCardDialog shareGetCardDialog = new ShareGetCardDialog();
                        FragmentTransaction transaction = context.getFragmentManager().beginTransaction();
                        transaction.add(shareGetCardDialog, "carYardsDialog");
                        // State loss is allowed because the share result can arrive after the
                        // activity has saved its state, where a plain commit would throw.
                        transaction.commitAllowingStateLoss();
                    } else showToast(R.string.share_success);
                } else showToast(R.string.share_success);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                showToast(R.string.share_error);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                showToast(R.string.share_cancel);
            }

            // A fresh Calendar is used per call, with Monday set as the first day of the week
            // before the week number is read.
            private int getWeekNumber(Date date) {
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.MONDAY);// 一周的第一天是星期一
                calendar.setTime(date);
                return calendar.get(Calendar.WEEK_OF_YEAR);
            }
        });
        action.open();
    }

    /**
     * Returns a new list and leaves the input list untouched. Only the second-to-last site of the
     * line matters: a bus whose index equals that site's index and whose isArriveSite is 0 is left
     * out, and every other bus is kept. A line with fewer than two sites yields an empty list,
     * even when buses were passed in.
     */
    public static List<BusInfo> getLineBusFilter(List<BusInfo> busInfoList, LineInfo lineInfo) {
        List<BusInfo> busInfos = new ArrayList<>();
        List<SiteInfo> siteInfoList = lineInfo.getSiteList();
        int len = siteInfoList.size();
        if (len - 2 >= 0) {
            SiteInfo siteInfo = siteInfoList.get(len - 2);
            for (BusInfo busInfo : busInfoList) {
                if (busInfo.getIndex() == siteInfo.getIndex() && busInfo.getIsArriveSite() == 0)
                    ;
                else busInfos.add(busInfo);
            }
        }
        return busInfos;
    }

    /**
     * A missing LOCATION_MODE setting counts as disabled; any mode other than off counts as
     * enabled.
     */
    public static boolean isLocationEnabled() {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(BusApp.mContext.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * 判断是否获取到存储写入权限
     */
    public static boolean isGetWritePermission() {
        return isGetPermission("android.permission.WRITE_EXTERNAL_STORAGE", "android:write_external_storage");
    }

    /**
     * 判断是否获取到指定权限
     */
    public static boolean isGetPermission(String permission, String op) {
        // Returns true only when the runtime permission is granted and the app-op for op is not
        // ignored; either check failing gives false.
        int result = ContextCompat.checkSelfPermission(BusApp.mContext, permission);
        return getAppOps(BusApp.mContext, op) && result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only MODE_IGNORED is treated as denied; the allowed, errored and default modes all return
     * true. Binder.getCallingUid() gives this process's own uid when no incoming IPC call is being
     * handled.
     */
    public static boolean getAppOps(Context context, String op) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOp(op, Binder.getCallingUid(), context.getPackageName());
        return mode != AppOpsManager.MODE_IGNORED;
    }

    /**
     * 打开系统应用程序详情界面（获取系统权限）
     */
    public static void startAppSettings(Context context) {
        // The package: URI selects this app's details page in system settings.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        context.startActivity(intent);
    }

    public static int getStatusBarHeight() {
        Resources resources = BusApp.mContext.getResources();
        // Reads the platform dimension resource named status_bar_height, so the value does not
        // depend on the current window, unlike getStatusBarHeight(Activity).
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 创建一个和状态栏等高的矩形区域，需要在开启沉浸式的时候添加至页面中，
     * 不然布局会与沉浸式的状态栏重叠
     */
    public static View createStatusView(int color) {
        return createStatusView(getStatusBarHeight(), color);
    }

    /**
     * 创建一个和状态栏等高的矩形区域，需要在开启沉浸式的时候添加至页面中，
     * 不然布局会与沉浸式的状态栏重叠
     */
    public static View createStatusView(int statusBarHeight, int color) {
        // Width matches the parent and height is the given pixel count, so adding this view at the
        // top of a layout pushes content below a translucent status bar.
        View statusView = new View(BusApp.mContext);
        statusView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        statusView.setBackgroundColor(color);
        return statusView;
    }

    /**
     * 按宽度和比例设置图片布局尺寸
     */
    public static void setImageLayoutParams(int width, float ratio, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        // Height is width times ratio: width 1080 with ratio 0.5 gives 540. Compare
        // setViewLayoutParams, which divides instead.
        layoutParams.height = (int) (width * ratio);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 按宽高设置图片布局尺寸
     */
    public static void setImageLayoutParams(int width, int height, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static void setViewLayoutParams(int width, float ratio, View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        // Here ratio means width over height: width 1080 with ratio 0.5 gives 2160, and with 1.5
        // gives 720. The cast drops any fraction.
        layoutParams.height = (int) (width / ratio);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity context) {
        Rect frame = new Rect();
        // The top of the visible display frame equals the status bar height only when the window
        // is laid out below the status bar.
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(final View view) {
        // Posting defers the call to the view's UI queue, where the view can supply a window token
        // to the input method manager.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) BusApp.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * 显示软键盘并有焦点
     */
    public static void showKeyBoard(final View view) {
        // 请求View获取焦点
        view.requestFocus();
        // Focus is requested first because the input method shows only for a focused view; the
        // show call is posted so that it runs after the focus change has been handled.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) BusApp.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        });
    }

    /**
     * 判断软键盘是否显示
     */
    public static boolean isKeyBoardShow(Activity activity) {
        if (getKeyBoardHeight(activity) == 0) return false;
        else return true;
    }

    /**
     * 获取软键盘的高度
     *
     * @return 0 则是未显示
     */
    public static int getKeyBoardHeight(Activity activity) {
        // Keyboard height is the part of the screen the visible frame lacks. Screen 1920, frame
        // top 72 and visible height 1848 give 0. A 700-pixel keyboard shrinks the visible height
        // to 1148 and gives 700.
        int screenHeight = getScreenHeight(activity);//手机屏幕的高度
        int statusBarHeight = getStatusBarHeight(activity);//状态栏的高度
        int appHeight = getAppHeight(activity);//应用区域的高度
        return screenHeight - statusBarHeight - appHeight;
    }

    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getAppHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.height();
    }

    /**
     * 根据推送内容跳转视图
     */
    public static void startPushCollectorSkip(Result result) {
        // Dispatch is by result code: 101 opens a web page, 102 to 104 a circle post, 105 a user's
        // circle home, and 107 the boarding success screen; any other code starts nothing.
        if (result == null) return;
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BusUserInfo busUserInfo;
            BusCircleInfo busCircleInfo;
            WebInfo webInfo;
            Class cls = null;
            if (result.getCode() == 101) {
                cls = NetWebActivity.class;
                // Each branch parses result.getData() with Gson into the type that its target
                // screen reads from the named extra.
                webInfo = new Gson().fromJson(result.getData(), WebInfo.class);
                intent.putExtra("webInfo", webInfo);
            } else if (result.getCode() == 102 || result.getCode() == 103 || result.getCode() == 104) {
                cls = BusCircleDetailActivity.class;
                busCircleInfo = new Gson().fromJson(result.getData(), BusCircleInfo.class);
                intent.putExtra("busCircleInfo", busCircleInfo);
            } else if (result.getCode() == 105) {
                cls = UserCircleHomeActivity.class;
                busUserInfo = new Gson().fromJson(result.getData(), BusUserInfo.class);
                intent.putExtra("busUserInfo", busUserInfo);
            } else if (result.getCode() == 107) {
                GetOnBusResult getOnBusResult = new Gson().fromJson(result.getData(), GetOnBusResult.class);
                if (!StringUtils.isEmpty(getOnBusResult.getFndt())) {
                    long upTime = Tools.getDateLong(getOnBusResult.getFndt(), "yyyy-MM-dd HH:mm:ss");
                    // The boarding screen opens only if the boarding time fndt is less than five
                    // minutes (300000 ms) old; an older or empty time starts nothing.
                    if (new Date().getTime() - upTime < 5 * 60 * 1000) {
                        cls = GetOnBusSuccessActivity.class;
                        intent.putExtra("redPacket", getOnBusResult.getRedStation());
                        intent.putExtra("upCarNumber", getOnBusResult.getPno());
                        intent.putExtra("upTime", getOnBusResult.getFndt());
                        intent.putExtra("carNo", getOnBusResult.getCarno());
                    }
                }
            }
            // cls stays null for unmatched codes and for stale or empty boarding times, so no
            // activity is launched.
            if (cls != null) {
                intent.setClass(BusApp.mContext, cls);
                BusApp.mContext.startActivity(intent);
            }
        } catch (Exception e) {
            // Exceptions from parsing, a null payload field or the activity start are caught here
            // and passed to log, so they do not reach the caller.
            log(e.getMessage());
        }
    }

    private static FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full screen width with a 6.4:1 aspect ratio: a screen 1080 pixels wide gives a height of
        // 169 (168.75 rounded).
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }

    public static void log(String msg) {
    }

    public static String getPackageName() {
        // Returns a fixed package name instead of reading it from the context.
        return "com.lordero.bus.activity";
    }

    public static void initBanner(Activity activity, ViewGroup bannerContainer) {
    }

}
