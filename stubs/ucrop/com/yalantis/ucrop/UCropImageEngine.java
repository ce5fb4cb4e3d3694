/*
 * uCrop (PictureSelector 作者的 LuckSiege 分支) 中 UCropImageEngine 的替身 (stand-in)：
 * 裁剪界面加载图片用的引擎接口，由应用实现 (engine.ImageCropEngine)。替身没有裁剪界面，不会调用它。
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {

    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
