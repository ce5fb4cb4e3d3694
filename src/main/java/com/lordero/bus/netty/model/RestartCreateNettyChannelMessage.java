package com.lordero.bus.netty.model;

/**
 * desc   : 通知客户端重新创建netty通道
 */
public class RestartCreateNettyChannelMessage extends BaseMessage {

    public RestartCreateNettyChannelMessage() {
        super.setMsgType(5);
    }
}
