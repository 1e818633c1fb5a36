package com.talrobex.framework.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilsTest {

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void formatTimeAgoPicksTheUnitThroughThePinnedStrings() {
        long now = System.currentTimeMillis();
        assertEquals("30 seconds ago", CommonUtils.formatTimeAgo(now - 30000));
        assertEquals("2 hours ago", CommonUtils.formatTimeAgo(now - 2 * 3600000L - 5000));
        assertEquals("3 days ago", CommonUtils.formatTimeAgo(now - 3 * 86400000L - 5000));
        // Five days and more, or a time in the future, show the date itself.
        long old = now - 10 * 86400000L;
        assertEquals(String.format("%1$tY-%1$tm-%1$td", old / 1000 * 1000), CommonUtils.formatTimeAgo(old));
    }

    @Test
    public void formatSizeChoosesTheUnitAndDropsZeroDecimals() {
        assertEquals("512B", FileSizeUtils.formatSize(512, true));
        assertEquals("10KB", FileSizeUtils.formatSize(10 * 1024, true));
        assertEquals("10.0KB", FileSizeUtils.formatSize(10 * 1024, false));
        assertEquals("1.5MB", FileSizeUtils.formatSize(1536 * 1024, true));
        assertEquals("2GB", FileSizeUtils.formatSize(2L * 1024 * 1024 * 1024, true));
        assertEquals("", FileSizeUtils.formatSize(-1, true));
    }

    @Test
    public void numericGettersFallBackToStoredStrings() {
        PreferenceUtils.putString("number", "42");
        PreferenceUtils.putString("text", "abc");
        assertEquals(42, PreferenceUtils.getInt("number", 0));
        assertEquals(42L, PreferenceUtils.getLong("number", 0L));
        assertEquals(7, PreferenceUtils.getInt("text", 7));
        PreferenceUtils.putDouble("double", 2.5, "named");
        assertEquals(2.5, PreferenceUtils.getDouble("double", 0, "named"), 0);
        assertFalse(PreferenceUtils.contains("double"));
    }

    @Test
    public void batteryValuesAreScaledFromTheStickyIntent() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200000)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 380)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        assertEquals(22, BatteryUtils.getBatteryPercent());
        assertEquals(4200, BatteryUtils.getBatteryVoltage());
        assertEquals(38.0f, BatteryUtils.getBatteryTemperatureCelsius(), 0);
        assertFalse(BatteryUtils.isCharging());
    }

    @Test
    public void userPackagesLeaveOutSystemAppsAndLowUids() {
        install("com.example.user", 10050, 0);
        install("com.example.system", 10051, ApplicationInfo.FLAG_SYSTEM);
        install("com.example.lowuid", 1000, 0);
        List<String> names = AppUtils.getUserPackageNames();
        assertTrue(names.contains("com.example.user"));
        assertFalse(names.contains("com.example.system"));
        assertFalse(names.contains("com.example.lowuid"));
    }

    private static void install(String pkg, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
