package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener: loaded, failed with a code, and the user's actions.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }
}
