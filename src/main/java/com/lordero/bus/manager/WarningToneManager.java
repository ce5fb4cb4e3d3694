/*
 * Plays short raw sound resources for an Activity, building one MediaPlayer per call. Each player
 * releases itself when playback completes, so overlapping calls play at the same time.
 */
package com.lordero.bus.manager;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 扫码乘车结果提示音
 */
public class WarningToneManager {

    /**
     * The Activity is both the context for MediaPlayer.create and the target of the volume-stream
     * setting.
     */
    private final Activity mActivity;

    public WarningToneManager(Activity activity) {
        this.mActivity = activity;
        // 页面上的音量键调节媒体音量
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * 播放一次 raw 目录下的提示音, 播完释放
     */
    public void playBeepSound(int rawRes) {
        // A new player is built for each call. Only the completion listener below releases it.
        MediaPlayer mediaPlayer = MediaPlayer.create(mActivity, rawRes);
        // 音频无法解码时 create 返回 null
        if (mediaPlayer == null)
            return;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
