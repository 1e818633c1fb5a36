package com.welmetia.dualspace.base;

import java.util.Locale;

/**
 * The device's language and country, as reports send them.
 */
public class LocaleInfo {
    /**
     * Read once, when the class loads; a later locale change is not seen here.
     */
    public static String language = Locale.getDefault().getLanguage();
    public static String country = Locale.getDefault().getCountry();

    public static class Storage {
        /**
         * This app's folder on external storage.
         */
        public static String dirName = "multspace";
    }
}
