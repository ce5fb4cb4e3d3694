/*
 * Plays a red-packet video ad from the packet's URL, then runs a countdown. When the countdown
 * ends, the draw button is enabled. Drawing returns RESULT_OK to the caller if the user is logged
 * in, and opens login otherwise. A playback error swaps in a default image, releases the player
 * and starts the countdown at once. The player pauses and resumes with the activity and is
 * released on destroy.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.RedPacket;
import com.lordero.bus.utils.Constants;
import com.lordero.bus.utils.SDCard;
import com.lordero.bus.utils.UIHelper;
import com.umeng.socialize.UMShareAPI;

import java.io.File;

/**
 * 红包视频广告播放界面
 * 
 */
public class RedAdVideoActivity extends BaseActivity implements SurfaceHolder.Callback, IAliyunVodPlayer.OnErrorListener, IAliyunVodPlayer.OnLoadingListener, IAliyunVodPlayer.OnCompletionListener {

	private Button drawRedPacketBt;
	private Button recFriendBt;
	private SurfaceView mSurfaceView;
	private ImageButton leftIb;
	private TextView proTv;
	private View videoView;
	private View defaultIv;

	private AliyunVodPlayer aliyunVodPlayer;
	private TextView drawTimeTv;
	private CountDownTimer countDownTimer;

	private View videoProView;
	private RedPacket redPacket;

	@Override
	protected void onMyCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_red_ad_video);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		// The launching intent must carry a RedPacket under "redPacket". Its name, URL and show
		// time drive the title, the player and the countdown.
		redPacket = (RedPacket) super.getIntent().getSerializableExtra("redPacket");
		drawRedPacketBt = (Button) super.findViewById(R.id.activity_red_ad_draw_red_bt);
		leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
		drawTimeTv = (TextView) super.findViewById(R.id.activity_red_ad_draw_time_tv);
		recFriendBt = (Button) super.findViewById(R.id.activity_red_ad_rec_friend_bt);
		TextView titleTv = (TextView) super.findViewById(R.id.header_layout_content_tv);
		mSurfaceView = (SurfaceView) super.findViewById(R.id.activity_red_ad_video_sv);
		proTv = (TextView) super.findViewById(R.id.activity_red_ad_video_pro_tv);
		videoProView = super.findViewById(R.id.activity_red_ad_video_pro_view);
		videoView = super.findViewById(R.id.activity_red_ad_video_view);
		defaultIv = super.findViewById(R.id.activity_red_ad_default_iv);
		leftIb.setImageResource(R.mipmap.back_icon);
		titleTv.setText(redPacket.getName());
		// initListener registers callbacks on this player, so it depends on this having run first.
		initAliVcMediaPlayer();
	}

	/**
	 * 初始化阿里云视频播放
	 */
	private void initAliVcMediaPlayer() {
		aliyunVodPlayer = new AliyunVodPlayer(BusApp.mContext);
		aliyunVodPlayer.setDisplay(mSurfaceView.getHolder());

		// 使用带参数的构建方法生成要播放的视频
		AliyunLocalSource.AliyunLocalSourceBuilder sourceBuilder = new AliyunLocalSource.AliyunLocalSourceBuilder();
		sourceBuilder.setSource(redPacket.getRedUrl());

		// 设置视频缓存的路径
		if (SDCard.SDCardExist() && UIHelper.isGetWritePermission()) {
			File file = new File(SDCard.getSDCardPath(), Constants.CACHE_VIDEO_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			aliyunVodPlayer.setPlayingCache(true, file.getAbsolutePath(), 60 * 60, 100);
		}

		// 设置缩放模式和镜像模式
		aliyunVodPlayer.setVideoScalingMode(IAliyunVodPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
		aliyunVodPlayer.setRenderMirrorMode(IAliyunVodPlayer.VideoMirrorMode.VIDEO_MIRROR_MODE_NONE);

		// 设置亮度
		aliyunVodPlayer.setScreenBrightness(100);

		/**
		 * 不循环播放、自动播放
		 */
		aliyunVodPlayer.setCirclePlay(false);

		aliyunVodPlayer.setAutoPlay(true);
		aliyunVodPlayer.setVolume(100);
		// With auto-play on, playback starts by itself once preparation finishes. No explicit
		// start call is needed.
		aliyunVodPlayer.prepareAsync(sourceBuilder.build());
	}

	/**
	 * 绑定监听器
	 */
	@Override
	public void initListener() {
		drawRedPacketBt.setOnClickListener(new ClickListener());
		recFriendBt.setOnClickListener(new ClickListener());
		leftIb.setOnClickListener(new ClickListener());
		aliyunVodPlayer.setOnCompletionListener(this);
		mSurfaceView.getHolder().addCallback(this);
		aliyunVodPlayer.setOnLoadingListener(this);
		aliyunVodPlayer.setOnErrorListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	protected void onDelayClick(View view) {
		switch (view.getId()) {
		case R.id.activity_red_ad_draw_red_bt:
			if (UIHelper.checkUserLogin()) {
				// RESULT_OK tells the calling screen that a logged-in user chose to draw the
				// packet.
				setResult(RESULT_OK);
				super.finish();
			} else {
				UIHelper.startLoginActivity();
			}
			break;
		case R.id.activity_red_ad_rec_friend_bt:
			UIHelper.msgjShare(mActivity);
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * @param millis
	 *            毫秒
	 */
	private void setTimer(long millis) {
		// Cancelling the old timer first means only one countdown writes to the label.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		drawTimeTv.setEnabled(true);
		// With an interval of 1 ms, onTick fires as often as the timer allows, so the centisecond
		// digits keep moving.
		countDownTimer = new CountDownTimer(millis, 1) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The display is seconds:centiseconds in two digits each. For example, 12345 ms
				// gives secTens=1, secOnes=2, tenths=3, hundredths=4, shown as "12:34". Values
				// from 100 s upward no longer fit two digits.
				int value = (int) millisUntilFinished;
				int secTens = value / (10 * 1000);
				int belowTenSec = value % (10 * 1000);
				int secOnes = belowTenSec / 1000;
				int belowOneSec = belowTenSec % 1000;
				int tenths = belowOneSec / 100;
				int hundredths = belowOneSec % 100 / 10;
				drawTimeTv.setText(secTens + "" + secOnes + ":" + tenths + "" + hundredths);
			}

			@Override
			public void onFinish() {
				drawTimeTv.setText("00:00");
				drawTimeTv.setEnabled(false);
				// The draw button is enabled only here, once the wait is over.
				drawRedPacketBt.setEnabled(true);
			}
		};
		countDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from writing to views of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		releaseVodPlayer();
	}

	private void releaseVodPlayer() {
		if (aliyunVodPlayer != null) {
			aliyunVodPlayer.stop();
			aliyunVodPlayer.release();
			// Setting the field to null makes the surface, pause and resume callbacks skip the
			// released player.
			aliyunVodPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (aliyunVodPlayer != null) {
			aliyunVodPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (aliyunVodPlayer != null) {
			aliyunVodPlayer.surfaceChanged();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onError(int arg0, int arg1, String arg2) {
		// On error the user still gets the countdown and the draw button, with a still image in
		// place of the video.
		defaultIv.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		releaseVodPlayer();
		startDownTime();
	}

	@Override
	public void onLoadStart() {
		videoProView.setVisibility(View.VISIBLE);
		proTv.setText(0 + "%");
	}

	@Override
	public void onLoadEnd() {
		videoProView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadProgress(int arg0) {
		proTv.setText(arg0 + "%");
	}

	@Override
	public void onCompletion() {
		startDownTime();
	}

	/**
	 * 等待领取
	 */
	private void startDownTime() {
		int showTime = redPacket.getShowTime();
		// A show time of 0 falls back to 5 s. For example, 0 becomes 5000 ms and 8 becomes 8000
		// ms.
		if (showTime == 0) {
			showTime = 5;
		}
		setTimer(showTime * 1000);
	}

	/***
	 * 友盟回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the share SDK, so shares started by the recommend button can
		// finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (aliyunVodPlayer != null) {
			aliyunVodPlayer.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (aliyunVodPlayer != null) {
			aliyunVodPlayer.resume();
		}
	}
}
