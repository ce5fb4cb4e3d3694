/*
 * A singleton around android.hardware.Camera for a portrait scanner. The call order is init once,
 * then openDriver to open and configure the rear camera, then startPreview, after which
 * requestPreviewFrame and requestAutoFocus hand single frames and focus results to Handlers. The
 * scan square is computed in screen pixels and mapped into preview-frame coordinates with the axes
 * swapped for the 90 degree rotation, and buildLuminanceSource crops each frame to it. The
 * previewing flag guards the camera calls, and stopPreview and closeDriver clear both callbacks'
 * handlers so no message goes out after them.
 */
package com.lordero.bus.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理:打开/关闭后置相机、预览、自动对焦、单帧取图和手电筒。
 * 页面竖屏显示,预览旋转 90 度;扫描框在屏幕中央,取景时把它换算到预览帧坐标上。
 */
public final class CameraManager {

    /**
     * Lower and upper bounds, in pixels, for the side of the on-screen scan square.
     */
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 720;

    /**
     * The only instance. It is null until init runs, so get() returns null before that.
     */
    private static CameraManager cameraManager;

    private final Point screenResolution;
    private final PreviewCallback previewCallback;
    private final AutoFocusCallback autoFocusCallback;

    private Camera camera;
    private Point cameraResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;

    /**
     * 在使用 get() 之前调用一次
     */
    public static void init(Context context) {
        // Later calls are ignored, so the screen size is fixed from the first context passed in.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Captured once at construction and never updated.
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        previewCallback = new PreviewCallback();
        autoFocusCallback = new AutoFocusCallback();
    }

    /**
     * 打开相机并把预览画面输出到 holder
     *
     * @throws IOException 没有可用的相机或预览无法设置时
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, and the new holder is not bound.
        if (camera == null) {
            // Camera.open() 打开第一个后置相机,没有时返回 null,被占用时抛 RuntimeException
            Camera opened = Camera.open();
            if (opened == null) {
                throw new IOException("没有可用的相机");
            }
            try {
                opened.setPreviewDisplay(holder);
                configure(opened);
            } catch (IOException | RuntimeException e) {
                // The camera is released before the exception is rethrown, so a failed setup does
                // not keep the camera held.
                opened.release();
                throw e;
            }
            // The field is set only after both the display and the configuration succeed.
            camera = opened;
        }
    }

    /**
     * 选最接近屏幕比例的预览尺寸,竖屏显示
     */
    private void configure(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // 预览帧是横向的,所以用屏幕的长边对应预览的宽
        int longSide = Math.max(screenResolution.x, screenResolution.y);
        int shortSide = Math.min(screenResolution.x, screenResolution.y);
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long bestDiff = Long.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // The score is the sum of the width and height gaps. 1920x1080 scores 0, and
                // 1280x720 scores 640+360=1000. The strict less-than keeps the first size on a
                // tie.
                long diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        // With no size list, the camera keeps its default preview size.
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // This rotates only what is shown on screen. The frame bytes stay landscape, which is why
        // getFramingRectInPreview swaps the axes.
        camera.setDisplayOrientation(90);

        // The size is read back rather than taken from best. If it is null, the fallback is the
        // screen's long by short side.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = previewSize != null
                ? new Point(previewSize.width, previewSize.height)
                : new Point(longSide, shortSide);
        // Clearing the cache makes the next getFramingRectInPreview call recompute against the new
        // resolution.
        framingRectInPreview = null;
    }

    /**
     * 关闭相机
     */
    public void closeDriver() {
        if (camera != null) {
            // The one-shot callback is detached before stopping and releasing, so no frame arrives
            // for a released camera.
            camera.setOneShotPreviewCallback(null);
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
        // The handlers are cleared even when no camera was open.
        previewCallback.setHandler(null, 0);
        autoFocusCallback.setHandler(null, 0);
    }

    public void startPreview() {
        // With the previewing flag, repeated calls do nothing.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The callback is removed before stopping the preview, and the handlers are cleared so
            // a late callback delivers nothing.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * 取一帧预览数据,发给 handler 的 what 消息:obj 为数据,arg1/arg2 为宽/高
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // When the camera is not previewing, the request is dropped and the caller never gets a
        // message.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, what);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 自动对焦,完成后给 handler 发 what 消息
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, what);
            try {
                // If autoFocus throws, the handler is cleared, so no focus message comes back and
                // the focus loop ends.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 不支持自动对焦的相机继续按固定焦距识别
                autoFocusCallback.setHandler(null, 0);
            }
        }
    }

    /**
     * 打开手电筒
     */
    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * 关闭手电筒
     */
    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 屏幕上的扫描框:居中的正方形,边长为屏幕短边的 5/8
     */
    public Rect getFramingRect() {
        // The result is cached after the first call. For a short side of 1080: size = 1080*5/8 =
        // 675, left = (1080-675)/2 = 202, top = (1920-675)/2 = 622. A short side of 320 gives 200,
        // which is raised to 240. A short side of 200 gives 125, which becomes min(240, 200) =
        // 200.
        if (framingRect == null) {
            int shortSide = Math.min(screenResolution.x, screenResolution.y);
            int size = shortSide * 5 / 8;
            if (size < MIN_FRAME_SIZE) {
                size = Math.min(MIN_FRAME_SIZE, shortSide);
            } else if (size > MAX_FRAME_SIZE) {
                size = MAX_FRAME_SIZE;
            }
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * 扫描框在预览帧里的位置。预览旋转了 90 度:屏幕的 y 对应预览的 x,屏幕的 x 对应预览的 y
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            Point preview = cameraResolution;
            if (preview == null) {
                return null;
            }
            // Traced with the square 202,622,877,1297 on a 1080x1920 screen and a 1920x1080
            // preview: left = 622*1920/1920 = 622, right = 1297, top = 202*1080/1080 = 202, bottom
            // = 877. Integer division truncates each value.
            int left = rect.top * preview.x / screenResolution.y;
            int right = rect.bottom * preview.x / screenResolution.y;
            int top = rect.left * preview.y / screenResolution.x;
            int bottom = rect.right * preview.y / screenResolution.x;
            Rect inPreview = new Rect(left, top, right, bottom);
            // intersect clips the rectangle to the frame. If it misses the frame or becomes empty,
            // the whole frame is used.
            if (!inPreview.intersect(0, 0, preview.x, preview.y) || inPreview.isEmpty()) {
                inPreview = new Rect(0, 0, preview.x, preview.y);
            }
            framingRectInPreview = inPreview;
        }
        return framingRectInPreview;
    }

    /**
     * 用预览帧(YUV)中扫描框内的部分构造识别用的亮度源
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // If the cached rectangle does not fit the width and height actually passed in, the whole
        // frame is used instead.
        if (rect == null || rect.right > width || rect.bottom > height) {
            rect = new Rect(0, 0, width, height);
        }
        // The last argument asks ZXing not to mirror the image horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * 一次性预览回调:把这一帧交给识别线程
     */
    private final class PreviewCallback implements Camera.PreviewCallback {
        private Handler handler;
        private int what;

        void setHandler(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The handler is cleared before sending, so each request delivers at most one frame.
            Handler target = handler;
            handler = null;
            if (target != null && data != null && cameraResolution != null) {
                // arg1 and arg2 come from cameraResolution, not from the camera argument.
                target.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        }
    }

    /**
     * 对焦完成后延时再对焦一次,保持画面清晰
     */
    private static final class AutoFocusCallback implements Camera.AutoFocusCallback {
        /**
         * The delay, in milliseconds, before the focus message is delivered.
         */
        private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
        private Handler handler;
        private int what;

        void setHandler(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler target = handler;
            handler = null;
            if (target != null) {
                // The message obj is the boxed success flag. The delay paces the focus loop,
                // because CaptureActivityHandler asks for focus again when it receives this
                // message.
                target.sendMessageDelayed(target.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    }
}
