/*
 * Holds the fields common to every socket message. Gson writes them as the msgType and clientId
 * keys that NettyClientHandler reads back from incoming JSON.
 */
package com.lordero.bus.netty.model;

import java.io.Serializable;

public class BaseMessage implements Serializable {
    /**
     * 客户端身份标识
     */
    private String clientId = Client.Instance().getClientId();

    /**
     * 消息类型
     */
    private int msgType;

    /**
     * 消息来源 0服务端 1 android
     */
    private int sourceType = 1;

    /**
     * Returns the id taken from the Client singleton when the message was built, so messages from
     * one process share it unless setClientId replaces it.
     */
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
