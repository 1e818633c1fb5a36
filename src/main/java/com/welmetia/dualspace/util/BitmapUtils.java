package com.welmetia.dualspace.util;

import android.graphics.Bitmap;

public class BitmapUtils {
    private static final int MAX_BYTES = 1024 * 1024;

    /**
     * Halves the bitmap's sides until it takes less than 1 MiB.
     */
    public static Bitmap shrink(Bitmap bitmap) {
        Bitmap result = bitmap;
        // The loop also stops once either side reaches 1, so a bitmap that is still over the limit
        // at that width or height is returned as it is.
        while (result.getByteCount() >= MAX_BYTES && result.getWidth() > 1 && result.getHeight() > 1) {
            // Each pass quarters the pixel count; a 2000x1000 bitmap goes to 1000x500, then to
            // 500x250, until its byte count drops below MAX_BYTES.
            result = Bitmap.createScaledBitmap(result, result.getWidth() / 2, result.getHeight() / 2, true);
        }
        return result;
    }
}
