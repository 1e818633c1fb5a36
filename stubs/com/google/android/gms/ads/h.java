package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's media content; the stand-in's ads have no video.
 */
public class h {

    public void a(a callbacks) {
    }

    public boolean i() {
        return false;
    }

    public static class a {
        /** Video ended. */
        public void d() {
        }
    }
}
