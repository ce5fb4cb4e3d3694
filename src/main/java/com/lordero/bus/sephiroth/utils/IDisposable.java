/*
 * Declares a single no-argument dispose method for implementers to provide.
 */
package com.lordero.bus.sephiroth.utils;

public interface IDisposable {
    void dispose();
}
