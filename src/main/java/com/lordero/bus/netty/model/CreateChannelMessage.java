package com.lordero.bus.netty.model;

/**
 * desc   : 创建关联MsgChannel的消息
 */
public class CreateChannelMessage extends BaseMessage {

    public CreateChannelMessage() {
        super.setMsgType(3);
    }
}
