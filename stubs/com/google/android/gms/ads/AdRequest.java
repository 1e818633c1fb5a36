package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's ad request. Every load in the stand-in goes through a request: it
 * answers on the main looper, with success unless a test has switched loads to fail.
 */
public class AdRequest {
    private static volatile int failureCode;

    /** Makes the following loads fail with the code; 0 makes them succeed again. Tests only. */
    public static void setFailureCode(int code) {
        failureCode = code;
    }

    /** Runs loaded, when given, before the listener hears that the ad loaded. */
    void deliver(final AdListener listener, final Runnable loaded) {
        // No network fetch here, unlike the ad SDK's loads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int code = failureCode;
                if (code != 0) {
                    listener.onAdFailedToLoad(code);
                } else {
                    if (loaded != null) {
                        loaded.run();
                    }
                    listener.onAdLoaded();
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
