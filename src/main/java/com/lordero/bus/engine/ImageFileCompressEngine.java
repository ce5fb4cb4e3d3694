/*
 * Sends a batch of picked image Uris through Luban compression and reports each outcome to the
 * picture selector's key-value callback. Files under Luban's 100 KB ignore threshold are skipped.
 * GIFs are filtered by the predicate below. Each compressed output gets a generated "CMP_" name
 * that keeps the source extension. Each reported pair is the source path with either the
 * compressed file's absolute path or null on failure.
 */
package com.lordero.bus.engine;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

public class ImageFileCompressEngine implements CompressFileEngine {
    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source,
                                OnKeyValueResultCallbackListener call) {
        Luban.with(context)
                .load(source)
                .ignoreBy(100)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // The extension is taken from the last dot in the whole path, so
                        // "/pics/photo.png" gives ".png"; a path with no dot at all falls back to
                        // ".jpg".
                        int indexOf = filePath.lastIndexOf(".");
                        String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                        return DateUtils.getCreateFileName("CMP_") + postfix;
                    }
                }).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String path) {
                // Every non-GIF path passes. A GIF path passes only when it also counts as an
                // image and is not an http path.
                return (PictureMimeType.isUrlHasImage(path) && !PictureMimeType.isHasHttp(path))
                        || !PictureMimeType.isUrlHasGif(path);
            }
        }).setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String source, File compressFile) {
                // The callback may be null, in which case results are dropped.
                if (call != null) {
                    call.onCallback(source, compressFile.getAbsolutePath());
                }

            }

            @Override
            public void onError(String source, Throwable e) {
                if (call != null) {
                    // A failure still reports the source, but with a null path, so the caller can
                    // tell which item was not compressed.
                    call.onCallback(source, null);
                }
            }
        }).launch();
    }

}
