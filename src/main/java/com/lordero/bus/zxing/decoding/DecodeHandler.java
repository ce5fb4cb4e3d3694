/*
 * Runs on the decode thread's looper. A decode message carries frame bytes with width and height.
 * decode crops the frame through CameraManager, binarizes it with HybridBinarizer and runs
 * MultiFormatReader, then sends one reply to the page handler taken from the listener:
 * decode_succeeded with the Result and a thumbnail, or decode_failed. A quit message stops the
 * looper, and the running flag makes any message handled after it do nothing.
 */
package com.lordero.bus.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lordero.bus.activity.R;
import com.lordero.bus.zxing.camera.CameraManager;

import java.util.Map;

/**
 * 识别线程上的 Handler:decode 消息解一帧,quit 消息结束线程。
 * 结果以 decode_succeeded(obj 为 Result,data 里带扫描框内的灰度图)或 decode_failed 发回页面的 Handler。
 */
final class DecodeHandler extends Handler {

    private final CaptureActivityHandler.CaptureListener listener;
    private final MultiFormatReader multiFormatReader;
    /**
     * Set to false on quit.
     */
    private boolean running = true;

    DecodeHandler(Looper looper, CaptureActivityHandler.CaptureListener listener,
                  Map<DecodeHintType, Object> hints) {
        super(looper);
        this.listener = listener;
        multiFormatReader = new MultiFormatReader();
        // The hints stay fixed for this handler's life.
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            // handleMessage runs on the decode thread, so myLooper is that thread's looper.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * 解一帧预览数据
     *
     * @param data   YUV 预览数据
     * @param width  预览宽
     * @param height 预览高
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        // Exceptions other than the two caught below are not caught here.
        try {
            source = CameraManager.get().buildLuminanceSource(data, width, height);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // 这一帧里没有可识别的码
        } catch (IllegalArgumentException e) {
            // 数据和尺寸不符(帧不完整),当作失败取下一帧
        } finally {
            // The reader is reset after every frame, whether it succeeded or failed.
            multiFormatReader.reset();
        }

        Handler captureHandler = listener.getHandler();
        // With no page handler, no reply is sent and no next frame is requested, so the loop
        // stops.
        if (captureHandler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(captureHandler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // source is non-null here, because rawResult is set only after source is assigned.
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, toBitmap(source));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
        }
    }

    /**
     * 扫描框内的灰度缩略图
     */
    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        // renderThumbnail returns ARGB pixels of the cropped area. Its width is also passed as the
        // row stride.
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }
}
