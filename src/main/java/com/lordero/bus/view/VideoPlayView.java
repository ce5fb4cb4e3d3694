/*
 * Extends the JzvdStd player so that its fullscreen button does nothing and shows a custom icon.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

import com.lordero.bus.activity.R;

/**
 * 播放视频
 */
public class VideoPlayView extends JzvdStd {

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Clearing the listener after super.init removes the player's fullscreen handling from the
        // button.
        fullscreenButton.setOnClickListener(null);
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        super.setUp(jzDataSource, screen);
        // The icon is set after super.setUp, so it replaces whatever image setUp gives the button.
        fullscreenButton.setImageResource(R.mipmap.icon_gongjiaoche);
    }
}
