/*
 * Decides how a WebView handles each navigation. App schemes and tel: links leave the page through
 * an ACTION_VIEW intent. Web URLs are reloaded by the view with a Referer header, or on Android
 * 4.4.3 and 4.4.4 through a one-time script redirect page. Load errors replace the page with a
 * fixed error message, and an optional listener is told when each page finishes.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordero.bus.utils.UIHelper;

import java.util.HashMap;

public class WebViewClientImpl extends WebViewClient {

    private final Context mContext;
    /**
     * True until the first redirect page has been loaded on the 4.4.3/4.4.4 path; after that, the
     * path just returns false.
     */
    private boolean firstVisitWXH5PayUrl;
    private final WebViewFinishListener finishListener;

    private final String errorHtml = "<html><body><h4>网络错误或者页面错误!</h4></body></html>";

    public WebViewClientImpl(Context context, WebViewFinishListener finishListener) {
        this.finishListener = finishListener;
        firstVisitWXH5PayUrl = true;
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starting an intent for these schemes fails when no installed app handles them; the
        // exception is logged and the page stays where it is.
        if (url.startsWith("weixin://") || url.startsWith("tbopen://") || url.startsWith("openapp.jdmobile://")) {
            // 外部应用协议
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // 拉起目标应用
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
            } catch (Exception e) {
                // 未安装目标应用
                UIHelper.log("没有安装目标APP！");
            }
        } else if (url.startsWith("tel:")) {
            // tel: links go out through ACTION_VIEW, and unlike the case above this start is not
            // wrapped in a try.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(intent);
        } else {
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                if (firstVisitWXH5PayUrl) {
                    // The URL is escaped before it goes into a double-quoted JS string inside a
                    // script tag.
                    String data = "<script>window.location.href=\"" + escapeJsString(url) + "\";</script>";
                    view.loadDataWithBaseURL("http://busshop.example", data, "text/html", "utf-8", null);
                    firstVisitWXH5PayUrl = false;
                }
                // Returning false lets WebView load the URL itself, both right after the redirect
                // page and on every later navigation.
                return false;
            } else {
                HashMap<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "http://busshop.example");
                view.loadUrl(url, extraHeaders);
            }
        }
        // True means the navigation was handled here, either by an intent or by the loadUrl call
        // with the header.
        return true;
    }

    private static String escapeJsString(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (finishListener != null) {
            finishListener.onPageFinished();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A null base URL with a fixed HTML body shows the error message in place of the failed
        // page.
        view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
    }

    public interface WebViewFinishListener {
        /**
         * 页面加载完成回调
         */
        void onPageFinished();
    }
}
