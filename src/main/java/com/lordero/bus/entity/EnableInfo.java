/*
 * Pairs a drag on/off flag with the page type it targets. Both are set in the constructor and can
 * be changed through setters.
 */
package com.lordero.bus.entity;

/**
 * 控制页面拖动的开关：type 1商家信息页，2优惠券页
 */
public class EnableInfo {
    private boolean enable;
    private int type;

    public EnableInfo(boolean enable, int type) {
        this.enable = enable;
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
