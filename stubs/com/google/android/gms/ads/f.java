package com.google.android.gms.ads;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad SDK's interstitial: loads through its request and records each show.
 */
public class f {
    /** The ad unit ids of the interstitials shown, in order. */
    public static final List<String> shown = new CopyOnWriteArrayList<>();

    private String unitId;
    private a listener;

    public f(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(c request) {
        request.deliver(listener, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void f() {
        shown.add(unitId);
    }
}
