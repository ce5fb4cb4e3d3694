/*
 * 阿里云点播播放器 (旧版 AliyunVodPlayer SDK) 的替身 (stand-in)。
 * 真实 SDK 用自带的原生 (ffmpeg) 播放内核；这里没有原生代码，改由 android.media.MediaPlayer 播放：
 * setDisplay 设置画面，prepareAsync(source) = setDataSource + prepareAsync，准备好后按 setAutoPlay 自动播放，
 * setCirclePlay = 循环播放，setVolume 0-100 换算为 MediaPlayer 的音量，
 * MediaPlayer 的完成/缓冲/出错回调转成本 SDK 的 OnCompletionListener/OnLoadingListener/OnErrorListener。
 * 不支持的部分：setPlayingCache 不做边播边缓存 (直接播放)，镜像模式和屏幕亮度只记录设置值。
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Playback goes through android.media.MediaPlayer rather than the SDK's own playback core, so
 * which formats open and the what/extra codes passed to OnErrorListener are MediaPlayer's, and
 * failures this stub detects itself (empty address, open failure) report code -1.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    private SurfaceHolder surfaceHolder;
    private boolean autoPlay;
    private boolean circlePlay;
    private int volume = 100;
    private int screenBrightness = -1;
    private VideoScalingMode scalingMode = VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private VideoMirrorMode mirrorMode = VideoMirrorMode.VIDEO_MIRROR_MODE_NONE;

    private boolean prepared;
    private boolean paused;
    private boolean released;

    private OnCompletionListener onCompletionListener;
    private OnLoadingListener onLoadingListener;
    private OnErrorListener onErrorListener;

    public AliyunVodPlayer(Context context) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                applyScalingMode();
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadEnd();
                }
                if (autoPlay) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 循环播放时 MediaPlayer 不会回调完成
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadProgress(percent);
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (onLoadingListener == null) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    onLoadingListener.onLoadStart();
                    return true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    onLoadingListener.onLoadEnd();
                    return true;
                }
                return false;
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                reportError(what, extra, "播放出错 (MediaPlayer what=" + what + ", extra=" + extra + ")");
                return true;
            }
        });
    }

    public void setDisplay(SurfaceHolder holder) {
        surfaceHolder = holder;
        applyDisplay();
    }

    /** 画面尺寸变化：重新把画面交给播放器 (surface 此时已可用) */
    public void surfaceChanged() {
        applyDisplay();
    }

    /** 替身不做边播边缓存，只播放 */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    public void setVideoScalingMode(VideoScalingMode mode) {
        if (mode != null) {
            scalingMode = mode;
            applyScalingMode();
        }
    }

    public void setRenderMirrorMode(VideoMirrorMode mode) {
        if (mode != null) {
            mirrorMode = mode;
        }
    }

    public void setScreenBrightness(int brightness) {
        screenBrightness = brightness;
    }

    public void setCirclePlay(boolean circle) {
        circlePlay = circle;
        if (!released) {
            mediaPlayer.setLooping(circle);
        }
    }

    public void setAutoPlay(boolean auto) {
        autoPlay = auto;
    }

    /** 音量 0-100 */
    public void setVolume(int vol) {
        volume = Math.max(0, Math.min(100, vol));
        if (!released) {
            float v = volume / 100f;
            mediaPlayer.setVolume(v, v);
        }
    }

    public void prepareAsync(AliyunLocalSource source) {
        if (released) {
            return;
        }
        String url = source == null ? null : source.getSource();
        if (url == null || url.isEmpty()) {
            reportError(-1, 0, "视频地址为空");
            return;
        }
        try {
            mediaPlayer.reset();
            prepared = false;
            paused = false;
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(circlePlay);
            applyDisplay();
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            reportError(-1, 0, "无法打开视频：" + e.getMessage());
            return;
        }
        if (onLoadingListener != null) {
            onLoadingListener.onLoadStart();
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        onLoadingListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void pause() {
        if (!released && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        if (!released && prepared && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public void stop() {
        if (!released && prepared) {
            mediaPlayer.stop();
            prepared = false;
            paused = false;
        }
    }

    public void release() {
        if (!released) {
            released = true;
            prepared = false;
            mediaPlayer.release();
        }
    }

    private void applyDisplay() {
        if (released || surfaceHolder == null) {
            return;
        }
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    private void applyScalingMode() {
        if (released || !prepared) {
            return;
        }
        mediaPlayer.setVideoScalingMode(scalingMode == VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                ? MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                : MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    }

    /** 出错回调放到主线程的下一轮，和真实 SDK 一样在设置监听器之后才到达 */
    private void reportError(final int code, final int event, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onErrorListener != null) {
                    onErrorListener.onError(code, event, msg);
                }
            }
        });
    }
}
