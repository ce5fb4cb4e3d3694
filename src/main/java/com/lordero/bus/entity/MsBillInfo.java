/*
 * One ride bill row with int codes, an amount and display strings. Each code gives a meaning to 1
 * only, and every other value falls into the other case.
 */
package com.lordero.bus.entity;

/**
 * 眉山乘车账单
 */
public class MsBillInfo {
    /**
     * The default 0 when the field is missing counts as a top-up, not a ride charge.
     */
    private int orderType;//1乘车扣费，其它充值
    /**
     * Integer fen, so the value 150 shows as 1.50 yuan after dividing by 100.
     */
    private int money;//金额（分）
    /**
     * As with orderType, 0 falls into the delayed case.
     */
    private int feeState;//1及时付款，其它延时付款
    private String carNum;//车牌号
    private String lineName;//线路名
    /**
     * Stored as the text received, with no date parsing.
     */
    private String payTime;//付款时间
    private String describe;//描述

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getFeeState() {
        return feeState;
    }

    public void setFeeState(int feeState) {
        this.feeState = feeState;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
