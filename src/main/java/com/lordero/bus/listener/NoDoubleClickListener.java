/*
 * Drops clicks that come within one second of the last accepted one and passes the rest to
 * onNoDoubleClick.
 */
package com.lordero.bus.listener;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener{

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The check is strict: e.g. after a click accepted at 5000 ms, a click at 6000 is dropped
        // and one at 6001 passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    //子类实现该方法
    public abstract void onNoDoubleClick(View v);

}
