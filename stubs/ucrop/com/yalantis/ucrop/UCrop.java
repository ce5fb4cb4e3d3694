/*
 * uCrop (PictureSelector 作者的 LuckSiege 分支，io.github.lucksiege:ucrop) 中 UCrop 的替身 (stand-in)。
 * 真实的 uCrop 打开一个裁剪界面；替身没有裁剪界面：startEdit 把源图片原样复制到目标 Uri，
 * 然后像 uCrop 的结果 Intent 一样把结果交回 fragment.onActivityResult
 * (RESULT_OK，EXTRA_OUTPUT_URI = 目标 Uri；多张图片时 EXTRA_OUTPUT_URI 为 PictureSelector 读取的 JSON 数组；
 * 复制失败时 RESULT_ERROR + EXTRA_ERROR)。Options 中的比例、尺寸和颜色只记录，不改变图片。
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCrop {

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    public static final int RESULT_ERROR = 96;

    private final Uri sourceUri;
    private final Uri destinationUri;
    private final ArrayList<String> dataSource;
    private Options options;
    private UCropImageEngine imageEngine;

    private UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        this.sourceUri = source;
        this.destinationUri = destination;
        this.dataSource = dataSource == null ? new ArrayList<String>() : dataSource;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        this.imageEngine = engine;
    }

    /**
     * "裁剪" (复制) 后把结果交给 fragment 的 onActivityResult，和裁剪界面返回时一样在主线程的下一轮到达。
     */
    public void startEdit(Context context, final Fragment fragment, final int requestCode) {
        final Intent data = new Intent();
        int resultCode;
        try {
            if (dataSource.size() > 1) {
                data.putExtra(EXTRA_OUTPUT_URI, copyAll(context).toString());
            } else {
                copy(context, sourceUri, destinationUri);
                data.putExtra(EXTRA_OUTPUT_URI, destinationUri);
                int[] size = imageSize(destinationUri);
                data.putExtra(EXTRA_OUTPUT_IMAGE_WIDTH, size[0]);
                data.putExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, size[1]);
            }
            resultCode = Activity.RESULT_OK;
        } catch (IOException | JSONException e) {
            data.putExtra(EXTRA_ERROR, e);
            resultCode = RESULT_ERROR;
        }
        final int code = resultCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(requestCode, code, data);
            }
        });
    }

    /** 多张图片：第一张写到目标 Uri，其余写到目标所在目录，按 PictureSelector 读取的格式返回 JSON 数组 */
    private JSONArray copyAll(Context context) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        File dir = new File(destinationUri.getPath()).getParentFile();
        for (int i = 0; i < dataSource.size(); i++) {
            String path = dataSource.get(i);
            Uri src = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
            Uri dest = i == 0 ? destinationUri
                    : Uri.fromFile(new File(dir, "CROP_" + System.currentTimeMillis() + "_" + i + ".jpg"));
            copy(context, src, dest);
            int[] size = imageSize(dest);
            JSONObject item = new JSONObject();
            item.put("outPutPath", dest.getPath());
            item.put("imageWidth", size[0]);
            item.put("imageHeight", size[1]);
            array.put(item);
        }
        return array;
    }

    private static void copy(Context context, Uri src, Uri dest) throws IOException {
        if (src == null || dest == null) {
            throw new FileNotFoundException("裁剪的源或目标为空");
        }
        File destFile = isFile(dest) ? new File(dest.getPath()) : null;
        if (destFile != null && destFile.getParentFile() != null) {
            destFile.getParentFile().mkdirs();
        }
        try (InputStream in = isFile(src) ? new FileInputStream(src.getPath())
                : context.getContentResolver().openInputStream(src);
             OutputStream out = destFile != null ? new FileOutputStream(destFile)
                     : context.getContentResolver().openOutputStream(dest)) {
            if (in == null || out == null) {
                throw new FileNotFoundException("无法打开 " + src + " 或 " + dest);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }

    /** 结果图片的宽高，读不出时为 -1 */
    private static int[] imageSize(Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (isFile(uri)) {
            BitmapFactory.decodeFile(uri.getPath(), bounds);
        }
        return new int[]{bounds.outWidth > 0 ? bounds.outWidth : -1, bounds.outHeight > 0 ? bounds.outHeight : -1};
    }

    /** 裁剪界面的设置：替身只记录 */
    public static class Options {

        private float aspectRatioX;
        private float aspectRatioY;
        private int maxResultWidth;
        private int maxResultHeight;
        private int toolbarColor;
        private int toolbarWidgetColor;
        private int statusBarColor;

        public Options() {
        }

        public void withAspectRatio(float x, float y) {
            aspectRatioX = x;
            aspectRatioY = y;
        }

        public void withMaxResultSize(int width, int height) {
            maxResultWidth = width;
            maxResultHeight = height;
        }

        public void setToolbarColor(int color) {
            toolbarColor = color;
        }

        public void setToolbarWidgetColor(int color) {
            toolbarWidgetColor = color;
        }

        public void setStatusBarColor(int color) {
            statusBarColor = color;
        }
    }
}
