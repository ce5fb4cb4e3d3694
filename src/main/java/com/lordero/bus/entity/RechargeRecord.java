/*
 * Generic page wrapper that the paged list classes extend. list holds this page's items of type T,
 * and the two ints describe the paging reported by the server.
 */
package com.lordero.bus.entity;

import java.util.List;

/**
 * 分页记录，T为条目类型
 */
public class RechargeRecord<T> {
    /**
     * Null when the response has no list, and empty when the page has no items; callers should
     * handle both.
     */
    private List<T> list;
    private int pageIndex;//当前页
    private int pageCount;//总页数

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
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
