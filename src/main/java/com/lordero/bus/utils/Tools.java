/*
 * Static helpers for the bus app's screens and services, with no instance state. One group formats
 * and parses dates, hashes strings to MD5 and converts coordinates between raw GPS and the AMap
 * map frame in both directions. A second group treats the "BusLife" SharedPreferences file as a
 * string store: search histories and parameters are kept there as Gson JSON, read back, appended
 * to and written again with synchronous commits. The rest builds request URLs from the current
 * area and user, sets push tags and aliases, opens WeChat, browser and in-app web pages, and
 * copies content Uris into local files. Most members reach Android through the shared
 * BusApp.mContext, so that context must be set before any of them is called.
 */
package com.lordero.bus.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.BusAddSearch;
import com.lordero.bus.entity.BusInfo;
import com.lordero.bus.entity.BusRouteSearch;
import com.lordero.bus.entity.ParamInfo;
import com.lordero.bus.entity.SearchAddressInfo;
import com.lordero.bus.entity.SearchLineSiteInfo;
import com.lordero.bus.entity.SiteInfo;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Tools {



    /**
     * Jsoup.parse wraps fragments in a full html/head/body document, so the returned string is a
     * whole document. If parsing throws, the input comes back unchanged.
     */
    public static String getNewHtml(String value) {
        try {
            // 获取document 对象
            Document document = Jsoup.parse(value);

            //获取所有img标签
            Elements elements = document.getElementsByTag("img");

            for (Element element : elements) {

                // Forcing each image to full width with automatic height keeps wide pictures
                // inside the WebView's width.
                element.attr("width", "100%").attr("height", "auto");
            }
            value = document.toString();
        } catch (Exception e) {

        }

        return value;
    }

    //获取日期的毫秒值
    public static long getDateLong(String dateStr, String dateFormat) {
        // Empty input and unparsable text both give 0, so callers cannot tell "no date" from the
        // epoch.
        if (TextUtils.isEmpty(dateStr))
            return 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        long dateTimeLong = 0;
        try {
            dateTimeLong = simpleDateFormat.parse(dateStr).getTime();
        } catch (ParseException e) {
        }
        return dateTimeLong;
    }

    //根据格式 获取时间
    public static Date getDate(String dateStr, String dateFormat) {
        // Unlike getDateLong, empty or unparsable input gives null here rather than 0.
        if (TextUtils.isEmpty(dateStr))
            return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
        }
        return date;
    }

    //获取当前时间
    public static String getDateStr(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    //毫秒转时间
    public static String getDateStr(String format, long value) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Formatting in UTC makes a millisecond count read as a duration, not a local clock time.
        // For example, 90000 ms with "mm:ss" gives "01:30" in any device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(value);
    }

    //根据格式 获取时间
    public static String getDateStr(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String md5(String str) {
        try {
            if (str != null) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // The string is hashed with the platform default charset.
                md.update(str.getBytes(), 0, str.length());
                // Signum 1 keeps the digest positive. toString(16) drops leading zero digits, so
                // the result can be shorter than 32 characters.
                String md5 = new BigInteger(1, md.digest()).toString(16);
                //BigInteger会把0省略掉，需补全至32位
                return fillMD5(md5);
            } else {
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String fillMD5(String md5) {
        // Recursively left-pads with '0' until the length is 32. A 29-digit hex string gains three
        // zeros.
        return md5.length() >= 32 ? md5 : fillMD5("0" + md5);
    }

    //通过特定字符串替换字符
    public static String getReplaceStr(String text, String reStr, String changeStr) {

        // When reStr does not occur, text is returned as the same object and no replacement is
        // attempted.
        if (text.lastIndexOf(reStr) == -1)
            return text;

        return text.replace(reStr, changeStr);
    }


    //gps 转高德坐标
    public static LatLng getGpsConverterAmap(LatLng sourceLatLng, Context context) {

        // The converter needs from() and coord() to be set before convert() is called. The result
        // is in the AMap frame used by the map layers.
        CoordinateConverter converter = new CoordinateConverter(context);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        // sourceLatLng待转换坐标点 LatLng类型
        converter.coord(sourceLatLng);
        // 执行转换操作
        return converter.convert();
    }


    //高德 转gps坐标
    public static LatLng getAmapConverterGps(LatLng latLng) {
        double lat = latLng.latitude;
        double lon = latLng.longitude;

        // Both offsets are polynomial-plus-sine series of the position relative to (105, 35)
        // degrees. They are scaled into degrees by the latitude-dependent factors below.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - 0.00669342162296594323 * magic * magic;
        double SqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((6378245.0 * (1 - 0.00669342162296594323)) / (magic * SqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (6378245.0 / SqrtMagic * Math.cos(radLat) * Math.PI);
        // The offset is evaluated at the input point and subtracted once, with no iteration, so
        // the reverse result is an approximation.
        return new LatLng(lat - dLat, lon - dLon);
    }

    //车辆定位数据 转换高德坐标系
    public static LatLng getBusGpsConverterAmap(BusInfo businfo, Context context) {

        // Vehicle positions are reported as raw GPS and must pass through this before being drawn
        // on the map.
        return getGpsConverterAmap(new LatLng(businfo.getB_latitude(), businfo.getB_longitude()), context);
    }

    //站点经纬度 转换为高德经纬度
    public static LatLng getSiteGpsConverterAmap(SiteInfo siteinfo, Context context) {
        return getGpsConverterAmap(new LatLng(siteinfo.getLatitude(), siteinfo.getLongitude()), context);
    }


    private static double transformLon(double lon, double lat) {
        // Longitude offset term used only by getAmapConverterGps. Note that its arguments are the
        // already shifted lon-105 and lat-35 values.
        double ret = 300.0 + lon + 2.0 * lat + 0.1 * lon * lon + 0.1 * lon * lat + 0.1
                * Math.sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * Math.PI) + 20.0 * Math.sin(2.0 * lon * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lon * Math.PI) + 40.0 * Math.sin(lon / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lon / 12.0 * Math.PI) + 300.0 * Math.sin(lon / 30.0
                * Math.PI)) * 2.0 / 3.0;
        return ret;
    }


    private static double transformLat(double lon, double lat) {
        // Latitude counterpart of transformLon. It uses heavier weights on the latitude terms.
        double ret = -100.0 + 2.0 * lon + 3.0 * lat + 0.2 * lat * lat + 0.1 * lon * lat + 0.2
                * Math.sqrt(Math.abs(lon));
        ret += (20.0 * Math.sin(6.0 * lon * Math.PI) + 20.0 * Math.sin(2.0 * lon * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * Math.PI) + 40.0 * Math.sin(lat / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * Math.PI) + 320 * Math.sin(lat
                * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static SharedPreferences getBusLiftSp() {
        // Every preference helper below goes through this one file. All values are stored as
        // strings.
        return BusApp.mContext.getSharedPreferences("BusLife", Context.MODE_MULTI_PROCESS);
    }

    public static boolean updateBusLiftSp(String key, String value) {
        // commit() writes synchronously and returns whether the write succeeded.
        return getBusLiftSp().edit().putString(key, value).commit();
    }

    public static boolean updateBusLiftSp(HashMap<String, String> mapValue) {
        // All map entries go into one editor, so one commit stores them together or reports one
        // failure.
        SharedPreferences.Editor editor = getBusLiftSp().edit();
        for (String key : mapValue.keySet()) {
            editor.putString(key, mapValue.get(key));
        }

        return editor.commit();
    }


    public static Map<String, ?> getBusLiftParams() {
        return getBusLiftSp().getAll();
    }

    public static String getBusLiftParam(String key) {
        // Returns null when the key is absent.
        return getBusLiftSp().getString(key, null);
    }

    public static String getBusLiftParam(String key, String def_str_value) {
        return getBusLiftSp().getString(key, def_str_value);
    }

    public static boolean clearBusLiftSp() {
        return getBusLiftSp().edit().clear().commit();
    }

    public static boolean removeBusLiftSp(String key) {
        return getBusLiftSp().edit().remove(key).commit();
    }


    //查询公交线路搜索历史
    public static List<BusRouteSearch> findSearchBusRoutes() {
        String searchTxt = getBusLiftParam("busRouteSearchTxt");
        Type type = new TypeToken<List<BusRouteSearch>>() {
        }.getType();
        // With no default, a missing key passes null to Gson, which returns null. Callers of this
        // method and findSearchBusAdds must handle a null list.
        return new Gson().fromJson(searchTxt, type);
    }

    //查询公交地址搜索历史
    public static List<BusAddSearch> findSearchBusAdds() {
        String searchTxt = getBusLiftParam("busAddSearchTxt");
        Type type = new TypeToken<List<BusAddSearch>>() {
        }.getType();
        return new Gson().fromJson(searchTxt, type);
    }


    //清空地址搜索历史
    public static void clearSearchAddressInfo() {
        removeBusLiftSp("searchAddressTxt");
    }

    //清空线路站点搜索历史
    public static void clearSearchLineSiteInfo() {
        removeBusLiftSp("searchLineSiteTxt");
    }


    //查询地址搜索历史
    public static List<SearchAddressInfo> findSearchAddressInfo() {
        // The "[]" default makes a missing history parse to an empty list, so
        // insertSearchAddressInfo can append to it directly.
        String searchTxt = getBusLiftParam("searchAddressTxt", "[]");
        Type type = new TypeToken<List<SearchAddressInfo>>() {
        }.getType();
        return new Gson().fromJson(searchTxt, type);
    }

    //查询线路站点搜索历史
    public static List<SearchLineSiteInfo> findSearchLineSiteInfo() {
        String searchTxt = getBusLiftParam("searchLineSiteTxt", "[]");
        Type type = new TypeToken<List<SearchLineSiteInfo>>() {
        }.getType();
        return new Gson().fromJson(searchTxt, type);
    }

    //字符转换布尔
    public static boolean getStringFormatBoolean(String txt) {
        boolean result = false;
        // Empty or null gives false. Otherwise only a case-insensitive "true" gives true.
        if (TextUtils.isEmpty(txt))
            result = false;
        else
            result = Boolean.parseBoolean(txt);

        return result;
    }

    //添加地址搜索
    public static void insertSearchAddressInfo(SearchAddressInfo obj) {
        // Read-modify-write of the whole JSON list. Each insert appends at the end with no
        // duplicate check and no size limit.
        List<SearchAddressInfo> datas = findSearchAddressInfo();

        datas.add(obj);
        updateBusLiftSp("searchAddressTxt", new Gson().toJson(datas));
    }

    //添加线路站点搜索
    public static void insertSearchLineSiteInfo(SearchLineSiteInfo obj) {
        List<SearchLineSiteInfo> datas = findSearchLineSiteInfo();

        datas.add(obj);
        updateBusLiftSp("searchLineSiteTxt", new Gson().toJson(datas));


    }

    //查询系统参数
    public static ParamInfo findParamInfo() {
        ParamInfo result = null;
        String txt = getBusLiftParam("paramTxt");
        // A missing parameter blob yields a default ParamInfo instead of null.
        if (!TextUtils.isEmpty(txt)) {
            result = new Gson().fromJson(txt, ParamInfo.class);
        } else
            result = new ParamInfo();

        return result;
    }

    //便携时间
    public static long getLongData(String key) {
        String txt = getBusLiftParam(key);
        // Absent or empty gives 0. Non-numeric stored text makes parseLong throw
        // NumberFormatException.
        if (TextUtils.isEmpty(txt))
            return 0;

        return Long.parseLong(txt);
    }

    //获取boolean 值
    public static boolean getBooleanData(String key) {
        // The "false" default means a missing key reads as false.
        String result = getBusLiftParam(key, "false");

        return Boolean.parseBoolean(result);
    }


    public static String getStrEncode(String srcString) {
        String url = srcString;
        try {
            // URLEncoder uses form encoding, so "a b" becomes "a+b". If encoding fails, the raw
            // string is returned.
            url = URLEncoder.encode(srcString, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return url;
    }


    public static ByteBuf getSendByteBuf(String msg) {
        // The delimiter is appended so the receiving side can split the stream into messages. The
        // bytes are copied into a new unpooled buffer.
        return Unpooled.copiedBuffer((msg + Constants.MESSAGE_DELIMITER).getBytes(CharsetUtil.UTF_8));
    }

    //极光设置Tag
    public static void setJpushTag(String str) {
        Set<String> tags = new HashSet<>();
        tags.add(str);
        // setTags replaces the device's whole tag set with this single tag. The number is the
        // request sequence echoed back in the push SDK callback.
        JPushInterface.setTags(BusApp.mContext, 20000, tags);
    }

    public static void setJpushAlias(String aliasName) {
        // setAlias and deleteAlias pass the same sequence value, so their results cannot be told
        // apart by sequence.
        JPushInterface.setAlias(BusApp.mContext, 10000, aliasName);
    }

    //极光删除别名
    public static void deleteAlias() {
        JPushInterface.deleteAlias(BusApp.mContext, 10000);
    }

    //获取原图
    public static String getSourceUrl(String path) {



        // Null or empty paths, and anything starting with "http" (https included), are returned
        // unchanged. Only relative names get the upload prefix.
        if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {

            path = "http://bus.example:8182/upload/" + path;
        }

        return path;
    }

    //开启微信
    public static void startWxApp() {
        IWXAPI api = WXAPIFactory.createWXAPI(BusApp.mContext, null);
        // Installation and API level are checked first so the user sees a toast instead of a
        // failed launch.
        if (!api.isWXAppInstalled()) {
            UIHelper.showToast("请先安装微信应用!");
            return;
        }
        if (api.getWXAppSupportAPI() < 0x22000001) {
            UIHelper.showToast("请先更新微信应用!");
            return;
        }
        //启动非第三方app
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI"));
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            // NEW_TASK is required because the activity is started from the application context,
            // not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            BusApp.mContext.startActivity(intent);
        } catch (Exception e) {
            UIHelper.showToast("启动微信失败，请重试!");
        }
    }

    public static String getUrl(String httpPath) {

        // Shortcut that always appends the area and user parameters.
        return getUrl(httpPath, true);
    }


    public static String getUrl(String httpPath, boolean isAppendGetParams) {

        if (TextUtils.isEmpty(httpPath))
            return null;

        if (isAppendGetParams) {

            int areaId = AreaManager.Companion.getInstance().getAreaId();

            // The separator depends on whether a query already exists. "a/b" becomes
            // "a/b?type=1&areaId=3", and "a?x=1" becomes "a?x=1&type=1&areaId=3".
            httpPath = httpPath + (httpPath.contains("?") ? "&" : "?") + "type=1&areaId=" + areaId;

            UserInfo user = UserManager.Companion.getInstance().getUserInfo();

            // User fields are added only when someone is logged in. The values are appended
            // without URL encoding.
            if (user != null) {
                httpPath = httpPath + "&userPhone=" + user.getPhone() + "&userId=" + user.getId();
            }
        }

        return httpPath;
    }

    public static boolean isGif(String path) {

        if (!TextUtils.isEmpty(path)) {
            int lastIndex = path.lastIndexOf(".");

            if (lastIndex != -1) {
                // Only the text after the last dot is checked, lowercased, with startsWith.
                // "x.GIF" and "x.gif?s=1" both count as GIF, and a path with no dot does not.
                String suffix = path.substring(lastIndex + 1).toLowerCase();

                if (suffix.startsWith("gif"))
                    return true;
            }
        }

        return false;
    }

    public static String getCityName() {

        // Area id 2 maps to one city name, and every other id maps to the other.
        return AreaManager.Companion.getInstance().getAreaId() == 2 ? "仁寿" : "眉山";
    }

    public static String calculationMyInfoNewCount(HashMap<String, Long> map) {

        // The count is "1" or "0" from the single "我的主页" timestamp.
        boolean result = isShowMyCircleNew(map.get("我的主页"));
        return String.valueOf(result ? 1 : 0);

    }

    public static String calculationDiscoveryNewCount(HashMap<String, Long> map) {

        boolean result = false;

        Long temp = map.get("找工作");

        // A missing timestamp becomes 0 (the epoch), which is always older than the threshold, so
        // that item counts as new.
        if (temp == null) {
            temp = 0L;
        }

        Long jobTime = temp;

        temp = map.get("租房子");

        if (temp == null) {
            temp = 0L;
        }

        Long rentTime = temp;

        temp = map.get("巴士圈");

        if (temp == null) {
            temp = 0L;
        }

        Long busCircleTime = temp;


        int count = 0;
        //找工作
        result = isShowJobNew(jobTime);

        if (result) {
            count++;
        }

        //找房子
        result = isShowConvertNew(rentTime);

        if (result) {
            count++;
        }

        //巴士圈
        result = isShowBusCircleNew(busCircleTime);

        if (result) {
            count++;
        }

        // The result is a string from "0" to "3", one point for each section whose last timestamp
        // passes its own age threshold.
        return String.valueOf(count);
    }

    //是否显示巴士圈最新
    public static boolean isShowBusCircleNew(long busCir) {
        // Timestamps are epoch milliseconds. A visit 50 hours ago gives 180000000, which is at
        // least 172800000, so the flag is true. The int products stay below Integer.MAX_VALUE.
        return new Date().getTime() - busCir >= 1000 * 60 * 60 * 24 * 2;   //单位 ms 两天
    }

    //是否显示找 工作
    public static boolean isShowJobNew(long job) {
        return new Date().getTime() - job >= 1000 * 60 * 60 * 24 * 2;   //单位 ms 两天
    }

    //是否显示我的
    public static boolean isShowMyCircleNew(long myCir) {
        return new Date().getTime() - myCir >= 1000 * 60 * 60 * 24;   //单位 ms 一天
    }

    //是否显示二手转租
    public static boolean isShowConvertNew(long conver) {    //单位 ms 三天

        return new Date().getTime() - conver >= 1000 * 60 * 60 * 24 * 3;
    }



    public static CharSequence getClickableHtml(String html, boolean isClick) {
        if (TextUtils.isEmpty(html))
            return null;

        // Html.fromHtml turns each anchor into a URLSpan. The loop below puts a ClickableSpan over
        // the same range with the same flags.
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);

        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            int start = clickableHtmlBuilder.getSpanStart(span);
            int end = clickableHtmlBuilder.getSpanEnd(span);
            int flags = clickableHtmlBuilder.getSpanFlags(span);

            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    String title = "";

                    // Only this one link gets the first title. Every other link is labelled with
                    // the second title.
                    if ("http://bbs.example/yhxy.html".equals(span.getURL())) {
                        title = "服务条款";
                    } else
                        title = "隐私协议";


                    // The link opens in the app's own web activity rather than an external
                    // browser. NEW_TASK is needed because of the application context.
                    Intent intent = new Intent(BusApp.mContext, NetWebActivity.class);

                    WebInfo webInfo = new WebInfo(title, span.getURL());

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("webInfo", webInfo);

                    BusApp.mContext.startActivity(intent);
                }
            };

            //替换原始的链接点击
            clickableHtmlBuilder.setSpan(isClick ? clickable : null, start, end, flags);

        }


        return clickableHtmlBuilder;
    }


    public static File getCacheSFile(Uri uri, String name) {

        if (uri == null) {
            return null;
        }

        try {
            // The descriptor is opened read-only. A null descriptor or any exception during the
            // copy ends with null.
            ParcelFileDescriptor parcelFileDescriptor = BusApp.mContext.getContentResolver().openFileDescriptor(uri, "r", null);
            if (parcelFileDescriptor == null) return null;
            FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());

            // The copy goes into the download directory under the caller's name and overwrites any
            // existing file with that name.
            File cacheFile = new File(SDCard.Companion.getFileDownPath(), name);
            FileOutputStream outputStream = new FileOutputStream(cacheFile);

            copy(inputStream, outputStream);
            return cacheFile;
        } catch (Exception e) {
            UIHelper.log("URI转换FILE失败:" + e.getMessage());
        }

        return null;
    }

    private static long copy(InputStream input, OutputStream output) throws IOException {
        // Copies in 4 KB chunks until read() returns -1 and returns the number of bytes written.
        // Neither stream is closed here.
        byte[] buffer = new byte[4096];
        long count = 0L;
        int n = 0;

        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static String getImagePath(LocalMedia media){
        String path;
        // Non-image media give null. For images, a crop without compression returns the cut path,
        // any compressed result returns the compress path, and anything else returns the original
        // path.
        if (PictureMimeType.isHasImage(media.getMimeType())) {
            if (media.isCut() && !media.isCompressed()) {
                // 裁剪过
                path = media.getCutPath();

            } else  if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                path = media.getCompressPath();
            } else {
                path = media.getPath();
            }
        }else
            path = null;

        return path;
    }


    /**
     * 获取uri对应的本地文件路径: file直接取路径, content先查_data列, 查不到则复制到下载目录
     */
    public static String getPathForUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File Uris already carry a filesystem path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // Providers that expose the legacy _data column give a direct path. Otherwise the
                // code falls through to copying the content.
                if (index >= 0 && !StringUtils.isEmpty(cursor.getString(index))) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            UIHelper.log("URI查询路径失败:" + e.getMessage());
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early return above.
                cursor.close();
            }
        }
        String type = context.getContentResolver().getType(uri);
        // The extension comes from the MIME subtype, so "image/jpeg" gives ".jpeg". A null or
        // slash-less type gives no extension.
        String suffix = type != null && type.contains("/") ? "." + type.substring(type.indexOf("/") + 1) : "";
        // Hashing the Uri string gives a stable cache name, so repeated calls for the same Uri
        // rewrite the same file.
        File file = getCacheSFile(uri, md5(uri.toString()) + suffix);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 用系统浏览器打开应用下载页(更新应用)
     */
    public static void openLinkBySystem(android.app.Activity activity) {
        try {
            // The page address carries this app's package name as a query parameter, so the same
            // code works for any build's package.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            // If no activity handles VIEW for the link, startActivity throws. The exception is
            // caught and shown as a toast.
            UIHelper.showToast("未找到可用的浏览器!");
        }
    }

}
