package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad SDK's native ad: its headline is the ad unit id that loaded it, and it has
 * no other asset.
 */
public class h {
    private final String headline;
    private final com.google.android.gms.ads.h mediaContent = new com.google.android.gms.ads.h();

    public h(String headline) {
        this.headline = headline;
    }

    /** Headline. */
    public String a() {
        return headline;
    }

    /** Images. */
    public List<com.google.android.gms.ads.formats.a.b> b() {
        return Collections.emptyList();
    }

    /** Body. */
    public String c() {
        return null;
    }

    /** Icon. */
    public com.google.android.gms.ads.formats.a.b d() {
        return null;
    }

    /** Call to action. */
    public String e() {
        return null;
    }

    /** Store. */
    public String h() {
        return null;
    }

    /** Price. */
    public String i() {
        return null;
    }

    public com.google.android.gms.ads.h j() {
        return mediaContent;
    }

    /** Hears a loaded native ad. */
    public abstract static class a {
        public abstract void a(h nativeAd);
    }
}
