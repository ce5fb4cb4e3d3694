/*
 * Touch handling for the zoomable image: each event goes to a ScaleGestureDetector for pinch zoom
 * and, while no pinch is in progress, to a GestureDetector for drag, fling, double tap and single
 * tap. Every gesture ends in the base class's zoomTo, panBy or scrollBy, which clamp the image
 * through center. canScrollHorizontally reports whether the image still extends past the left or
 * right side, so a parent pager only pages once the image's edge is reached.
 */
package com.lordero.bus.sephiroth;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放查看的图片控件：双指缩放、拖动平移、惯性滑动，双击在原大小和放大之间切换。
 * 放大后还能左右拖动时告诉 ViewPager 自己可以横向滚动，到边缘后才翻页。
 */
public class ImageViewTouch extends ImageViewTouchBase {

    /**
     * Double-tap target, relative to the base fit and capped by getMaxScale; durations are in
     * milliseconds.
     */
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    private static final long DOUBLE_TAP_DURATION = 200;
    private static final long FLING_DURATION = 300;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Once a pinch starts, the parent may no longer intercept the rest of this
                // gesture.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                cancelAnimations();
                // Returning false when there is no drawable makes the detector ignore this pinch.
                return getDrawable() != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last event, so it multiplies the current
                // scale; for example, scale 2 with factor 1.1 gives 2.2, which zoomTo then clamps.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true is what lets the detector deliver the later scroll, fling and tap
                // callbacks; it also stops a running zoom or fling so the finger takes over.
                cancelAnimations();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes, and is forwarded as a normal
                // click so an OnClickListener still works.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return false;
                }
                // A scale above 1.01 counts as zoomed in and returns to 1; otherwise it zooms to
                // 2.5, or to the max scale if that is lower. The small margin tolerates a scale
                // only slightly above 1.
                float target = getScale() > MIN_SCALE + 0.01f ? MIN_SCALE
                        : Math.min(getMaxScale(), DOUBLE_TAP_SCALE);
                zoomTo(target, e.getX(), e.getY(), DOUBLE_TAP_DURATION);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getDrawable() == null || mScaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the old position minus the new one, so they are
                // negated to move the image with the finger.
                panBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are ignored at the base scale, with no drawable, or during a pinch.
                if (getDrawable() == null || getScale() <= MIN_SCALE || mScaleDetector.isInProgress()) {
                    return false;
                }
                // 按速度滑出 0.15 秒的距离，由 center 限制在图片范围内
                scrollBy(velocityX * 0.15f, velocityY * 0.15f, FLING_DURATION);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event; the gesture detector is skipped during a pinch so
        // two-finger motion is not also taken as a drag.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Consuming the event keeps the following move and up events coming to this view.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getBitmapRect();
        // An image no wider than the view, with a 1 px tolerance, never scrolls horizontally, so
        // the pager can page.
        if (rect == null || rect.width() <= getViewWidth() + 1) {
            return false;
        }
        // A negative direction asks about scrolling toward the left, which is possible while the
        // left edge is more than 1 px off-screen.
        if (direction < 0) {
            return rect.left < -1;
        }
        return rect.right > getViewWidth() + 1;
    }
}
