/*
 * Wraps the FAQ entries in a single list field, which is null until set.
 */
package com.lordero.bus.entity;

import java.util.List;

/**
 * 常见问题列表
 */
public class FaqListInfo {
    private List<FaqInfo> list;

    public List<FaqInfo> getList() {
        return list;
    }

    public void setList(List<FaqInfo> list) {
        this.list = list;
    }
}
