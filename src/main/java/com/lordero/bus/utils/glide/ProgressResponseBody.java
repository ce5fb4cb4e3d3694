/*
 * Response body that passes type and length through to the wrapped body and wraps its source so
 * each read adds to a byte count, which becomes a 0 to 100 percentage. A percentage is reported
 * only when it changes. Each report looks up the URL's listener in
 * ProgressInterceptor.LISTENER_MAP and posts the call to the main thread.
 */
package com.lordero.bus.utils.glide;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 统计已读取字节数的ResponseBody, 进度变化时在主线程通知对应url的监听
 */
class ProgressResponseBody extends ResponseBody {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String url;
    private final ResponseBody responseBody;
    private BufferedSource bufferedSource;

    ProgressResponseBody(String url, ResponseBody responseBody) {
        this.url = url;
        this.responseBody = responseBody;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @NonNull
    @Override
    public BufferedSource source() {
        // Wrapped lazily and cached, so repeated source() calls share one counting source and one
        // byte total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private class ProgressSource extends ForwardingSource {

        private long totalBytesRead = 0;
        private int currentProgress = -1;

        ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(@NonNull Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            long fullLength = contentLength();
            // At end of stream (-1) the total is set to the declared length when known, so a body
            // shorter than declared still finishes at 100.
            if (bytesRead == -1) {
                totalBytesRead = fullLength > 0 ? fullLength : totalBytesRead;
            } else {
                totalBytesRead += bytesRead;
            }
            // 长度未知时只在读完时报100
            int progress;
            if (fullLength > 0) {
                // Long arithmetic capped at 100, e.g. 30000 of 120000 bytes gives 25.
                progress = (int) Math.min(100L, 100L * totalBytesRead / fullLength);
            } else {
                progress = bytesRead == -1 ? 100 : 0;
            }
            // currentProgress starts at -1, so the first computed value, even 0, is always
            // reported.
            if (progress != currentProgress) {
                currentProgress = progress;
                notifyProgress(progress);
            }
            return bytesRead;
        }
    }

    private void notifyProgress(final int progress) {
        // The listener is fetched at report time, so one removed mid-download receives no further
        // calls.
        final ProgressListener listener = ProgressInterceptor.LISTENER_MAP.get(url);
        if (listener == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(progress);
            }
        });
    }
}
