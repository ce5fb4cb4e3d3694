/*
 * Shows a red-packet image advert from the RedPacket in the intent, with a download progress bar
 * and then a countdown. It registers with ProgressInterceptor under the image URL so onProgress
 * feeds the bar, and Glide reports back through the RequestListener methods. On success or failure
 * the listener is removed and startDownTime hides the bar and runs the countdown, after which the
 * draw button is enabled. Draw returns RESULT_OK to the caller when the user is logged in;
 * otherwise it opens login.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.glide.ProgressInterceptor;
import com.lordero.bus.utils.glide.ProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.umeng.socialize.UMShareAPI;

/**
 * 红包图片广告
 */
public class RedAdImgActivity extends BaseActivity implements RequestListener<Drawable>,ProgressListener {
    private RedPacket redPacket;
    private ImageView adIv;
    private TextView drawTimeTv;
    private Button drawRedPacketBt;
    private ImageButton leftIb;
    private CountDownTimer countDownTimer;
    private Button recFriendBt;
    private ProgressBar loadingPb;
    private String imgPath;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_red_ad_img);
    }

    @Override
    protected void initViews() {
        // Expects a RedPacket under the "redPacket" extra; it is read below without a null check.
        redPacket = (RedPacket) super.getIntent().getSerializableExtra("redPacket");
        loadingPb = (ProgressBar) super.findViewById(R.id.activity_red_ad_progress_view);
        drawRedPacketBt = (Button) super.findViewById(R.id.activity_red_ad_draw_red_bt);
        leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);

        drawTimeTv = (TextView) super.findViewById(R.id.activity_red_ad_draw_time_tv);
        recFriendBt = (Button) super.findViewById(R.id.activity_red_ad_rec_friend_bt);

        TextView headerContentTv = (TextView) super.findViewById(R.id.header_layout_content_tv);
        adIv = (ImageView) super.findViewById(R.id.activity_red_ad_iv);

        leftIb.setImageResource(R.mipmap.back_icon);
        headerContentTv.setText(redPacket.getName());
        imgPath=redPacket.getRedUrl();
        // Sets the bar's scale to 100 for the values onProgress passes in.
        loadingPb.setMax(100);
        loadRedImage();
    }

    private void loadRedImage(){
        // Registers before the Glide request starts so early progress reaches the bar. The same
        // imgPath key removes it in both result callbacks.
        ProgressInterceptor.addListener(imgPath,RedAdImgActivity.this);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.big_img_default).centerCrop();
        // The placeholder shows until the image arrives; this activity's listener methods start
        // the countdown.
        Glide.with(BusApp.mContext).load(imgPath ).apply(options).listener(RedAdImgActivity.this).into(adIv);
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
        }else  if (v.getId() == R.id.activity_red_ad_rec_friend_bt) { //推荐好友
            UIHelper.msgjShare(mActivity);
        }
    }

    //设置定时器
    private void setTimer(long millis){
        // Cancels any running countdown so two timers never write to the same label.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        drawTimeTv.setEnabled(true);

        // A 1 ms interval asks for ticks as often as the system delivers them, keeping the
        // hundredths digit moving.
        countDownTimer = new CountDownTimer(millis, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining ms into digits. 4567 gives secTens 0, secOnes 4, tenths 5
                // and hundredths 67 % 100 / 10 = 6, shown as "04:56". The text is seconds and
                // hundredths, not minutes and seconds.
                int remainingMillis=(int)millisUntilFinished;
                int secTens=remainingMillis/10000;
                int secOnes=(remainingMillis-secTens*10000)/1000;
                int tenths=(remainingMillis-secTens*10000-secOnes*1000)/100;
                int hundredths=(remainingMillis-secTens*10000-secOnes*1000-tenths*100)%100/10;
                drawTimeTv.setText(""+secTens+secOnes+":"+tenths+hundredths+"");
            }
            @Override
            public void onFinish() {
                // The draw button is enabled here, once the countdown runs out.
                drawTimeTv.setText("00:00");
                drawTimeTv.setEnabled(false);
                drawRedPacketBt.setEnabled(true);
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise keep updating views after the activity is gone.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    private void startDownTime(){
        // A showTime of 0 means 5 seconds; a showTime of 8 gives setTimer(8000).
        int time=redPacket.getShowTime() == 0 ? 5 : redPacket.getShowTime();
        loadingPb.setVisibility(View.GONE);
        setTimer(time*1000); //倒计时,默认5秒
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share SDK, which relies on them to complete share
        // flows.
        UMShareAPI.get(RedAdImgActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Failure still removes the progress listener and starts the countdown, so a broken image
        // does not block the draw button.
        ProgressInterceptor.removeListener(imgPath);
        startDownTime();
        // Returning false lets Glide carry on with its default failure handling.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Same cleanup as on failure; returning false lets Glide set the image into adIv itself.
        ProgressInterceptor.removeListener(imgPath);
        startDownTime();
        return false;
    }

    @Override
    public void onProgress(int progress) {
        loadingPb.setProgress(progress);
    }
}
