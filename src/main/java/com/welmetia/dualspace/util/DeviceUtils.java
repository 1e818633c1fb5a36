package com.welmetia.dualspace.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.talrobex.framework.utils.AppContextHolder;
import com.talrobex.framework.utils.CryptoUtils;
import com.talrobex.framework.utils.PreferenceUtils;

import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_MID = "sp_device_mid";

    /**
     * A stable device id: the md5 of the Android id, or of a random one kept in preferences when the
     * device has none.
     */
    public static String getMid() {
        // A stored id always wins, so the value stays the same across calls even when it came from
        // a random UUID.
        String mid = PreferenceUtils.getString(KEY_MID);
        if (TextUtils.isEmpty(mid)) {
            String androidId = Settings.Secure.getString(AppContextHolder.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Without an Android id, a random UUID is hashed in its place, and storing the result
            // keeps it from changing on the next call.
            mid = CryptoUtils.md5ofString(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            PreferenceUtils.putString(KEY_MID, mid);
        }
        return mid;
    }

    /**
     * The virtual engine does not run on x86 devices.
     */
    public static boolean isX86() {
        // Only the primary ABI is checked. A device that reports no ABIs counts as not x86.
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }
}
