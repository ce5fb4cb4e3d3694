/*
 * The heartbeat that NettyClientHandler writes when the connection has been write-idle.
 */
package com.lordero.bus.netty.model;

import com.lordero.bus.utils.Constants;

public class PingMessage extends BaseMessage {

    public PingMessage() {
        super.setMsgType(Constants.PING);
    }
}
