/*
 * Reads device facts from system properties, by running the getprop command, and from files under
 * /proc. getSystemProperty underlies both the MIUI check and the MediaTek check, and the MIUI
 * answer can be kept in a static field so later calls skip the process. Failures are logged and
 * turned into null, false or an empty string rather than thrown.
 */
package com.talrobex.framework.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import ad.config.Logger;

public class HardwareUtils {

    private static final String TAG = "SystemUtil";
    /**
     * Null means not yet known; it is set only on the path of isMiui where the version name
     * property is empty.
     */
    private static Boolean miuiCache = null;

    /**
     * Runs getprop and returns its output as StreamUtils reads it, or null if propName is empty or
     * the call fails. The process is destroyed once its output is read.
     */
    public static String getSystemProperty(String propName) {
        String line = null;
        if (!TextUtils.isEmpty(propName)) {
            try {
                Process p = Runtime.getRuntime().exec("getprop " + propName);
                InputStream is = p.getInputStream();
                line = StreamUtils.readString(is);
                p.destroy();
            } catch (Throwable e) {
                Logger.error(TAG, "Unable to read sysprop " + propName, e);
            }
        }
        Logger.info(TAG, "getSystemProperty: " + propName + " = " + line);
        return line;
    }

    public static boolean isMiui() {

        //cache
        if (miuiCache != null) {
            return miuiCache;
        }
        boolean is = true;

        // A non-empty version name alone means MIUI; otherwise the version code decides. Only the
        // second outcome is stored in miuiCache, so a device with a version name runs getprop
        // again on each call.
        if (TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            is = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code"));
            miuiCache = is;
        } else {
            is = true;
        }
        return is;
    }

    /**
     * Scans /proc/cpuinfo for lines containing "hardware" and compares the text after the first
     * colon, trimmed and lowercased, with each of the four chip names.
     */
    public static boolean isMediaTekPlatform() {
        boolean result = false;
        String platMTK[] = {"mt6575", "mt6573", "mt6577", "mt6589"};
        String line = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            while ((line = br.readLine()) != null) {
                line = line.toLowerCase();
                if (line.contains("hardware")) {
                    String hardware[] = line.split(":");
                    if (hardware != null && hardware.length >= 2) {
                        for (String hareware : platMTK) {
                            if (hareware.equals(hardware[1].toLowerCase().trim())) {
                                result = true;
                                // On a match the result becomes the parsed gemini_support
                                // property, so a listed chip still yields false unless that
                                // property text parses as true. The break leaves only the chip
                                // loop, so a later hardware line can set the result again.
                                result = Boolean.parseBoolean(getSystemProperty("ro.mediatek.gemini_support"));
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "read cpu info file exception : ", e);
        } finally {
            // Closing happens in finally, so the reader is released whether scanning ends normally
            // or by exception.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger.error(TAG, "close cpu info file exception : ", e);
                }
            }
        }
        return result;
    }

    public static String getKernelVersion() {
        String info = StreamUtils.readString("/proc/version");
        if (info != null) {
            // Newlines are removed so the kernel version comes back as a single line; a null read
            // gives "" instead.
            info = info.replaceAll("\n", "");
        } else {
            info = "";
        }
        return info;
    }

}
