/*
 * Handles one connection's traffic. It sends a heartbeat when the link is write-idle, starts
 * reconnecting when the channel goes inactive, and dispatches each decoded JSON text frame on its
 * msgType. Push content stamped less than five minutes ago is parsed into LineBusInfos and sent to
 * DataChange observers, and a channel-created reply triggers sending the stored tags.
 */
package com.lordero.bus.netty.utils;

import com.lordero.bus.entity.LineBusInfos;
import com.lordero.bus.entity.ObserverInfo;
import com.lordero.bus.manager.TagDataManager;
import com.lordero.bus.netty.model.PingMessage;
import com.lordero.bus.netty.model.PushMessage;
import com.lordero.bus.observer.DataChange;
import com.lordero.bus.utils.StringUtils;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import org.json.JSONObject;

/**
 * A handler instance is created for each channel, so lastPingTime belongs to a single connection.
 */
public class NettyClientHandler extends SimpleChannelInboundHandler<String> {

    /**
     * 隔多久发送消息
     */
    public static final int MIN_PING_INTERVAL = 28000;

    /**
     * 上次发送时间
     */
    private long lastPingTime = 0;

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            switch (event.state()) {
                case WRITER_IDLE:
                    long currentTime = System.currentTimeMillis();
                    // The first event always passes because lastPingTime starts at 0. Later,
                    // writer-idle fires after 30 seconds without writes, and 30000 > 28000 lets it
                    // through.
                    if (currentTime - lastPingTime > MIN_PING_INTERVAL) {
                        PingMessage pingMessage = new PingMessage();
                        lastPingTime = System.currentTimeMillis();
                        ctx.writeAndFlush(Tools.getSendByteBuf(new Gson().toJson(pingMessage)));
                        UIHelper.log(pingMessage.getClientId() + "发送心跳包给服务端!");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Starts a fresh ten-second retry schedule with isReconnect false, so its failed attempts
        // are retried only by that schedule.
        new ReconnectServer().startReconnect(false);
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        UIHelper.log("出现异常了!");
        cause.printStackTrace();
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, String msg) throws Exception {
        JSONObject jsonObject = new JSONObject(msg);
        // optInt gives 0 when msgType is missing or not numeric, so such frames match no branch
        // unless a type constant is 0.
        int msgType = jsonObject.optInt("msgType");
        if (Constants.RESTARTCREATECHANNER == msgType) {
            //服务端请求重新创建通道
            UIHelper.log("服务端请求重新创建通道!");
            NettyClient.Instance().createNettyChannel();
        } else if (Constants.PING == msgType) {
            UIHelper.log("收到来自服务端发送给" + jsonObject.optString("clientId") + "心跳包!");
        } else if (msgType == Constants.PUSH) {
            PushMessage pushMessage = new Gson().fromJson(msg, PushMessage.class);
            sendReceiver(pushMessage.getContent());
        } else if (Constants.CREATECHANNERSUCCESS == msgType) {
            UIHelper.log("Netty通道创建成功!");
            // The server has confirmed the link, so the tags can now be registered on it.
            TagDataManager.Instance().pushTags();
        }
        ReferenceCountUtil.release(msg);
    }

    private void sendReceiver(String msg) {
        if (StringUtils.isEmpty(msg))
            return;
        UIHelper.log("收到来自服务端发送的消息:" + msg);
        LineBusInfos lineBusInfos = new Gson().fromJson(msg, LineBusInfos.class);
        // The current time is formatted to seconds and parsed back, which drops milliseconds so
        // both values share the push time's precision.
        long nowTime = Tools.getDateLong(Tools.getDateStr("yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
        long pushTime = Tools.getDateLong(lineBusInfos.getPushTime(), "yyyy-MM-dd HH:mm:ss");
        // Five minutes is 300000 ms. A push stamped 10:00:00 is delivered at 10:04:59 (299000) but
        // dropped at 10:05:00 (300000); a stamp in the future gives a negative gap and is
        // delivered.
        if (nowTime - pushTime < 1000 * 60 * 5) {
            ObserverInfo observerInfo = new ObserverInfo(1, lineBusInfos);
            DataChange.Instance().notifyDataChange(observerInfo);
        }
    }
}
