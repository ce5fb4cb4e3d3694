/*
 * Frame layout in which a content view slides vertically over a top view, between collapseOffset
 * and the open position max(collapseOffset, top view height). With overDrag it can go further
 * down, and the top view is then stretched to fill the gap. The single position state is
 * contentTop, measured from the top padding, and onMeasure, layoutChildren and moveContentTo all
 * read it. A mostly vertical move past the touch slop that canDrag allows starts a drag, which
 * follows the finger. On release, settleTo animates to open or collapsed, chosen by fling velocity
 * or by the midpoint.
 */
package com.lordero.bus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lordero.bus.activity.R;

/**
 * 顶部视图可拖动收起/展开的布局：第一个子 View（或 dtlTopView 指定的）为顶部视图，第二个子 View（或
 * dtlDragContentView 指定的）为内容视图，内容视图向上拖动时盖住顶部视图，最多收起到 dtlCollapseOffset。
 * setTouchMode(true) 表示内容已滚动到顶部，此时向下拖动由本布局处理（展开顶部视图）；false 时交给内容自己滚动。
 */
public class DragScrollLayout extends FrameLayout {

    private static final int SETTLE_DURATION = 250;

    private View topView;
    private View dragContentView;
    private int topViewId;
    private int dragContentViewId;
    /**
     * Lowest allowed contentTop in pixels, the part of the top area still visible when collapsed;
     * defaults to 0.
     */
    private int collapseOffset;
    private boolean overDrag;
    /**
     * When false, drags that start on the top view are never taken by this layout.
     */
    private boolean captureTop;
    /** 当前(或最后一次停下时)是否展开 */
    private boolean opened;

    private boolean shouldIntercept = true;
    /**
     * Stays false until the first layout sets contentTop from opened; onMeasure ignores contentTop
     * before then.
     */
    private boolean laidOut;
    private int contentTop;
    private int topViewHeight;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX and downY mark the gesture start for the slop test; lastY is the last finger Y already
     * applied to contentTop.
     */
    private float downX, downY, lastY;
    /**
     * True when the gesture started above the content's top edge, that is on the visible part of
     * the top view.
     */
    private boolean downOnTop;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public DragScrollLayout(Context context) {
        this(context, null);
    }

    public DragScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragScrollLayout);
        topViewId = a.getResourceId(R.styleable.DragScrollLayout_dtlTopView, View.NO_ID);
        dragContentViewId = a.getResourceId(R.styleable.DragScrollLayout_dtlDragContentView, View.NO_ID);
        collapseOffset = a.getDimensionPixelSize(R.styleable.DragScrollLayout_dtlCollapseOffset, 0);
        overDrag = a.getBoolean(R.styleable.DragScrollLayout_dtlOverDrag, true);
        opened = a.getBoolean(R.styleable.DragScrollLayout_dtlOpen, true);
        captureTop = a.getBoolean(R.styleable.DragScrollLayout_dtlCaptureTop, true);
        a.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are resolved once after inflation, and a missing child or an id that matches
        // nothing fails here rather than later in measure.
        if (getChildCount() < 2) {
            throw new IllegalStateException("DragScrollLayout must have at least two children");
        }
        topView = topViewId != View.NO_ID ? findViewById(topViewId) : getChildAt(0);
        dragContentView = dragContentViewId != View.NO_ID ? findViewById(dragContentViewId) : getChildAt(1);
        if (topView == null || dragContentView == null) {
            throw new IllegalStateException("DragScrollLayout: dtlTopView/dtlDragContentView not found");
        }
    }

    /**
     * 设置是否由本布局处理内容区域向下的拖动（内容滚动到顶部时为 true）
     */
    public void setTouchMode(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read from the normal measure pass before any stretch, so openTop stays based on the
        // natural height during overdrag.
        topViewHeight = topView.getMeasuredHeight();
        // Example: natural height 300 and contentTop 380 during overdrag measure the top view 380
        // tall.
        if (laidOut && contentTop > topViewHeight) {
            // 过度下拉时顶部视图被拉高到内容视图的顶部
            topView.measure(MeasureSpec.makeMeasureSpec(topView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentTop, MeasureSpec.EXACTLY));
        }
        // 内容视图高度 = 布局高度 - 收起后保留的高度，收起时正好铺满
        int contentHeight = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - collapseOffset);
        // Example: layout height 1000, no padding and collapseOffset 120 give 880, so at
        // contentTop 120 the content's bottom reaches 1000.
        dragContentView.measure(MeasureSpec.makeMeasureSpec(dragContentView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // contentTop is reset from opened only on the first layout or when neither a drag nor an
        // animation is running, so relayouts that moveContentTo requests mid-gesture keep the
        // dragged position.
        if (!laidOut || (!dragging && !isSettling())) {
            contentTop = opened ? openTop() : collapseOffset;
            laidOut = true;
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int paddingTop = getPaddingTop();
        // Below the natural height, the top view is shifted up so its bottom meets the content
        // edge: height 300 and contentTop 200 place it from -100 to 200.
        int topViewTop = Math.min(0, contentTop - topViewHeight);
        topView.layout(topView.getLeft(), paddingTop + topViewTop, topView.getRight(), paddingTop + contentTop);
        dragContentView.layout(dragContentView.getLeft(), paddingTop + contentTop, dragContentView.getRight(),
                paddingTop + contentTop + dragContentView.getMeasuredHeight());
    }

    /**
     * Never above collapseOffset, so the open position is never higher than the collapsed one.
     */
    private int openTop() {
        return Math.max(collapseOffset, topViewHeight);
    }

    private boolean isSettling() {
        return settleAnimator != null && settleAnimator.isRunning();
    }

    private void moveContentTo(int top) {
        // Example with collapseOffset 100 and openTop 300: a request of 50 gives 100, and 400
        // gives 400 with overDrag or 300 without.
        int max = overDrag ? Math.max(openTop(), top) : openTop();
        int oldTop = contentTop;
        contentTop = Math.max(collapseOffset, Math.min(max, top));
        // Crossing above the natural height changes the top view's measured size, which needs a
        // full relayout; otherwise repositioning the two children is enough.
        if (contentTop > topViewHeight || oldTop > topViewHeight) {
            // 顶部视图被拉高(或恢复原高)，需要重新测量
            requestLayout();
        } else {
            layoutChildren();
        }
    }

    /**
     * 这一方向的拖动是否由本布局处理
     */
    private boolean canDrag(float dy) {
        // Upward drags need room left to collapse; downward drags need a start on the top view or
        // content scrolled to its top, plus room to open unless overDrag is set.
        if (downOnTop && !captureTop) {
            return false;
        }
        if (dy < 0) {
            return contentTop > collapseOffset;
        }
        return (downOnTop || shouldIntercept) && (overDrag || contentTop < openTop());
    }

    private boolean checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A drag starts only when vertical travel exceeds the slop and outweighs horizontal
        // travel, so sideways swipes stay with the children.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && canDrag(dy)) {
            dragging = true;
            lastY = ev.getY();
            // A running settle animation is cancelled so it does not fight the finger, and parents
            // are asked not to intercept the rest of the gesture.
            if (settleAnimator != null) {
                settleAnimator.cancel();
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = lastY = ev.getY();
        downOnTop = downY < getPaddingTop() + contentTop;
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Returning false on DOWN lets children receive the gesture; it is taken over only
                // when a MOVE starts a drag.
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || checkStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Returning true on DOWN keeps the remaining events coming here when no child
                // consumed the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkStartDrag(ev)) {
                    float y = ev.getY();
                    // The delta is measured from lastY; e.g. a 40 px pull with content already at
                    // or past open moves it only 20 px.
                    int dy = Math.round(y - lastY);
                    // 超过展开位置后的下拉只移动一半，有阻力感
                    if (dy > 0 && contentTop >= openTop()) {
                        dy = dy / 2;
                    }
                    lastY = y;
                    moveContentTo(contentTop + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float yVelocity = 0;
                    // Velocity is read only on UP, so a CANCEL settles by position alone.
                    if (velocityTracker != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        velocityTracker.computeCurrentVelocity(1000);
                        yVelocity = velocityTracker.getYVelocity();
                    }
                    boolean open;
                    if (yVelocity > minFlingVelocity) {
                        open = true;
                    } else if (yVelocity < -minFlingVelocity) {
                        open = false;
                    } else {
                        // Example: open 300 and collapsed 100 give a threshold of 200, so 201
                        // opens and 200 collapses.
                        open = contentTop > (openTop() + collapseOffset) / 2;
                    }
                    settleTo(open);
                }
                dragging = false;
                return true;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        // The tracker is created lazily and cleared on each DOWN, so velocity reflects only the
        // current gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void settleTo(final boolean open) {
        int target = open ? openTop() : collapseOffset;
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        // The animation starts from the current contentTop, so a release from overdrag animates
        // back, and every frame goes through moveContentTo with the same clamping.
        settleAnimator = ValueAnimator.ofInt(contentTop, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContentTo((int) animation.getAnimatedValue());
            }
        });
        // Set when the animation starts, so a later layout outside a drag snaps contentTop to this
        // target even if the animation was cancelled partway.
        opened = open;
        settleAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is stopped and the tracker released when leaving the window; the next touch
        // event creates a new tracker.
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }
}
