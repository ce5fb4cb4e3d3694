/*
 * Gives the process one random UUID as its socket client id, created lazily on the first Instance
 * call.
 */
package com.lordero.bus.netty.model;

import java.util.UUID;

public class Client {

    private final String clientId;

    public Client() {
        this.clientId = UUID.randomUUID().toString();
    }

    public String getClientId() {
        return clientId;
    }

    private volatile static Client instance;

    public static Client Instance() {
        // Locking on every call makes sure the first creation happens once, even when threads
        // race.
        synchronized (Client.class) {
            if (instance == null) {
                instance = new Client();
            }
            return instance;
        }
    }
}
