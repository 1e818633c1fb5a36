package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ad SDK's native ad options.
 */
public class b {

    public static class a {
        public a a(com.google.android.gms.ads.i videoOptions) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
