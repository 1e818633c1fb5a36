package com.google.android.gms.ads;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's interstitial: loads through its request and records each show.
 */
public class InterstitialAd {
    /** The ad unit ids of the interstitials shown, in order. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private String unitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.deliver(listener, null);
    }

    public void show() {
        shown.add(unitId);
    }
}
