package ad.config;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log: the first argument is the tag where one is given, the rest
 * are joined with spaces.
 */
public class Logger {
    private static final String TAG = "DualSpace";

    /**
     * The tag is passed as is; only the remaining arguments are joined.
     */
    public static void debug(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void verbose(String tag, Object... msg) {
        Log.v(tag, join(msg));
    }

    public static void info(String tag, Object... msg) {
        Log.i(tag, join(msg));
    }

    public static void warn(String tag, Object... msg) {
        Log.w(tag, join(msg));
    }

    public static void error(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }

    public static void log(Object... msg) {
        Log.i(TAG, join(msg));
    }

    public static void logThrowable(Throwable t) {
        // Uses the fixed tag and includes the stack trace.
        Log.w(TAG, t);
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A Throwable adds its whole stack trace, and null prints as "null".
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
