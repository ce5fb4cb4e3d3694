/*
 * Holds one changed profile field as an int type code and its new string value. The code decides
 * which field the value belongs to.
 */
package com.lordero.bus.entity;

/**
 * 用户资料修改结果：type 1星座 2性别 3昵称 4手机号
 */
public class TypeValue {
    private int type;
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
