/*
 * Opens one recruitment post in a WebView and lets the user share it. The post comes in the intent
 * under "recruitmentInfo". initViews first requests fresh details from the presenter.
 * findDataCallBack swaps in the returned object when the reply succeeds with data, and then always
 * loads the page. The share button stays hidden until loadUrl runs, so sharing only happens once
 * url is set.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordero.bus.entity.RecruitmentInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.RecruitmentPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.WebChromeClientImpl;
import com.lordero.bus.view.WebViewClientImpl;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class RecruitmentDetailActivity extends BaseMvpActivity<IBaseView, RecruitmentPresenter>implements IBaseView{

    private ImageButton rightIb;
    private ImageButton leftIb;
    private WebView mWebView ;
    private ProgressBar progressBar;
    /**
     * Null until loadUrl runs; the share link in onDelayClick uses it.
     */
    private String url;
    /**
     * Starts as the intent copy and is replaced by the presenter result when one arrives with
     * data.
     */
    private RecruitmentInfo recruitmentInfo;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_web);
    }


    private void initWebView(){
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setWebChromeClient(new WebChromeClientImpl(progressBar));
        mWebView.setWebViewClient(new WebViewClientImpl(this,null));
        // Exposes this activity to page scripts under the name "javaCode".
        mWebView.addJavascriptInterface(this, "javaCode");
    }

    @Override
    public void initViews() {

        // Later calls use this object without a null check, so the caller must always put it in
        // the intent.
        recruitmentInfo = (RecruitmentInfo) super.getIntent().getSerializableExtra("recruitmentInfo");

        rightIb = super.findViewById(R.id.header_layout_right_operate_ib);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);

        progressBar = super.findViewById(R.id.activity_web_view_pb);
        mWebView = super.findViewById(R.id.activity_web_view);
        rightIb.setImageResource(R.mipmap.share_icon);
        leftIb.setImageResource(R.mipmap.back_icon);
        contentTv.setText(recruitmentInfo.getRcname());
        // Hidden until loadUrl, which keeps sharing from starting with a null url.
        rightIb.setVisibility(View.GONE);
        initWebView();
        initData();
    }

    private void loadUrl(){
        rightIb.setVisibility(View.VISIBLE);
        // Uses the newest recruitmentInfo, so a refreshed object from findDataCallBack decides
        // which page is loaded.
        url = Tools.getUrl(recruitmentInfo.getRurl());
        mWebView.loadUrl(url);
    }

    private void initData(){
        // The reply arrives in findDataCallBack, which then loads the page.
        mPresenter.findRecruitmentInfo(recruitmentInfo.getId(),true);
    }


    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
        rightIb.setOnClickListener(new ClickListener());

    }

    @Override
    protected void onDelayClick(View v) {
        if(v.getId() == R.id.header_layout_right_operate_ib){
            // The share description is built from the name, title and pay fields of the current
            // object.
            String des = recruitmentInfo.getRcname()+"正在招聘"+recruitmentInfo.getRtitle()+"职位，薪金"+recruitmentInfo.getRpay()+"。速来应聘！！";
            UMImage image = new UMImage(this, R.mipmap.ic_launcher);
            UMWeb  web  =  new UMWeb(url);
            web.setThumb(image);
            web.setDescription(des);
            web.setTitle("萝卜萝卜，这里有坑。速来!");
            // The share panel offers four target platforms, and each outcome is reported by a
            // toast or a log line.
            new ShareAction(this).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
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

                    }).open();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results back to the share library so it can finish a share that went through
        // another app's screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public RecruitmentPresenter createPresenter() {
        return new RecruitmentPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object bean) {
        // On failure or empty data the intent copy stays, and the page is still loaded from it.
        if(result.getStatus()== Constants.SUCCESS && result.getCode() == 101) {
            if (!StringUtils.isEmpty(result.getData())) {
                recruitmentInfo = new Gson().fromJson(result.getData(), RecruitmentInfo.class);
            }
        }
        loadUrl();
    }


}
