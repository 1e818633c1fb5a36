/*
 * Static helpers that ask the package manager and activity manager about installed packages,
 * version data, permissions, running processes and the top task, and that read a channel string
 * from the running APK. Many lookups catch failures and return a neutral value (false, -1, 0, an
 * empty string or an empty list) instead of throwing. Helpers without a Context parameter reach
 * the system through AppContextHolder. getChannel computes its value once and keeps it in a static
 * cache for the rest of the process.
 */
package com.talrobex.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import util.CollectionUtils;
import ad.config.CountdownListener;
import ad.config.Logger;

public class AppUtils {
    private static final String TAG = "AppUtil";
    /**
     * Entry name inside the APK that getChannel reads first.
     */
    public static final String CHANNEL_PATH = "META-INF/CHANNEL";

    /**
     * Scans the full installed-package list for an exact name match; any exception is logged and
     * reported as not installed.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        List<PackageInfo> packageInfos = null;
        try {
            packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    if (TextUtils.equals(packageInfos.get(i).packageName, pkgName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return false;
    }

    /**
     * 判断应用安装-通过 PackageManager
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            // getApplicationInfo throws when the package is unknown, so reaching the next line
            // means it exists; every Throwable counts as not installed.
            AppContextHolder.getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * 判断应用安装-通过 data 文件夹
     */
    public static boolean isInstalledInDataDir(String packageName) {
        // packageName must be non-null; it is trimmed and appended to DATA_DIR, so "com.example "
        // checks /data/data/com.example.
        packageName = packageName.trim();
        File file = new File(DATA_DIR + packageName);
        boolean isAppInstalled = file.exists();
        Logger.debug("isAppInstalledViaDirectoryInventory", packageName, isAppInstalled);
        return isAppInstalled;
    }

    /**
     * Same linear scan as isPackageInstalled but returns the match's versionCode; an exception
     * also ends in -1.
     */
    public static int getPackageVersionCode(Context context, String pkgName) {
        List<PackageInfo> packageInfos = null;
        try {
            packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    if (TextUtils.equals(packageInfos.get(i).packageName, pkgName)) {
                        return packageInfos.get(i).versionCode;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        // 如果版本号返回-1，说明未安装当前应用
        return -1;
    }


    /**
     * 获取应用版本号
     */
    public static int getVersionCode() {
        try {
            Context context = AppContextHolder.getAppContext();
            // Reads this app's own PackageInfo; 0 stands for a failed lookup.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                return info.versionCode;
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return 0;
    }

    /**
     * 获取应用版本名称
     */
    public static String getVersionName() {
        // Same lookup as getVersionCode; a failure gives an empty string.
        try {
            Context context = AppContextHolder.getAppContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                return info.versionName;
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return "";
    }

    /**
     * 判断当前界面是不是本应用的界面
     */
    public static boolean isTopActivityInApp() {
        String packageName = AppContextHolder.getAppContext().getPackageName();
        String runningActivityClassName = getTopActivityClassName();
        // Plain prefix test: package "com.example" matches class "com.example.ui.MainActivity"; a
        // null on either side gives false.
        return packageName != null && runningActivityClassName != null && runningActivityClassName.startsWith(packageName);
    }

    /**
     * 获取当前的顶部 Activity
     */
    public static String getTopActivityClassName() {
        ActivityManager am = (ActivityManager) AppContextHolder.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Requests at most one task, the most recent; its top activity's class name is returned,
        // or null when the list is empty.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (!CollectionUtils.isEmpty(runningTasks)) {
            return runningTasks.get(0).topActivity.getClassName();
        }
        return null;
    }

    /**
     * 检查权限
     */
    public static boolean hasPermission(Context context, String permName, String pkgName) {
        try {
            boolean isPermission = false;
            // An empty pkgName means the calling app's own package.
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = context.getPackageName();
            }
            PackageManager pm = context.getPackageManager();
            // Only PERMISSION_GRANTED counts; a thrown error is logged and yields false.
            if (pm.checkPermission(permName, pkgName) == PackageManager.PERMISSION_GRANTED) {
                isPermission = true;
            }
            return isPermission;
        } catch (Throwable t) {
            Logger.error(TAG, t);
        }
        return false;
    }

    /**
     * 杀死指定包名的后台进程
     */
    public static boolean killBackgroundProcesses(String pkgname) {
        Context context = AppContextHolder.getAppContext();
        boolean result = false;
        // Returns false only for a missing context or empty name; otherwise true once the kill
        // request is issued, whatever the system then does.
        if (context == null || TextUtils.isEmpty(pkgname)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(pkgname);
        result = true;

        return result;
    }


    /**
     * 安装apk
     * @param path apk文件路径
     */
    public static void installApk(Context context ,String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The Uri is built straight from the path with Uri.fromFile and tagged with the APK MIME
        // type so an installer activity can handle the view intent.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * 获取符合过滤器的已安装应用
     */
    public static List<PackageInfo> getFilteredPackages(CountdownListener<PackageInfo, Boolean> filter) {
        List<PackageInfo> packages = null;
        try {
            packages = AppContextHolder.getAppContext().getPackageManager().getInstalledPackages(0);
            // A null filter keeps every package; any exception replaces the result with an empty
            // list.
            if (filter != null) {
                packages = CollectionUtils.filter(packages, filter);
            }
        } catch (Exception ex) {
            packages = new ArrayList<PackageInfo>();
        }
        return packages;
    }

    /**
     * 获取当前系统所有包名
     */
    public static List<String> getAllPackageNames() {
        // Passing null returns every installed package unfiltered.
        List<PackageInfo> packageInfos = AppUtils.getFilteredPackages(null);
        return CollectionUtils.map(packageInfos, new CountdownListener<PackageInfo, String>() {
            @Override
            public String apply(PackageInfo packageInfo) {
                return packageInfo.packageName;
            }
        });
    }

    /**
     * 获取当前系统所有用户级应用应用包名
     */
    public static List<String> getUserPackageNames() {
        List<PackageInfo> packageInfos = AppUtils.getFilteredPackages(null);
        List<PackageInfo> userPackageInfos = CollectionUtils.filter(packageInfos, new CountdownListener<PackageInfo, Boolean>() {
            @Override
            public Boolean apply(PackageInfo packageInfo) {
                // A package is kept only when its uid is 10000 or more and FLAG_SYSTEM is clear;
                // for example uid 10123 without the flag passes, uid 1000 does not.
                if (packageInfo.applicationInfo.uid < 10000) {
                    // uid<10000的ROOT、SYSTEM、PHONE、MEDIA等10000以下的为系统级的uid
                    return false;
                } else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    // 系统应用
                    return false;
                }
                return true;
            }
        });
        return CollectionUtils.map(userPackageInfos, new CountdownListener<PackageInfo, String>() {
            @Override
            public String apply(PackageInfo info) {
                return info.packageName;
            }
        });
    }

    /**
     * 杀死进程名不以本应用包名开头的所有进程
     */
    public static void killOtherProcesses(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, in which case nothing is killed.
        if (appProcesses == null) {
            return;
        }

        for (int i = 0; i < appProcesses.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = appProcesses.get(i);
            // Processes whose name starts with this app's package, such as "com.example:remote"
            // for "com.example", are kept; every other listed pid is passed to killProcess.
            if (!runningAppProcessInfo.processName.startsWith(activity.getApplication().getPackageName())) {
                android.os.Process.killProcess(runningAppProcessInfo.pid);
            }
        }
    }

    public static boolean isProcessRunning(Context context, String pkg) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> proInfos = mActivityManager.getRunningAppProcesses();
        // Builds a set from the first package of each running process, so pkg matches only when it
        // heads some process's pkgList.
        HashSet<String> pkgNameSet = new HashSet<>(CollectionUtils.map(proInfos, new CountdownListener<ActivityManager.RunningAppProcessInfo, String>() {
            @Override
            public String apply(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
                return runningAppProcessInfo.pkgList[0];
            }
        }));
        return pkgNameSet.contains(pkg);
    }

    /**
     * Prefix for isInstalledInDataDir; the package name is appended with no separator, so the
     * trailing slash is needed.
     */
    public static String DATA_DIR = "/data/data/";

    /**
     * null means not yet computed; after getChannel runs it holds a non-null string, possibly
     * empty, and is not recomputed.
     */
    static String channelCache = null;

    /**
     * 获取渠道号
     */
    public static String getChannel() {
        Logger.debug(TAG,"getChannel"+channelCache);
        if (null == channelCache) {
            // Set to empty first so a failed ZIP read still leaves a non-null value and the
            // meta-data fallback below is tried.
            channelCache = "";
            String sourceDir = AppContextHolder.getContext().getPackageCodePath();
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(sourceDir);
                // A package without the channel entry leaves the value empty.
                ZipEntry entry = zipfile.getEntry(CHANNEL_PATH);
                if (entry != null) {
                    channelCache = StreamUtils.readString(zipfile.getInputStream(entry));
                    // All newline characters are removed, so a file holding "abc" plus a line
                    // break yields "abc".
                    channelCache = channelCache.replaceAll("\n", "");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(zipfile);
            }
            // Only an empty or missing entry falls back to the "channel" key of the application's
            // meta-data; a null there also becomes empty.
            if (TextUtils.isEmpty(channelCache)) {
                try {
                    Bundle metaData = AppContextHolder.getAppContext()
                            .getPackageManager()
                            .getApplicationInfo(AppContextHolder.getAppContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
                    // An app that declares no meta-data has none to read.
                    channelCache = metaData == null ? null : metaData.getString("channel");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (null == channelCache) {
                    channelCache = "";
                }
            }
        }
        return channelCache;
    }
}
