/*
 * A named thread with its own Looper that hosts DecodeHandler. The constructor builds the decode
 * hints. run prepares the looper, creates the handler, releases the latch and then loops until the
 * quit message. getHandler waits on the latch, so other threads never see the handler before it
 * exists.
 */
package com.lordero.bus.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 识别线程:带自己的 Looper,预览帧在这里解码,不占用主线程。
 */
final class DecodeThread extends Thread {

    /**
     * The Bundle key for the thumbnail, shared between DecodeHandler and CaptureActivityHandler.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivityHandler.CaptureListener listener;
    private final Map<DecodeHintType, Object> hints;
    /**
     * Count 1, released once by run after the handler is created.
     */
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler.CaptureListener listener,
                 Collection<BarcodeFormat> decodeFormats, String characterSet) {
        super("DecodeThread");
        this.listener = listener;
        hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty collection falls back to QR code only.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // 本应用扫的都是二维码
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // If no charset is given, ZXing judges the text encoding itself.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    /**
     * 识别线程的 Handler,线程启动且 Looper 就绪后才返回
     */
    Handler getHandler() {
        // Called before start(), this blocks until the thread runs. If interrupted, it returns a
        // handler that may still be null.
        try {
            handlerInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(Looper.myLooper(), listener, hints);
        // The count-down happens after the assignment, so waiters see the assigned handler.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
