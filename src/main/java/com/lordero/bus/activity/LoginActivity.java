/*
 * Signs the user in either with a phone number plus an SMS code or through WEIXIN authorization
 * via the Umeng share API, then stores the returned user and closes. Phone login runs in three
 * hops: a click asks SMSSDK to send or check a code, the registered eventHandler turns the SDK's
 * answer into a Message on mHandler, and handleMessage starts the 60-second resend countdown or
 * asks LoginPresenter.phoneLogin for the account. Presenter answers come back through
 * findDataCallBack, which dispatches on the result tag. The phone and WEIXIN routes converge on
 * message 292 (set RESULT_OK and finish) or 291 (toast and reset). The SMS handler is registered
 * in onResume and unregistered in onPause, so SDK answers are only handled while the screen is in
 * front.
 */
package com.lordero.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.listener.NoDoubleClickListener;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.LoginPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseMvpActivity<IBaseView, LoginPresenter> implements Handler.Callback, UMAuthListener, IBaseView {

    private EditText mPhoneEt;
    private EditText mCodeEt;
    private TextView mSendTv;
    /**
     * Resend countdown; it is recreated on each successful code request and cancelled in onPause
     * so it stops ticking once the screen is paused.
     */
    private CountDownTimer countDownTimer;
    private ViewGroup contentVg;
    /**
     * Read from the "isExit" extra; when true the back button is hidden, the title is centred and
     * a successful login also opens MsgjMainActivity before finishing.
     */
    private boolean isExit;
    private ImageButton leftIb;
    private CheckBox checkBox;
    private Button mSubmitBt;
    private Button mWxLoginBt;
    /**
     * Created in initViews with this activity as its callback, so SDK and presenter outcomes
     * posted to it end up in handleMessage.
     */
    private Handler mHandler;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        TextView mAgreementTv = super.findViewById(R.id.activity_login_xieyi_zhengce_tv);
        checkBox = super.findViewById(R.id.activity_login_xieyi_zhengce_cb);
        contentVg = super.findViewById(R.id.activity_login_content_layout);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        mPhoneEt = super.findViewById(R.id.activity_login_phone_et);
        mSubmitBt = super.findViewById(R.id.activity_login_submit_bt);
        mCodeEt = super.findViewById(R.id.activity_login_code_et);
        mSendTv = super.findViewById(R.id.activity_login_send_tv);
        mWxLoginBt = super.findViewById(R.id.activity_login_wx_bt);

        isExit = super.getIntent().getBooleanExtra("isExit", false);
        leftIb.setImageResource(R.mipmap.back_icon);
        leftIb.setVisibility(isExit ? View.GONE : View.VISIBLE);
        int heightPixels = super.getResources().getDisplayMetrics().heightPixels;
        // Pushes the form down by 35% of the screen height, e.g. a 2000-pixel-tall screen gives a
        // 700-pixel top padding.
        contentVg.setPadding(0, (int) (heightPixels * 0.35F), 0, 0);

        // Prefills the phone field from the stored user, if there is one, so a returning user only
        // needs a new code.
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        if (userInfo != null)
            mPhoneEt.setText(userInfo.getPhone());

        initAgreement(mAgreementTv, R.color.default_color);

        contentTv.setText(R.string.app_name);
        // afterEvent posts straight to this handler, so it has to exist before any SMS answer can
        // arrive.
        mHandler = new Handler(this);
        if (isExit) {
            // With the back button gone under isExit, the header title is centred horizontally
            // instead.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

    }

    /**
     * 设置TextView前景色和点击事件
     *
     * @param textView TextView
     * @param colorId  颜色id
     */
    public void initAgreement(TextView textView, int colorId) {
        // Turns the two 4-character keywords in the agreement text into links; each span runs from
        // indexOf(keyword) to 4 characters later, matching the keyword length.
        String tvContentStr = textView.getText().toString();
        SpannableString style = new SpannableString(tvContentStr);
        int color = ContextCompat.getColor(BusApp.mContext, colorId);

        TxtClickListener clickListener = new TxtClickListener("用户协议", "http://forum.example/yhxy.html");
        style.setSpan(new Clickable(clickListener, color), tvContentStr.indexOf("用户协议"), tvContentStr.indexOf("用户协议") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TxtClickListener clickListener1 = new TxtClickListener("隐私政策", "http://forum.example/yszc.html");
        style.setSpan(new Clickable(clickListener1, color), tvContentStr.indexOf("隐私政策"), tvContentStr.indexOf("隐私政策") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);

        textView.setMovementMethod(LinkMovementMethod.getInstance());//不设置 没有点击事件
        textView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
    }

    /**
     * Span that forwards taps to a View.OnClickListener and draws its text underlined in the given
     * colour rather than the default link colour.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private final int color;

        public Clickable(View.OnClickListener l, int color) {
            mListener = l;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);//设置下划线
            ds.setColor(color);//设置字体颜色
        }
    }

    @Override
    protected void onResume() {
        // Registering on each resume pairs with the unregister in onPause, so the callback is
        // attached exactly while the screen is in front.
        initSmsHandler();
        super.onResume();
    }

    @Override
    public void initListener() {
        mWxLoginBt.setOnClickListener(new ClickListener());
        mSubmitBt.setOnClickListener(new ClickListener());
        mSendTv.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Send-code branch: only an 11-character phone passes; the label then stays disabled with
        // a busy text until afterEvent reports back and either the countdown starts or an error
        // re-enables it.
        if (v.getId() == R.id.activity_login_send_tv) {
            String phone = mPhoneEt.getText().toString();
            if (phone == null || phone.length() != 11) {
                UIHelper.showToast(R.string.phone_format_title);
                return;
            }

            mSendTv.setEnabled(false);
            mSendTv.setText("获取中...");
            SMSSDK.getVerificationCode("86", phone);
        } else if (v.getId() == R.id.activity_login_submit_bt) {

            // Submit branch checks the agreement box, an 11-character phone and a 4-character
            // code, in that order; the dialog shown below is dismissed on the 291 or 292 path.
            if (!checkBox.isChecked()) {
                UIHelper.showToast("请先同意用户协议和隐私政策");
                return;
            }

            String phone = mPhoneEt.getText().toString();
            String code = mCodeEt.getText().toString();
            if (phone == null || phone.length() != 11) {
                UIHelper.showToast(R.string.phone_format_title);
                return;
            }
            if (code == null || code.length() != 4) {
                UIHelper.showToast(R.string.code_format_title);
                return;
            }
            showDialog();
            // The SMS check is only the first step: a successful answer arrives as
            // EVENT_SUBMIT_VERIFICATION_CODE in handleMessage, which then calls the presenter.
            SMSSDK.submitVerificationCode("86", phone, code);
        } else if (v.getId() == R.id.activity_login_wx_bt) {
            if (!checkBox.isChecked()) {
                UIHelper.showToast("请先同意用户协议和隐私政策");
                return;
            }

            // WEIXIN branch: with the client installed, user info is requested and the answer
            // arrives in onComplete, onError or onCancel on this activity.
            UMShareAPI shareAPI = UMShareAPI.get(BusApp.mContext);
            if (shareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                shareAPI.setShareConfig(config);
                shareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
            } else {
                UIHelper.showToast("没有检测到微信客户端!");
            }
        }
    }

    private void initSmsHandler() {
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * Translates SMSSDK answers into messages: a completed event is posted with the event id as
     * what, so handleMessage can tell a sent code from a verified one; every failure becomes what
     * 291, with obj set to a readable text only when the error message is JSON carrying "status"
     * and "detail".
     */
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                mHandler.sendEmptyMessage(event);
            } else {
                String err = ((Throwable) data).getMessage();
                if (!StringUtils.isEmpty(err) && err.contains("status") && err.contains("detail")) {
                    try {
                        JSONObject jsonObject = new JSONObject(err);
                        int status = jsonObject.optInt("status");
                        Message msg = new Message();
                        // Listed status values get their own texts and any other status falls back
                        // to the phone-format text; if parsing throws or the keys are absent, 291
                        // goes out with no obj and handleMessage shows the network-error text.
                        if (status == 603) {
                            msg.obj = "请填写正确的手机号码";
                        } else if (status == 468) {
                            msg.obj = getString(R.string.code_error_title);
                        } else if (status == 477) {
                            msg.obj = getString(R.string.find_code_error);
                        } else if (status == 457) {
                            msg.obj = "手机号码格式错误";
                        } else {
                            msg.obj = getResources().getString(R.string.phone_format_title);
                        }
                        msg.what = 291;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(291);
                    }
                } else {
                    mHandler.sendEmptyMessage(291);
                }
            }
        }
    };

    /**
     * Cancels any running countdown first so two timers never write the label at once, then counts
     * down 60 seconds in 1-second ticks.
     */
    private void setDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder: 45,999 ms left shows "45s后重发"; the label
                // stays disabled until onFinish restores it.
                mSendTv.setText((millisUntilFinished / 1000) + "s后重发");
                mSendTv.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mSendTv.setText(R.string.send_code);
                mSendTv.setEnabled(true);
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            //验证码发送成功
            setDownTimer();
        } else if (msg.what == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            // The phone is read again from the field and handed to the presenter; its answer
            // returns through findDataCallBack with tag "phoneLogin".
            String phone = mPhoneEt.getText().toString();
            mPresenter.phoneLogin(phone, false);
        } else if (msg.what == 291) {
            String info = msg.obj == null ? super.getString(R.string.network_error_title) : msg.obj.toString();
            // For the code-error text the send label is left alone, so a running countdown
            // continues and the user can retype the code; every other error re-enables sending at
            // once.
            if (!super.getString(R.string.code_error_title).equals(info)) {
                mSendTv.setText(R.string.send_code);
                mSendTv.setEnabled(true);
            }
            UIHelper.showToast(info);
            dismissDialog();
        } else if (msg.what == 292) {
            // 292 comes from phoneLogin or wxLogin after the user has been stored: with isExit the
            // main screen is opened first, then RESULT_OK tells the caller the login succeeded.
            dismissDialog();
            if (isExit) {
                super.startActivity(new Intent(this, MsgjMainActivity.class));
            }
            super.setResult(Activity.RESULT_OK);
            super.finish();
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the countdown, detaches the SMS callback and resets the send
        // label, so a returning user starts with an enabled button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        SMSSDK.unregisterEventHandler(eventHandler);
        mSendTv.setText(R.string.send_code);
        mSendTv.setEnabled(true);
        super.onPause();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        UIHelper.log("授权开始");
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // Runs after WEIXIN authorization succeeds; uid, name, gender and iconurl are wrapped in a
        // WxParam for the presenter, whose answer comes back with tag "wxLogin".
        showDialog();
        String uid = map.get("uid");//账号id
        String name = map.get("name");
        String gender = map.get("gender");//性别
        String iconUrl = map.get("iconurl");//头像地址
        UIHelper.log("授权成功:" + uid);
        mPresenter.wxLogin(new LoginPresenter.WxParam(uid, name, gender, iconUrl));
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // No dialog is open at this point, since only onComplete shows it.
        UIHelper.log("授权失败:" + throwable.getMessage());
        UIHelper.showToast("授权失败!");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        UIHelper.log("授权取消");
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Tags other than "phoneLogin" and "wxLogin" are ignored.
        if ("phoneLogin".equals(result.getTag())) {
            phoneLogin(result);
        } else if ("wxLogin".equals(result.getTag())) {
            wxLogin(result, obj);
        }
    }

    private void phoneLogin(Result result) {
        // Success needs Constants.SUCCESS, code 101 and non-empty data; the data is parsed as a
        // UserInfo and stored, and the phone typed in the field is used for the analytics sign-in
        // and push alias before 292 is posted; anything else posts 291 with no reason text.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            String data = result.getData();
            if (!StringUtils.isEmpty(data)) {
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(data, UserInfo.class);
                String phone = mPhoneEt.getText().toString();
                UserManager.Companion.getInstance().setUserInfo(userInfo);
                MobclickAgent.onProfileSignIn(phone);
                Tools.setJpushAlias(phone);
                mHandler.sendEmptyMessage(292);
            } else {
                mHandler.sendEmptyMessage(291);
            }
        } else {
            mHandler.sendEmptyMessage(291);
        }
    }

    private void wxLogin(Result result, Object obj) {
        // Same success test as phoneLogin, but the phone comes from the parsed user; empty data on
        // a successful answer sends the user to PhoneBindingActivity with the WxParam from obj and
        // type 1, under request code 1000, instead of failing.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
            String data = result.getData();
            if (!StringUtils.isEmpty(data)) {
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(data, UserInfo.class);
                String phone = userInfo.getPhone();
                UserManager.Companion.getInstance().setUserInfo(userInfo);
                MobclickAgent.onProfileSignIn(phone);
                Tools.setJpushAlias(phone);
                mHandler.sendEmptyMessage(292);
            } else {
                dismissDialog();
                Intent intent = new Intent(this, PhoneBindingActivity.class);
                intent.putExtra("wxParam", (LoginPresenter.WxParam) obj);
                intent.putExtra("type", 1);
                super.startActivityForResult(intent, 1000);
            }
        } else {
            mHandler.sendEmptyMessage(291);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the binding screen (request 1000) completes the login, with the same
        // isExit and RESULT_OK steps as message 292.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (isExit) {
                super.startActivity(new Intent(this, MsgjMainActivity.class));
            }
            super.setResult(Activity.RESULT_OK);
            super.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 协议点击事件
     */
    public class TxtClickListener extends NoDoubleClickListener {

        public String title;
        public String webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            // Starts from the application context rather than an Activity, which is why
            // FLAG_ACTIVITY_NEW_TASK is set, as Android requires outside an Activity context.
            Intent intent = new Intent(BusApp.mContext, NetWebActivity.class);
            WebInfo o = new WebInfo(title, webUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("webInfo", o);
            BusApp.mContext.startActivity(intent);
        }
    }
}
