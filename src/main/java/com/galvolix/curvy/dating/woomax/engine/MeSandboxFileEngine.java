/*
 * Answers PictureSelector's request to turn a selected path into a file. It copies the source into
 * the app sandbox through SandboxTransformUtils and reports the source path and the copy's path as
 * one key/value pair.
 */
package com.galvolix.curvy.dating.woomax.engine;

import android.content.Context;

import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

/**
 * PictureSelector 的沙盒文件引擎：Android Q 以上选中的是 content:// Uri，
 * 把它复制到应用自己的沙盒目录，回调 (原路径, 沙盒文件路径)，复制失败时沙盒路径为 null。
 */
public class MeSandboxFileEngine implements UriToFileTransformEngine {

    @Override
    public void onUriToFileAsyncTransform(Context context, String srcPath, String mimeType,
                                          OnKeyValueResultCallbackListener call) {
        // Without a callback the copy is skipped entirely, since nothing would receive its result.
        if (call != null) {
            call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mimeType));
        }
    }
}
