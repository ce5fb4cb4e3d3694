/*
 * Copies a raw resource or downloads a URL into a target file, exposed as an RxJava Observable. If
 * the file already exists, it is treated as cached and the stream completes at once. The URL
 * overload makes a blocking OkHttp call inside the Observable, so the subscriber's scheduler
 * decides which thread does the network I/O. It emits percentage progress while writing.
 */
package com.lordero.bus.utils

import androidx.annotation.RawRes
import com.lordero.bus.application.BusApp
import io.reactivex.rxjava3.core.Observable
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request

class ResourceCacheUtils {

    companion object {

        fun downloadResource(@RawRes rawResId: Int, resourceFile: File): Observable<Int> {
            return Observable.create { emitter ->
                if (!resourceFile.exists()) {
                    // The raw copy emits no progress values, only completion.
                    val inResource = BusApp.mContext.resources.openRawResource(rawResId)
                    val outputStream = resourceFile.outputStream()
                    outputStream.use {
                        var size = -1
                        val buffer = ByteArray(1024 * 2)
                        while (inResource.read(buffer)
                                .also { size = it } >= 0
                        ) { // 边读边写
                            it.write(buffer, 0, size)
                        }
                    }
                    emitter.onComplete()
                } else {
                    emitter.onComplete()
                }
            }
        }

        fun downloadResource(resourceUri: String, resourceFile: File): Observable<Int> {
            return Observable.create { emitter ->
                if (!resourceFile.exists()) {
                    val client = OkHttpClient.Builder().build()
                    val response = client.newCall(Request.Builder().url(resourceUri).build()).execute()
                    val body = response.body
                    val code = response.code
                    // Any status outside 200–299, or a missing body, ends the stream with an error
                    // and writes no file.
                    if (code in 200..299 && body != null) {
                        val total = body.contentLength()
                        val inResource = body.byteStream()
                        val outputStream = resourceFile.outputStream()
                        try {
                            outputStream.use {
                                var size = -1
                                var counter = 0
                                val buffer = ByteArray(1024 * 2)
                                while (inResource.read(buffer)
                                        .also { size = it } >= 0
                                ) { // 边读边写
                                    it.write(buffer, 0, size)
                                    counter += size
                                    // 下载进度单位 %
                                    val progress = counter * 100L / total
                                    // Multiplying by 100L makes the division Long, so counter*100
                                    // cannot overflow Int; for example, 2048 bytes of a 10000-byte
                                    // body gives 204800 / 10000 = 20.
                                    emitter.onNext(progress.toInt())
                                }
                            }
                        } catch (e: Exception) {
                            // The partial file is removed because the exists() check above would
                            // otherwise treat it as a finished cache on the next call;
                            // Observable.create turns the rethrown exception into onError.
                            resourceFile.delete()
                            throw e
                        }
                        emitter.onComplete()
                    }else{
                        emitter.onError(Throwable("Report the error"))
                    }
                } else {
                    emitter.onComplete()
                }
            }
        }
    }

}
