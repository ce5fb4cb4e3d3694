/*
 * Order confirmation screen: the user types a spend amount, can pick one merchant coupon and one
 * general coupon in a bottom dialog, sees the discounted settlement, and submits the order. The
 * current coupon choice lives only as the tag of useCouponTv. Any edit of the amount clears that
 * tag, so coupons must be chosen again for the new amount. CouponSelectListener loads the
 * merchant's coupons through CouponPresenter and hands the dialog's selection back through
 * getSelectCoupons, which drops coupons that don't apply and stores the result. Submit reads the
 * tag, recomputes the amount to pay, and sends it through OrderConfirmationPresenter;
 * findDataCallBack reports the outcome.
 */
package com.lordero.bus.activity.commerce;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordero.bus.activity.BaseActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.adapter.CouponGroupAdapter;
import com.lordero.bus.dialog.BottomDialog;
import com.lordero.bus.entity.CouponInfo;
import com.lordero.bus.entity.CouponList;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.UserInfo;
import com.lordero.bus.listener.BaseListener;
import com.lordero.bus.listener.OrderNowUseListener;
import com.lordero.bus.manager.UserManager;
import com.lordero.bus.mvp.BaseMvpActivity;
import com.lordero.bus.mvp.presenter.CouponPresenter;
import com.lordero.bus.mvp.presenter.OrderConfirmationPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单确认页
 */
public class OrderConfirmationActivity extends BaseMvpActivity<IBaseView, OrderConfirmationPresenter> implements TextWatcher, OrderNowUseListener, IBaseView {
    /**
     * Keys of every selected-coupon map read and written here, and, in this order, the group list
     * given to CouponGroupAdapter.
     */
    private static final String MERCHANT_COUPON_KEY = "商家优惠券", GENERAL_COUPON_KEY = "商场通用券";
    /**
     * Comes from the "mId" intent extra, -1 when it is absent; used both to load usable coupons
     * and to place the order.
     */
    private int merchantId;
    private EditText remarkEt, moneyEt1;
    private ImageButton leftIb;
    private TextView settlementTv, useCouponTv, nameTv, phoneTv;
    private Button submitBt;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_confirmation);
    }

    @Override
    public void initViews() {
        settlementTv = (TextView) findViewById(R.id.activity_order_confirmation_settlement_tv);
        useCouponTv = (TextView) findViewById(R.id.activity_order_confirmation_use_coupon_tv);
        submitBt = (Button) findViewById(R.id.activity_order_confirmation_submit_bt);
        remarkEt = (EditText) findViewById(R.id.activity_order_confirmation_remark_et);
        moneyEt1 = (EditText) findViewById(R.id.activity_order_confirmation_money_et1);
        phoneTv = (TextView) findViewById(R.id.activity_order_confirmation_phone_tv);
        nameTv = (TextView) findViewById(R.id.activity_order_confirmation_name_tv);

        merchantId = getIntent().getIntExtra("mId", -1);
        leftIb = (ImageButton) findViewById(R.id.header_layout_left_operate_ib);
        TextView headTV = (TextView) findViewById(R.id.header_layout_content_tv);
        String merchantName = getIntent().getStringExtra("mName");
        UserInfo userInfo = UserManager.Companion.getInstance().getUserInfo();
        leftIb.setImageResource(R.mipmap.icon_back2);
        phoneTv.setText(userInfo.getPhone());
        headTV.setText("订单确认");
        nameTv.setText(merchantName);
    }

    @Override
    public void initListener() {
        useCouponTv.setOnClickListener(new BaseActivity.ClickListener());
        submitBt.setOnClickListener(new BaseActivity.ClickListener());
        leftIb.setOnClickListener(new BaseActivity.ClickListener());
        // The activity is its own TextWatcher, so every change of the amount runs
        // beforeTextChanged and afterTextChanged below.
        moneyEt1.addTextChangedListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        int resId = view.getId();
        if (resId == R.id.activity_order_confirmation_use_coupon_tv) {
            // Null when nothing has been chosen yet or after the amount was edited; passed into
            // the dialog so it can start from the previous choice.
            HashMap<String, CouponInfo> selectCouponMap = (HashMap<String, CouponInfo>) useCouponTv.getTag();
            BottomDialog dialog = BottomDialog.create(getSupportFragmentManager());
            dialog.setViewListener(new CouponSelectListener(this, dialog, merchantId, selectCouponMap));
            dialog.setLayoutRes(R.layout.dialog_my_usable_coupon);
            dialog.setDimAmount(0.4f);
            dialog.show();

        } else if (view.getId() == R.id.activity_order_confirmation_submit_bt) {
            String totalMoney = moneyEt1.getText().toString();
            String remark = remarkEt.getText().toString();
            if (StringUtils.isEmpty(totalMoney)) {
                UIHelper.showToast("请输入消费金额!");
                return;
            }
            // This recomputation uses the map already pruned by getSelectCoupons, so a
            // full-reduction coupon whose threshold wasn't met is no longer in it.
            HashMap<String, CouponInfo> mCouponMap = (HashMap<String, CouponInfo>) useCouponTv.getTag();
            try {
                double mTotalMoney = Double.parseDouble(totalMoney), mPayMoney = mTotalMoney; //要支付的费用
                if (mTotalMoney <= 0) {
                    UIHelper.showToast("请输入消费金额!");
                    return;
                }
                CouponInfo merchantCoupon = null, generalCoupon = null;
                if (mCouponMap != null) {
                    merchantCoupon = mCouponMap.get(MERCHANT_COUPON_KEY);
                    generalCoupon = mCouponMap.get(GENERAL_COUPON_KEY);
                    if (merchantCoupon != null) { //有商家优惠券时
                        // Example with total 100: full-reduction 80/20 gives 80; a cash coupon of
                        // 30 gives 70; discount 8 gives 8 / 10.0 * 100 = 80.
                        if ("满减券".equals(merchantCoupon.getCsettype())) {
                            if (mPayMoney >= merchantCoupon.getCmaxmoney()) {
                                mPayMoney -= merchantCoupon.getCmoney();
                            }
                        } else if ("现金券".equals(merchantCoupon.getCsettype())) {
                            mPayMoney -= merchantCoupon.getCmoney();
                        } else if ("折扣券".equals(merchantCoupon.getCsettype())) {
                            mPayMoney = merchantCoupon.getCdiscount() / 10.0 * mPayMoney;
                        }
                    }
                    // The general coupon is subtracted only while something is still left to pay,
                    // after the merchant coupon; e.g. 80 minus a general 10 gives 70.
                    if (generalCoupon != null && mPayMoney > 0) {
                        mPayMoney -= generalCoupon.getCmoney();
                    }
                }
                // A coupon worth more than the remaining amount would make the payment negative,
                // so it is clamped to zero.
                if (mPayMoney <= 0) {
                    mPayMoney = 0;
                }
                // Id 0 tells the presenter that no coupon of that kind is used.
                int merchantCouponId = merchantCoupon == null ? 0 : merchantCoupon.getId();
                int generalCouponId = generalCoupon == null ? 0 : generalCoupon.getId();
                mPresenter.orderConfirmation(merchantCouponId, generalCouponId, merchantId, mTotalMoney, mPayMoney, remark);
            } catch (Exception e) {
                UIHelper.showToast("消费金额输入不合法!");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every edit, so coupons chosen for the old amount can never stay applied to a
        // new amount whose thresholds they may not meet.
        useCouponTv.setTag(null);
        settlementTv.setText(null);
        useCouponTv.setText("未使用");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String totalMoney = moneyEt1.getText().toString();
        if (StringUtils.isEmpty(totalMoney)) {
            settlementTv.setText(null);
            return;
        }
        // Shows the raw amount with zero discount until coupons are chosen. An unparsable amount
        // clears the settlement text.
        try {
            // Shows the plain amount with a discount of zero, e.g. "12.5" shows 12.50元 and 已优惠
            // 0.00元.
            String str = "<big>" + String.format("%.2f", Double.parseDouble(totalMoney)) + "</big>元<br/>已优惠<font color='red'>";
            str += String.format("%.2f", 0f) + "</font>元";
            settlementTv.setText(Html.fromHtml(str));
        } catch (NumberFormatException e) {
            settlementTv.setText(null);
        }
    }


    /**
     * Called from the dialog's confirm button. The tag is cleared first, so each early return
     * leaves no coupon selected; only the end of the try block stores the map.
     */
    @Override
    public void getSelectCoupons(HashMap<String, CouponInfo> selectCouponMap) {
        useCouponTv.setTag(null);
        useCouponTv.setText("未使用");
        String totalMoney = moneyEt1.getText().toString();
        if (StringUtils.isEmpty(totalMoney)) {
            UIHelper.showToast("请输入消费金额!");
            return;
        }
        try {
            double mTotalMoney = Double.parseDouble(totalMoney);
            double mPayMoney = mTotalMoney; //要支付的费用
            if (mTotalMoney <= 0) {
                UIHelper.showToast("请输入消费金额!");
                return;
            }
            if (selectCouponMap != null) {
                CouponInfo merchantCoupon = selectCouponMap.get(MERCHANT_COUPON_KEY);
                CouponInfo generalCoupon = selectCouponMap.get(GENERAL_COUPON_KEY);
                if (merchantCoupon != null) {
                    if ("满减券".equals(merchantCoupon.getCsettype())) {
                        if (mPayMoney >= merchantCoupon.getCmaxmoney()) {
                            // Labels cut amounts to int, so a coupon of 19.9 shows as 19.
                            useCouponTv.setText("满" + (int) merchantCoupon.getCmaxmoney() + "减" + (int) merchantCoupon.getCmoney() + "优惠券");
                            mPayMoney -= merchantCoupon.getCmoney();
                        } else { //无效优惠券,不满足使用条件
                            // Removing the unmet coupon keeps it out of the stored tag and out of
                            // submit. A general coupon alone still goes on; with nothing else the
                            // user is told and nothing is kept.
                            selectCouponMap.remove(MERCHANT_COUPON_KEY);
                            if (generalCoupon == null) {
                                UIHelper.showToast("优惠券未达到使用条件!");
                                return;
                            }
                        }
                    } else if ("现金券".equals(merchantCoupon.getCsettype())) {
                        useCouponTv.setText((int) merchantCoupon.getCmoney() + "现金优惠券");
                        mPayMoney -= merchantCoupon.getCmoney();
                    } else if ("折扣券".equals(merchantCoupon.getCsettype())) {
                        useCouponTv.setText(merchantCoupon.getCdiscount() + "折扣券");
                        // cdiscount is read in tenths: 8.5 means paying 85 percent.
                        mPayMoney = merchantCoupon.getCdiscount() / 10.0 * mPayMoney;
                    }
                }
                if (generalCoupon != null) {
                    if (mPayMoney > 0) {
                        String str = useCouponTv.getText().toString();
                        String s2 = (int) generalCoupon.getCmoney() + "通用券";
                        // The general coupon label replaces "未使用" when no merchant coupon set a
                        // label, otherwise it is appended after a comma.
                        if ("未使用".equals(str)) {
                            useCouponTv.setText(s2);
                        } else {
                            useCouponTv.append("，" + s2);
                        }
                        mPayMoney -= generalCoupon.getCmoney();
                    } else { //无效优惠券,不满足使用条件
                        // Dropped when the merchant coupon already brought the payment to zero or
                        // below, so it isn't spent on nothing.
                        selectCouponMap.remove(GENERAL_COUPON_KEY);
                    }
                }
                // Example: total 100, cash 30 and general 10 show 60.00元 to pay and 40.00元 saved;
                // when the payment reaches zero or below, 0.00 to pay and the whole total as
                // saved.
                String str = "<big>" + String.format("%.2f", mPayMoney <= 0 ? 0 : mPayMoney) + "</big>元<br/>已优惠<font color='red'>";
                str += String.format("%.2f", mPayMoney <= 0 ? mTotalMoney : (mTotalMoney - mPayMoney)) + "</font>元";
                settlementTv.setText(Html.fromHtml(str));
            }
            // A null map stores a null tag and leaves the settlement text unchanged.
            useCouponTv.setTag(selectCouponMap);
        } catch (Exception e) {
            UIHelper.showToast("消费金额输入不合法!");
        }
    }

    @Override
    public OrderConfirmationPresenter createPresenter() {
        return new OrderConfirmationPresenter();
    }

    /**
     * Called after a successful order so the placed order can't be edited or sent again.
     */
    private void disableWidgets() {
        useCouponTv.setEnabled(false);
        remarkEt.setEnabled(false);
        submitBt.setEnabled(false);
        moneyEt1.setEnabled(false);
    }

    @Override
    public void findDataCallBack(Result value, Object object) {
        // Success needs both SUCCESS status and code 101; the response data is shown as the amount
        // to pay the merchant.
        if (value.getStatus() == Constants.SUCCESS && value.getCode() == 101) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("下单成功,请联系商家付款" + value.getData() + "元!");
            builder.setPositiveButton("确定", null);
            builder.setCancelable(false);
            disableWidgets();
            builder.show();
        } else {
            UIHelper.showToast(value, "下单失败,请稍后重试!");
        }
    }

    /**
     * View logic for the coupon bottom dialog. It shows the merchant's usable coupons in two
     * always-expanded groups and returns the adapter's selection to the host, which must implement
     * OrderNowUseListener because the constructor casts to it.
     */
    static class CouponSelectListener extends BaseListener<IBaseView, CouponPresenter> implements BottomDialog.ViewListener, IBaseView, ExpandableListView.OnGroupClickListener {
        private final int merchantId;
        private final BottomDialog bottomDialog;
        private OrderNowUseListener nowUseListener;
        private final HashMap<String, CouponInfo> selectCoupons;
        private CouponGroupAdapter baseAdapter;
        private View loadView, confirmView;
        private ExpandableListView dataLv;

        public CouponSelectListener(AppCompatActivity activity, BottomDialog dialog, int shopId, HashMap<String, CouponInfo> selectCoupons) {
            super(activity);
            merchantId = shopId;
            bottomDialog = dialog;
            this.selectCoupons = selectCoupons;
            nowUseListener = (OrderNowUseListener) mActivity;
        }

        @Override
        public CouponPresenter createPresenter() {
            return new CouponPresenter();
        }

        /**
         * The loading view is hidden on every reply. The toast covers a failed request and a reply
         * in which both lists are null.
         */
        @Override
        public void findDataCallBack(Result value, Object object) {
            loadView.setVisibility(View.GONE);
            if (value.getStatus() == Constants.SUCCESS && value.getCode() == 101) {
                CouponList couponList = new Gson().fromJson(value.getData(), CouponList.class);
                if (couponList != null && (couponList.getList() != null || couponList.getList2() != null)) {
                    HashMap<String, List<CouponInfo>> childMap = new HashMap<>();
                    childMap.put(MERCHANT_COUPON_KEY, couponList.getList());
                    childMap.put(GENERAL_COUPON_KEY, couponList.getList2());
                    baseAdapter.onRefresh(childMap);
                    // childMap always holds the two keys, so this expands groups 0 and 1.
                    for (int i = 0, size = childMap.size(); i < size; i++) {
                        dataLv.expandGroup(i);
                    }
                    return;
                }
            }
            UIHelper.showToast("没有找到可使用的优惠券!");
        }

        /**
         * Wires the inflated dialog layout. The adapter is created before the coupon request,
         * because findDataCallBack refreshes baseAdapter.
         */
        @Override
        public void bindView(View view) {
            dataLv = (ExpandableListView) view.findViewById(R.id.dialog_my_usable_coupon_data_elv);
            loadView = view.findViewById(R.id.dialog_my_usable_coupon_loading_pb);
            confirmView = view.findViewById(R.id.dialog_my_usable_coupon_confirm_bt);
            baseAdapter = new CouponGroupAdapter(getKeys(), selectCoupons);
            dataLv.setAdapter(baseAdapter);
            dataLv.setGroupIndicator(null);
            initListener();
            mPresenter.userGetCouponByMerchant(merchantId);
        }

        private List<String> getKeys() {
            List<String> value = new ArrayList<>();
            value.add(MERCHANT_COUPON_KEY);
            value.add(GENERAL_COUPON_KEY);
            return value;
        }

        private void initListener() {
            confirmView.setOnClickListener(this);
            dataLv.setOnGroupClickListener(this);
        }

        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_my_usable_coupon_confirm_bt) {
                // The host may still prune this map against the entered amount before storing it.
                HashMap<String, CouponInfo> map = baseAdapter.getSelectCoupons();
                if (null != nowUseListener) nowUseListener.getSelectCoupons(map);
                bottomDialog.dismiss();
            }
        }

        /**
         * Returning true consumes group clicks, so the groups expanded after loading can't be
         * collapsed.
         */
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    }
}
