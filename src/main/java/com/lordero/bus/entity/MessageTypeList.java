/*
 * Holds eight MessageTypeInfo slots, message101 through message108, each with its own getter and
 * setter and no shared logic. The slots are independent and start null, so a reader must check
 * each one. A slot that was never set looks the same as one set to null.
 */
package com.lordero.bus.entity;

public class MessageTypeList {

    /**
     * The numeric suffixes are part of each field and accessor name, so any mapping by name needs
     * keys that match exactly, such as message101. There is no list or map here, so another type
     * needs its own new field and accessor pair.
     */
    private MessageTypeInfo message101;
    private MessageTypeInfo message102;
    private MessageTypeInfo message103;
    private MessageTypeInfo message104;
    private MessageTypeInfo message105;
    private MessageTypeInfo message106;
    private MessageTypeInfo message107;
    private MessageTypeInfo message108;

    public MessageTypeInfo getMessage101() {
        return message101;
    }

    public void setMessage101(MessageTypeInfo message101) {
        this.message101 = message101;
    }

    public MessageTypeInfo getMessage102() {
        return message102;
    }

    public void setMessage102(MessageTypeInfo message102) {
        this.message102 = message102;
    }

    public MessageTypeInfo getMessage103() {
        return message103;
    }

    public void setMessage103(MessageTypeInfo message103) {
        this.message103 = message103;
    }

    public MessageTypeInfo getMessage104() {
        return message104;
    }

    public void setMessage104(MessageTypeInfo message104) {
        this.message104 = message104;
    }

    public MessageTypeInfo getMessage105() {
        return message105;
    }

    public void setMessage105(MessageTypeInfo message105) {
        this.message105 = message105;
    }

    public MessageTypeInfo getMessage106() {
        return message106;
    }

    public void setMessage106(MessageTypeInfo message106) {
        this.message106 = message106;
    }

    public MessageTypeInfo getMessage107() {
        return message107;
    }

    public void setMessage107(MessageTypeInfo message107) {
        this.message107 = message107;
    }

    public MessageTypeInfo getMessage108() {
        return message108;
    }

    public void setMessage108(MessageTypeInfo message108) {
        this.message108 = message108;
    }
}
