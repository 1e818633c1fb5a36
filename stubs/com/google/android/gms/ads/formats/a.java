package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ad SDK's native ad assets.
 */
public class a {

    /** An image asset. */
    public abstract static class b {
        public abstract Drawable a();
    }
}
