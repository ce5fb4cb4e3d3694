package com.lordero.bus.entity;

import java.util.List;

/**
 * 优惠券分页列表
 * list为商家券（或查询结果），list2为通用券；两者都可能为空。
 */
public class CouponList {
    private List<CouponInfo> list;
    private List<CouponInfo> list2;
    private int pageIndex;//当前页
    private int pageCount;//总页数

    public List<CouponInfo> getList() {
        return list;
    }

    public void setList(List<CouponInfo> list) {
        this.list = list;
    }

    public List<CouponInfo> getList2() {
        return list2;
    }

    public void setList2(List<CouponInfo> list2) {
        this.list2 = list2;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
