package com.lordero.bus.netty.model;

/**
 * desc   : 通道创建成功
 */
public class CreateNettyChannelSuccessMessage extends BaseMessage {

    public CreateNettyChannelSuccessMessage() {
        super.setMsgType(4);
    }
}
