/*
 * Implements PictureSelector's ImageEngine on top of Glide. Every method first hands its context
 * to ImageLoaderUtils.assertValidRequest and does nothing if that returns false; otherwise it
 * starts a Glide request bound to that context. The load methods differ only in target size and
 * transforms, from an unsized full preview to small cropped thumbnails. pauseRequests and
 * resumeRequests act on the same per-context Glide request manager that the loads use, so they
 * should be called with the same context.
 */
package com.lordero.bus.engine;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * PictureSelector 的图片加载引擎，用 Glide 加载相册中的图片。单例，通过 createGlideEngine() 获取。
 */
public class GlideEngine implements ImageEngine {

    /**
     * Private, so the one instance built in InstanceHolder is the only one.
     */
    private GlideEngine() {
    }

    /**
     * 预览大图
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 按最大宽高加载图片
     */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // override makes Glide decode at maxWidth by maxHeight pixels instead of the ImageView's
        // measured size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    /**
     * 相册目录封面
     */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // asBitmap decodes a static bitmap, so an animated cover shows one frame. override(180,
        // 180) scaled by sizeMultiplier(0.5f) loads at 90 by 90 pixels. CenterCrop runs before
        // RoundedCorners(8), so the corners are rounded on the already cropped square.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(new CenterCrop(), new RoundedCorners(8))
                .into(imageView);
    }

    /**
     * 相册列表的缩略图
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // Each grid cell is loaded at 200 by 200 pixels and center-cropped to fill the view.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    /**
     * Pauses requests started through Glide.with(context); they stay paused until resumeRequests
     * is called with the same context.
     */
    @Override
    public void pauseRequests(Context context) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    /**
     * Holder idiom: the instance is created when createGlideEngine first touches this class, and
     * class initialization runs only once, so concurrent first calls still get one object.
     */
    private static final class InstanceHolder {
        static final GlideEngine instance = new GlideEngine();
    }

    /**
     * Despite the name, every call returns the same shared instance.
     */
    public static GlideEngine createGlideEngine() {
        return InstanceHolder.instance;
    }
}
