package com.elrozo.virtual.remote;

import android.os.IBinder;

/**
 * Stand-in for the engine's record of a running app process: the binder that the app publishes.
 */
public class ClientConfig {
    public IBinder binder;
}
