/*
 * 高德地图 SDK BitmapDescriptorFactory 的替身(stand-in)：生成 Marker 图标。fromView 把 View 测量、布局后
 * 画进一张位图(与 SDK 相同)；fromBitmap 直接保存位图；fromResource 解码应用的图片资源；defaultMarker
 * 画一个红色的点标记。
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromView(View view) {
        if (view == null) {
            return null;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /** 应用的图片资源(位图或可绘制资源)；取不到应用或资源时返回 null。 */
    public static BitmapDescriptor fromResource(int resId) {
        Context context = currentApplication();
        if (context == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (RuntimeException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Drawable drawable;
            try {
                drawable = context.getResources().getDrawable(resId, context.getTheme());
            } catch (RuntimeException e) {
                return null;
            }
            if (drawable == null) {
                return null;
            }
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return new BitmapDescriptor(bitmap);
    }

    /** 默认的红色点标记(水滴形，尖端在底部中间，配合默认锚点 0.5,1.0)。 */
    public static BitmapDescriptor defaultMarker() {
        int width = 40;
        int height = 56;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xE8, 0x3B, 0x3B));
        float radius = width / 2f;
        Path path = new Path();
        path.moveTo(width / 2f, height);
        path.lineTo(width * 0.1f, radius * 1.3f);
        path.lineTo(width * 0.9f, radius * 1.3f);
        path.close();
        canvas.drawPath(path, paint);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius * 0.4f, paint);
        return new BitmapDescriptor(bitmap);
    }

    /** 当前进程的 Application(SDK 从地图初始化时取得上下文，替身从 ActivityThread 取)。 */
    private static Context currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
