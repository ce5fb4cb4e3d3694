/*
 * Coupon channel collection: a list of CouponCategoryInfo plus a topurl string, both null until
 * set. The list reference is stored and returned as given.
 */
package com.lordero.bus.entity;

import java.util.List;

/**
 * 优惠券频道集合
 */

public class CouponCategoryList {
    private List<CouponCategoryInfo> list;
    private String topurl;

    public List<CouponCategoryInfo> getList() {
        return list;
    }

    public void setList(List<CouponCategoryInfo> list) {
        this.list = list;
    }

    public String getTopurl() {
        return topurl;
    }

    public void setTopurl(String topurl) {
        this.topurl = topurl;
    }
}
