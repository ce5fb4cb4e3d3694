/*
 * 友盟分享 SDK 中 UMImage 的替身 (stand-in)：分享用的图片 (这里只有资源图片一种来源)，不保存取值。
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
