/*
 * Mirrors WebView load progress on an optional ProgressBar and shows JavaScript alerts in a native
 * dialog.
 */
package com.lordero.bus.view;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.smssdk.R;

public class WebChromeClientImpl extends WebChromeClient {

    private final ProgressBar progressBar;

    public WebChromeClientImpl() {
        this(null);
    }

    public WebChromeClientImpl(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            // At 100 the bar is hidden; any lower value makes it visible again, so a new load
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.app_name).setMessage(message).setPositiveButton("确定", null);
        // The JS result is cancelled at once, so the page resumes without waiting for the dialog
        // to be closed.
        result.cancel();
        builder.show();
        // Returning true stops WebView from showing its own alert.
        return true;
    }
}
