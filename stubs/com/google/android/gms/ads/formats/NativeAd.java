package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ad SDK's native ad assets.
 */
public class NativeAd {

    /** An image asset. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
