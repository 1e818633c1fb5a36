package ad.config;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.utils.PreferenceUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.dualspace.model.AppItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launcher's app tiles, in the user's order. Listeners are called on the main thread.
 */
public class AppRepository {
    private static final String PREF_FILE = "app_repository";
    private static final String KEY_ORDER = "tile_order";
    private static final String SEPARATOR = ",";

    private static final AppRepository instance = new AppRepository();

    /**
     * Copy-on-write lists let install callbacks and main-thread readers iterate while tiles or
     * listeners change, without ConcurrentModificationException.
     */
    private final List<AppItemModel> apps = new CopyOnWriteArrayList<>();
    private final List<AppListListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by persist and written by flush. It stays null until persist runs, so an earlier flush
     * writes nothing.
     */
    private String recordedOrder;

    public static AppRepository getInstance() {
        return instance;
    }

    public interface AppListListener {
        void onAppListChanged(List<AppItemModel> items);

        void onInstallProgress(String pkgName);

        void onInstallFinished();
    }

    /**
     * Loads the saved tile order in the background, then shows it.
     */
    public static class AppRepositoryTask implements Runnable {
        @Override
        public void run() {
            // The order is package names joined by commas. An empty or missing value gives no
            // tiles.
            String order = PreferenceUtils.getString(KEY_ORDER, "", PREF_FILE);
            final List<AppItemModel> loaded = load(TextUtils.isEmpty(order)
                    ? new ArrayList<String>() : Arrays.asList(order.split(SEPARATOR)));
            // The list is swapped and announced on the main thread, where listeners expect their
            // calls.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    instance.apps.clear();
                    instance.apps.addAll(loaded);
                    instance.notifyChanged();
                }
            });
        }
    }

    /**
     * A tile for each package still on the device, marked installed when the engine has it.
     */
    private static List<AppItemModel> load(List<String> packages) {
        PackageManager pm = SuperBoostApplication.getInstance().getPackageManager();
        List<AppItemModel> result = new ArrayList<>();
        for (String pkg : packages) {
            // addTile drops packages no longer on the device, so they also leave the next recorded
            // order.
            addTile(result, pm, pkg, VirtualCore.get().isAppInstalled(pkg));
        }
        return result;
    }

    private static void addTile(List<AppItemModel> tiles, PackageManager pm, String pkg, boolean installed) {
        try {
            tiles.add(new AppItemModel(pm.getPackageInfo(pkg, 0), installed));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("AppRepository", "gone from the device:", pkg);
        }
    }

    public List<AppItemModel> getApps() {
        return new ArrayList<>(apps);
    }

    public AppItemModel getItem(int pos) {
        return pos >= 0 && pos < apps.size() ? apps.get(pos) : null;
    }

    /**
     * The device's launchable apps that are not tiles yet, this app left out.
     */
    public List<AppItemModel> getAddableApps() {
        SuperBoostApplication app = SuperBoostApplication.getInstance();
        PackageManager pm = app.getPackageManager();
        // A copy, so marking packages taken below leaves the tiles alone. This app's own package
        // is added so it never becomes a tile.
        List<String> taken = new ArrayList<>(packageNames());
        taken.add(app.getPackageName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppItemModel> result = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!taken.contains(pkg)) {
                // Marked as soon as it is seen, so an app with several launcher activities yields
                // one tile.
                taken.add(pkg);
                addTile(result, pm, pkg, false);
            }
        }
        return result;
    }

    /**
     * Installs each app into the engine in turn and adds its tile, reporting each package, then
     * the end and the new list.
     */
    public void install(List<AppItemModel> items) {
        // Works on a copy, so later changes to the caller's list don't affect the run.
        installNext(new ArrayList<>(items), 0);
    }

    /**
     * Installs one app per call and starts the next from its callback, so installs run one at a
     * time in list order. The end is reported once past the last item, also for an empty list.
     */
    private void installNext(final List<AppItemModel> items, final int index) {
        if (index >= items.size()) {
            for (AppListListener listener : listeners) {
                listener.onInstallFinished();
            }
            notifyChanged();
            return;
        }
        final AppItemModel item = items.get(index);
        VirtualAppLauncher.getInstance().installPackage(item.getSourceDir(), false, new VirtualAppLauncher.ResultCallback() {
            @Override
            public void onSuccess() {
                installed(item, true);
            }

            @Override
            public void onFailure() {
                installed(item, false);
            }

            private void installed(AppItemModel item, boolean success) {
                // A failed install still gets a tile, marked as not installed.
                item.installed = success;
                // A package that already has a tile is not added again.
                if (!packageNames().contains(item.getPackageName())) {
                    apps.add(item);
                }
                for (AppListListener listener : listeners) {
                    listener.onInstallProgress(item.getPackageName());
                }
                installNext(items, index + 1);
            }
        });
    }

    public void move(int from, int to) {
        if (from >= 0 && from < apps.size() && to >= 0 && to < apps.size()) {
            // remove shifts the later items, so to is an index in the shortened list: moving 0 to
            // 2 in [a,b,c] gives [b,c,a]. Listeners are not notified.
            apps.add(to, apps.remove(from));
        }
    }

    /**
     * Drops the tile and the engine's copy of its app.
     */
    public void remove(int pos) {
        AppItemModel item = getItem(pos);
        if (item != null) {
            apps.remove(pos);
            VirtualAppLauncher.getInstance().uninstallPackage(item.getPackageName());
        }
    }

    /**
     * Only app tiles move; the "+" tile after them does not.
     */
    public boolean isDraggable(int pos) {
        // Positions past the last tile, like the "+" tile, have no item.
        return getItem(pos) != null;
    }

    /**
     * Reads again which tiles the engine has installed.
     */
    public void refresh() {
        for (AppItemModel item : apps) {
            item.installed = VirtualCore.get().isAppInstalled(item.getPackageName());
        }
        notifyChanged();
    }

    /**
     * Records the current tile order; flush writes it out.
     */
    public void persist() {
        // Same comma-joined format that the loading task splits.
        recordedOrder = TextUtils.join(SEPARATOR, packageNames());
    }

    public void flush() {
        if (recordedOrder != null) {
            // commit writes synchronously, so the caller waits until the order is stored.
            PreferenceUtils.getPreferences(PREF_FILE).edit().putString(KEY_ORDER, recordedOrder).commit();
        }
    }

    public void addListener(AppListListener listener) {
        // A listener added twice is kept once and hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppListListener listener) {
        listeners.remove(listener);
    }

    private List<String> packageNames() {
        List<String> names = new ArrayList<>();
        for (AppItemModel item : apps) {
            names.add(item.getPackageName());
        }
        return names;
    }

    private void notifyChanged() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppListListener listener : listeners) {
                    // Each listener gets its own copy of the list.
                    listener.onAppListChanged(getApps());
                }
            }
        });
    }
}
