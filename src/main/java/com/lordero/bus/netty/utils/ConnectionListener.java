/*
 * Reacts to the end of a connect attempt. On success it hands the channel to the bootstrap, which
 * then registers with the server, and it stops the retry scheduler that made the attempt.
 */
package com.lordero.bus.netty.utils;

import com.lordero.bus.utils.UIHelper;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.socket.SocketChannel;

import java.util.concurrent.ScheduledExecutorService;

public class ConnectionListener implements ChannelFutureListener {

    private final SocketChannelListener mSocketChannelListener;

    interface SocketChannelListener {
        void setSocketChannel(SocketChannel socketChannel);
    }

    /**
     * Set by whoever started the attempt. A failed attempt starts another ReconnectServer only
     * when this is true.
     */
    private final boolean isReconnect;

    private ScheduledExecutorService mService;

    public ConnectionListener(SocketChannelListener socketChannelCallback, ScheduledExecutorService service,
                              boolean isReconnect) {
        mSocketChannelListener = socketChannelCallback;
        this.isReconnect = isReconnect;
        mService = service;
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        if (future.isSuccess()) {
            UIHelper.log("connect server 成功!");
            if (mSocketChannelListener != null) {
                mSocketChannelListener.setSocketChannel((SocketChannel) future.channel());
            }
            // Shutting down the scheduler ends the fixed-delay retries, because the connection is
            // now up.
            if (mService != null) {
                //关闭重新连接线程池
                mService.shutdown();
                mService = null;
            }
        } else {
            // When this is false, a failed attempt is left to the scheduler that is already
            // repeating it, if there is one.
            if (isReconnect) {
                UIHelper.log("connect server 失败, 开始重连!");
                new ReconnectServer().startReconnect(true);
            }
        }
    }
}
