/*
 * Verifies a phone number by SMS code, then acts according to the intent's "type". Type 1 binds
 * the number to a WeChat login, type 2 confirms the current number, and type 3 saves a new one.
 * The SMS SDK handler is registered in onResume and unregistered in onPause. Its callbacks and
 * presenter replies become Handler messages, handled by handleMessage on the thread that created
 * mHandler in initViews. Message 291 reports an error as a toast, and 292 finishes with RESULT_OK.
 * Type 2 starts this same screen with type 3 and passes its OK result back through
 * onActivityResult.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.TypeValue;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.LoginPresenter;
import com.lordero.bus.mvp.presenter.PhoneBindingPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PhoneBindingActivity extends BaseMvpActivity<IBaseView, PhoneBindingPresenter> implements IBaseView, Handler.Callback {

    private EditText mPhoneEt;
    private EditText mCodeEt;
    private TextView mSendTv;
    private Button mSubmitBt;
    private CountDownTimer countDownTimer;
    private Handler mHandler;
    /**
     * Used only by type 1, where it goes to findUserByWx together with the verified phone number.
     */
    private LoginPresenter.WxParam wxParam;
    /**
     * Defaults to 0 when the extra is absent, and 0 matches none of the three branches.
     */
    private int type;
    private ImageButton leftIb;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_phone_binding);
    }

    @Override
    public PhoneBindingPresenter createPresenter() {
        return new PhoneBindingPresenter();
    }

    @Override
    protected void initViews() {
        wxParam = (LoginPresenter.WxParam) super.getIntent().getSerializableExtra("wxParam");
        type = super.getIntent().getIntExtra("type", 0);

        mSendTv = super.findViewById(R.id.activity_phone_binding_send_code_tv);
        mSubmitBt = super.findViewById(R.id.activity_phone_binding_submit_bt);
        mPhoneEt = super.findViewById(R.id.activity_phone_binding_mobile_et);
        mCodeEt = super.findViewById(R.id.activity_phone_binding_code_et);
        TextView contentTv = super.findViewById(R.id.header_layout_content_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);

        String content = null;
        if (type == 1) {
            content = "手机号码绑定";
        } else if (type == 2) {
            content = "原号码验证";
        } else if (type == 3) {
            content = "新号码绑定";
        }
        leftIb.setImageResource(R.mipmap.back_icon);
        mHandler = new Handler(this);
        mSubmitBt.setText(content);
        contentTv.setText(content);

        // For type 2, the field holds the stored user's phone and is locked, so the code can only
        // go to the current number.
        if (type == 2) {
            UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            mPhoneEt.setText(userInfo.getPhone());
            mPhoneEt.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        // Registration here is paired with the unregister call in onPause, so SMS events are
        // received only while this screen is resumed.
        initSmsHandler();
        super.onResume();
    }

    /**
     * 初始化短信sms回调
     */
    private void initSmsHandler() {
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * 短信回调
     */
    EventHandler eventHandler = new EventHandler() {

        // On success, the SMS event code itself becomes the message what, letting handleMessage
        // tell "code sent" from "code verified". On failure, data is cast to a Throwable whose
        // message may hold JSON with status and detail.
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                mHandler.sendEmptyMessage(event);
            } else {
                Throwable throwable = (Throwable) data;
                String message = throwable.getMessage();
                // Messages lacking either "status" or "detail" are not parsed. They send 291
                // without obj, which handleMessage shows as the network error string.
                if (StringUtils.isEmpty(message) || (!message.contains("status") || !message.contains("detail"))) {
                    mHandler.sendEmptyMessage(291);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(throwable.getMessage());
                    int status = object.optInt("status");
                    Message msg = new Message();
                    // Known statuses get their specific texts; any other status, or a JSON parse
                    // failure, falls back to a generic message.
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
            }
        }
    };

    @Override
    public void initListener() {
        mSubmitBt.setOnClickListener(new ClickListener());
        mSendTv.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.activity_phone_binding_submit_bt) {
            String phone = mPhoneEt.getText().toString();
            String vcode = mCodeEt.getText().toString();
            // Both submit and send require exactly 11 characters in the phone field, and submit
            // also needs a code of exactly 4 characters. The country code is fixed at "86".
            if (phone == null || phone.length() != 11) {
                UIHelper.showToast(R.string.phone_format_title);
            } else {
                if (vcode == null || vcode.length() != 4) {
                    UIHelper.showToast(R.string.code_format_title);
                } else {
                    showDialog();
                    SMSSDK.submitVerificationCode("86", phone, vcode);
                }
            }
        } else if (viewId == R.id.activity_phone_binding_send_code_tv) {
            String phone = mPhoneEt.getText().toString();
            if (phone == null || phone.length() != 11) {
                UIHelper.showToast(R.string.phone_format_title);
            } else {
                // The button stays disabled until the countdown finishes, an error other than a
                // wrong code arrives, or onPause resets it.
                mSendTv.setEnabled(false);
                mSendTv.setText("获取中...");
                SMSSDK.getVerificationCode("86", phone);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when type 2 starts the type-3 step. This screen finishes
        // whatever the result and forwards RESULT_OK only when the child returned it.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                super.setResult(RESULT_OK);
            }
            super.finish();
        }
    }

    private void setDownTimer() {
        // Cancelling any earlier timer stops two timers from writing the same label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Counts down 60 s in 1 s ticks. With 42,500 ms left, the label reads "42s后重发", because
        // integer division drops the fraction.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mSendTv.setText(millisUntilFinished / 1000 + "s后重发");
                mSendTv.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mSendTv.setText(R.string.send_code);
                mSendTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the countdown and restores the send button, so it is usable
        // again on return.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        SMSSDK.unregisterEventHandler(eventHandler);
        mSendTv.setText(R.string.send_code);
        mSendTv.setEnabled(true);
        super.onPause();
    }

    @Override
    public void findDataCallBack(Result result, Object param) {
        // Presenter replies are routed by their tag; a reply with any other tag is ignored.
        if ("findUserByWx".equals(result.getTag())) {
            findUserByWx(result);
        } else if ("updatePhoneBinding".equals(result.getTag())) {
            updatePhoneBinding(result);
        }
    }

    private void findUserByWx(Result result) {
        // Requires success status, code 101 and non-empty data; any other reply becomes a 291
        // message with no text, shown as the network error.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
            UserInfo userInfo = new Gson().fromJson(result.getData(), UserInfo.class);
            String phone = mPhoneEt.getText().toString();
            // Stores the returned user, signs the analytics profile and sets the push alias with
            // the entered phone, then message 292 closes the screen with RESULT_OK.
            UserManager.Companion.getInstance().setUserInfo(userInfo);
            MobclickAgent.onProfileSignIn(phone);
            Tools.setJpushAlias(phone);
            mHandler.sendEmptyMessage(292);
        } else {
            mHandler.sendEmptyMessage(291);
        }
    }

    private void updatePhoneBinding(Result result) {
        if (result.getStatus() == Constants.SUCCESS) {
            if (result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
                TypeValue typeValue = new Gson().fromJson(result.getData(), TypeValue.class);
                // Only a reply of type 4 updates the cached user's phone and push alias before
                // finishing.
                if (typeValue.getType() == 4) {
                    UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
                    userInfo.setPhone(typeValue.getValue());
                    UserManager.Companion.getInstance().setUserInfo(userInfo);
                    Tools.setJpushAlias(userInfo.getPhone());
                    mHandler.sendEmptyMessage(292);
                }
            } else if (result.getCode() == 109) {
                Message msg = new Message();
                msg.obj = "电话号码已被使用!";
                msg.what = 291;
                mHandler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.obj = "换绑手机号码失败!";
            msg.what = 291;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what carries either an SMS SDK event code or one of this class's own codes, 291 for
        // error and 292 for success.
        if (msg.what == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
            // 验证码已发送，开始倒计时
            setDownTimer();
        } else if (msg.what == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
            // 验证码校验通过
            if (type == 1) {
                String phone = mPhoneEt.getText().toString();
                mPresenter.findUserByWx(wxParam, phone);
            } else if (type == 2) {
                Intent intent = new Intent(this, PhoneBindingActivity.class);
                intent.putExtra("type", 3);
                super.startActivityForResult(intent, 1000);
            } else if (type == 3) {
                String phone = mPhoneEt.getText().toString();
                mPresenter.updatePhoneBinding(phone);
            }
        } else if (msg.what == 291) {
            String errorMsg;
            if (msg.obj == null) {
                errorMsg = super.getString(R.string.network_error_title);
            } else {
                errorMsg = msg.obj.toString();
            }
            // A wrong-code error leaves the send button as it is, so the running countdown is not
            // reset. Other errors restore the button so a new code can be requested.
            if (!getString(R.string.code_error_title).equals(errorMsg)) {
                mSendTv.setText(R.string.send_code);
                mSendTv.setEnabled(true);
            }
            UIHelper.showToast(errorMsg);
            dismissDialog();
        } else if (msg.what == 292) {
            super.setResult(RESULT_OK);
            dismissDialog();
            super.finish();
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }
}
