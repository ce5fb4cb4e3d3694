/*
 * Fills this LinearLayout with the media of one post, taken from a list of URLs. For articleType 1
 * in mode 1 it adds a video item showing a blurred frame of the first URL, and in other modes a
 * video adds nothing. For other types, several URLs go into a grid whose adapter depends on mode.
 * A single URL goes into an ImageView that GlideSimpleTarget sizes from the picture's own aspect
 * ratio. In mode 2 the images are tappable and open NetWorkImageCheckActivity at the tapped
 * position. initData only adds views, so each call appends more content to the layout.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lordero.bus.activity.NetWorkImageCheckActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.BusCircleImageAdapter1;
import com.lordero.bus.adapter.BusCircleImageAdapter2;
import com.lordero.bus.adapter.GeneralAdapter;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.listener.NoDoubleItemClickListener;
import com.lordero.bus.utils.BlurTransformation;
import com.lordero.bus.utils.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class CircleImageLayout extends LinearLayout {

    public CircleImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageLayout(Context context) {
        super(context);
    }

    public void initData(final ArrayList<String> imageUrls, int mode, int articleType) {

        if(articleType==1) {
            // 只显示视频的模糊首帧
            if (mode == 1) {
                // An empty URL list adds no view.
                if (imageUrls.size() > 0) {
                    View childView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.bus_circle_video_item, null);

                    ImageView imageView = (ImageView) childView.findViewById(R.id.bus_circle_video_item_content_iv);

                    this.addView(childView);
                    // frameOf takes microseconds, so this asks for the frame at 5 µs.
                    // OPTION_CLOSEST decodes the frame closest to that time rather than the
                    // nearest sync frame. The result is passed through BlurTransformation(10), and
                    // the banner placeholder shows until it arrives.
                    RequestOptions requestOptions = RequestOptions.frameOf(5L);
                    requestOptions.set(VideoBitmapDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
                    requestOptions.placeholder(R.mipmap.activity_banner_default);
                    requestOptions.transform(new BlurTransformation(10));
                    Glide.with(BusApp.mContext).load(imageUrls.get(0)).apply(requestOptions).into(imageView);
                }
            }
        }else{
            // Two or more URLs go into a grid inflated from its own layout.
            if (imageUrls.size() > 1) {//多张图片时使用这个布局

                GridView imageGv = (GridView) LayoutInflater.from(BusApp.mContext).inflate(R.layout.circle_image_grid, null);

                GeneralAdapter<String> imageAdapter;
                // Mode 1 picks BusCircleImageAdapter1, and any other mode picks
                // BusCircleImageAdapter2.
                if (mode == 1) {
                    imageAdapter = new BusCircleImageAdapter1(BusApp.mContext);
                } else {
                    imageAdapter = new BusCircleImageAdapter2(BusApp.mContext);
                }
                imageGv.setAdapter(imageAdapter);
                // The adapter is attached to the grid first and only then filled with the URLs.
                imageAdapter.onRefresh(imageUrls);
                this.addView(imageGv);

                if (mode == 2) {
                    imageGv.setOnItemClickListener(new NoDoubleItemClickListener() {
                        @Override
                        public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
                            startImageCheckActivity(imageUrls, position);
                        }
                    });
                } else {
                    // Outside mode 2 the grid is disabled, so taps on its cells do nothing.
                    imageGv.setClickable(false);
                    imageGv.setPressed(false);
                    imageGv.setEnabled(false);
                }

            } else if (imageUrls.size() == 1) {//只有一张图片时使用这个布局
                // With exactly one URL, the view shows the loading picture until Glide delivers
                // the real image.
                final ImageView imageView = new ImageView(BusApp.mContext);
                imageView.setImageResource(R.mipmap.image_loading);
                this.addView(imageView);
                String url = imageUrls.get(0);
                // 非gif图片追加OSS缩放和水印参数
                if (!Tools.isGif(url)) {
                    url += "?x-oss-process=image/resize,p_30/watermark,type_ZmFuZ3poZW5na2FpdGk,color_ffffff,text_5be05aOr55Sf5rS7,t_60,size_30";
                }

                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                // A custom target is used instead of into(imageView), so the view's size can be
                // set from the image's own dimensions once it has loaded.
                Glide.with(BusApp.mContext).load(url).apply(requestOptions).into(new GlideSimpleTarget(imageView));

                if (mode == 2) {//是否可点击,查看大图
                    imageView.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            startImageCheckActivity(imageUrls, 0);
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the loaded drawable and sizes the ImageView to fit a square bound while keeping the
     * image's aspect ratio. It then shows the drawable and starts it if it is a gif.
     */
    static class GlideSimpleTarget extends SimpleTarget<Drawable> {

        private final ImageView imageView;

        /**
         * The bound is half the screen width in pixels, computed once per target. maxHeight reuses
         * it, so the bound is a square.
         */
        private final int maxWidth = (int)(BusApp.mContext.getResources().getDisplayMetrics().widthPixels * 0.5f);
        private final int maxHeight = maxWidth;

        public GlideSimpleTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            int resourceWidth = resource.getIntrinsicWidth();
            int resourceHeight = resource.getIntrinsicHeight();
            float proportion = (float)resourceHeight / resourceWidth;
            int targetWidth;
            int targetHeight;
            // The longer side is set to the bound and the other side is scaled by proportion. On a
            // 1080 px wide screen maxWidth is 540: a 400x200 image (proportion 0.5) becomes
            // 540x270, and a 200x400 image (proportion 2) becomes 270x540.
            if (resourceWidth > resourceHeight) {
                targetWidth = maxWidth;
                targetHeight = (int) (targetWidth * proportion);
            } else if (resourceWidth == resourceHeight){
                targetWidth = maxWidth;
                targetHeight = maxWidth;
            } else {
                targetHeight = maxHeight;
                targetWidth = (int) (targetHeight / proportion);
            }
            // The ImageView already has layout params here, because addView supplied default ones
            // before loading began.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageDrawable(resource);
            // This test is true when the loaded drawable is a GifDrawable, which is then started
            // so its frames play.
            if (resource.getClass().isAssignableFrom(GifDrawable.class)) {
                ((GifDrawable) resource).start();
            }
        }

    }

    /**
     * 开启图片查看器显示
     */
    private void startImageCheckActivity(final ArrayList<String> imageUrls, int position) {
        // The application context is used here, so FLAG_ACTIVITY_NEW_TASK is needed to start an
        // activity from it. The full URL list and the starting index travel as the "imageUrls" and
        // "position" extras.
        Intent it = new Intent(BusApp.mContext, NetWorkImageCheckActivity.class);
        it.putStringArrayListExtra("imageUrls", imageUrls);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("position", position);
        BusApp.mContext.startActivity(it);
    }

}
