package ad.config;

import com.welmetia.dualspace.BuildConfig;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.util.MarketUtils;

/**
 * What the remote config says about a newer version of this app.
 */
public class ConfigTasks {
    private static final ConfigTasks instance = new ConfigTasks();

    public static ConfigTasks getInstance() {
        return instance;
    }

    /**
     * True while the config names a newer version whose update dialog was not shown yet.
     */
    public boolean hasUpdate() {
        // Both checks are needed. A version at or below this build is never offered, and a shown
        // dialog stays hidden until the config names a higher version.
        return AdConfigStore.getUpdateVersionCode() > BuildConfig.VERSION_CODE && !AdConfigStore.isUpdateDialogShown();
    }

    public String getUpdateDescription() {
        return AdConfigStore.getUpdateText();
    }

    public void openUpdate() {
        SuperBoostApplication app = SuperBoostApplication.getInstance();
        MarketUtils.open(app, app.getPackageName(), "update_dialog");
    }
}
