/*
 * Key and value strings for one request parameter. Both are set once in the constructor, and there
 * are no setters, so the pair is fixed after construction.
 */
package com.lordero.bus.entity;

/**
 * 请求参数键值对
 */
public class NormalParam {
    private String key;
    private String value;

    public NormalParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
