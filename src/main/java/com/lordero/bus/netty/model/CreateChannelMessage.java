/*
 * Sent after each successful connect and whenever the server asks for it; it carries only the base
 * fields.
 */
package com.lordero.bus.netty.model;

import com.lordero.bus.utils.Constants;

/**
 * desc   : 创建关联MsgChannel的消息
 */
public class CreateChannelMessage extends BaseMessage {

    public CreateChannelMessage() {
        super.setMsgType(Constants.CREATECHANNER);
    }
}
