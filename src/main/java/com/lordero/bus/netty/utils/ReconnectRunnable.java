/*
 * Makes one reconnect attempt for the ReconnectServer scheduler. It passes that scheduler along so
 * that a successful or unneeded connect can shut it down.
 */
package com.lordero.bus.netty.utils;

import com.lordero.bus.utils.UIHelper;

import java.util.concurrent.ScheduledExecutorService;

public class ReconnectRunnable implements Runnable {

    private final boolean isReconnect;
    private final ScheduledExecutorService mService;

    public ReconnectRunnable(boolean isReconnect, ScheduledExecutorService service) {
        this.isReconnect = isReconnect;
        this.mService = service;
    }

    @Override
    public void run() {
        UIHelper.log("开始重连:" + isReconnect);
        NettyClient.Instance().startNetty(isReconnect, mService);
    }
}
