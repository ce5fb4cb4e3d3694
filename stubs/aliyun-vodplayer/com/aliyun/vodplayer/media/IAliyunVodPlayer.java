/*
 * 阿里云点播播放器 (旧版 AliyunVodPlayer SDK) 中 IAliyunVodPlayer 的替身 (stand-in)：
 * 只含 RedAdVideoActivity 用到的嵌套枚举和监听器。实现见 AliyunVodPlayer (基于 android.media.MediaPlayer)。
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT,
        VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    }

    enum VideoMirrorMode {
        VIDEO_MIRROR_MODE_NONE,
        VIDEO_MIRROR_MODE_HORIZONTAL,
        VIDEO_MIRROR_MODE_VERTICAL
    }

    interface OnErrorListener {
        void onError(int errorCode, int errorEvent, String errorMsg);
    }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnCompletionListener {
        void onCompletion();
    }
}
