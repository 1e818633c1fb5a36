package ad.config;

import com.talrobex.framework.utils.PreferenceUtils;
import com.welmetia.dualspace.BuildConfig;

/**
 * The work of each start of the main screen: the config, pending crash reports, and the open,
 * install and update reports.
 */
public class LauncherInitializer {
    private static final String VERSION_FILE = "sp_app_file";
    private static final String VERSION_KEY = "sp_app_update";

    private static final LauncherInitializer instance = new LauncherInitializer();

    public static LauncherInitializer getInstance() {
        return instance;
    }

    public void init() {
        AdConfigLoader.getInstance().loadConfig();
        // Crash reports go out on a background thread, off the main thread.
        AdConfigLoader.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CrashReporter.sendPendingReports();
            }
        });
        AnalyticsReporter.getInstance().reportMainOpen();
        StatisticsManager statistics = StatisticsManager.getInstance();
        statistics.sendStatistics(StatisticsManager.AppLifecycleEvents.env, StatisticsManager.AppLifecycleEvents.open, false);
        // The update report reads the version stored by the previous start, so it goes out first.
        int previous = PreferenceUtils.getInt(VERSION_KEY, 0, VERSION_FILE);
        // 0 means no version was ever stored, as on a fresh install or after app data is cleared.
        if (previous == 0) {
            AnalyticsReporter.getInstance().reportNewInstall();
            statistics.sendStatistics(StatisticsManager.AppLifecycleEvents.env, StatisticsManager.AppLifecycleEvents.newInstall, false);
        } else if (previous < BuildConfig.VERSION_CODE) {
            AnalyticsReporter.getInstance().reportAppUpdate();
            statistics.sendStatistics(StatisticsManager.AppLifecycleEvents.env, StatisticsManager.AppLifecycleEvents.update, false);
        }
        // Stored after the reports, so the next start compares against this build.
        PreferenceUtils.putInt(VERSION_KEY, BuildConfig.VERSION_CODE, VERSION_FILE);
    }
}
