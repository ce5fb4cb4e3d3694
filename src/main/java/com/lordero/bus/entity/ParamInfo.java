/*
 * Holds four int switches and counts whose defaults come from field initializers. An instance
 * built without calling the setters keeps those values, so convertNum starts at 100 rather than at
 * Java's default of 0.
 */
package com.lordero.bus.entity;

public class ParamInfo {
    private int isShared = 0;//是否启用我乘公交，默认初始0 关闭
    private int isConvert = 0;//是否启用金币兑换功能，默认初始0 关闭
    /**
     * A setter can store 0 or a negative value here, because nothing in this class limits it.
     */
    private int convertNum = 100;//金币兑换1元所需要的金币数量
    private int isNewUserPresented = 0;//是否启用新用户送金币功能，是否送乘车金币 默认0 送金币

    public int getConvertNum() {
        return convertNum;
    }

    public void setConvertNum(int convertNum) {
        this.convertNum = convertNum;
    }

    public int getIsConvert() {
        return isConvert;
    }

    public void setIsConvert(int isConvert) {
        this.isConvert = isConvert;
    }

    public int getIsShared() {
        return isShared;
    }

    public void setIsShared(int isShared) {
        this.isShared = isShared;
    }

    public int getIsNewUserPresented() {
        return isNewUserPresented;
    }

    public void setIsNewUserPresented(int isNewUserPresented) {
        this.isNewUserPresented = isNewUserPresented;
    }
}
