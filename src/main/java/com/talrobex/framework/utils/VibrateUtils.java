/*
 * Triggers short vibration patterns through the system Vibrator service.
 */
package com.talrobex.framework.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    /*** 短震 */
    public static void vibrateShort(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on times in milliseconds, so it waits 100 and then
        // vibrates 400; -1 plays it once without repeating.
        vibrator.vibrate(new long[]{100, 400}, -1);
    }

    /**
     * 双短震
     */
    public static void vibrateDouble(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Two cycles of a 100 ms pause and a 400 ms vibration, about one second in total.
        long pattern[] = new long[]{100, 400, 100, 400};
        vibrator.vibrate(pattern, -1);
    }
}
