/*
 * Loads a remote page described by a serialized WebInfo, shows its name as the title, and can
 * offer the page for sharing. The "shardFlag" extra decides whether the share button is visible.
 * The same Tools.getUrl(webUrl) address is used both for loading and for the shared link. The
 * share action uses the app icon as thumbnail and reports start, success, failure or cancel
 * through a log line or toasts.
 */
package com.lordero.bus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.WebChromeClientImpl;
import com.lordero.bus.view.WebViewClientImpl;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class NetWebActivity extends BaseActivity {

	private WebView mWebView;// 加载控件
	private ImageButton leftIb;
	private ImageButton rightIb;
	private ProgressBar progressBar;
    private WebInfo mWebInfo;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_web);
	}

	private void initWebView() {
		WebSettings webSettings = this.mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 开启Javascript
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		this.mWebView.setWebChromeClient(new WebChromeClientImpl(this.progressBar));
		this.mWebView.setWebViewClient(new WebViewClientImpl(this,null));
		this.mWebView.addJavascriptInterface(this, "javaCode");
		this.mWebView.loadUrl(Tools.getUrl(mWebInfo.getWebUrl()));
	}

	@Override
	public void initViews() {
		// A missing flag defaults to false, which hides the share button.
		boolean shareFlag = super.getIntent().getBooleanExtra("shardFlag",false);
		// The "webInfo" extra is dereferenced for the title and URL without a null check, so
		// callers must always supply it.
		this.mWebInfo = (WebInfo) super.getIntent().getSerializableExtra("webInfo");
		this.rightIb = (ImageButton) super.findViewById(R.id.header_layout_right_operate_ib);
		final TextView centerTitle = (TextView) super.findViewById(R.id.header_layout_content_tv);
		leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
		this.progressBar = (ProgressBar) super.findViewById(R.id.activity_web_view_pb);
		this.rightIb.setVisibility(shareFlag?View.VISIBLE:View.GONE);
		mWebView = (WebView) super.findViewById(R.id.activity_web_view);
		this.rightIb.setImageResource(R.mipmap.shard_icon);
		leftIb.setImageResource(R.mipmap.back_icon);
		centerTitle.setText(mWebInfo.getName());
		initWebView();
	}

	@Override
	public void initListener() {
		this.rightIb.setOnClickListener(new ClickListener());
		leftIb.setOnClickListener(new ClickListener());
	}

	@Override
	protected void onDelayClick(View v) {
		if (v.getId()==R.id.header_layout_right_operate_ib) {
			UMImage thumb = new UMImage(this, R.mipmap.ic_launcher);
			// Shares the same resolved address that initWebView loaded.
			final UMWeb web = new UMWeb(Tools.getUrl(mWebInfo.getWebUrl()));
			web.setThumb(thumb);  //缩略图
			// A generic title is used by default; for WEIXIN_CIRCLE, onStart swaps in the page
			// name before sharing.
			web.setTitle("系统通知");//标题
			web.setDescription(mWebInfo.getName());//描述
			// The panel lists four share targets, and each outcome of the share only produces a
			// toast or log line.
			new ShareAction(this)
					.withMedia(web)
					.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE)
					.setCallback(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA share_media) {
							if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
								web.setTitle(mWebInfo.getName());
							}
							UIHelper.log("分享开始!");
						}
						@Override
						public void onResult(SHARE_MEDIA platform) {
							UIHelper.showToast(R.string.share_success);
						}

						@Override
						public void onError(SHARE_MEDIA platform, Throwable t) {
							UIHelper.showToast(R.string.share_error);
						}
						@Override
						public void onCancel(SHARE_MEDIA platform) {
							UIHelper.showToast(R.string.share_cancel);
						}
					})
					.open();
		}
	}
}
