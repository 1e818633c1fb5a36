package com.elrozo.virtual.server.pm;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Stand-in for the engine's record of an installed app.
 */
public class PackageSetting {
    /** 1 when the app runs from the host's installed apk, 0 when it was installed from a file. */
    public int appMode;
    /** 1 when the app ran in the engine as it is at install time, 0 when it was 64-bit only. */
    public int compatibleAtInstall;
    public PackageInfo packageInfo;
    public File apk;
}
