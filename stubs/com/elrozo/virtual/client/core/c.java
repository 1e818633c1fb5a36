package com.elrozo.virtual.client.core;

/**
 * Stand-in for the engine's crash callback: an uncaught crash, and a caught one.
 */
public interface c {
    void a(Thread thread, Throwable e);

    void a(Throwable e);
}
