package com.lordero.bus.observer;

import java.util.Observer;

/**
 * 数据变化观察者, update 收到的参数为 ObserverInfo
 */
public interface DataWatcher extends Observer {
}
