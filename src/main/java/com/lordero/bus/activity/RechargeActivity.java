/*
 * Runs the e-bus-card recharge screen: it shows the wallet balance and starts a payment for a
 * chosen area and amount. The balance is fetched through the presenter on first display, on
 * pull-to-refresh and on onRestart. A pay tap goes through checkAndPay, which requires both radio
 * selections and sends users with iread 0 to ReadClauseActivity. Otherwise confirmPay maps the
 * selections to an area id and amount tier and asks for confirmation before calling wxPay. Every
 * presenter result returns to findDataCallBack, which uses the result tag to either display the
 * balance or pass the order parameters to WXpayUtils.
 */
package com.lordero.bus.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.entity.WXPay;
import com.lordero.bus.entity.WalletInfo;
import com.lordero.bus.manager.AreaManager;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MyInfoPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.WXpayUtils;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseMvpActivity<IBaseView, MyInfoPresenter> implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, IBaseView {

    private SwipeRefreshLayout refreshLayout;
    private View contentView;
    private View balanceView;
    private TextView balanceTv;
    private ImageButton leftIb;
    private RadioGroup moneySelectRg;
    private RadioGroup areaSelectRg;
    private Button alipayBt;
    private Button wxBt;

    @Override
    protected void onMyCreate(Bundle args) {
        super.setContentView(R.layout.activity_recharge);
        // Clears any stored app id so an earlier value does not remain until a new order response
        // writes it again.
        Tools.removeBusLiftSp("wxAppId");
    }

    @Override
    public void initViews() {
        refreshLayout = super.findViewById(R.id.activity_recharge_refresh_layout);
        moneySelectRg = super.findViewById(R.id.activity_recharge_money_select_rg);
        areaSelectRg = super.findViewById(R.id.activity_recharge_area_select_rg);
        contentView = super.findViewById(R.id.activity_recharge_content_layout);
        balanceView = super.findViewById(R.id.activity_recharge_balance_layout);
        balanceTv = super.findViewById(R.id.activity_recharge_balance_tv);
        leftIb = super.findViewById(R.id.header_layout_left_operate_ib);
        TextView headerTv = super.findViewById(R.id.header_layout_content_tv);
        alipayBt = super.findViewById(R.id.activity_recharge_alipay_bt);
        wxBt = super.findViewById(R.id.activity_recharge_wechat_bt);
        leftIb.setImageResource(R.mipmap.back_icon);
        headerTv.setText("电子公交卡充值中心");
        // The first load passes true so the presenter shows its loading dialog.
        findBalance(true);
    }

    @Override
    public void initListener() {
        balanceView.setOnClickListener(new ClickListener());
        alipayBt.setOnClickListener(new ClickListener());
        leftIb.setOnClickListener(new ClickListener());
        wxBt.setOnClickListener(new ClickListener());
        refreshLayout.setOnRefreshListener(this);
        contentView.setOnTouchListener(this);
    }

    @Override
    public void onRefresh() {
        // The pull gesture already shows the spinner, so no loading dialog is requested.
        findBalance(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the balance when the user comes back, for example from the clause screen,
        // wallet details or the payment app.
        this.findBalance(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true only for ACTION_DOWN makes contentView claim the gesture, while every
        // later event in it is reported as not consumed.
        return event.getAction() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_recharge_alipay_bt) {        //支付宝支付
            // One button passes payType 2 and the other passes 1, and both follow the same
            // validation path.
            this.checkAndPay(2);
        } else if (v.getId() == R.id.activity_recharge_wechat_bt) {   //微信支付
            this.checkAndPay(1);
        } else if (v.getId() == R.id.activity_recharge_balance_layout) {     //电子卡详情
            // Area id 2 opens RsWalletDetailsActivity, and any other id opens
            // MsWalletDetailsActivity.
            int areaId = AreaManager.getInstance().getAreaId();
            Class clazz = areaId == 2 ? RsWalletDetailsActivity.class : MsWalletDetailsActivity.class;
            super.startActivity(new Intent(this, clazz));
        }
    }

    private void checkAndPay(int payType) {
        int areaCheckId = this.areaSelectRg.getCheckedRadioButtonId();
        // RadioGroup returns -1 when nothing is checked.
        if (areaCheckId == -1) {
            UIHelper.showToast("请选择充值区域!");
            return;
        }
        int amountCheckId = this.moneySelectRg.getCheckedRadioButtonId();
        if (amountCheckId == -1) {
            UIHelper.showToast("请选择充值金额!");
            return;
        }
        int iRead = UserManager.getInstance().getUserInfo().getIread();
        // A user who has not accepted the clause is only redirected, and no payment starts. After
        // accepting, the user must tap pay again.
        if (iRead == 0) {  //未阅读过电子公交卡充值责任协议
            super.startActivity(new Intent(this, ReadClauseActivity.class));
        } else {
            this.confirmPay(payType, areaCheckId, amountCheckId);
        }
    }

    /**
     * 查询用户余额
     */
    private void findBalance(boolean showLoadingDlg) {
        mPresenter.findMyWallet(showLoadingDlg);
    }

    /**
     * 调用微信充值
     */
    private void confirmPay(int payType, int areaCheckId, int amountCheckId) {
        String areaName = null;
        // Starts at area id 1, and only the third area button changes it to 2. An unmatched id
        // leaves areaName null.
        int areaId = 1;
        if (areaCheckId == R.id.activity_recharge_area_dp_rb) {
            areaName = "东坡区";
        } else if (areaCheckId == R.id.activity_recharge_area_ps_rb) {
            areaName = "彭山区";
        } else if (areaCheckId == R.id.activity_recharge_area_rs_rb) {
            areaName = "仁寿县";
            areaId = 2;
        }
        // Tiers 1 to 4 follow the 5, 10, 20 and 50 buttons in order; for example, the 20 button
        // gives tier 3. The tier, not a currency amount, is what reaches wxPay.
        int amountTier = 1;
        if (amountCheckId == R.id.activity_recharge_money_5_rb) {
            amountTier = 1;
        } else if (amountCheckId == R.id.activity_recharge_money_10_rb) {
            amountTier = 2;
        } else if (amountCheckId == R.id.activity_recharge_money_20_rb) {
            amountTier = 3;
        } else if (amountCheckId == R.id.activity_recharge_money_50_rb) {
            amountTier = 4;
        }
        // Final copies are needed because the anonymous dialog listener captures them.
        final int finalAreaId = areaId;
        final int finalAmount = amountTier;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示！");
        // Renders the chosen area name in red, followed by a red warning that cards from different
        // areas are not interchangeable.
        builder.setMessage(Html.fromHtml("确定要充值到<font color='#C51724'>" + areaName + "</font>公交电子卡吗？<p/><font color='#C51724'>特别提醒：各区域电子公交卡不通用！</font>"));
        builder.setCancelable(false);
        // A null listener just dismisses the dialog.
        builder.setNegativeButton("稍后再说", null);
        builder.setPositiveButton("马上充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                mPresenter.wxPay(userInfo, finalAreaId, finalAmount);
            }
        });
        builder.show();
    }

    @Override
    public void findDataCallBack(Result result, Object objFlag) {
        // Success requires the SUCCESS status, code 101 and non-empty data together; anything else
        // falls to the error toasts below.
        if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101 && !StringUtils.isEmpty(result.getData())) {
            if ("findMyWallet".equals(result.getTag())) {
                WalletInfo wallet = new Gson().fromJson(result.getData(), WalletInfo.class);
                // cashfee is parsed as a count of hundredths and divided by 100. For example,
                // "1234" becomes 12.34, which is formatted to two decimals.
                double fee = Double.parseDouble(wallet.getCashfee());
                balanceTv.setText("¥" + String.format("%.2f", (fee / 100)) + "元");
            } else if ("wxPay".equals(result.getTag())) {
                try {
                    JSONObject obj = new JSONObject(result.getData());
                    // optString yields empty strings for missing keys, so only malformed JSON
                    // reaches the catch.
                    String appId = obj.optString("appid");
                    String nonceStr = obj.optString("partnerid");
                    String prepayId = obj.optString("prepayid");
                    String pkg = obj.optString("package");
                    String appKey = obj.optString("appkey");
                    WXPay wxpay = new WXPay(appId, pkg, nonceStr, prepayId, appKey);
                    // The app id is saved under the same key cleared in onMyCreate before the
                    // payment is launched.
                    Tools.updateBusLiftSp("wxAppId", wxpay.getAppid());
                    new WXpayUtils(wxpay).Pay();
                } catch (JSONException e) {
                    UIHelper.showToast(result, "获取订单失败,请稍后重试!");
                }
            }
        } else {
            if ("findMyWallet".equals(result.getTag())) {
                UIHelper.showToast(result, "查询余额失败,请重试!");
            } else {
                UIHelper.showToast(result, "获取订单失败,请稍后重试!");
            }
        }
        // Runs after every result, success or failure, so the pull-to-refresh spinner always
        // stops.
        this.setRefreshing(refreshLayout, false);
    }

    /**
     * 改变SwipeRefreshLayout上箭头转动效果
     *
     * @param refreshing 是否开始转动箭头
     */
    private void setRefreshing(final SwipeRefreshLayout swipeLayout, final boolean refreshing) {
        // Posting to the view's queue applies the change on the UI thread once the current work
        // finishes. A true value would also start another onRefresh.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(refreshing);
                if (refreshing) {
                    onRefresh();
                }
            }
        });
    }

    @Override
    public MyInfoPresenter createPresenter() {
        return new MyInfoPresenter();
    }
}
