package com.elrozo.virtual.client.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the engine's shortcut entry: the same engine instance, and the options that
 * shape a shortcut's icon and label.
 */
public class h {

    public static VirtualCore b() {
        return VirtualCore.get();
    }

    public interface c {
        Bitmap a(Bitmap icon);

        String a(String label);
    }
}
