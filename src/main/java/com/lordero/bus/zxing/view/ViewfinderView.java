package com.lordero.bus.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lordero.bus.activity.R;
import com.lordero.bus.zxing.camera.CameraManager;

/**
 * 覆盖在相机预览上的取景框:扫描框外加半透明遮罩,四角描边,框内一条上下移动的扫描线。
 */
public final class ViewfinderView extends View {

    /**
     * 20 ms between frames, about 50 redraws per second.
     */
    private static final long ANIMATION_DELAY = 20L;
    private static final int SCAN_LINE_STEP = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int cornerColor = Color.rgb(0x2E, 0x9B, 0xF0);
    private final int scanLineColor = Color.rgb(0x2E, 0x9B, 0xF0);
    private final int cornerLength;
    private final int cornerWidth;
    private final int scanLineHeight;
    /**
     * -1 lies above any frame top, which forces a reset to the top on the first draw.
     */
    private int scanLineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = ContextCompat.getColor(context, R.color.viewfinder_mask);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 the corners are 60 px long and 12 px thick, and the line is 6 px tall.
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (4 * density);
        // The line is at least 1 px tall.
        scanLineHeight = Math.max(1, (int) (2 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        // Before CameraManager.init this draws nothing and schedules no redraw.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // 扫描框外的遮罩
        paint.setColor(maskColor);
        // Top and bottom span the full width, while left and right cover only the square's height,
        // so the bands never overlap the square.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 四个角
        paint.setColor(cornerColor);
        // Each corner is a horizontal bar and a vertical bar.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 扫描线,从上到下循环移动
        if (scanLineTop < frame.top || scanLineTop + scanLineHeight > frame.bottom) {
            scanLineTop = frame.top;
        }
        paint.setColor(scanLineColor);
        // The line is inset by the corner width so it does not paint over the vertical corner
        // bars.
        canvas.drawRect(frame.left + cornerWidth, scanLineTop, frame.right - cornerWidth,
                scanLineTop + scanLineHeight, paint);
        scanLineTop += SCAN_LINE_STEP;

        // 只重绘扫描框区域
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 重新开始识别时刷新取景框
     */
    public void drawViewfinder() {
        // Forces a full redraw.
        invalidate();
    }
}
