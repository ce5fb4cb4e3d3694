/*
 * A main-thread state machine that drives scanning. Constructing it starts the decode thread and
 * the preview, then asks for the first frame and for focus. PREVIEW means a frame is out for
 * decoding: decode_failed asks for the next frame, and decode_succeeded moves to SUCCESS and hands
 * the result to the listener. restart_preview returns to PREVIEW only from SUCCESS.
 * quitSynchronously sets DONE, stops the preview, ends the decode thread and drops queued
 * messages. CameraManager must be initialised and opened before construction.
 */
package com.lordero.bus.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lordero.bus.activity.R;
import com.lordero.bus.zxing.camera.CameraManager;
import com.lordero.bus.zxing.view.ViewfinderView;

import java.util.Collection;

/**
 * 扫码页面的消息处理(主线程):开始预览、对焦、把预览帧交给识别线程,
 * 识别成功后回调页面,失败则继续取下一帧。消息 id 用 R.id 里的 decode_* 等。
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * 扫码页面需要实现的回调
     */
    public interface CaptureListener {
        ViewfinderView getViewfinderView();

        Handler getHandler();

        void drawViewfinder();

        void handleDecode(Result result, Bitmap barcode);
    }

    /**
     * PREVIEW is decoding, SUCCESS is a result shown and waiting for a restart, and DONE is after
     * quit.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final CaptureListener listener;
    private final DecodeThread decodeThread;
    private State state;

    /**
     * @param listener      扫码页面
     * @param decodeFormats 要识别的码制,null 时只识别二维码
     * @param characterSet  文本字符集,null 时由 zxing 自行判断
     */
    public CaptureActivityHandler(CaptureListener listener, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        // Bound to the main looper, so replies from the decode thread and focus results are
        // handled on the UI thread.
        super(Looper.getMainLooper());
        this.listener = listener;
        decodeThread = new DecodeThread(listener, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets the guard in restartPreviewAndDecode pass this first time.
        state = State.SUCCESS;
        // 开始预览并马上取帧识别
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == R.id.auto_focus) {
            // 只在预览识别中继续对焦;识别成功或退出后不再对焦
            if (state == State.PREVIEW) {
                // The message names this handler again, so focusing repeats about every 1.5 s
                // while in PREVIEW.
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (what == R.id.decode_succeeded) {
            // A result that arrives after quit is dropped.
            if (state == State.DONE) {
                return;
            }
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle == null ? null
                    : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
            listener.handleDecode((Result) message.obj, barcode);
        } else if (what == R.id.decode_failed) {
            // 这一帧没有识别出来,取下一帧
            if (state == State.PREVIEW) {
                // This keeps the decode loop going one frame at a time, with at most one frame in
                // flight.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        }
    }

    /**
     * 页面暂停时调用:停止预览,结束识别线程并等它退出
     */
    public void quitSynchronously() {
        // DONE is set first, so any result handled while the join waits is ignored.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // getHandler blocks until the decode thread's looper is ready.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // The wait is at most 500 ms, and the thread may still be running afterward.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        }
        // 退出后不再处理还在队列里的结果
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.auto_focus);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        // The guard makes a duplicate restart_preview a no-op while already in PREVIEW.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            listener.drawViewfinder();
        }
    }
}
