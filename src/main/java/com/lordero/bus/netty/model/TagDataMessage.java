/*
 * Message sent to the server with the subscribed tags. The constructor marks it with the LINETAG
 * message type before storing the tag text.
 */
package com.lordero.bus.netty.model;

import com.lordero.bus.utils.Constants;

/**
 * desc   : 订阅线路标签的消息, tag 为逗号分隔的标签 (l_copy_id_state_areaId)
 */
public class TagDataMessage extends BaseMessage {

    private String tag;

    public TagDataMessage(String tag) {
        super.setMsgType(Constants.LINETAG);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
