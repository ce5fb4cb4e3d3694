/*
 * uCrop (PictureSelector 作者的 LuckSiege 分支，io.github.lucksiege:ucrop) 中 UCrop 的替身 (stand-in)。
 * 真实的 uCrop 打开一个裁剪界面；替身没有裁剪界面：startEdit 按 Options 的比例从图片中间裁剪
 * (比例为 0 时保持原比例)，再缩到最大尺寸以内(为 0 时不缩放)，写到目标 Uri (JPEG，目标以 .png 结尾时 PNG)，
 * 然后像 uCrop 的结果 Intent 一样把结果交回 fragment.onActivityResult
 * (RESULT_OK，EXTRA_OUTPUT_URI = 目标 Uri，EXTRA_OUTPUT_IMAGE_WIDTH/HEIGHT = 写出的宽高；多张图片时 EXTRA_OUTPUT_URI
 * 为 PictureSelector 读取的 JSON 数组；读写失败时 RESULT_ERROR + EXTRA_ERROR)。工具栏和状态栏颜色只记录。
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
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

    /**
     * The engine is stored but never read here, because crop decodes images itself with
     * BitmapFactory; the real uCrop hands this engine to its crop screen to load the images.
     */
    public void setImageEngine(UCropImageEngine engine) {
        this.imageEngine = engine;
    }

    /**
     * 裁剪后把结果交给 fragment 的 onActivityResult，和裁剪界面返回时一样在主线程的下一轮到达。
     */
    public void startEdit(Context context, final Fragment fragment, final int requestCode) {
        final Intent data = new Intent();
        int resultCode;
        try {
            if (dataSource.size() > 1) {
                data.putExtra(EXTRA_OUTPUT_URI, cropAll(context).toString());
            } else {
                int[] size = crop(context, sourceUri, destinationUri);
                data.putExtra(EXTRA_OUTPUT_URI, destinationUri);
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
    private JSONArray cropAll(Context context) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        File dir = new File(destinationUri.getPath()).getParentFile();
        for (int i = 0; i < dataSource.size(); i++) {
            String path = dataSource.get(i);
            Uri src = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
            Uri dest = i == 0 ? destinationUri
                    : Uri.fromFile(new File(dir, "CROP_" + System.currentTimeMillis() + "_" + i + ".jpg"));
            int[] size = crop(context, src, dest);
            JSONObject item = new JSONObject();
            item.put("outPutPath", dest.getPath());
            item.put("imageWidth", size[0]);
            item.put("imageHeight", size[1]);
            array.put(item);
        }
        return array;
    }

    /** 按比例从中间裁剪、缩到最大尺寸以内，写到 dest；返回写出的宽高 */
    private int[] crop(Context context, Uri src, Uri dest) throws IOException {
        if (src == null || dest == null) {
            throw new FileNotFoundException("裁剪的源或目标为空");
        }
        Bitmap bitmap;
        if (isFile(src)) {
            bitmap = BitmapFactory.decodeFile(src.getPath());
        } else {
            try (InputStream in = context.getContentResolver().openInputStream(src)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) {
            throw new IOException("无法读出图片 " + src);
        }
        Options o = options == null ? new Options() : options;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (o.aspectRatioX > 0 && o.aspectRatioY > 0) {
            float ratio = o.aspectRatioX / o.aspectRatioY;
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                width, height);
        if (o.maxResultWidth > 0 && o.maxResultHeight > 0) {
            float scale = Math.min((float) o.maxResultWidth / width, (float) o.maxResultHeight / height);
            if (scale < 1) {
                width = Math.max(1, Math.round(width * scale));
                height = Math.max(1, Math.round(height * scale));
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }
        File destFile = isFile(dest) ? new File(dest.getPath()) : null;
        if (destFile != null && destFile.getParentFile() != null) {
            destFile.getParentFile().mkdirs();
        }
        try (OutputStream out = destFile != null ? new FileOutputStream(destFile)
                : context.getContentResolver().openOutputStream(dest)) {
            if (out == null) {
                throw new FileNotFoundException("无法打开 " + dest);
            }
            bitmap.compress(dest.getPath().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new int[]{width, height};
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || "file".equals(uri.getScheme());
    }

    /** 裁剪界面的设置：替身按比例和最大尺寸裁剪，颜色只记录 */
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
