/*
 * Rejects a picker item whose MIME type matches none of the given types, whose bitmap bounds fall
 * below the minimum width or height, or whose byte size exceeds the maximum. It returns a toast
 * cause to reject the item or null to accept it.
 */
package com.lordero.bus.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.UncapableCause;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.Set;

/**
 * 图片规则
 */

public class MiniSizeFilter extends Filter {
    private final int mMinWidth;
    private final MimeType[] mimeTypes;
    private final int mMinHeight;
    private final int mMaxSize;

    public MiniSizeFilter(int minWidth, int minHeight, int maxSize, MimeType[] mimeTypes) {
        mMinWidth = minWidth;
        this.mimeTypes = mimeTypes;
        mMinHeight = minHeight;
        mMaxSize = maxSize;

    }

    @Override
    protected Set<MimeType> constraintTypes() {
        // Every MIME type is listed as constrained, so needFiltering sends all items on to the
        // checks below.
        return MimeType.allOf();
    }

    @Override
    public UncapableCause filter(Context context, Item item) {
        if (!super.needFiltering(context, item)) {
            return null;
        }
        Uri contentUri = item.getContentUri();
        ContentResolver resolver = context.getContentResolver();
        boolean b = false;
        // Stops at the first matching type. An empty array leaves b false, and the item is
        // rejected as an invalid format.
        for (MimeType mimeType : mimeTypes) {
            b = mimeType.checkType(resolver, contentUri);
            if (b) break;
        }
        if (b) {
            Point size = PhotoMetadataUtils.getBitmapBound(resolver, contentUri);
            // A single short side fails the check: with a 200x200 minimum, a 300x150 image is
            // rejected because 150 < 200.
            if (size.x < mMinWidth || size.y < mMinHeight) {
                return new UncapableCause(UncapableCause.TOAST, "图片尺寸不能小于" + mMinWidth + "x" + mMinHeight);
            } else {//文件大小过大
                if (item.size > mMaxSize) {
                    return new UncapableCause(UncapableCause.TOAST, "图片过大,请选择小于8M的图片");
                } else {
                    return null;
                }
            }
        } else {
            return new UncapableCause(UncapableCause.TOAST, "内容格式不合规!");
        }
    }
}
