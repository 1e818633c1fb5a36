package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's video options.
 */
public class i {

    public static class a {
        public a a(boolean startMuted) {
            return this;
        }

        public i a() {
            return new i();
        }
    }
}
