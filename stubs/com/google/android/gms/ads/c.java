package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's ad request. Every load in the stand-in goes through a request: it
 * answers on the main looper, with success unless a test has switched loads to fail.
 */
public class c {
    private static volatile int failureCode;

    /** Makes the following loads fail with the code; 0 makes them succeed again. Tests only. */
    public static void setFailureCode(int code) {
        failureCode = code;
    }

    void deliver(final com.google.android.gms.ads.a listener, final Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int code = failureCode;
                if (code != 0) {
                    listener.a(code);
                } else {
                    loaded.run();
                    listener.a();
                }
            }
        });
    }

    public static class a {
        public c a() {
            return new c();
        }
    }
}
