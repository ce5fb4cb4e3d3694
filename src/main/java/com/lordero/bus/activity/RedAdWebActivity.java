/*
 * Shows a red-packet advert as a web page, built from the RedPacket's URL with its id added as a
 * redId query parameter. WebChromeClientImpl drives the progress bar while the page loads.
 * WebViewClientImpl reports completion through onPageFinished, which hides the bar and starts a
 * countdown after which the draw button is enabled. Draw returns RESULT_OK when the user is logged
 * in, otherwise it opens login.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.view.WebChromeClientImpl;
import com.lordero.bus.view.WebViewClientImpl;
import com.umeng.socialize.UMShareAPI;

/**
 * 红包广告web页面
 */
public class RedAdWebActivity extends BaseActivity implements WebViewClientImpl.WebViewFinishListener {
    private RedPacket redPacket;
    private WebView mWebView;
    private TextView drawTimeTv;
    private Button drawRedPacketBt;
    private ImageButton leftIb;
    private CountDownTimer countDownTimer;
    private ProgressBar loadingPb;
    private Button recFriendBt;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_red_ad_web);
    }

    @Override
    protected void initViews() {
        // Expects a RedPacket under the "redPacket" extra; name, url, id and showTime are read
        // from it without null checks.
        redPacket = (RedPacket) super.getIntent().getSerializableExtra("redPacket");
        loadingPb = (ProgressBar) super.findViewById(R.id.activity_red_ad_progress_view);
        drawRedPacketBt = (Button) super.findViewById(R.id.activity_red_ad_draw_red_bt);
        leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);

        drawTimeTv = (TextView) super.findViewById(R.id.activity_red_ad_draw_time_tv);
        recFriendBt = (Button) super.findViewById(R.id.activity_red_ad_rec_friend_bt);

        TextView headerContentTv = (TextView) super.findViewById(R.id.header_layout_content_tv);
        mWebView = (WebView) super.findViewById(R.id.activity_red_ad_web_view);

        leftIb.setImageResource(R.mipmap.back_icon);
        headerContentTv.setText(redPacket.getName());

        initWebView();
    }

    // 设置web
    private void initWebView() {
        // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//必须支持脚本
        // LOAD_NO_CACHE makes every visit fetch the page from the network instead of any cached
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setBuiltInZoomControls(false); //不显示缩放控件
        webSettings.setDomStorageEnabled(true); //开启DOM
        webSettings.setDatabaseEnabled(true);// 开启数据库存储
        webSettings.setSaveFormData(true);// 保存表单数据
        // This activity is passed as the WebViewFinishListener, which is how onPageFinished below
        // gets called.
        mWebView.setWebViewClient(new WebViewClientImpl(RedAdWebActivity.this, RedAdWebActivity.this));
        // The chrome client receives loadingPb, so load progress is shown on the same bar that
        // startDownTime later hides.
        mWebView.setWebChromeClient(new WebChromeClientImpl(loadingPb));

        // 注册供JS调用的接口对象
        mWebView.addJavascriptInterface(this, "javaCode");
        // A url of "…/ad" with id 7 becomes "…/ad?redId=7". The "?" is added blindly, so the base
        // url is expected to carry no query of its own.
        String url = redPacket.getUrl() + "?redId=" + redPacket.getId();
        mWebView.loadUrl(Tools.getUrl(url));
    }

    @Override
    public void initListener() {
        drawRedPacketBt.setOnClickListener(new ClickListener());
        recFriendBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_red_ad_draw_red_bt) { //领取红包
            if (UIHelper.checkUserLogin()) {
                setResult(Activity.RESULT_OK);
                finish();
            } else UIHelper.startLoginActivity();
        } else if (v.getId() == R.id.activity_red_ad_rec_friend_bt) { //推荐好友
            UIHelper.msgjShare(mActivity);
        }
    }

    /**
     * 设置倒计时
     *
     * @param millis 倒计时毫秒数
     */
    private void setTimer(long millis) {
        // Cancels a running countdown so a repeated start cannot leave two timers updating the
        // label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        drawTimeTv.setEnabled(true);

        // A 1 ms interval requests ticks as often as the system allows, so the hundredths digit
        // keeps changing.
        countDownTimer = new CountDownTimer(millis, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining ms into digits. 2983 gives secTens 0, secOnes 2, tenths 9
                // and hundredths 83 % 100 / 10 = 8, shown as "02:98", which is seconds and
                // hundredths.
                int remainingMillis = (int) millisUntilFinished;
                int secTens = remainingMillis / 10000;
                int secOnes = (remainingMillis - secTens * 10000) / 1000;
                int tenths = (remainingMillis - secTens * 10000 - secOnes * 1000) / 100;
                int hundredths = (remainingMillis - secTens * 10000 - secOnes * 1000 - tenths * 100) % 100 / 10;

                drawTimeTv.setText("" + secTens + secOnes + ":" + tenths + hundredths + "");
            }

            @Override
            public void onFinish() {
                // The draw button is enabled here, at the end of the countdown.
                drawTimeTv.setText("00:00");
                drawTimeTv.setEnabled(false);
                drawRedPacketBt.setEnabled(true);
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents ticks from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void startDownTime() {
        // A showTime of 0 means 5 seconds; a showTime of 12 gives setTimer(12000).
        int time = redPacket.getShowTime() == 0 ? 5 : redPacket.getShowTime();
        loadingPb.setVisibility(View.GONE);
        setTimer(time * 1000); //倒计时,默认5秒
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng share SDK so its share callbacks can complete.
        UMShareAPI.get(RedAdWebActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageFinished() {
        startDownTime();
    }
}
