/*
 * Supplies image loading to the Matisse picker through Glide. Every request is built from
 * App.mContext rather than the passed context, so loads follow the application lifecycle instead
 * of a screen's.
 */
package com.lordero.bus.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.lordero.bus.application.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * 用于Matisse选择图片时的加载显示
 */

public class GlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions().
                placeholder(placeholder).centerCrop();
        Glide.with(App.mContext).asBitmap().load(uri).apply(options).into(imageView);
    }

    @Override
    public void loadAnimatedGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Loaded as a bitmap, so a GIF thumbnail shows a still frame cropped into a
        // resize-by-resize square.
        RequestOptions options = new RequestOptions().
                placeholder(placeholder).override(resize, resize).centerCrop();
        Glide.with(App.mContext).asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Full previews are sized to the requested bounds and given high priority over other Glide
        // requests.
        RequestOptions options = new RequestOptions().
                override(resizeX, resizeY).priority(Priority.HIGH);
        Glide.with(App.mContext).load(uri).apply(options).into(imageView);
    }

    @Override
    public void loadAnimatedGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        RequestOptions options = new RequestOptions().
                override(resizeX, resizeY).priority(Priority.HIGH);
        // asGif keeps the animation, unlike the bitmap load used for GIF thumbnails.
        Glide.with(App.mContext).asGif().load(uri).apply(options).into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Declares GIF support, so GIF items are shown through the animated loaders.
        return true;
    }
}
