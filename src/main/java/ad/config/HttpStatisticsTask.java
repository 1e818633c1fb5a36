/*
 * Sends one statistics hit as an HTTP GET whose query carries the action, the type, an optional
 * extra, and fixed app and device fields. StatisticsManager creates one per event and calls
 * execute on its worker thread. execute builds the URL, sends it with the shared AdConfigLoader
 * client, and returns whether it succeeded. When the task was built with notify set, execute also
 * stores the outcome in preferences.
 */
package ad.config;

import android.os.Build;
import android.text.TextUtils;

import com.talrobex.framework.utils.CommonUtils;
import com.welmetia.dualspace.BuildConfig;
import com.welmetia.dualspace.base.LocaleInfo;
import com.welmetia.dualspace.util.DeviceUtils;
import com.talrobex.framework.utils.PreferenceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

public class HttpStatisticsTask extends StatisticsTask {
    private static final String BASE_URL = "http://stats-report.example/sstart";
    private static final String ENCODING = "UTF-8";
    private static final String logTag = "NormalType";

    /**
     * With the three-argument constructor, extra stays null and ex1 is left out of the query.
     */
    private String action;
    private String type;
    private String extra;
    private boolean notifyOnSuccess;

    public HttpStatisticsTask(String action, String type, boolean notify) {
        this.action = action;
        this.type = type;
        this.notifyOnSuccess = notify;
    }

    public HttpStatisticsTask(String action, String type, String extra, boolean notify) {
        this.action = action;
        this.type = type;
        this.extra = extra;
        this.notifyOnSuccess = notify;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }


    /**
     * Every value is URL-encoded as UTF-8, so a value such as "a b" is sent as a+b. UTF-8 is a
     * charset every Java platform must support.
     */
    private String buildQuery() {
        String u = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("action=").append(URLEncoder.encode(action, ENCODING));
            sb.append("&appver=").append(URLEncoder.encode(String.valueOf(BuildConfig.VERSION_CODE), ENCODING));
            sb.append("&brand=").append(URLEncoder.encode(Build.BRAND, ENCODING));
            sb.append("&channel=").append(URLEncoder.encode("multspace", ENCODING));
            sb.append("&mid=").append(URLEncoder.encode(DeviceUtils.getMid(), ENCODING));
            sb.append("&model=").append(URLEncoder.encode(Build.MODEL, ENCODING));
            sb.append("&os=").append(URLEncoder.encode(Build.VERSION.RELEASE, ENCODING));
            sb.append("&sdk_int=").append(URLEncoder.encode(Build.VERSION.SDK_INT + "", ENCODING));
            sb.append("&type=").append(URLEncoder.encode(type, ENCODING));
            sb.append("&area=").append(URLEncoder.encode("apse", ENCODING));
            sb.append("&lang=").append(URLEncoder.encode(LocaleInfo.language, ENCODING));
            sb.append("&user_country=").append(URLEncoder.encode(LocaleInfo.country, ENCODING));
            if (!TextUtils.isEmpty(extra)) {
                sb.append("&ex1=").append(URLEncoder.encode(extra, ENCODING));
            }
            u = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return u;
    }

    @Override
    public String getUrl() {
        String query = buildQuery();
        // The base address goes through UrlHelper.resolve and the query follows a single ?, for
        // example base?action=...&appver=...&type=....
        String url = UrlHelper.resolve(BASE_URL) + "?" + query;
        Logger.debug(logTag, logTag + " url :" + url);
        return url;
    }

    @Override
    public boolean execute() {
        String url = getUrl();
        Request req = new Request.Builder()
                .url(url)
                .build();
        boolean result = false;
        Response resp = null;
        try {
            // An IOException leaves resp null, which counts as failure. A response counts as
            // success only for a 2xx code, and it is closed to release the connection.
            resp = AdConfigLoader.getClient().newCall(req).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resp != null) {
            result = resp.isSuccessful();
            resp.close();
        }
        // The outcome is recorded before returning. The returned value tells StatisticsManager
        // whether to drop this task from its queue.
        recordResult(result);
        return result;
    }

    /**
     * Does nothing unless notify was set. For service_alive, extra must be a yyyy-MM-dd day:
     * success stores that day's time as the success stamp and zeroes the failure stamp, while
     * failure stores it as the failure stamp. Any other action stores the boolean under
     * sp_cache_report_prefix_ plus the action, for example sp_cache_report_prefix_app_open.
     */
    private void recordResult(boolean result) {
        if (!notifyOnSuccess) {
            return;
        }
        if (TextUtils.equals(StatisticsManager.ServiceAliveEvents.serviceAlive, action)) {
            if (result) {
                // 保存进去key中，同时清空失败
                PreferenceUtils.putLong("sp_report_daily_notify_succ_timestamp",
                        CommonUtils.parseDate(extra, "yyyy-MM-dd").getTime());
                PreferenceUtils.putLong("sp_report_daily_notify_failed_timestamp", 0L);
            } else {
                // 保存失败的时间
                PreferenceUtils.putLong("sp_report_daily_notify_failed_timestamp",
                        CommonUtils.parseDate(extra, "yyyy-MM-dd").getTime());
            }
        } else {
            PreferenceUtils.putBoolean("sp_cache_report_prefix_" + action, result);
        }

    }
}
