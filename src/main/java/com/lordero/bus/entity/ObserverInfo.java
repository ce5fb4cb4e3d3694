/*
 * Notification payload: an int type and an untyped object. The object's real class depends on the
 * type, so receivers must cast it.
 */
package com.lordero.bus.entity;

/**
 * 观察者通知信息：type 1线路车辆推送，2切换地区/退出登录，3拖动开关，4公交云圈新消息
 */
public class ObserverInfo {
    private int type;
    private Object object;

    public ObserverInfo(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
