package com.lordero.bus.netty.model;

import com.lordero.bus.utils.Constants;

/**
 * desc   : 服务端推送的消息 (msgType 0), content 为车辆位置 LineBusInfos 的 JSON 文本
 */
public class PushMessage extends BaseMessage {

    private String content;

    public PushMessage() {
        // Every new instance is tagged as a push.
        super.setMsgType(Constants.PUSH);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
