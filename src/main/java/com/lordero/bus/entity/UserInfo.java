/*
 * Holds the logged-in user's profile: id, phone, nickname, avatar and cover image addresses, sex,
 * constellation, WeChat open id, points, two int flags and two time strings. It has only getters
 * and setters and checks no value. UserManager saves an instance as Gson JSON in
 * SharedPreferences. Gson uses the field names as JSON keys by default, so renaming a field makes
 * values saved under the old name read back as defaults: null for strings and 0 for ints.
 */
package com.lordero.bus.entity;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * After parsing, 0 means the stored JSON had no id.
     */
    private int id;
    private String phone;//手机号
    private String nickname;//昵称
    private String avatar;//头像
    private String coverImg;//个人主页封面
    private String sex;//性别
    private String constellation;//星座
    private String weChatOpenId;//微信openId
    private int integral;//积分
    private int imark;//1已领取免费乘车券
    private int iread;//0未阅读条款
    /**
     * Both times stay as the server's text and are never parsed here.
     */
    private String signindate;//签到时间
    private String sharetime;//分享时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getWeChatOpenId() {
        return weChatOpenId;
    }

    public void setWeChatOpenId(String weChatOpenId) {
        this.weChatOpenId = weChatOpenId;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getImark() {
        return imark;
    }

    public void setImark(int imark) {
        this.imark = imark;
    }

    public int getIread() {
        return iread;
    }

    public void setIread(int iread) {
        this.iread = iread;
    }

    public String getSignindate() {
        return signindate;
    }

    public void setSignindate(String signindate) {
        this.signindate = signindate;
    }

    public String getSharetime() {
        return sharetime;
    }

    public void setSharetime(String sharetime) {
        this.sharetime = sharetime;
    }
}
