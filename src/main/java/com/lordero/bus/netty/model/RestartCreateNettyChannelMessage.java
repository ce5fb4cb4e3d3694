/*
 * Carries the msgType on which NettyClientHandler sends the channel creation message again.
 */
package com.lordero.bus.netty.model;

import com.lordero.bus.utils.Constants;

/**
 * desc   : 通知客户端重新创建netty通道
 */
public class RestartCreateNettyChannelMessage extends BaseMessage {

    public RestartCreateNettyChannelMessage() {
        super.setMsgType(Constants.RESTARTCREATECHANNER);
    }
}
