/*
 * Each instance owns a one-thread scheduler that tries to connect at once and then 10 seconds
 * after each attempt ends, until the connect path shuts the scheduler down.
 */
package com.lordero.bus.netty.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReconnectServer {

    //首次延时任务0秒,每10秒执行一次
    //线程池1个线程
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);

    public void startReconnect(boolean isReconnect) {
        ReconnectRunnable runnable = new ReconnectRunnable(isReconnect, executorService);
        executorService.scheduleWithFixedDelay(runnable, 0, 10, TimeUnit.SECONDS);
    }
}
