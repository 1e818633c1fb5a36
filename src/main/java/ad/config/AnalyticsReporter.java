/*
 * Sends app lifecycle and ad-display events to Firebase Analytics through one lazily created
 * instance. Each report method builds a new Bundle, fills it with the shared device and app fields
 * from putCommonParams, adds its own field if it has one, and logs it under a fixed event name.
 * The Firebase handle is fetched once, in the constructor, from the application object.
 * SuperBoostApplication.getInstance() must therefore return the application before the first call
 * to getInstance here.
 */
package ad.config;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrobex.framework.utils.CommonUtils;
import com.welmetia.dualspace.BuildConfig;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.base.LocaleInfo;
import com.welmetia.dualspace.util.DeviceUtils;
import com.talrobex.framework.utils.PreferenceUtils;

import java.util.Date;

public class AnalyticsReporter {
    public static final String SHOW_CACHE = "show_cache";
    public static final String SHOW_REAL = "show_real";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object, never a half-built one.
     */
    private static volatile AnalyticsReporter instance = null;

    private FirebaseAnalytics analytics;

    private AnalyticsReporter() {
        initAnalytics();
    }

    public static AnalyticsReporter getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AnalyticsReporter.class) {
                if (instance == null) {
                    instance = new AnalyticsReporter();
                }
            }
        }
        return instance;
    }

    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(SuperBoostApplication.getInstance());
    }

    /**
     * Every event sent from this class carries these six fields. region comes from
     * LocaleInfo.country and mid from DeviceUtils.getMid, read at the moment of each call.
     */
    private void putCommonParams(Bundle bundle) {
        bundle.putString("region", LocaleInfo.country);
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putInt("app_version", BuildConfig.VERSION_CODE);
        bundle.putString("mid", DeviceUtils.getMid());
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);
    }

    public void reportNewInstall() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        analytics.logEvent("new_install", bundle);
    }

    public void reportMainOpen() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        analytics.logEvent("main_open", bundle);
    }

    public void reportAppUpdate() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        // old_version is read from the sp_app_file preference store under sp_app_update, and is 0
        // when nothing was saved there.
        bundle.putInt("old_version", PreferenceUtils.getInt("sp_app_update", 0, "sp_app_file"));
        analytics.logEvent("appupdate", bundle);
    }

    public void reportServiceAlive() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        // The date is today's day as CommonUtils.formatDay renders it, so every call on the same
        // day sends the same value.
        bundle.putString("date", CommonUtils.formatDay(new Date()));
        analytics.logEvent("service_alive", bundle);
    }

    public void reportServiceStart() {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        bundle.putString("date", CommonUtils.formatDay(new Date()));
        analytics.logEvent("service_start", bundle);
    }

    public void reportInsertState(String state) {
        Bundle bundle = new Bundle();
        putCommonParams(bundle);
        bundle.putString("show_state", state);
        analytics.logEvent("MainInsertState", bundle);
    }
}
