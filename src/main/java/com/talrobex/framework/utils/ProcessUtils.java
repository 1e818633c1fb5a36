package com.talrobex.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {
    /**
     * The engine's server process runs under this suffix of the package name.
     */
    private static final String SERVER_PROCESS_SUFFIX = ":x";

    /**
     * Cached after the first lookup, since a process keeps its name while it runs.
     */
    private static String processName;

    /**
     * This process's name, looked up once among the running processes; the package name when it
     * is not listed.
     */
    public static String getProcessName() {
        if (processName == null) {
            Context context = AppContextHolder.getAppContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Matching the pid picks this process out of the app's other processes.
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
            if (processName == null) {
                // With this fallback, isMainProcess is true when the process is not listed.
                processName = context.getPackageName();
            }
        }
        return processName;
    }

    public static boolean isMainProcess() {
        return AppContextHolder.getAppContext().getPackageName().equals(getProcessName());
    }

    public static boolean isServerProcess() {
        // The full name must equal the package name plus the suffix.
        return (AppContextHolder.getAppContext().getPackageName() + SERVER_PROCESS_SUFFIX).equals(getProcessName());
    }
}
