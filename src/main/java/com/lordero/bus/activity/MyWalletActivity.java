/*
 * Shows the user's wallet: card balance, red-packet balance and number of riding cards. It loads
 * when views are set up, again on restart and on pull-down. findMyWallet forwards a flag to
 * MyInfoPresenter: true from initViews and onRestart, false from a swipe. The answer returns
 * through findDataCallBack, which parses a WalletInfo, fills the three texts and stops the
 * spinner. The card row opens RechargeActivity and the bill row opens RsWalletDetailsActivity.
 */
package com.lordero.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.WalletInfo;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.MyInfoPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseMvpActivity<IBaseView,MyInfoPresenter> implements
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener, IBaseView{

    private TextView ridingCardTv;
    private TextView eCardTv;
    private TextView redPackTv;
    private View contentView;
    private View eCardView;
    private SwipeRefreshLayout refreshLayout; // 刷新控件
    private ImageButton leftIb;
    private View billView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_my_wallet);
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) super.findViewById(R.id.activity_my_wallet_refresh_layout);
        ridingCardTv = (TextView) super.findViewById(R.id.activity_my_wallet_riding_card_tv);
        redPackTv = (TextView) super.findViewById(R.id.activity_my_wallet_red_package_tv);
        eCardTv = (TextView) super.findViewById(R.id.activity_my_wallet_e_card_tv);
		leftIb = (ImageButton) super.findViewById(R.id.header_layout_left_operate_ib);
        final TextView centerTitle = (TextView) super.findViewById(R.id.header_layout_content_tv);
        contentView = super.findViewById(R.id.activity_my_wallet_content_layout);
        eCardView = super.findViewById(R.id.activity_my_wallet_e_card_layout);
        billView = super.findViewById(R.id.activity_my_wallet_bill_layout);
		leftIb.setImageResource(R.mipmap.back_icon);
        centerTitle.setText(R.string.my_wallet);
        findMyWallet(true);
    }

    @Override
    public void initListener() {
        eCardView.setOnClickListener(new ClickListener());
        billView.setOnClickListener(new ClickListener());
		leftIb.setOnClickListener(new ClickListener());
        refreshLayout.setOnRefreshListener(this);
        contentView.setOnTouchListener(this);
    }

    @Override
    public void onRefresh() {
        findMyWallet(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back to this stopped screen, for example from recharge, so the
        // shown balances are queried again.
        findMyWallet(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming ACTION_DOWN makes the content view the target for the rest of that gesture.
        // All other actions return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_my_wallet_e_card_layout) {
            super.startActivity(new Intent(this, RechargeActivity.class));
        } else if (v.getId() == R.id.activity_my_wallet_bill_layout) {
            super.startActivity(new Intent(this, RsWalletDetailsActivity.class));
        }
    }

    /**
     * 查询用户钱包
     */
    private void findMyWallet(boolean flag) {
        mPresenter.findMyWallet(flag);
    }

    @Override
    public void findDataCallBack(Result resultInfo, Object oj) {
        // Success needs status SUCCESS, code 101 and non-empty data; otherwise a toast is shown.
        // Either way the spinner is turned off.
        if (resultInfo.getStatus() == Constants.SUCCESS && resultInfo.getCode() == 101 && !StringUtils.isEmpty(resultInfo.getData())) {
            WalletInfo mWalletInfo = new Gson().fromJson(resultInfo.getData(), WalletInfo.class);
            refreshData(mWalletInfo);
        } else {
            UIHelper.showToast(resultInfo, "查询余额失败,请重试!");
        }
        setRefreshing(refreshLayout, false);
    }

    /**
     * 刷新数据
     */
    private void refreshData(WalletInfo mWalletInfo) {
		// Amounts arrive as strings in hundredths and are shown with two decimals, so "1234" is
		// displayed as "¥12.34元". A non-numeric string makes parseDouble throw.
		double mCashfee=Double.parseDouble(mWalletInfo.getCashfee());
        eCardTv.setText("¥" + String.format("%.2f", mCashfee/100) + "元");
		double mMdegree=Double.parseDouble(mWalletInfo.getMdegree());
		redPackTv.setText("¥" + String.format("%.2f", mMdegree/100) + "元");
        // The card count is shown as returned, followed by "张".
        ridingCardTv.setText(mWalletInfo.getCaroll() +"张");
    }

    /**
     * 设置正在刷新
     *
     * @param mSRLayout
     *            加载控件
     * @param refreshing
     *            加载状态
     */
    private void setRefreshing(final SwipeRefreshLayout mSRLayout, final boolean refreshing) {
        // In this screen setRefreshing is only called with false, so the onRefresh branch never
        // runs here.
        mSRLayout.post(new Runnable() {
            @Override
            public void run() {
                mSRLayout.setRefreshing(refreshing);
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
