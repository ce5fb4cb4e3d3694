/*
 * Supplies the image loading that the uCrop crop screen asks for, backed by Glide. The first
 * loadImage shows a URL in an ImageView at a fixed 180x180 request size. The second decodes a Uri
 * into a Bitmap no larger than the given bounds and hands it to the callback. Both do nothing when
 * ImageLoaderUtils.assertValidRequest rejects the context.
 */
package com.galvolix.curvy.dating.woomax.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lordero.bus.engine.ImageLoaderUtils;
import com.yalantis.ucrop.UCropImageEngine;

/**
 * uCrop 裁剪界面的图片加载引擎，用 Glide 加载。
 */
public class ImageCropEngine implements UCropImageEngine {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // When the context is rejected, nothing is loaded and the view keeps whatever it already
        // showed.
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).override(180, 180).into(imageView);
    }

    /**
     * 按最大宽高解码要裁剪的图片，结果(失败时为 null)交给回调
     */
    @Override
    public void loadImage(Context context, Uri url, int maxWidth, int maxHeight,
                          final OnCallbackListener<Bitmap> call) {
        // Returning here means the callback is never invoked, neither with a bitmap nor with null.
        if (!ImageLoaderUtils.assertValidRequest(context)) {
            return;
        }
        // A CustomTarget is used instead of an ImageView target so the decoded bitmap goes to the
        // callback; override caps the decode size at maxWidth x maxHeight.
        Glide.with(context).asBitmap().load(url).override(maxWidth, maxHeight).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (call != null) {
                    call.onCall(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (call != null) {
                    call.onCall(null);
                }
            }

            // There is nothing to release, because this target never stores the bitmap it handed
            // to the callback.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
