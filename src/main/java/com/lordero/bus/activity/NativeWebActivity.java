/*
 * Shows HTML text passed in the intent's "webContent" extra under the "title" header. initViews
 * reads both extras and finds every view before calling initWebView, which needs mWebView,
 * progressBar and webContent to be set. The content is passed through Tools.getNewHtml and loaded
 * with loadDataWithBaseURL with no base URL. Page progress goes to the progress bar through
 * WebChromeClientImpl.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordero.bus.utils.Tools;
import com.lordero.bus.view.WebChromeClientImpl;
import com.lordero.bus.view.WebViewClientImpl;

public class NativeWebActivity extends BaseActivity {

	private WebView mWebView;// 加载控件
	private ImageButton leftIb;
	private ProgressBar progressBar;
    private String title;
    private String webContent;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_web);
	}

	private void initWebView() {
		WebSettings webSettings = this.mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 开启Javascript
		// LOAD_NO_CACHE loads from the network and never from the cache, so pages do not show
		// stale copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(true);
		// Wide viewport together with overview mode scales a page to the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		this.mWebView.setWebChromeClient(new WebChromeClientImpl(this.progressBar));
		this.mWebView.setWebViewClient(new WebViewClientImpl(this,null));
		// The activity itself is exposed to page scripts under the name "javaCode".
		this.mWebView.addJavascriptInterface(this, "javaCode");
		this.mWebView.loadDataWithBaseURL(null,Tools.getNewHtml(this.webContent),"text/html","utf-8",null);
	}

	@Override
	public void initViews() {
		this.webContent = super.getIntent().getStringExtra("webContent");
		final TextView centerTitle = (TextView) super.findViewById(R.id.header_layout_content_tv);
		leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
		this.progressBar = (ProgressBar) super.findViewById(R.id.activity_web_view_pb);
		this.title = super.getIntent().getStringExtra("title");
		// The WebView must be found before initWebView at the end of this method.
		mWebView = (WebView) super.findViewById(R.id.activity_web_view);
		leftIb.setImageResource(R.mipmap.back_icon);
		centerTitle.setText(this.title);
		initWebView();
	}

	@Override
	public void initListener() {
		leftIb.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View v) {

	}
}
