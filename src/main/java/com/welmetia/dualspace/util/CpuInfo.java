package com.welmetia.dualspace.util;

import android.text.TextUtils;

import ad.config.Logger;

/**
 * Lazily reads and caches the CPU name from the native library.
 */
public class CpuInfo {

    private static final String TAG = "cpuinfo";

    private static String cpuModel;
    private static String rawCpuName;

    /**
     * Returns the CPU name without the (R), (TM) CPU marks and the clock speed part.
     */
    public static String getCpuModel() {

        // An empty cached value triggers a recompute, so an unreadable CPU name is re-read on each
        // call.
        if (TextUtils.isEmpty(cpuModel)) {
            cpuModel = getRawCpuName();
            if (!TextUtils.isEmpty(cpuModel)) {
                // Example: "Intel(R) Core(TM) CPU i5 @ 2.40GHz" becomes "Intel Core i5".
                cpuModel = cpuModel.replaceFirst("\\s*\\(R\\)\\s*", " ");
                cpuModel = cpuModel.replaceFirst("\\s*\\(TM\\)\\s*CPU\\s*", " ");
                cpuModel = cpuModel.replaceFirst("\\s*@.*$", "");
            }
        }

        return cpuModel;
    }

    /***
     * Returns the trimmed CPU name from the native library, or an empty string.
     */
    public static String getRawCpuName() {

        if (TextUtils.isEmpty(rawCpuName)) {
            // Library loading or the native call can throw; any failure leaves the name empty
            // instead of propagating.
            try {
                System.loadLibrary("cpuinfo_x86");
                rawCpuName = getIntelCpuName();
            } catch (Throwable e) {
                Logger.error(TAG, e);
            }

            if (!TextUtils.isEmpty(rawCpuName)) {
                rawCpuName = rawCpuName.trim();
            } else {
                rawCpuName = "";
            }
        }

        return rawCpuName;
    }

    private static native String getIntelCpuName();
}
