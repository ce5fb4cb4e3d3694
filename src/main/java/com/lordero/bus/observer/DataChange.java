/*
 * Singleton Observable that pushes a data object to every registered observer.
 */
package com.lordero.bus.observer;

import java.util.Observable;

/**
 * 数据变化通知 (被观察者), 观察者为 DataWatcher;
 * 在调用 notifyDataChange 的线程上同步通知所有观察者
 */
public class DataChange extends Observable {

    private volatile static DataChange instance;

    public static DataChange Instance() {
        synchronized (DataChange.class) {
            if (instance == null) {
                instance = new DataChange();
            }
            return instance;
        }
    }

    public void notifyDataChange(Object data) {
        // Observable skips notification unless setChanged is called first, so these two calls must
        // stay together and in this order.
        setChanged();
        notifyObservers(data);
    }
}
