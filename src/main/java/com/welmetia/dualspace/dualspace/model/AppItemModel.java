package com.welmetia.dualspace.dualspace.model;

import android.content.pm.PackageInfo;

import com.welmetia.dualspace.application.SuperBoostApplication;

/**
 * One app tile: a device app and whether its copy is installed in the engine.
 */
public class AppItemModel {
    public PackageInfo pkgInfo;
    public String appName;
    public boolean installed;

    public AppItemModel(PackageInfo pkgInfo, boolean installed) {
        this.pkgInfo = pkgInfo;
        this.installed = installed;
        // The label is read once, through the application's PackageManager, so the application
        // must have run onCreate first. A later label change is not seen.
        this.appName = String.valueOf(pkgInfo.applicationInfo.loadLabel(SuperBoostApplication.getInstance().getPackageManager()));
    }

    public String getName() {
        return appName;
    }

    public String getPackageName() {
        return pkgInfo.packageName;
    }

    public String getSourceDir() {
        return pkgInfo.applicationInfo.sourceDir;
    }
}
