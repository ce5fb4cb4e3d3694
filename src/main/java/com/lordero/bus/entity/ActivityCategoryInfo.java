/*
 * Category name for activity merchants; Serializable, so it can travel in an Intent or Bundle.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

/**
 * 活动商家分类
 */
public class ActivityCategoryInfo implements Serializable {
    private String cname;//分类名

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
