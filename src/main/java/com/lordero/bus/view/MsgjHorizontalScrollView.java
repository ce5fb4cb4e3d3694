/*
 * Scrolls to a target over a caller-chosen number of milliseconds by driving scrollTo from a
 * decelerating ValueAnimator. Only one animator is kept at a time. Starting a new scroll or
 * detaching from the window cancels the running one, so two animations never fight over the scroll
 * position.
 */
package com.lordero.bus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;

/**
 * 可以指定滚动时长的 HorizontalScrollView（系统的 smoothScrollTo 时长固定，太快）。
 */
public class MsgjHorizontalScrollView extends HorizontalScrollView {

    private ValueAnimator scrollAnimator;

    public MsgjHorizontalScrollView(Context context) {
        super(context);
    }

    public MsgjHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgjHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 在 duration 毫秒内平滑滚动到 (x, y)，超出范围的坐标由 scrollTo 限定在可滚动范围内
     */
    public void smoothScrollToSlow(int x, int y, int duration) {
        // The old animator is cancelled so its listener stops calling scrollTo from a start point
        // that no longer holds.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        final int startX = getScrollX();
        final int startY = getScrollY();
        // The distance is measured from the current position. For a start of 100 and a target x of
        // 400, dx is 300, and at fraction 0.5 the view scrolls to 250.
        final int dx = x - startX;
        final int dy = y - startY;
        scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration is clamped to 0.
        scrollAnimator.setDuration(Math.max(0, duration));
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                scrollTo(startX + Math.round(dx * fraction), startY + Math.round(dy * fraction));
            }
        });
        scrollAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops scrollTo updates after the view has left the window.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
