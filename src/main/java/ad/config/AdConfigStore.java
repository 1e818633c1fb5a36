package ad.config;

import com.talrobex.framework.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote config and the app's ad and dialog state. The config and the one-time flags live in
 * preferences; what only matters while the app runs stays in memory.
 */
public class AdConfigStore {
    private static final String KEY_CONFIG = "sp_remote_config";
    private static final String KEY_CONFIG_TIME = "sp_remote_config_time";
    private static final String KEY_UPDATE_SHOWN_VERSION = "sp_update_dialog_shown_version";
    private static final String KEY_GUIDE_SHOWN = "sp_guide_shown";
    private static final String KEY_ADD_GUIDE_SHOWN = "sp_add_guide_shown";
    private static final String KEY_LAST_LAUNCH_TIME = "sp_last_launch_time";

    /** Config keys. */
    public static final String HOOK_VERSION = "hook_version";
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_TEXT = "update_text";

    /**
     * These live in memory only, so each new process starts them at false and 0.
     */
    private static volatile boolean dialogShowing;
    private static volatile boolean launched;
    private static volatile long lastInsertShowTime;

    /**
     * The text is stored unchecked, and its time is recorded even if it is not JSON; config() then
     * reads it as an empty config.
     */
    public static void setConfig(String json) {
        PreferenceUtils.putString(KEY_CONFIG, json);
        PreferenceUtils.putLong(KEY_CONFIG_TIME, System.currentTimeMillis());
    }

    public static long getConfigTime() {
        return PreferenceUtils.getLong(KEY_CONFIG_TIME, 0L);
    }

    /**
     * Parses the stored text on every call, so readers always see the latest setConfig. Missing or
     * malformed text gives an empty object, and every getter falls back to its default.
     */
    private static JSONObject config() {
        try {
            return new JSONObject(PreferenceUtils.getString(KEY_CONFIG, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** An ad switch of the config; off when the config has none. */
    public static boolean isAdEnabled(String key) {
        return config().optBoolean(key, false);
    }

    /** An ad id of the config (AdConfig.AdIdKeys), or null. */
    public static String getAdId(String key) {
        // An empty id counts as absent, so callers use their own fallback id.
        String id = config().optString(key, null);
        return id == null || id.isEmpty() ? null : id;
    }

    /** The newest version code of the hook app. */
    public static int getLatestVersionCode() {
        return config().optInt(HOOK_VERSION, 0);
    }

    public static int getUpdateVersionCode() {
        return config().optInt(UPDATE_VERSION, 0);
    }

    public static String getUpdateText() {
        return config().optString(UPDATE_TEXT, "");
    }

    /**
     * Stores the config's current update version, so the dialog comes back only when the config
     * names a higher one.
     */
    public static void markUpdateDialogShown() {
        PreferenceUtils.putInt(KEY_UPDATE_SHOWN_VERSION, getUpdateVersionCode());
    }

    public static boolean isUpdateDialogShown() {
        // With no update in the config, both sides are 0 and the dialog counts as shown.
        return PreferenceUtils.getInt(KEY_UPDATE_SHOWN_VERSION, 0) >= getUpdateVersionCode();
    }

    public static boolean isGuideShown() {
        return PreferenceUtils.getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public static void markGuideShown() {
        PreferenceUtils.putBoolean(KEY_GUIDE_SHOWN, true);
    }

    public static boolean isAddGuideShown() {
        return PreferenceUtils.getBoolean(KEY_ADD_GUIDE_SHOWN, false);
    }

    public static void markAddGuideShown() {
        PreferenceUtils.putBoolean(KEY_ADD_GUIDE_SHOWN, true);
    }

    public static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    public static boolean isDialogShowing() {
        return dialogShowing;
    }

    /** An app was just launched in the engine. */
    public static void recordLaunch() {
        // Persisted, unlike the launched flag, so the time outlasts a new process.
        PreferenceUtils.putLong(KEY_LAST_LAUNCH_TIME, System.currentTimeMillis());
    }

    public static long getLastLaunchTime() {
        return PreferenceUtils.getLong(KEY_LAST_LAUNCH_TIME, 0L);
    }

    public static void setLaunched(boolean value) {
        launched = value;
    }

    public static boolean isLaunched() {
        return launched;
    }

    public static void setLastInsertShowTime(long time) {
        lastInsertShowTime = time;
    }

    public static long getLastInsertShowTime() {
        return lastInsertShowTime;
    }
}
