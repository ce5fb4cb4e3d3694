/*
 * Shows a full-screen launch advertisement read from a stored JSON parameter, then forwards to the
 * main screen. initViews parses the ad, paints the background and loads the ad image from a local
 * cache file through Glide. This activity is the Glide listener, so the countdown starts only once
 * that load succeeds or fails. The main screen is reached in one of four ways: no stored ad, the
 * countdown ending, the skip button, or coming back from the ad's web page. The canJump flag is
 * set in onPause and startMainActivity, and it stops the countdown's finish from navigating once
 * another path has already run.
 */
package com.lordero.bus.activity.advertising;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.MsgjMainActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.AdInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.utils.Constants;
import com.lordero.bus.utils.SDCard;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;

public class LauncherAdActivity extends BaseActivity implements RequestListener<Drawable> {

    private View                  bgView;
    private Button                skipBt;
    private ImageView             bgIv;
    private CountDownTimer        countDownTimer;
    /**
     * Default countdown length in seconds; initData replaces it with the ad's own value before any
     * timer is built.
     */
    private int                   countdownSeconds  = 5;
    /**
     * Becomes true once navigation has begun or the activity has paused; onFinish checks it so the
     * timer cannot open the main screen a second time.
     */
    public  boolean               canJump           = false;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_launcher_ad);
    }

    @Override
    public void initViews() {
        bgView = super.findViewById(R.id.activity_launcher_ad_bg_layout);
        skipBt = (Button) super.findViewById(R.id.activity_launcher_ad_time_bt);
        bgIv = (ImageView) super.findViewById(R.id.activity_launcher_ad_content_iv);
        setBarStatus();
        initData();
    }

    private void initData() {
        // The ad is stored as a JSON string; an empty or missing value skips the ad and goes
        // straight to the main screen in the else branch.
        String adStr = Tools.getBusLiftParam("adInfo");
        if (!StringUtils.isEmpty(adStr)) {
            Gson gson = new Gson();
            final AdInfo adInfo = gson.fromJson(adStr, AdInfo.class);
            bgView.setBackgroundColor(Color.parseColor(adInfo.getBgColor()));
            // The value is used as seconds: startDownTime multiplies it by 1000, so 3 gives a 3000
            // ms countdown.
            countdownSeconds = adInfo.getMs();
            // The starting number is shown before the image finishes loading, because the timer
            // only begins in the Glide callbacks.
            skipBt.setText(String.format("\u70b9\u51fb\u8df3\u8fc7 %d", countdownSeconds));
            File fileDir = new File(SDCard.Companion.getFileDownPath(), Constants.CACHE_IMG_PATH);
            String imgUrl = adInfo.getImgUrl();
            // The cache file name is the MD5 of the image URL plus the URL's extension, taken from
            // the last dot, so ".../banner.png" becomes the hash followed by ".png". The image is
            // read from this local file, not fetched from the URL.
            String format = imgUrl.substring(imgUrl.lastIndexOf("."));
            File file = new File(fileDir, Tools.md5(imgUrl) + format);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.big_img_default)
                    .centerCrop();
            // Passing this activity as the listener makes onResourceReady or onLoadFailed start
            // the countdown.
            Glide.with(BusApp.mContext)
                    .load(file)
                    .listener(this)
                    .apply(options)
                    .into(bgIv);
            // Only ads with a web URL become clickable. Opening the page pauses this activity,
            // which cancels the timer; on return, onRestart forwards to the main screen.
            if (!StringUtils.isEmpty(adInfo.getWebUrl())) {
                bgView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent intent = new Intent(mActivity, NetWebActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("webInfo", adInfo);
                        startActivity(intent);
                    }
                });
            }
        } else {
            startMainActivity();
        }
    }

    private void setBarStatus() {
        // A transparent status view is inserted as the first child of the bar layout; the null
        // check lets a layout without that container skip it.
        View btView = UIHelper.createStatusView(Color.TRANSPARENT);
        ViewGroup viewGroup = (ViewGroup) super.findViewById(R.id.activity_launcher_ad_bt_layout);
        if (viewGroup != null) {
            viewGroup.addView(btView, 0);
        }
    }


    private void startDownTime() {
        // Total duration is countdownSeconds seconds with a 1 ms tick interval, so onTick runs as
        // often as the main thread allows; rounding millisUntilFinished/1000 makes 4600 ms show as
        // 5 and 4400 ms as 4.
        countDownTimer = new CountDownTimer(this.countdownSeconds * 1000, 1) {
            public void onTick(long millisUntilFinished) {
                skipBt.setText(String.format("\u70b9\u51fb\u8df3\u8fc7 %d", Math.round(millisUntilFinished / 1000f)));
            }

            @Override
            public void onFinish() {
                skipBt.setText(String.format("\u70b9\u51fb\u8df3\u8fc7 %d", 0));
                // If the activity already paused or navigation already started, canJump is true
                // and the finish only updates the label.
                if (!canJump) {
                    startMainActivity();
                }
            }
        }.start();
    }

    @Override
    public void initListener() {
        skipBt.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_launcher_ad_time_bt) {
            // The timer is cancelled first so that onFinish cannot call startMainActivity again
            // after the skip.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            startMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the countdown and sets canJump, so nothing navigates while the
        // activity is in the background.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        canJump = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return the countdown is not resumed: the label shows 0 and the main screen opens
        // after a 300 ms delay.
        skipBt.setText(String.format("\u70b9\u51fb\u8df3\u8fc7 %d", 0));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        },300);
    }

    private void startMainActivity() {
        // Disabling the skip button stops a second tap from starting the main activity twice while
        // this one finishes.
        canJump = true;
        skipBt.setEnabled(false);
        // The "result" extra this activity received is passed through unchanged to the main
        // activity; it is null if the launching intent carried none.
        Result result = (Result) super.getIntent().getSerializableExtra("result");
        Intent intent = new Intent(this, MsgjMainActivity.class);
        intent.putExtra("result", result);
        super.startActivity(intent);
        // Finishing removes the ad from the back stack, so pressing back on the main screen does
        // not return here.
        super.finish();
    }

    // Back and home keys are swallowed while the ad is showing.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        startDownTime();
        // Returning false leaves the failure to Glide's normal handling; the countdown still
        // starts, so a failed image does not stall the launch.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        startDownTime();
        // Returning false lets Glide set the image into bgIv as usual.
        return false;
    }
}
