/*
 * Coupon page that adds a second list, list2, beside the inherited list. pageIndex and pageCount
 * apply as in RechargeRecord.
 */
package com.lordero.bus.entity;

import java.util.List;

/**
 * 优惠券分页列表
 * list为商家券（或查询结果），list2为通用券；两者都可能为空。
 */
public class CouponList extends RechargeRecord<CouponInfo> {
    /**
     * Filled independently of list, and null until set.
     */
    private List<CouponInfo> list2;

    public List<CouponInfo> getList2() {
        return list2;
    }

    public void setList2(List<CouponInfo> list2) {
        this.list2 = list2;
    }
}
