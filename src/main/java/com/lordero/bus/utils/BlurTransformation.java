/*
 * Glide bitmap transformation that copies the source into a pooled ARGB_8888 bitmap of the same
 * size. For a radius of at least 1, it runs three rounds of a horizontal then a vertical
 * sliding-window box blur over that copy's pixels, which approximates a Gaussian blur. equals,
 * hashCode and updateDiskCacheKey all depend on the radius, so Glide caches each radius
 * separately.
 */
package com.lordero.bus.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide模糊效果变换: 对图片做三次盒式模糊(近似高斯模糊)
 */
public class BlurTransformation extends BitmapTransformation {

    /**
     * Part of the disk cache key; changing it stops earlier cached results from matching.
     */
    private static final String ID = "com.lordero.bus.utils.BlurTransformation.1";
    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * 模糊半径(像素)
     */
    private final int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // Draws the source at the origin so the blur works on a copy and leaves toTransform
        // unchanged.
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        // A radius of 0 or less returns the copy without blurring.
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The horizontal pass writes into temp and the vertical pass writes back into pixels, so
        // after each round the result is in pixels again.
        int[] temp = new int[pixels.length];
        // 水平、垂直各做三次盒式模糊
        for (int i = 0; i < 3; i++) {
            boxBlurHorizontal(pixels, temp, width, height, radius);
            boxBlurVertical(temp, pixels, width, height, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 水平方向的滑动窗口均值
     */
    private static void boxBlurHorizontal(int[] in, int[] out, int width, int height, int r) {
        // The window spans 2r + 1 pixels; for example, r = 2 averages 5.
        int div = r * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Seeds the sum for x = 0 with indices -r to r, clamped so that positions past the
            // edge repeat the edge pixel.
            for (int i = -r; i <= r; i++) {
                int p = in[row + clamp(i, width)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Each channel is the window sum divided with integer truncation; alpha is read
                // with >>> so that a high alpha byte stays positive.
                out[row + x] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // Slides the window one step right by adding the pixel at x + r + 1 and dropping
                // the one at x - r, so each row costs O(width) whatever r is. With r = 2 at x = 0
                // it adds index 3 and drops index -2, which clamps to 0.
                int pIn = in[row + clamp(x + r + 1, width)];
                int pOut = in[row + clamp(x - r, width)];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * 垂直方向的滑动窗口均值
     */
    private static void boxBlurVertical(int[] in, int[] out, int width, int height, int r) {
        int div = r * 2 + 1;
        for (int x = 0; x < width; x++) {
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                // Same as the horizontal pass, but it steps by width to walk down one column.
                int p = in[clamp(i, height) * width + x];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int y = 0; y < height; y++) {
                out[y * width + x] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pIn = in[clamp(y + r + 1, height) * width + x];
                int pOut = in[clamp(y - r, height) * width + x];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int index, int size) {
        // Edge clamp: -1 becomes 0, and size becomes size - 1.
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }

    @Override
    public boolean equals(Object o) {
        // Transformations with the same radius count as equal for Glide's memory cache.
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same radius gives the same hash.
        return ID.hashCode() + radius * 1000;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the ID followed by the radius digits, so each radius gets its own disk cache
        // entry.
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
