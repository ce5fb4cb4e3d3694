/*
 * Red packet reward: type selects the unit and number is the amount. For example, type 1 with
 * number 88 means 88 fen, which is 0.88 yuan.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

/**
 * 领取红包结果：type为1时number为现金（分），否则为积分
 */
public class RedData implements Serializable {
    private int type;
    private int number;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
