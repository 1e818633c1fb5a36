package testing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import com.talrobex.framework.utils.PreferenceUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import ad.config.UrlHelper;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: apps on the Robolectric device, the server stand-in, and waiting for work that
 * ends on the main looper.
 */
public final class Host {

    /**
     * Robolectric gives each test fresh preferences, but PreferenceUtils keeps the files of the
     * first test it served; this drops them.
     */
    public static void resetPreferences() throws Exception {
        // The field is found by name, so renaming it in PreferenceUtils makes this throw
        // NoSuchFieldException.
        Field cache = PreferenceUtils.class.getDeclaredField("preferencesCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Puts a launchable app on the device; a 64-bit app keeps its libraries in an arm64 folder. */
    public static PackageInfo installApp(String pkg, String label, int versionCode, boolean only64Bit) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        // A folder ending in 64 is what marks an app 64-bit only elsewhere, so "arm64" means
        // 64-bit and "arm" does not.
        info.applicationInfo.nativeLibraryDir = "/data/app/" + pkg + "/lib/" + (only64Bit ? "arm64" : "arm");
        // hashCode % 10000 lies in -9999..9999, so the uid lies in 10000..19999. Taking the
        // remainder before abs avoids abs(Integer.MIN_VALUE). Two packages can share a uid.
        info.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 10000);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // Without a MAIN/LAUNCHER filter, getLaunchIntentForPackage finds no activity for the
        // package.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        return info;
    }

    private static StubServer server;

    /** The server stand-in, started once on a free port, with nothing received yet; the app points at it. */
    public static synchronized StubServer server() throws Exception {
        // One server is kept for the whole JVM, so every test shares its port and directory.
        if (server == null) {
            server = new StubServer(0, new File("target/server"));
        }
        server.received.clear();
        // The property is set again on each call because serverDown may have replaced it.
        System.setProperty(UrlHelper.BASE_URL_PROPERTY, server.baseUrl());
        return server;
    }

    /** Points the app at a closed port, as when the servers can't be reached. */
    public static void serverDown() {
        // This lasts until the next call to server() sets the property again.
        System.setProperty(UrlHelper.BASE_URL_PROPERTY, "http://127.0.0.1:1");
    }

    /**
     * Runs the main looper, its clock moving 10 ms a round so that short delays pass, until the
     * condition holds; fails after ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The timeout uses wall time, not the looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves the looper clock 10 ms, so a 500 ms delay passes after about 50
            // rounds. The sleep gives other threads real time to post their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
