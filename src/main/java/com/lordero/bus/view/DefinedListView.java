/*
 * ListView that stops intercepting a touch gesture once its summed horizontal movement exceeds its
 * summed vertical movement. Horizontally scrolling children therefore keep receiving the touch,
 * while mostly vertical drags are still intercepted for list scrolling.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DefinedListView extends ListView {

    private float xLast;
    private float yLast;
    private float xDistance;
    private float yDistance;

    public DefinedListView(Context context) {
        super(context);
    }

    public DefinedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefinedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curX;
        float curY;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture resets both totals and records its starting point.
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                curX = ev.getX();
                curY = ev.getY();
                // Absolute per-move deltas are added, so back-and-forth motion counts in full.
                // Moves of (+5,+2) then (-5,+2) give xDistance 10 and yDistance 4, so the list
                // stops intercepting.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // 横向滑动时不拦截
                if (xDistance > yDistance) {
                    return false;
                }
        }
        // Other actions, and moves that are mostly vertical, fall through to the normal ListView
        // interception.
        return super.onInterceptTouchEvent(ev);
    }
}
