package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's native ad loader: a successful load hands a native ad whose headline
 * is the ad unit id to the native listener.
 */
public class b {
    private final a builder;

    private b(a builder) {
        this.builder = builder;
    }

    public void a(c request) {
        request.deliver(builder.listener, new Runnable() {
            @Override
            public void run() {
                builder.nativeListener.a(new com.google.android.gms.ads.formats.h(builder.unitId));
            }
        });
    }

    public static class a {
        private final String unitId;
        private com.google.android.gms.ads.formats.h.a nativeListener;
        private com.google.android.gms.ads.a listener;

        public a(Context context, String unitId) {
            this.unitId = unitId;
        }

        public a a(com.google.android.gms.ads.formats.h.a nativeListener) {
            this.nativeListener = nativeListener;
            return this;
        }

        public a a(com.google.android.gms.ads.formats.b options) {
            return this;
        }

        public a a(com.google.android.gms.ads.a listener) {
            this.listener = listener;
            return this;
        }

        public b a() {
            return new b(this);
        }
    }
}
