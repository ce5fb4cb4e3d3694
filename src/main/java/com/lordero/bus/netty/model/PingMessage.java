package com.lordero.bus.netty.model;

/**
 * Type 1 is the heartbeat, and the server sends the same type back.
 */
public class PingMessage extends BaseMessage {

    public PingMessage() {
        super.setMsgType(1);
    }
}
