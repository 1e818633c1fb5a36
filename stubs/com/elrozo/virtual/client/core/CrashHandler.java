package com.elrozo.virtual.client.core;

/**
 * Stand-in for the engine's crash callback: an uncaught crash, and a caught one.
 */
public interface CrashHandler {
    void handleUncaughtException(Thread thread, Throwable e);

    void handleCaughtException(Throwable e);
}
