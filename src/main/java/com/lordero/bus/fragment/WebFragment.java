/*
 * Renders an HTML string passed in at creation inside a WebView wrapped by a scroll view, using
 * the SwipeRefreshLayout only as a progress spinner. initViews reads the string, disables the pull
 * gesture and configures the WebView. setRefreshing(true) then loads the page, and the
 * WebViewClientImpl finish callback turns the spinner off. Scroll changes broadcast through
 * DataChange whether the scroll view is at its top, and JavaScript alerts are shown as native
 * dialogs.
 */
package com.lordero.bus.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.activity.R;
import com.lordero.bus.entity.EnableInfo;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.view.WebViewClientImpl;

//Web页面
public class WebFragment extends NormalBaseFragment implements
        WebViewClientImpl.WebViewFinishListener , ViewTreeObserver.OnScrollChangedListener {

    private SwipeRefreshLayout refreshLayout;
    private ScrollView mScrollView;
    private WebView mWebView;
    private String htmlContent;

    public static WebFragment newInstance(String content) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        // Despite the key name, the value is HTML content; onRefresh loads it as page data, not as
        // an address.
        args.putString("webUrl",content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web,container,false);
    }

    @Override
    protected void initViews(View root) {
        mScrollView=(ScrollView) root.findViewById(R.id.general_refresh_scroll_view);
        refreshLayout=(SwipeRefreshLayout) root.findViewById(R.id.general_refresh_sr_view);
        mWebView=(WebView) root.findViewById(R.id.general_refresh_web_view);
        Bundle bundle =super.getArguments();
        // Arguments must have been set, as newInstance does; otherwise bundle is null and this
        // line throws.
        htmlContent = bundle.getString("webUrl");
        int bg= Color.parseColor("#f4f5f9");
        refreshLayout.setBackgroundColor(bg);
        mWebView.setBackgroundColor(bg);
        // The user cannot pull to refresh; the spinner is driven only from code.
        refreshLayout.setEnabled(false);
        initListener();
        initWebView();
    }

    private void initWebView() {
        WebSettings websettings = mWebView.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setAllowFileAccess(true); // 可以读取文件
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setDomStorageEnabled(true);
        websettings.setDatabaseEnabled(true);
        websettings.setSaveFormData(true);

        // Passing this lets WebViewClientImpl call onPageFinished, which ends the spinner started
        // below.
        mWebView.setWebViewClient(new WebViewClientImpl(mActivity,this));
        mWebView.setWebChromeClient(new WebChromeClientImpl());
        // Posting with true both shows the spinner and triggers the first load.
        setRefreshing(refreshLayout,true);

    }

    @Override
    protected void initListener() {
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
    }


    /**
     * 手动触发刷新
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout , final boolean refreshing){
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refreshing);
                //开始刷新时加载网页
                if (refreshing){
                    onRefresh();
                }
            }
        });
    }


    //页面加载完成
    @Override
    public void onPageFinished() {
        //关闭进度
        setRefreshing(refreshLayout,false);
    }

    //加载网页
    private void onRefresh() {
        String html = Tools.getNewHtml(htmlContent);
        // With a null base URL and null history URL, the HTML is loaded as raw data in UTF-8.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    //web页面的滚动事件
    @Override
    public void onScrollChanged() {
        // True only when the scroll view is exactly at its top; the flag is wrapped in EnableInfo
        // and ObserverInfo as shown and sent to DataChange observers.
        boolean flag = (mScrollView.getScrollY()==0);
        EnableInfo info = new EnableInfo(flag,1);
        DataChange.Instance().notifyDataChange(new ObserverInfo(3,info));
    }

    static class WebChromeClientImpl extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.app_name) //设置标题
                    .setMessage(message).setPositiveButton("确定", null);
            // Cancelling at once releases the page's script instead of waiting for the dialog to
            // close; returning true tells the WebView this client handled the alert, so it shows
            // no dialog of its own.
            result.cancel();
            builder.show();
            return true;
        }
    }
}
