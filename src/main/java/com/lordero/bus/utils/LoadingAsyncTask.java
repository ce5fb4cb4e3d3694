/*
 * Loads one image for a full-screen viewer off the main thread and shows it in a zoomable view.
 * onPreExecute shows the placeholder and progress bar, and doInBackground asks Glide synchronously
 * for a Drawable sized to the screen, from either a URL string or a local File. onPostExecute then
 * hides the progress bar and either swaps the placeholder for an error image or hides it and shows
 * the result, starting it if it is animated. A null Drawable is the one signal for both an empty
 * path and a failed load.
 */
package com.lordero.bus.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.lordero.bus.activity.R;
import com.lordero.bus.sephiroth.ImageViewTouch;

import java.io.File;

/**
 * 查看大图时加载图片: 本地文件或网络图片(Glide下载), 加载完成后显示到可缩放的ImageViewTouch,
 * 并隐藏占位图和进度条
 */
public class LoadingAsyncTask extends AsyncTask<Void, Void, Drawable> {

    private final String imgPath;
    private final FragmentActivity activity;
    private final boolean isSourceNetWork;
    private final ImageViewTouch imageViewTouch;
    private final ImageView defaultIv;
    private final ProgressBar progressBar;

    /**
     * @param imgPath         图片路径(本地路径或网络url)
     * @param activity        所在页面
     * @param isSourceNetWork 是否网络图片
     * @param imageViewTouch  显示图片的控件
     * @param defaultIv       加载中的占位图
     * @param progressBar     加载进度条
     */
    public LoadingAsyncTask(String imgPath, FragmentActivity activity, boolean isSourceNetWork,
                            ImageViewTouch imageViewTouch, ImageView defaultIv, ProgressBar progressBar) {
        this.imgPath = imgPath;
        this.activity = activity;
        this.isSourceNetWork = isSourceNetWork;
        this.imageViewTouch = imageViewTouch;
        this.defaultIv = defaultIv;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
        defaultIv.setVisibility(View.VISIBLE);
    }

    @Override
    protected Drawable doInBackground(Void... voids) {
        // An empty or null path skips Glide entirely; onPostExecute then treats the null result
        // like a failed load and shows the error image.
        if (StringUtils.isEmpty(imgPath)) {
            return null;
        }
        Context context = activity.getApplicationContext();
        // 按屏幕大小解码, 避免原图过大
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Glide treats a String model as a URL and a File model as a local file, so the flag only
        // chooses which model type is passed.
        Object model = isSourceNetWork ? imgPath : new File(imgPath);
        try {
            // submit(width, height).get() blocks this worker thread until decoding finishes; any
            // failure, including interruption, is caught, logged and turned into null.
            return Glide.with(context).load(model).submit(metrics.widthPixels, metrics.heightPixels).get();
        } catch (Exception e) {
            UIHelper.log("图片加载失败:" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);
        // The task can finish after the user has left the screen, so views of a finishing or
        // destroyed activity are left untouched.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The progress bar is hidden on both success and failure; only the placeholder's fate
        // depends on the result.
        progressBar.setVisibility(View.GONE);
        if (drawable == null) {
            // 加载失败: 占位图改为失败图
            defaultIv.setImageResource(R.mipmap.default_photo_error);
            return;
        }
        defaultIv.setVisibility(View.GONE);
        imageViewTouch.setImageDrawable(drawable);
        if (drawable instanceof Animatable) {
            // gif 动图
            ((Animatable) drawable).start();
        }
    }
}
