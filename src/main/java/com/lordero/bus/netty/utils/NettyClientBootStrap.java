/*
 * Builds the Netty client once and keeps the current socket channel. startNetty connects unless a
 * channel is already open. ConnectionListener reports success through setSocketChannel, which
 * stores the channel and at once sends a CreateChannelMessage so the server can link this client
 * id to it. Inbound bytes are split on a delimiter, decoded as UTF-8 text and passed to
 * NettyClientHandler.
 */
package com.lordero.bus.netty.utils;

import com.lordero.bus.netty.model.CreateChannelMessage;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;
import com.lordero.bus.utils.Constants;
import com.google.gson.Gson;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NettyClientBootStrap implements ConnectionListener.SocketChannelListener {

    private final int port = Constants.PORT;
    private final String host = "push.example";

    private final Bootstrap bootstrap;

    /**
     * Null until the first successful connect. After that it keeps the last channel even once it
     * closes, so use isOpen to test the connection.
     */
    public SocketChannel socketChannel;

    public NettyClientBootStrap() {
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(group);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.remoteAddress(host, port);
        bootstrap.option(ChannelOption.SO_BACKLOG, 1024);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                // IdleStateHandler fires writer-idle after 30 seconds without a write, and
                // NettyClientHandler turns that into a ping. Reader-idle and all-idle events are
                // ignored there.
                ChannelPipeline p = socketChannel.pipeline();
                //空闲状态处理器
                p.addLast(new IdleStateHandler(30, 30, 50, TimeUnit.SECONDS));
                // Frames end at the shared delimiter, which the decoder strips by default. A frame
                // longer than 1048576 bytes without a delimiter is rejected.
                ByteBuf delimiter = Unpooled.copiedBuffer(Constants.MESSAGE_DELIMITER.getBytes(CharsetUtil.UTF_8));
                p.addLast(new DelimiterBasedFrameDecoder(1048576, delimiter));
                // 解码器
                p.addLast(new StringDecoder(CharsetUtil.UTF_8));
                // 编码器
                p.addLast(new StringEncoder(CharsetUtil.UTF_8));
                // Each channel gets a new handler, so its ping timestamp starts at zero on every
                // connection.
                p.addLast(new NettyClientHandler());
            }
        });
    }

    public void startNetty(boolean isReconnect, ScheduledExecutorService service) throws Exception {
        // If a channel is already open, the retry scheduler that called this is shut down so it
        // stops repeating.
        if (isOpen()) {
            UIHelper.log("Netty已经连接!");
            if (service != null) {
                service.shutdown();
            }
        } else {
            InetSocketAddress address = new InetSocketAddress(host, port);
            // sync() blocks the calling thread, often the reconnect scheduler, until the attempt
            // ends. The listener is added after that point and still runs on the completed future.
            bootstrap.connect(address).sync().addListener(new ConnectionListener(this, service, isReconnect));
        }
    }

    public void closeChannel() {
        if (socketChannel != null) {
            socketChannel.close();
        }
    }

    public boolean isOpen() {
        if (socketChannel != null) {
            return socketChannel.isOpen();
        }
        return false;
    }

    @Override
    public void setSocketChannel(SocketChannel socketChannel) {
        this.socketChannel = socketChannel;
        //连接成功后创建和服务端关联的通道
        createNettyChannel();
    }

    public SocketChannel getSocketChannel() {
        return socketChannel;
    }

    /**
     * 创建通道,向服务端发送关联当前clientId的消息
     */
    public void createNettyChannel() {
        // This assumes socketChannel is set. NettyClient calls it only after isOpen returns true,
        // and setSocketChannel calls it right after storing the channel.
        UIHelper.log("创建Netty通道!");
        CreateChannelMessage createChannelMessage = new CreateChannelMessage();
        Gson gson = new Gson();
        String msgData = gson.toJson(createChannelMessage);
        socketChannel.writeAndFlush(Tools.getSendByteBuf(msgData));
    }
}
