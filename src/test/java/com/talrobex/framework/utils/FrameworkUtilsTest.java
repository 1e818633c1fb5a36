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
import org.robolectric.shadows.ShadowBatteryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        // The utilities read their context from AppContextHolder, so it is set before each test.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void formatTimeAgoPicksTheUnitThroughThePinnedStrings() {
        long now = System.currentTimeMillis();
        assertEquals("30 seconds ago", CommonUtils.formatTimeAgo(now - 30000));
        // Units round down, so 2 hours and 5 seconds reads as 2 hours.
        assertEquals("2 hours ago", CommonUtils.formatTimeAgo(now - 2 * 3600000L - 5000));
        assertEquals("3 days ago", CommonUtils.formatTimeAgo(now - 3 * 86400000L - 5000));
        // Five days and more, or a time in the future, show the date itself.
        long old = now - 10 * 86400000L;
        assertEquals(String.format("%1$tY-%1$tm-%1$td", old / 1000 * 1000), CommonUtils.formatTimeAgo(old));
    }

    @Test
    public void formatSizeChoosesTheUnitAndDropsZeroDecimals() {
        assertEquals("512B", FileSizeUtils.formatSize(512, true));
        // With true, a zero decimal is dropped; with false, 10KB is written as 10.0KB.
        assertEquals("10KB", FileSizeUtils.formatSize(10 * 1024, true));
        assertEquals("10.0KB", FileSizeUtils.formatSize(10 * 1024, false));
        // 1536 KiB is 1.5 MiB, shown as 1.5MB.
        assertEquals("1.5MB", FileSizeUtils.formatSize(1536 * 1024, true));
        assertEquals("2GB", FileSizeUtils.formatSize(2L * 1024 * 1024 * 1024, true));
        // A negative size gives an empty string.
        assertEquals("", FileSizeUtils.formatSize(-1, true));
    }

    @Test
    public void numericGettersFallBackToStoredStrings() {
        PreferenceUtils.putString("number", "42");
        PreferenceUtils.putString("text", "abc");
        assertEquals(42, PreferenceUtils.getInt("number", 0));
        assertEquals(42L, PreferenceUtils.getLong("number", 0L));
        // A stored string that does not parse gives the caller's default.
        assertEquals(7, PreferenceUtils.getInt("text", 7));
        PreferenceUtils.putDouble("double", 2.5, "named");
        assertEquals(2.5, PreferenceUtils.getDouble("double", 0, "named"), 0);
        // A value put in a named file is not visible in the default file.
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
        // Level 45 on a scale of 200 is 22.5%, truncated to 22.
        assertEquals(22, BatteryUtils.getBatteryPercent());
        // 4200000 is divided by 1000, giving 4200.
        assertEquals(4200, BatteryUtils.getBatteryVoltage());
        // The temperature extra is in tenths of a degree, so 380 gives 38.0.
        assertEquals(38.0f, BatteryUtils.getBatteryTemperatureCelsius(), 0);
        assertFalse(BatteryUtils.isCharging());

        // A current property the device lacks reads as Integer.MIN_VALUE: the next source is asked.
        BatteryUtils.ueventFile = new File("target/no-uevent");
        ShadowBatteryManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class));
        manager.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, Integer.MIN_VALUE);
        manager.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350000);
        assertEquals(1470f, BatteryUtils.getCurrentMilliAmp(), 0);
        manager.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, Integer.MIN_VALUE);
        // When every source is missing, the result is 0.
        assertEquals(0f, BatteryUtils.getCurrentMilliAmp(), 0);
    }

    @Test
    public void daysAreCountedAcrossYears() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 10, 12, 0);
        long first = day.getTimeInMillis();
        day.set(2025, Calendar.FEBRUARY, 14, 12, 0);
        // 2024 is a leap year, so 10 Jan 2024 to 10 Jan 2025 is 366 days, plus 35 days to 14 Feb,
        // which makes 401.
        assertEquals(401, CommonUtils.daysBetween(first, day.getTimeInMillis()));
    }

    @Test
    public void aPackageWithoutChannelEntryOrMetaDataHasAnEmptyChannel() {
        AppUtils.channelCache = null;
        assertEquals("", AppUtils.getChannel());
    }

    @Test(timeout = 20000)
    public void shellOutputLargerThanThePipeIsReadWhileTheShellRuns() {
        // Each stream carries 30000 lines, more than a pipe holds, so both must be drained while
        // the shell runs or the timeout is hit.
        ShellUtils.CommandResult result = ShellUtils.execCommand("seq 1 30000; seq 1 30000 >&2", false);
        assertEquals(0, result.exitCode);
        // Lines are joined without separators, so the output ends with 29999 followed by 30000.
        assertTrue(result.output.endsWith("2999930000"));
        assertEquals(result.output, result.errorOutput);
        assertEquals(0, ShellUtils.execCommand("seq 1 30000", false, false).exitCode);
    }

    @Test
    public void aFailingBackgroundCallIsNotThrownOnThePoolThread() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Anything thrown on the pool thread would land in this handler, and finally puts the old
        // handler back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            ThreadUtils.executeAsync(() -> {
                throw new IOException("offline");
            }, value -> null);
            Thread.sleep(500);
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFile() throws Exception {
        File file = new File("target/cut-off.bin");
        file.delete();
        // Port 0 takes any free port, and the backlog of 1 is enough for the single request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                        // the request's headers
                    }
                    // One chunk is sent without the closing zero-length chunk, then the socket
                    // closes, so the body ends partway through.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\npartial\r\n".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            CommonUtils.downloadFile("http://127.0.0.1:" + server.getLocalPort() + "/file", file.getPath());
        }
        // A download that breaks off removes the partial file.
        assertFalse(file.exists());
    }

    @Test
    public void userPackagesLeaveOutSystemAppsAndLowUids() {
        install("com.example.user", 10050, 0);
        install("com.example.system", 10051, ApplicationInfo.FLAG_SYSTEM);
        // uid 1000 counts as a low uid, so it is left out along with the FLAG_SYSTEM app.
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
