package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: loaded, failed with a code, and the user's actions.
 */
public abstract class a {
    /** Loaded. */
    public void a() {
    }

    /** Failed to load. */
    public void a(int errorCode) {
    }

    /** Opened. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }

    /** Left the app. */
    public void d() {
    }

    public void onAdClicked() {
    }
}
