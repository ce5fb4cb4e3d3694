/*
 * Resolves the src of img tags in Html-rendered text by treating it as a numeric drawable resource
 * id. An empty, non-numeric or unknown id returns null, so no image is drawn.
 */
package com.lordero.bus.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.lordero.bus.application.BusApp;

/**
 * Html图片解析器: 解析 &lt;img src='资源id'/&gt;, 以本地图片资源显示
 */
public class ResourceImageParser implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String source) {
        if (StringUtils.isEmpty(source)) {
            return null;
        }
        try {
            int resId = Integer.parseInt(source.trim());
            Drawable drawable = BusApp.mContext.getResources().getDrawable(resId, BusApp.mContext.getTheme());
            if (drawable != null) {
                // Html.ImageGetter callers draw the drawable at its bounds, so setting them to the
                // intrinsic size shows the resource at its natural size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        } catch (Exception e) {
            // 不是资源id或资源不存在时不显示图片
            return null;
        }
    }
}
