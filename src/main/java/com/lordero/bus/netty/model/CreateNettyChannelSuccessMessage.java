/*
 * Carries the msgType that NettyClientHandler answers by pushing the stored tags to the server.
 */
package com.lordero.bus.netty.model;

import com.lordero.bus.utils.Constants;

/**
 * desc   : 通道创建成功
 */
public class CreateNettyChannelSuccessMessage extends BaseMessage {

    public CreateNettyChannelSuccessMessage() {
        super.setMsgType(Constants.CREATECHANNERSUCCESS);
    }
}
