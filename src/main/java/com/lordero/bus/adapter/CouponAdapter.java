/*
 * Shows coupons as list rows and handles each row's action button. getView formats the expiry date
 * and picks the button text, colour and status image from the claim state (lqstate 0 to 3). It
 * fills the amount or discount area from the coupon type and shows a footer only under the last
 * row. OperateListener reads the button's current text to choose between claiming through
 * CouponPresenter and using the coupon. On a successful claim, its callback updates the same
 * button, image and CouponInfo in place, so the row looks claimed without reloading the list.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordero.bus.activity.CaptureMicaActivity;
import com.lordero.bus.activity.NetWebActivity;
import com.lordero.bus.activity.R;
import com.lordero.bus.activity.commerce.MerchantInfoActivity;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.CouponInfo;
import com.lordero.bus.entity.Result;
import com.lordero.bus.entity.WebInfo;
import com.lordero.bus.listener.BaseListener;
import com.lordero.bus.mvp.presenter.CouponPresenter;
import com.lordero.bus.mvp.view.IBaseView;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;

import java.util.Date;

public class CouponAdapter extends GeneralAdapter<CouponInfo> {

    /**
     * Merchant id given by the caller; OperateListener compares it with a coupon's mid to decide
     * whether using the coupon opens the scanner.
     */
    private final int merchantId;

    public CouponAdapter(Context context, int merchantId) {
        super(context);
        this.merchantId = merchantId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.coupon_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CouponInfo couponInfo = (CouponInfo) getItem(position);
        // The expiry arrives as "yyyy-MM-dd" and is shown as a Chinese-style date followed by a
        // "valid before" suffix.
        Date date = Tools.getDate(couponInfo.getScsendperiod(), "yyyy-MM-dd");
        String dateStr = Tools.getDateStr("yyyy年MM月dd日", date);
        viewHolder.scsendperiodTv.setText(dateStr + "前有效");
        viewHolder.cremarksTv.setText(couponInfo.getCremarks());
        viewHolder.cnameTv.setText(couponInfo.getCname());
        if (couponInfo.getLqstate() == 0) {
            viewHolder.operateTv.setText("立即领取");
            int cfnumber = couponInfo.getCfnumber();
            int clnumber = couponInfo.getClnumber();
            int progressResId = 0;
            // Percentage of the issued count already claimed, e.g. 30 of 100 gives 30.0 and the 40
            // image. Because this is float division, an issued count of 0 gives NaN or infinity,
            // and both fall through to the 100 image.
            float claimedPercent = (float) clnumber / cfnumber * 100;
            // Buckets round up to the next image: above 0 and below 20 uses 20, 60 up to below 100
            // uses 80, and 100 or more uses 100.
            if (claimedPercent == 0) {
                progressResId = R.mipmap.coupon_pro_0;
            } else if (claimedPercent > 0 && claimedPercent < 20) {
                progressResId = R.mipmap.coupon_pro_20;
            } else if (claimedPercent >= 20 && claimedPercent < 40) {
                progressResId = R.mipmap.coupon_pro_40;
            } else if (claimedPercent >= 40 && claimedPercent < 60) {
                progressResId = R.mipmap.coupon_pro_60;

            } else if (claimedPercent >= 60 && claimedPercent < 100) {
                progressResId = R.mipmap.coupon_pro_80;
            } else {
                progressResId = R.mipmap.coupon_pro_100;
            }

            viewHolder.statusIv.setImageResource(progressResId);
            viewHolder.operateTv.setBackgroundResource(R.drawable.button_bg_fe5810_style);

        } else if (couponInfo.getLqstate() == 1) {
            viewHolder.operateTv.setText("立即使用");
            viewHolder.statusIv.setImageResource(R.mipmap.coupon_obtain);
            viewHolder.operateTv.setBackgroundResource(R.drawable.button_bg_1a7be3_style);
        } else if (couponInfo.getLqstate() == 2) {
            viewHolder.operateTv.setText("已使用");
            viewHolder.statusIv.setImageResource(R.mipmap.coupon_ysy);
            viewHolder.operateTv.setBackgroundResource(R.drawable.button_bg_d5d5d5_style);
        } else if (couponInfo.getLqstate() == 3) {
            viewHolder.operateTv.setText("已过期");
            viewHolder.statusIv.setImageResource(R.mipmap.coupon_ygq);
            viewHolder.operateTv.setBackgroundResource(R.drawable.button_bg_d5d5d5_style);
        }
        // The type string chooses between the amount layout and the discount layout. Amounts are
        // cast to int, so 9.9 shows as 9. Only the full-reduction type shows its spending
        // threshold, while the cash and general types put their own name in cmaxmoneyTv. An
        // unknown type leaves both layouts as previously bound.
        if ("满减券".equals(couponInfo.getCsettype())) {
            viewHolder.discountView.setVisibility(View.GONE);
            viewHolder.moneyView.setVisibility(View.VISIBLE);
            viewHolder.cmoneyTv.setText(String.valueOf((int) couponInfo.getCmoney()));
            viewHolder.cmaxmoneyTv.setText("满" + (int) couponInfo.getCmaxmoney() + "可用");
        } else if ("现金券".equals(couponInfo.getCsettype())) {
            viewHolder.cmaxmoneyTv.setText("现金券");
            viewHolder.discountView.setVisibility(View.GONE);
            viewHolder.moneyView.setVisibility(View.VISIBLE);
            viewHolder.cmoneyTv.setText(String.valueOf((int) couponInfo.getCmoney()));
        } else if ("折扣券".equals(couponInfo.getCsettype())) {
            viewHolder.moneyView.setVisibility(View.GONE);
            viewHolder.discountView.setVisibility(View.VISIBLE);
            viewHolder.discountTv.setText(String.valueOf(couponInfo.getCdiscount()));
        } else if ("通用券".equals(couponInfo.getCsettype())) {
            viewHolder.cmaxmoneyTv.setText("通用券");
            viewHolder.discountView.setVisibility(View.GONE);
            viewHolder.moneyView.setVisibility(View.VISIBLE);
            viewHolder.cmoneyTv.setText(String.valueOf((int) couponInfo.getCmoney()));
        }
        // Footer spacing appears only below the final row.
        viewHolder.bottomView.setVisibility(position + 1 == getCount() ? View.VISIBLE : View.GONE);
        // The listener is rebuilt on each bind so a recycled button acts on the coupon now shown;
        // it also gets this row's statusIv to update after a claim.
        viewHolder.operateTv.setOnClickListener(new OperateListener(couponInfo, context, merchantId, viewHolder.statusIv));
        return convertView;
    }

    static class ViewHolder {
        TextView scsendperiodTv;
        View discountView;
        TextView discountTv;
        TextView cmaxmoneyTv;
        TextView cremarksTv;
        View bottomView;
        View moneyView;
        TextView operateTv;
        TextView cmoneyTv;
        ImageView statusIv;
        TextView cnameTv;

        public ViewHolder(View convertView) {
            scsendperiodTv = (TextView) convertView.findViewById(R.id.coupon_item_scsendperiod_tv);
            discountView = convertView.findViewById(R.id.coupon_item_discount_layout);
            discountTv = (TextView) convertView.findViewById(R.id.coupon_item_discount_tv);
            cmaxmoneyTv = (TextView) convertView.findViewById(R.id.coupon_item_cmaxmoney_tv);
            cremarksTv = (TextView) convertView.findViewById(R.id.coupon_item_cremarks_tv);
            bottomView = convertView.findViewById(R.id.coupon_item_bottom_view);
            moneyView = convertView.findViewById(R.id.coupon_item_money_layout);
            operateTv = (TextView) convertView.findViewById(R.id.coupon_item_operate_tv);
            cmoneyTv = (TextView) convertView.findViewById(R.id.coupon_item_cmoney_tv);
            statusIv = (ImageView) convertView.findViewById(R.id.coupon_item_status_iv);
            cnameTv = (TextView) convertView.findViewById(R.id.coupon_item_cname_tv);
        }
    }

    /**
     * Acts both as the button listener and as an IBaseView paired with a CouponPresenter through
     * BaseListener's type parameters.
     */
    static class OperateListener extends BaseListener<IBaseView, CouponPresenter> implements IBaseView {

        private final CouponInfo couponInfo;
        private final int merchantId;
        private final ImageView statusIv;

        public OperateListener(CouponInfo couponInfo, Context context, int merchantId, ImageView statusIv) {
            // The context must be an AppCompatActivity; otherwise the cast throws.
            super(((AppCompatActivity) context));
            this.couponInfo = couponInfo;
            this.merchantId = merchantId;
            this.statusIv = statusIv;
        }

        @Override
        public void onNoDoubleClick(View v) {
            TextView textView = (TextView) v;
            // Because the choice follows the visible text, the action changes as soon as
            // findDataCallBack rewrites the button, with no rebind needed.
            String operate = textView.getText().toString();
            if ("立即领取".equals(operate)) {
                // The TextView travels with the coupon id; findDataCallBack casts its object
                // argument back to a TextView and updates it.
                mPresenter.userGetCoupon(textView, couponInfo.getId(), true);
            } else if ("立即使用".equals(operate)) {
                // A coupon with no positive merchant id cannot be used from here, so the tap is
                // ignored.
                if(couponInfo.getMid()<=0){
                    return;
                }
                // There are three targets. A coupon of the given merchant whose mtype is not 1
                // opens the scanner with type 2. mtype 1 opens a web page built from the coupon's
                // name and URL. Anything else opens that merchant's page by mId.
                if (couponInfo.getMid() == merchantId && couponInfo.getMtype() != 1) {
                    Intent intent = new Intent(mActivity, CaptureMicaActivity.class);
                    intent.putExtra("type", 2);
                    mActivity.startActivity(intent);
                } else if (couponInfo.getMtype() == 1) {
                    //商户类型为1,打开网页
                    Intent intent = new Intent(mActivity, NetWebActivity.class);
                    intent.putExtra("webInfo", new WebInfo(couponInfo.getMname(), couponInfo.getMwebUrl()));
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, MerchantInfoActivity.class);
                    intent.putExtra("mId", couponInfo.getMid());
                    mActivity.startActivity(intent);
                }

            }

        }

        @Override
        public CouponPresenter createPresenter() {
            return new CouponPresenter();
        }

        @Override
        public void findDataCallBack(Result result, Object o) {
            // Only status SUCCESS together with code 101 counts as a claim. The button, the
            // CouponInfo state and the row image then switch to the claimed look, so a later
            // getView of this coupon shows the same. Any other result shows a toast built from the
            // result, with a retry text as fallback.
            if (result.getStatus() == Constants.SUCCESS && result.getCode() == 101) {
                TextView textView = (TextView) o;
                textView.setText("立即使用");
                couponInfo.setLqstate(1);//1领取状态

                statusIv.setImageResource(R.mipmap.coupon_obtain);
                textView.setBackgroundResource(R.drawable.button_bg_1a7be3_style);
            } else {
                UIHelper.showToast(result, "领取优惠券失败,请稍后重试!");
            }
        }
    }
}
