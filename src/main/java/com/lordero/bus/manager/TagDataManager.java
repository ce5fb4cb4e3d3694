/*
 * Singleton that collects route tags in insertion order without duplicates and sends them all
 * through NettyClient as one comma-joined string. addObject only changes the local set. Nothing
 * reaches the server until pushTags is called.
 */
package com.lordero.bus.manager;

import android.text.TextUtils;

import com.lordero.bus.netty.utils.NettyClient;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 需要实时推送车辆位置的线路标签 (l_copy_id_state_areaId), 通过 netty 通道订阅
 */
public class TagDataManager {

    private final Set<String> tags = new LinkedHashSet<>();

    private volatile static TagDataManager instance;

    public static TagDataManager Instance() {
        synchronized (TagDataManager.class) {
            if (instance == null) {
                instance = new TagDataManager();
            }
            return instance;
        }
    }

    public synchronized void addObject(String tag) {
        // Adding a tag that is already present changes nothing: a, b, a gives a,b.
        tags.add(tag);
    }

    public synchronized void addObject(Set<String> tagSet) {
        tags.addAll(tagSet);
    }

    /**
     * 把当前全部标签 (逗号分隔) 一次发给服务端, 服务端以此替换该客户端订阅的标签;
     * 通道未建立时不发送, 通道建立成功后 NettyClientHandler 会再调用一次
     */
    public void pushTags() {
        String tagTxt;
        // The text is built under the lock, but the send happens outside it, so a slow send does
        // not block callers that are adding tags.
        synchronized (this) {
            // An empty set sends nothing, so clear followed by pushTags does not contact the
            // server.
            if (tags.isEmpty())
                return;
            tagTxt = TextUtils.join(",", tags);
        }
        NettyClient.Instance().pushTags(tagTxt);
    }

    /**
     * 清空已选择的标签
     */
    public synchronized void clear() {
        tags.clear();
    }
}
