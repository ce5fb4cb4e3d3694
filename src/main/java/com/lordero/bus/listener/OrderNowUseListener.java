/*
 * Callback that hands back the selected coupons as a map keyed by string.
 */
package com.lordero.bus.listener;

import com.lordero.bus.entity.CouponInfo;

import java.util.HashMap;

public interface OrderNowUseListener {
    //回调已选择的优惠券
    void getSelectCoupons(HashMap<String,CouponInfo> selectCoupons);
}
