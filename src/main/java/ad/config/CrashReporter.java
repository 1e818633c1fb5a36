/*
 * Turns uncaught exceptions and explicitly passed throwables into text reports, keeps the latest
 * on storage, and later uploads it under a daily cap. install registers the handler only in the
 * main or server process. uncaughtException and reportException log the throwable and build
 * "version===channel===stack text", where the stack text is digit-masked and anonymized. They
 * write it to the crash_report file, and the handler then ends the process. sendPendingReports
 * uploads crash_report when it differs from crash_reported. After a successful post,
 * updateReportState renames the file and updates the preference counter that shouldReport checks.
 */
package ad.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.framework.utils.CommonUtils;
import com.talrobex.framework.utils.FileUtils;
import com.talrobex.framework.utils.CryptoUtils;
import com.talrobex.framework.utils.NetworkUtils;
import com.welmetia.dualspace.BuildConfig;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.base.LocaleInfo;
import com.welmetia.dualspace.util.DeviceUtils;
import com.talrobex.framework.utils.ProcessUtils;
import com.talrobex.framework.utils.PreferenceUtils;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 说明： crash统计上报
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * 错误文件地址
     */
    private static final String CRASH_REPORT_FILE = "crash_report";
    /**
     * 会上报日志文件名称
     */
    private static final String CRASH_REPORTED_FILE = "crash_reported";
    /**
     * 外部存储目录不可用时的备用目录名
     */
    private static final String CRASH_DIR = "crash";

    /**
     * Preference keys for the time the current reporting day began and the number of uploads
     * counted since then. updateReportState writes both and shouldReport reads both.
     */
    private static final String LAST_REPORT_TIME_KEY = "last_report_crash_time";
    private static final String REPORT_COUNT_KEY = "report_crash_count";
    /**
     * Joins version code, channel and stack text in a saved report. sendReport splits on it and
     * uses the pieces only when there are exactly three.
     */
    private static final String SEPARATOR = "===";

    private static final String REPORT_URL = "https://crash-report.example/errorlog/crash.php";

    private static CrashReporter instance;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        // 伪单例
        if (null == instance) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * 实现uncaughtException接口
     * 当程序中有未被捕捉的异常，系统将会自动调用该接口的uncaughtException方法
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.error(TAG, "Crash Log BEGIN");
        Logger.error(TAG, e);
        Logger.error(TAG, "Crash Log END");
        // The channel test always yields the literal multspace, since that literal is never empty.
        // A report therefore starts like VERSION===multspace=== followed by the stack text.
        String report = "";
        report += BuildConfig.VERSION_CODE + SEPARATOR;
        report += (TextUtils.isEmpty("multspace") ? "NULL" : "multspace") + SEPARATOR;
        report += buildReportText(e);
        saveReport(report);

        // Runs only after saveReport returns, so the report is on storage before the process ends
        // with status 1.
        System.exit(1);
    }

    /**
     * Records a caught throwable in the same format but keeps the process alive. Its version field
     * is the fixed text 10030 rather than BuildConfig.VERSION_CODE, so sendReport later posts
     * 10030 as APP_VERSION_CODE and appVer.
     */
    public void reportException(Throwable e) {
        Logger.error(TAG, "Crash Log BEGIN");
        Logger.error(TAG, e);
        Logger.error(TAG, "Crash Log END");
        String report = "";
        report += "10030" + SEPARATOR;
        report += (TextUtils.isEmpty("multspace") ? "NULL" : "multspace") + SEPARATOR;
        report += buildReportText(e);
        saveReport(report);
    }

    public void install() {
        // Processes that are neither main nor server keep whatever default handler they already
        // had.
        if (ProcessUtils.isMainProcess() || ProcessUtils.isServerProcess()) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public static void sendPendingReports() {
        // While offline or once today's cap is reached, nothing is read or deleted. The saved
        // report waits for a later call.
        if (!NetworkUtils.isConnected() || !shouldReport()) {
            return;
        }
        // 读取当前和前一个crash
        File reportFile = new File(getReportDir(), CRASH_REPORT_FILE);
        String currentReport = FileUtils.readFile(reportFile);
        String reportedReport = FileUtils.readFile(new File(getReportDir(), CRASH_REPORTED_FILE));
        // An empty current report, or one equal to the last uploaded text, counts as already sent
        // and its file is deleted. A differing text is posted, and its file stays until
        // updateReportState runs after a successful post.
        if (!TextUtils.isEmpty(currentReport) && !TextUtils.equals(currentReport, reportedReport)) {
            // 当前的crash 没上报
            sendReport(currentReport);
        } else {
            // 都被上报过了，删除
            FileUtils.delete(reportFile);
        }
    }

    @SuppressLint("DefaultLocale")
    private static void sendReport(String report) {
        if (!TextUtils.isEmpty(report)) {
            // 拆分
            try {
                // trim drops the newline that buildReportText leaves at the end, so the last part
                // is sent without it.
                report = report.trim();
                String appCode = String.valueOf(BuildConfig.VERSION_CODE);
                String channel = "multspace";
                String errLog = report;
                // split takes a regex, but === has no special characters and splits literally. If
                // the count is not three, for instance because the stack text itself contains ===,
                // the whole report is sent as the log with this build's version code and the
                // default channel.
                String parts[] = report.split(SEPARATOR);
                if (parts.length == 3) {
                    appCode = parts[0];
                    channel = parts[1];
                    errLog = parts[2];
                }
                if (TextUtils.isEmpty(channel)) {
                    channel = "";
                }
                // The token is the MD5 of the log text plus a fixed suffix. It is sent both as a
                // form field and in the query string.
                String token = CryptoUtils.md5ofString(errLog + "<TOKEN_SALT>");
                FormBody body = new FormBody.Builder()
                        .add("APP_VERSION_CODE", appCode)
                        .add("APP_VERSION_NAME", AppUtils.getVersionName())
                        .add("PHONE_MODEL", Build.MODEL)
                        .add("ANDROID_VERSION", Build.VERSION.RELEASE)
                        .add("BRAND", Build.BRAND)
                        .add("LOGCAT", errLog)
                        .add("MID", DeviceUtils.getMid())
                        .add("my_app_info", channel)
                        .add("appVer", appCode)
                        .add("lang", LocaleInfo.language)
                        .add("area", "apse")
                        .add("pname", "sstart_guojiban")
                        .add("token", token)
                        .build();
                String url = UrlHelper.resolve(REPORT_URL) + "?pname=sstart_guojiban&token=" + token;
                Request req = new Request.Builder().url(url).post(body).build();
                // Only a true result marks the report as sent. A false result, or any throw caught
                // below, leaves crash_report in place, so the next sendPendingReports call retries
                // it.
                boolean result = AdConfigLoader.getInstance().execute(req);
                if (result) {
                    updateReportState();
                }
            } catch (Throwable e) {
                Logger.warn(TAG, e);
            }

        }
    }

    /**
     * Moves the uploaded report to crash_reported so the next sendPendingReports sees the two as
     * equal, then advances the per-day upload counter.
     */
    private static void updateReportState() {
        File reportedFile = new File(getReportDir(), CRASH_REPORTED_FILE);
        // 删除老的
        FileUtils.delete(reportedFile);
        File reportFile = new File(getReportDir(), CRASH_REPORT_FILE);
        if (reportFile.exists()) {
            if (!reportFile.renameTo(reportedFile)) {
                // 重命名失败，还是删掉重复上报
                FileUtils.delete(reportFile);
            }
        }
        long lastReportCrashTime = PreferenceUtils.getLong(LAST_REPORT_TIME_KEY, 0L);
        int count = 0;
        // No stored time, or a stored time on an earlier day, starts a new day: the count becomes
        // 1 and the time becomes now. Otherwise the count grows by one, so a day with 3 uploads so
        // far moves to 4.
        if (lastReportCrashTime == 0 || CommonUtils.daysAgo(lastReportCrashTime) > 0) {
            // 第一次上报或则当天数据
            PreferenceUtils.putInt(REPORT_COUNT_KEY, 1);
            PreferenceUtils.putLong(LAST_REPORT_TIME_KEY, System.currentTimeMillis());
        } else {
            count = PreferenceUtils.getInt(REPORT_COUNT_KEY, 0);
            PreferenceUtils.putInt(REPORT_COUNT_KEY, count + 1);
        }
    }

    /**
     * Walks the throwable and then each cause in turn. For each it appends its toString and every
     * stack frame, one per line.
     */
    private String buildReportText(Throwable e) {
        StringBuilder sbCrash = new StringBuilder();
        for (Throwable throwable = e; throwable != null; throwable = throwable.getCause()) {
            String errText = throwable.toString();
            if (!TextUtils.isEmpty(errText)) {
                // 不含指定包名关键字时把数字替换掉
                if (!errText.contains("talrobex") && !errText.contains("qihoo")) {
                    // A line containing neither package keyword has every run of digits replaced,
                    // with L00 in exception text and L0 in frames. For example, a frame ending in
                    // (Foo.java:42) becomes (Foo.java:L0), so crashes that differ only in such
                    // numbers give the same text for the equality check in sendPendingReports.
                    errText = errText.replaceAll("\\d+", "L00");
                }
                sbCrash.append(errText).append("\n");
            }
            StackTraceElement[] elements = throwable.getStackTrace();

            for (StackTraceElement element : elements) {
                String elementText = element.toString();
                if (TextUtils.isEmpty(elementText)) {
                    continue;
                }
                if (!elementText.contains("talrobex") && !elementText.contains("qihoo")) {
                    elementText = elementText.replaceAll("\\d+", "L0");
                }
                sbCrash.append(elementText).append("\n");
            }
        }
        // After masking, only lines that kept their digits, those with a package keyword, can
        // still match the anonymize patterns.
        return anonymizeText(sbCrash.toString());
    }

    /**
     * 说明： 匿名化处理
     * pid=\\d+, uid=\\d+ 匹配 pid=1234,uid=123456
     * <p/>
     * 替换 user 这种类型 保留不替换user root
     */
    private String anonymizeText(String originText) {
        // Null or empty text is returned unchanged. Example: "pid=812, uid=10051 user 0 uid 77"
        // becomes "pid=1, uid=2 user 3 uid 4".
        if (!TextUtils.isEmpty(originText)) {
            return originText.replaceAll("pid=\\d+, uid=\\d+", "pid=1, uid=2")
                    .replaceAll("user \\d+", "user 3")
                    .replaceAll("uid \\d+", "uid 4");
        } else {
            return originText;
        }
    }

    /**
     * Allows an upload when no time is stored, when the stored time is on an earlier day, or when
     * fewer than 10 uploads were counted today. The counter reads 1 after the first upload of a
     * day, so the call after the tenth upload is refused.
     */
    private static boolean shouldReport() {
        long lastReportCrashTime = PreferenceUtils.getLong(LAST_REPORT_TIME_KEY, 0L);
        if (lastReportCrashTime == 0) {
            // 第一次上报
            return true;
        }

        if (CommonUtils.daysAgo(lastReportCrashTime) > 0) {
            // 过了一天
            return true;
        }
        // 取已上报个数
        int count = PreferenceUtils.getInt(REPORT_COUNT_KEY, 0);
        if (count < 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes only when hasStoragePermission passes. Otherwise the report is dropped, and
     * sendPendingReports will find nothing new from this crash.
     */
    private static void saveReport(String report) {
        if (hasStoragePermission()) {
            File reportDir = getReportDir();
            File reportFile = new File(reportDir, CRASH_REPORT_FILE);
            FileUtils.writeFile(report, reportFile);
        }
    }

    private static boolean hasStoragePermission() {
        // In a virtual app's process, the permission is checked through the host package manager;
        // a null manager falls through to returning true.
        if (VirtualCore.get().isVAppProcess()) {
            PackageManager pm = VirtualCore.get().getPackageManager();
            if (pm != null) {
                return pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.welmetia.dualspace") == PackageManager.PERMISSION_GRANTED;
            }
        } else {

            return PermissionChecker.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        return true;
    }

    /**
     * Prefers a folder under external storage named by LocaleInfo.Storage.dirName. If it is
     * missing and cannot be created, it falls back to a crash folder in the app's files directory,
     * and returns null only when that files directory is null.
     */
    private static File getReportDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), LocaleInfo.Storage.dirName);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                final Context context = SuperBoostApplication.getInstance();
                File cacheDir = context.getFilesDir();
                if (cacheDir != null) {
                    return FileUtils.makeDirs(new File(cacheDir.getAbsolutePath(), CRASH_DIR));
                }
                return null;
            }
        }
        return dir;
    }
}
