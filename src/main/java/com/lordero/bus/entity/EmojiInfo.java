/*
 * Value object for one emoji. Equality and hashing use both fields, so a saved recent list can
 * find an entry again after deserialization.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

/**
 * 表情实体类：content 为插入文字中的表情编码，imageUri 为表情图片资源id
 * 最近使用的表情列表会被序列化保存，按 content 和 imageUri 判断是否为同一个表情。
 */
public class EmojiInfo implements Serializable {
    private String content;//表情编码
    private int imageUri;//表情图片资源id

    public EmojiInfo() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getImageUri() {
        return imageUri;
    }

    public void setImageUri(int imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * getClass is compared instead of using instanceof, so a subclass instance never equals a
     * plain EmojiInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmojiInfo other = (EmojiInfo) o;
        // The int is compared first as the cheaper test. Content then matches only if both are
        // null or both are equal strings: two entries with the same code and imageUri 5 are equal,
        // but null content against a non-null one is not.
        if (imageUri != other.imageUri) {
            return false;
        }
        return content == null ? other.content == null : content.equals(other.content);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: null content adds 0, then the result is 31 times that plus
        // imageUri, so null content with imageUri 3 hashes to 3.
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + imageUri;
        return result;
    }
}
