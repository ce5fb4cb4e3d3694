/*
 * Serves as the process-wide entry point to the push connection. One instance owns one
 * NettyClientBootStrap, and the reconnect code, the handler and other callers go through
 * Instance() to start, probe, close or write to that single channel.
 */
package com.lordero.bus.netty.utils;

import com.lordero.bus.netty.model.TagDataMessage;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.google.gson.Gson;

import java.util.concurrent.ScheduledExecutorService;

/**
 * desc   : 启动netty并创建通道
 */
public class NettyClient {

    private final NettyClientBootStrap bootStrap = new NettyClientBootStrap();

    public void close() {
        bootStrap.closeChannel();
    }

    public boolean isOpen() {
        return bootStrap.isOpen();
    }

    private volatile static NettyClient instance;

    public static NettyClient Instance() {
        synchronized (NettyClient.class) {
            if (instance == null) {
                instance = new NettyClient();
            }
            return instance;
        }
    }

    /**
     * 启动netty客户端,并建立和服务端的连接
     */
    public void startNetty(boolean isReconnect, ScheduledExecutorService service) {
        try {
            // Exceptions are logged and swallowed. This keeps a repeating reconnect task alive
            // after a failed attempt, because a scheduled task that throws gets no further runs.
            bootStrap.startNetty(isReconnect, service);
        } catch (Exception e) {
            UIHelper.log("启动netty连接异常:" + e.getMessage());
        }
    }

    /**
     * 给服务端推送tag标识
     */
    public void pushTags(String tag) {
        // When the channel is closed or was never opened, the tag is dropped and not retried.
        if (isOpen()) {
            UIHelper.log("发送tag到服务端:" + tag);
            TagDataMessage tagDataMessage = new TagDataMessage(tag);
            Gson gson = new Gson();
            String msgData = gson.toJson(tagDataMessage);
            bootStrap.getSocketChannel().writeAndFlush(Tools.getSendByteBuf(msgData));
        }
    }

    public void createNettyChannel() {
        if (isOpen()) {
            bootStrap.createNettyChannel();
        }
    }
}
