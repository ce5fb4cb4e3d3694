/*
 * Applies the same one-second filter as NoDoubleClickListener to list item clicks before calling
 * onNoDoubleItemClick.
 */
package com.lordero.bus.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class  NoDoubleItemClickListener implements AdapterView.OnItemClickListener{

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Rejected clicks leave lastClickTime alone, so the window counts from the last accepted
        // click, not the last tap.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent,view,position,id);
        }
    }
    //子类实现该方法
    public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
