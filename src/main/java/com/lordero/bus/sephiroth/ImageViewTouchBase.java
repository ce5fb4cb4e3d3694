/*
 * Keeps the ImageView matrix as a base matrix, which fits and centers the drawable per
 * DisplayType, followed by a supplementary matrix holding the user's zoom and pan. resetMatrix
 * rebuilds the base matrix and clears the user state when the drawable, display type or layout
 * changes. It waits until the view has a size, and mMatrixPending makes onLayout retry. Each zoom
 * or pan edits the supplementary matrix, runs center to clamp the image to the view, then pushes
 * the product to setImageMatrix. The animated versions drive these same steps from ValueAnimators.
 */
package com.lordero.bus.sephiroth;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lordero.bus.sephiroth.utils.IDisposable;

/**
 * 可缩放图片控件的基类：图片先按 DisplayType 放进控件（基础矩阵），用户的缩放/平移记在附加矩阵里，
 * 两者相乘作为 ImageView 的矩阵。缩放倍数以基础矩阵为 1。
 */
public abstract class ImageViewTouchBase extends ImageView implements IDisposable {

    /**
     * 图片初始显示方式
     */
    public enum DisplayType {
        /** 原始大小，居中 */
        NONE,
        /** 缩放到完整放进控件（小图会放大） */
        FIT_TO_SCREEN,
        /** 只有比控件大时才缩小放进控件 */
        FIT_IF_BIGGER
    }

    /**
     * Scales are read from the supplementary matrix, so 1 means the base fit and the user can't
     * zoom out below it.
     */
    protected static final float MIN_SCALE = 1f;
    private static final float DEFAULT_MAX_SCALE = 3f;

    protected Matrix mBaseMatrix;
    protected Matrix mSuppMatrix;
    private Matrix mDisplayMatrix;
    /**
     * Reused buffers, so getScale and getBitmapRect don't allocate a new array or rect on each
     * touch event.
     */
    private float[] mMatrixValues;
    private RectF mBitmapRect;
    private DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;
    /**
     * Set whenever the base matrix must be rebuilt; it is cleared only after a reset that had a
     * non-zero view size.
     */
    private boolean mMatrixPending = true;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private ValueAnimator mZoomAnimator;
    private ValueAnimator mScrollAnimator;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView 的构造方法里就可能调用 setImageDrawable，所以矩阵在这里才创建
        mBaseMatrix = new Matrix();
        mSuppMatrix = new Matrix();
        mDisplayMatrix = new Matrix();
        mMatrixValues = new float[9];
        mBitmapRect = new RectF();
        super.setScaleType(ScaleType.MATRIX);
        mMatrixPending = true;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // 本控件只能用矩阵方式显示
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        }
    }

    public void setDisplayType(DisplayType type) {
        // A null type or the current type changes nothing.
        if (type != null && type != mDisplayType) {
            mDisplayType = type;
            mMatrixPending = true;
            // requestLayout lets onLayout retry if the view has no size yet; resetMatrix applies
            // the change now if it does.
            requestLayout();
            resetMatrix();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while ImageView's own constructor runs, before this class has created its matrices.
        if (mBaseMatrix == null) {
            return;
        }
        mMatrixPending = true;
        resetMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A pending reset is retried on each layout until the view has a size.
        if (changed || mMatrixPending) {
            mMatrixPending = true;
            resetMatrix();
        }
    }

    /**
     * 按当前图片和控件大小重算基础矩阵，清除用户的缩放和平移
     */
    private void resetMatrix() {
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        // Returns with mMatrixPending still set, so the next layout tries again.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return; // 等布局完成
        }
        cancelAnimations();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // The default comes back here so that an empty or zero-size drawable keeps a max of 3. A
        // sized drawable raises it below; for example, base scale 0.5 gives max(3, 4) = 4.
        mMaxScale = DEFAULT_MAX_SCALE;
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            // Largest uniform scale that fits both sides; for example, a 2000x1000 image in a
            // 1000x1000 view gives min(0.5, 1) = 0.5.
            float fitScale = Math.min(viewWidth / dw, viewHeight / dh);
            float scale;
            switch (mDisplayType) {
                case FIT_TO_SCREEN:
                    scale = fitScale;
                    break;
                case FIT_IF_BIGGER:
                    // Only shrinks: a 400x300 image in that view has fitScale 2.5 but stays at 1.
                    scale = Math.min(1f, fitScale);
                    break;
                default:
                    scale = 1f;
                    break;
            }
            mBaseMatrix.setScale(scale, scale);
            // Centers the scaled image; in the 0.5 example the image is 1000x500, so the offset is
            // (0, 250).
            mBaseMatrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
            // 至少能放大到原图像素的 2 倍
            mMaxScale = Math.max(DEFAULT_MAX_SCALE, 2f / scale);
        }
        mMatrixPending = false;
        setImageMatrix(getImageViewMatrix());
    }

    protected int getViewWidth() {
        // ImageView draws the matrix inside the padding, so all matrix math uses the content size
        // without padding.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getViewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected Matrix getImageViewMatrix() {
        // Applies the base matrix first, then the supplementary one, so user zoom and pan act in
        // view coordinates after the fit.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * 当前缩放倍数（1 = 初始显示大小）
     */
    public float getScale() {
        // Only the X scale of the supplementary matrix is read; this holds because every scale
        // applied here is uniform and no rotation is used.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    /**
     * 图片当前在控件中的位置，无图片时为 null
     */
    protected RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through the full matrix to get its on-screen rect.
        // It returns the shared mBitmapRect, which the next call overwrites.
        mBitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(mBitmapRect);
        return mBitmapRect;
    }

    /**
     * 修正平移：图片比控件小的方向居中，比控件大的方向不留空边
     */
    protected void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        float dx = 0, dy = 0;
        // If the image is smaller than the view it is centered; for example, width 600 in a 1000
        // view with left 100 gives dx = 200 - 100 = 100. If it is larger, any gap at the left or
        // right edge is closed.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (dx != 0 || dy != 0) {
            mSuppMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * 以 (centerX, centerY) 为中心缩放到 scale 倍，限制在 [1, 最大倍数]
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        // Clamps to [1, max] first, then applies only the ratio to the current scale; for example,
        // going from 2 to 3 posts a scale of 1.5 about the focus point.
        scale = Math.max(MIN_SCALE, Math.min(getMaxScale(), scale));
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        // center runs after each change, so zooming out re-centers the image or closes gaps at its
        // edges.
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 动画缩放
     */
    protected void zoomTo(float scale, final float centerX, final float centerY, long durationMs) {
        // Cancels both animators so a new zoom doesn't fight a running zoom or fling.
        cancelAnimations();
        scale = Math.max(MIN_SCALE, Math.min(getMaxScale(), scale));
        // Animates the absolute scale; each frame calls the immediate zoomTo, which turns that
        // value into a ratio against the current scale.
        mZoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
        mZoomAnimator.setDuration(durationMs);
        mZoomAnimator.setInterpolator(new DecelerateInterpolator());
        mZoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((float) animation.getAnimatedValue(), centerX, centerY);
            }
        });
        mZoomAnimator.start();
    }

    /**
     * 平移图片（会被 center 限制在图片范围内）
     */
    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 动画平移（惯性滑动）
     */
    protected void scrollBy(final float distanceX, final float distanceY, long durationMs) {
        cancelAnimations();
        // Animates a fraction from 0 to 1 and pans by the change since the last frame, so the
        // frames add up to distanceX and distanceY before center clamps them.
        mScrollAnimator = ValueAnimator.ofFloat(0f, 1f);
        mScrollAnimator.setDuration(durationMs);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-animation state, since a new listener is created for each fling.
            float lastFraction = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                panBy(distanceX * (fraction - lastFraction), distanceY * (fraction - lastFraction));
                lastFraction = fraction;
            }
        });
        mScrollAnimator.start();
    }

    protected void cancelAnimations() {
        if (mZoomAnimator != null) {
            mZoomAnimator.cancel();
        }
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
    }

    @Override
    public void dispose() {
        cancelAnimations();
        // Goes through the override, so clearing the drawable also resets the matrices when the
        // view has a size.
        setImageDrawable(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators so their listeners stop moving the matrix once the view is detached.
        cancelAnimations();
        super.onDetachedFromWindow();
    }
}
