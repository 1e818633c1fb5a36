package ad.config;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrobex.framework.utils.CommonUtils;
import com.talrobex.framework.utils.CryptoUtils;
import com.talrobex.framework.utils.PreferenceUtils;
import com.welmetia.dualspace.application.SuperBoostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import server.StubServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private StubServer server;
    private final StatisticsManager statistics = StatisticsManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
        // The manager is a singleton, so tasks queued by other tests are cleared first.
        statistics.pendingTasks.clear();
        server = Host.server();
    }

    @After
    public void tearDown() {
        statistics.pendingTasks.clear();
    }

    @Test
    public void statisticsReachTheServerWithEveryField() throws Exception {
        statistics.pendingTasks.clear();
        // An empty type, or an empty ext for the ext variant, queues nothing.
        statistics.sendStatistics("", "app_item_click", false);
        statistics.sendStatisticsWithExt("FEEDBACK", "feedback_submit", "", false);
        assertTrue(statistics.pendingTasks.isEmpty());

        statistics.sendStatistics("main_click", "app_item_click", false);
        statistics.sendStatisticsWithExt("FEEDBACK", "feedback_submit", "more apps", true);
        // A task that asks for it records its result under its action.
        Host.await(() -> PreferenceUtils.getBoolean("sp_cache_report_prefix_feedback_submit", false)
                && server.received.toString().contains("action=app_item_click&"));
        String first = received("action=app_item_click&").get(0);
        // The action comes first in the query, and appver is the app's version code.
        assertTrue(first, first.startsWith("GET /sstart?action=app_item_click&appver=30&brand="));
        for (String field : new String[]{"&channel=multspace", "&mid=", "&model=", "&os=", "&sdk_int=35", "&type=main_click", "&area=apse", "&lang=", "&user_country="}) {
            assertTrue(field, first.contains(field));
        }
        // The ext goes out as ex1, form-encoded, so its space becomes '+'.
        assertTrue(received("action=feedback_submit&").get(0).contains("&ex1=more+apps"));
    }

    @Test
    public void aFailedSendStaysQueuedAndIsRetriedButADailyDuplicateIsDropped() throws Exception {
        statistics.pendingTasks.clear();
        Host.serverDown();
        statistics.sendUniqueStatistics("service", "service_alive", "2026-12-12", true);
        // A second send with the same action and day is dropped, so only one task is queued.
        statistics.sendUniqueStatistics("service", "service_alive", "2026-12-12", true);
        // The pause lets the first send fail while the server is down.
        Thread.sleep(1000);
        assertEquals(1, statistics.pendingTasks.size());

        // The failed send waits for its five-minute backoff.
        server = Host.server();
        // Four minutes is short of the five-minute backoff, so nothing reaches the server yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Thread.sleep(500);
        assertTrue(server.received.isEmpty());
        // This brings the total to five minutes, which lets the retry go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.await(() -> statistics.pendingTasks.isEmpty());
        assertEquals(1, server.received.size());
        assertTrue(server.received.get(0).contains("&ex1=2026-12-12"));
        // After a success, the success timestamp holds the reported day and the failed timestamp
        // is reset to 0.
        assertEquals(CommonUtils.parseDate("2026-12-12", "yyyy-MM-dd").getTime(),
                PreferenceUtils.getLong("sp_report_daily_notify_succ_timestamp", 0L));
        assertEquals(0L, PreferenceUtils.getLong("sp_report_daily_notify_failed_timestamp", -1L));
    }

    @Test
    public void sendsMadeBeforeTheFirstRunStartsShareItAndOneBackoffStep() throws Exception {
        Host.serverDown();
        Field delay = StatisticsManager.class.getDeclaredField("delay");
        delay.setAccessible(true);
        // Clearing the delay makes the step added by this test the whole of the stored value.
        delay.setLong(statistics, 0);
        Field executor = StatisticsManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ExecutorService worker = (ExecutorService) executor.get(statistics);
        CountDownLatch hold = new CountDownLatch(1);
        // The worker is kept busy so that all three sends happen before the first run starts.
        worker.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        statistics.sendStatistics("main_click", "app_item_click", false);
        statistics.sendStatistics("main_click", "add_item_click", false);
        statistics.sendStatistics("main_click", "feedback_click", false);
        hold.countDown();
        // This waits until the blocked task and the runs queued after it have finished.
        worker.submit(() -> { }).get();
        // Three failing sends started before one run add a single 300000 ms (five-minute) step,
        // not three.
        assertEquals(300000L, delay.getLong(statistics));
    }

    @Test
    public void aSavedCrashIsPostedOnceWithItsToken() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CrashReporter.getInstance().reportException(new IllegalStateException("index 5 of 12",
                new RuntimeException("talrobex pid=1234, uid=10087 user 5")));
        CrashReporter.sendPendingReports();
        // The first call posts the saved report and the second finds nothing, so there is exactly
        // one post.
        CrashReporter.sendPendingReports();
        assertEquals(1, posts().size());
        String post = posts().get(0);
        String log = post.substring(post.indexOf("LOGCAT=") + 7, post.indexOf("&MID="));
        // The token is the md5 of the logcat text with the salt appended.
        assertTrue(post.startsWith("POST /errorlog/crash.php?pname=sstart_guojiban&token=" + CryptoUtils.md5ofString(log + "<TOKEN_SALT>")));
        assertTrue(post.contains("APP_VERSION_CODE=10030&"));
        // In the exception message, each number is written as L00.
        assertTrue(log.startsWith("java.lang.IllegalStateException: index L00 of L00\n"));
        // In the talrobex line, the numbers are renumbered 1, 2 and 3 in turn, so the raw pid 1234
        // never appears.
        assertTrue(log.contains("talrobex pid=1, uid=2 user 3"));
        assertFalse(log.contains("1234"));
    }

    @Test
    public void crashReportsStopAtTenADay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceUtils.putLong("last_report_crash_time", System.currentTimeMillis());
        // Ten reports already sent today is the daily cap.
        PreferenceUtils.putInt("report_crash_count", 10);
        CrashReporter.getInstance().reportException(new IllegalStateException("late"));
        CrashReporter.sendPendingReports();
        assertTrue(posts().isEmpty());
        // Below the cap, the report saved earlier still goes out, so it was held and not
        // discarded.
        PreferenceUtils.putInt("report_crash_count", 9);
        CrashReporter.sendPendingReports();
        assertEquals(1, posts().size());
    }

    /** What the server received that contains the part. */
    private List<String> received(String part) {
        List<String> lines = new ArrayList<>();
        for (String line : server.received) {
            if (line.contains(part)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private List<String> posts() {
        return received("POST /errorlog/crash.php");
    }

    @Test
    public void analyticsEventsCarryTheCommonFields() {
        // The previous version is read from the named file sp_app_file.
        PreferenceUtils.putInt("sp_app_update", 29, "sp_app_file");
        AnalyticsReporter.getInstance().reportAppUpdate();
        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(SuperBoostApplication.getInstance()).logged;
        Pair<String, Bundle> event = logged.get(logged.size() - 1);
        assertEquals("appupdate", event.first);
        assertEquals(29, event.second.getInt("old_version"));
        // app_version is the running app's own version code.
        assertEquals(30, event.second.getInt("app_version"));
        for (String key : new String[]{"region", "android_version", "mid", "brand", "model"}) {
            assertTrue(key, event.second.containsKey(key));
        }
    }
}
