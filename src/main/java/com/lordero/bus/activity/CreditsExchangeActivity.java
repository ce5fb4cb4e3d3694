/*
 * Shows the user's points, how many free ride vouchers they can exchange for, and sends the
 * exchange request. setIntegralTagText derives every displayed number from the conversion rate in
 * ParamInfo and the cached user's points. The exchange button asks for confirmation before calling
 * the presenter, and a successful reply stores the new balance from the server and calls
 * setIntegralTagText again to refresh the screen.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.ParamInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.CreditsExchangePresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 功能:积分兑换免费乘车券
 */
public class CreditsExchangeActivity extends BaseMvpActivity<IBaseView, CreditsExchangePresenter> implements IBaseView {

    private TextView consumeNumberTv, convertNumberTv, integralTagTv,nowIntegralTv;
    private Button convertBt;
    private ImageButton leftIb;

    @Override
    public void initViews() {
        consumeNumberTv = (TextView) findViewById(R.id.activity_credits_exchange_consume_number_tv);
        convertNumberTv = (TextView) findViewById(R.id.activity_credits_exchange_convert_number_tv);
        integralTagTv = (TextView) findViewById(R.id.activity_credits_exchange_integral_tag_tv);
        nowIntegralTv = (TextView) findViewById(R.id.activity_credits_exchange_now_integral_tv);
        convertBt = (Button) findViewById(R.id.activity_credits_exchange_convert_bt);
        // Needed for the ClickableSpan appended in setIntegralTagText to receive taps.
        integralTagTv.setMovementMethod(LinkMovementMethod.getInstance());
        TextView headerTv = (TextView) findViewById(R.id.header_layout_content_tv);
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        leftIb.setImageResource(R.mipmap.back_icon);
        headerTv.setText("积分兑换");
        setIntegralTagText();
    }

    private void setIntegralTagText() {
        String tagStr;
        ParamInfo paramInfo = Tools.findParamInfo();
        int convertNum = paramInfo.getConvertNum();
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        // Groups thousands and drops trailing zeros: 12345 points show as "12,345".
        NumberFormat nf = new DecimalFormat("#,###.####");
        nowIntegralTv.setText(nf.format(userInfo.getIntegral()));
        // Below the rate nothing can be exchanged: with a rate of 100 and 30 points, the tag shows
        // 70 still needed, both counts show 0 and the button is disabled.
        if (userInfo.getIntegral() < convertNum) {
            tagStr = "距离兑换乘车券还差<font color='#C51724'>" + (convertNum - userInfo.getIntegral()) + "</font>积分哦！";
            consumeNumberTv.setText(0 + "分");
            convertNumberTv.setText(0 + "张");
            convertBt.setEnabled(false);
        } else {
            // Whole vouchers only: 250 points at a rate of 100 gives floor(2.5) = 2 vouchers
            // consuming 200 points.
            int voucherCount = (int) Math.floor((userInfo.getIntegral() / (float) convertNum));
            tagStr = "您的积分可兑换<font color='#C51724'>" + voucherCount + "</font>张乘车券哦！";
            consumeNumberTv.setText(voucherCount * convertNum + "分");
            convertNumberTv.setText(voucherCount + "张");
            // An isConvert of 0 disables the button with a not-started label; any other value
            // enables it.
            if(paramInfo.getIsConvert() == 0){
                convertBt.setText("活动未开始");
                convertBt.setEnabled(false);
            }else{
                convertBt.setText("立即兑换");
                convertBt.setEnabled(true);
            }
        }
        // The HTML text ends with an opening bracket; the clickable rule link and the closing
        // bracket are appended afterwards as separate spans, since Html.fromHtml cannot attach a
        // ClickableSpan.
        tagStr += "<br/>积满" + convertNum + "积分可兑换1张免费乘车券。查看《";
        integralTagTv.setText(Html.fromHtml(tagStr));
        SpannableString spannableString = new SpannableString("积分获取规则");
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Calling super first keeps the link's default styling, such as the underline, and
                // only the colour is changed.
                ds.setColor(Color.BLUE);

            }

            @Override
            public void onClick(View view) {
                WebInfo webInfo = new WebInfo("巴士生活社区内容管理", "file:///android_asset/integration_rule.html");
                Intent intent = new Intent(BusApp.mContext, NetWebActivity.class);
                // The start goes through the application context rather than an activity, which
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("webInfo", webInfo);
                BusApp.mContext.startActivity(intent);
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        integralTagTv.append(spannableString);
        integralTagTv.append("》");
    }

    @Override
    public void initListener() {
        leftIb.setOnClickListener(new ClickListener());
        convertBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_credits_exchange_convert_bt) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您确定要用积分兑换乘车券吗?");
            builder.setCancelable(false);
            // A null listener just dismisses the dialog.
            builder.setNegativeButton("稍后再说", null);
            builder.setPositiveButton("立即兑换", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mPresenter.convertIntegral();
                }
            });
            builder.show();
        }
    }

    @Override
    public void findDataCallBack(Result resultValue, Object object) {
        // Success needs status, code 101 and non-empty data, where the data is the new point
        // balance; non-numeric data would make Integer.parseInt throw.
        if (resultValue.getStatus() == Constants.SUCCESS && resultValue.getCode() == 101 && !StringUtils.isEmpty(resultValue.getData())) {
            UIHelper.showToast(resultValue, "兑换成功,乘车券已放入钱包!");
            UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
            // The balance is stored in the cached user first, because setIntegralTagText reads it
            // back from UserManager.
            userInfo.setIntegral(Integer.parseInt(resultValue.getData()));
            UserManager.Companion.getInstance().setUserInfo(userInfo);
            setIntegralTagText();
        } else {
            UIHelper.showToast(resultValue, "兑换免费乘车券失败,请稍后重试!");
        }
    }

    /**
     * 创建具体子类继承的P层
     */
    @Override
    public CreditsExchangePresenter createPresenter() {
        return new CreditsExchangePresenter();
    }


    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_credits_exchange);
    }
}
