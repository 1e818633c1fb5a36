/*
 * Static helpers for an Android app: a SHA-1 signed query string, screenshots, clipboard copy, day
 * and year differences, relative-time text, JSON emptiness checks, HTTP downloads to a Bitmap or a
 * file, date formatting and parsing, intent resolution and soft keyboard control. The class keeps
 * no state of its own. canResolveIntent, resolveIntentActivity, formatTimeAgo and showSoftInput
 * read the context stored in AppContextHolder, so AppContextHolder.setContext must have run before
 * them. Several methods swallow exceptions and hand back null, an empty string or a default
 * instead.
 */
package com.talrobex.framework.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talrobex.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import util.CollectionUtils;

public class CommonUtils {
    private static final int SECOND_PER_MINUTE = 60;
    private static final int SECOND_PER_HOUR = SECOND_PER_MINUTE * 60;
    private static final int SECOND_PER_DAY = SECOND_PER_HOUR * 24;
    /**
     * 432000 seconds; differences at or above this fall into formatTimeAgo's full-date bucket.
     */
    private static final int SECOND_PER_FIVE_DAY = SECOND_PER_DAY * 5;

    /**
     * The signed text and the query are built side by side from the same parts: the signed text
     * concatenates them with no separators, while the query adds '&' after most parts. For an
     * empty array and timestamp "100", the signed text is "once=truerand=<32 digits>timestamp=100"
     * and the query is "once=true&rand=<32 digits>&timestamp=100&sign=<40 hex>".
     */
    public static String buildSignedQuery(String[] keyValuePairs, String timestamp) {
        String patten = "";
        String query = "";
        int i = 0;
        for (String keyValuePair : keyValuePairs) {
            patten = patten + keyValuePair;
            if (i == 0) {
                query = query + keyValuePair;
            } else {
                query = query + keyValuePair + "&";
            }
            i++;
        }
        patten += "once=true";
        query += "once=true&";
        String randNum = "rand=";
        // Adds 32 random decimal digits, each from Math.random()*10 truncated to 0..9, so two
        // calls almost never sign the same text.
        for (int j = 0; j < 32; j++) {
            double random = Math.random() * 10;
            int ran = (int) random;
            randNum += String.valueOf(ran);
        }
        patten += randNum;
        query += randNum + "&";
        // A null or empty timestamp falls back to the current time in milliseconds.
        if (timestamp == null || timestamp.equalsIgnoreCase("")) {
            timestamp = "timestamp=" + System.currentTimeMillis();
        } else {
            timestamp = "timestamp=" + timestamp;
        }
        patten += timestamp;
        query += timestamp + "&";
        String sigString = "sign=";
        MessageDigest messageDigest;
        try {
            // SHA-1 yields 20 bytes, so the sign value is 40 uppercase hex characters.
            messageDigest = MessageDigest.getInstance("sha1");
            messageDigest.update(patten.getBytes("utf-8"));
            String hexDigest = bytesToHex(messageDigest.digest());
            sigString += hexDigest;
            query += sigString;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            query = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            query = "";
        }
        return query;
    }

    /**
     * Each byte becomes two hex digits, zero-padded, then the whole string is uppercased: byte
     * 0x0A gives "a", padded to "0a", then "0A".
     */
    @SuppressLint("DefaultLocale")
    private static String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            if (hexString.length() == 1) {
                result += '0' + hexString;
            } else {
                result += hexString;
            }
        }
        return result.toUpperCase();
    }

    /**
     * Captures the window's decor view from its drawing cache and writes it to path as a
     * quality-100 JPEG; any failure is ignored and leaves no exception.
     */
    public static void saveScreenshot(final Activity context, final String path) {
        View view = context.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();


        // An existing file is removed first, so the output never mixes with old content.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream os = null;

        try {
            os = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        } catch (Exception ignored) {
        } finally {
            // The cache bitmap is only released after compress has finished with it, and the
            // drawing cache is switched off again so the view stops keeping it.
            try {
                IoUtils.closeQuietly(os);
                b.recycle();
            } catch (Exception ignored) {
            }

            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
        }
    }

    /**
     * Both branches cast to android.text.ClipboardManager; on API 11 and later the service is
     * android.content.ClipboardManager, which extends it, so the cast holds. A short toast with
     * R.string.copy_text follows the copy.
     */
    public static void copyToClipboard(Context context, String content) {
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
        } else {
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
        }
        Toast.makeText(context, context.getString(R.string.copy_text), Toast.LENGTH_SHORT).show();

    }

    public static int daysAgo(long time) {
        return daysBetween(time, System.currentTimeMillis());
    }

    /**
     * Counts calendar days by Julian day number in local time, so 23:59 one day to 00:01 the next
     * gives 1, not 0. Each Julian day uses the UTC offset that applies at its own instant.
     */
    public static int daysBetween(long smdate, long bdate) {
        Time time = new Time();
        time.set(bdate);
        int time2 = Time.getJulianDay(bdate, time.gmtoff);
        time.set(smdate);
        int time1 = Time.getJulianDay(smdate, time.gmtoff);
        // When smdate is the later date, time2 is raised by getActualMaximum(YEAR_DAY) taken in
        // smdate's year before subtracting.
        if (time1 > time2) {
            time2 += time.getActualMaximum(Time.YEAR_DAY);
        }
        return (time2 - time1);
    }

    public static int yearsAgo(long time) {
        return yearsBetween(time, System.currentTimeMillis());
    }

    /**
     * Compares only the YEAR fields in the default time zone, so Dec 31 2020 to Jan 1 2021 gives
     * 1, while Jan 1 2020 to Dec 31 2020 gives 0.
     */
    public static int yearsBetween(long smdate, long bdate) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(bdate);
        int time2 = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(smdate);
        int time1 = cal.get(Calendar.YEAR);
        return (time2 - time1);
    }

    /**
     * True when the key is missing or holds JSON null, or holds an array that serializes as "[]"
     * or an object that serializes as "{}". An empty string value gives false.
     */
    public static boolean isJsonEmpty(JSONObject json, String name) {
        return json.isNull(name)
                || (json.optJSONArray(name) != null && TextUtils.equals(json.optJSONArray(name).toString(), "[]"))
                || (json.optJSONObject(name) != null && TextUtils.equals(json.optJSONObject(name).toString(), "{}"));
    }

    /**
     * Returns null for a null url, any connection or read failure, or a stream BitmapFactory
     * cannot decode.
     */
    public static Bitmap downloadBitmap(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            URL uri = new URL(url);

            URLConnection conn = uri.openConnection();
            conn.connect();

            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Streams the response into path in 1 KB chunks. The bytes end up only in the file; the return
     * value is null on every path.
     */
    public static Bitmap downloadFile(String url, String path) {
        if (url == null) {
            return null;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL uri = new URL(url);

            URLConnection conn = uri.openConnection();
            conn.connect();

            is = conn.getInputStream();
            fos = new FileOutputStream(path);
            byte[] buf = new byte[1024];

            int read = -1;
            while ((read = is.read(buf)) != -1)
                fos.write(buf, 0, read);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // A download that fails once the file is opened leaves no partial file behind.
            if (fos != null) {
                IoUtils.closeQuietly(fos);
                new File(path).delete();
            }
        } finally {
            IoUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * Output is "yyyy-MM-dd" in the default time zone. Clearing the time fields does not change
     * the date printed, since the pattern has no time part.
     */
    public static String formatDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        date = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(date);
    }

    /**
     * Returns the current time when parsing fails. SimpleDateFormat is lenient by default, so
     * "2020-13-01" with "yyyy-MM-dd" rolls over to January 2021 instead of failing.
     */
    public static Date parseDate(String str, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        try {
            date = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT; a null intent gives
     * false without any lookup.
     */
    public static boolean canResolveIntent(Intent intent) {
        if (intent != null) {
            PackageManager packageManager = AppContextHolder.getAppContext().getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return !CollectionUtils.isEmpty(list);
        }
        return false;
    }

    /**
     * Mutates and returns the same intent: it is pinned to the first matching activity. setFlags
     * replaces any flags the caller had set with NEW_TASK and RESET_TASK_IF_NEEDED. With no match
     * the intent comes back untouched.
     */
    public static Intent resolveIntentActivity(Intent intent) {
        PackageManager packageManager = AppContextHolder.getAppContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!CollectionUtils.isEmpty(list) && list.size() >= 1) {
            ResolveInfo resolveInfo = list.get(0);
            intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    /**
     * time is in milliseconds and is compared in whole seconds against the current time.
     */
    public static String formatTimeAgo(long time) {
        long currentTime = System.currentTimeMillis() / 1000;
        long updateTime = time / 1000;
        long timeDiff = currentTime - updateTime;
        int[] timeLimit = {SECOND_PER_MINUTE, SECOND_PER_HOUR, SECOND_PER_DAY, SECOND_PER_FIVE_DAY, Integer.MAX_VALUE};
        int[] strorLib = {R.string.seconds_format, R.string.minute_format, R.string.hour_format, R.string.day_format, R.string.full_time_format};
        int i = 0;
        // Finds the first bucket whose upper limit exceeds the difference. A negative difference,
        // meaning time is in the future, matches no bucket and leaves i at 5.
        for (; i < timeLimit.length; i++) {
            if (timeDiff < timeLimit[i] && timeDiff >= 0) {
                break;
            }
        }
        String str;
        if (i == 0) {
            str = AppContextHolder.getContext().getString(strorLib[i], timeDiff);
        } else {
            // Reached when the difference is at least five days (i is 4) or negative (i is 5);
            // both print the absolute time, truncated to whole seconds, with the last format.
            if (i >= timeLimit.length - 1) {
                str = AppContextHolder.getContext().getString(strorLib[strorLib.length - 1], updateTime * 1000);
            } else {
                // The count is the difference divided by the previous bucket's limit: 7200 seconds
                // lands in bucket 2 (under 86400) and prints hour_format with 7200/3600 = 2.
                str = AppContextHolder.getContext().getString(strorLib[i], timeDiff / (long) timeLimit[i - 1]);
            }
        }
        return str;
    }

    /**
     * 调整弹出输入框，使dialog弹出时软键盘始终显示
     */
    public static void adjustSoftInput(Dialog dialog) {
        // Clearing these two flags lets the dialog window take input-method focus.
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Flags 0 request the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
     */
    public static void showSoftInput(View focusedView) {
        InputMethodManager imm = (InputMethodManager) AppContextHolder.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusedView, 0);
    }
}
