/*
 * Outcome of one network request, or one pushed message. The three constructors fill different
 * subsets: the four-argument form leaves msg null, and the push form leaves tag null and status 0.
 * A pushed Result therefore never meets the status 292 success test.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

/**
 * 网络请求返回结果
 * status 292 并且 code 101 为成功；data 为服务器返回的数据文本，msg 为服务器提示信息。
 * Serializable，可作为 Intent 的 "result" 参数传递。
 */
public class Result implements Serializable {
    /**
     * Identifies which request produced this result.
     */
    private String tag;//请求标识
    private int status;//请求状态
    private int code;//业务编码
    private String data;//返回数据
    private String msg;//提示信息

    public Result() {
    }

    /**
     * msg is not taken here; setMsg fills it.
     */
    public Result(String tag, int status, int code, String data) {
        this.tag = tag;
        this.status = status;
        this.code = code;
        this.data = data;
    }

    /**
     * 推送消息：code 为消息类型，data 为消息内容
     */
    public Result(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
