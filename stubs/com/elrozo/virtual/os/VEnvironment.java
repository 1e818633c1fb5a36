package com.elrozo.virtual.os;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.PackageSetting;

import java.io.File;

/**
 * Stand-in for the engine's storage layout, under the host app's files.
 */
public class VEnvironment {

    public static File getComponentStateFile() {
        return new File(VirtualCore.get().getContext().getFilesDir(), "virtual/component-state.ini");
    }

    /** The apk an installed app runs from. */
    public static File getApkFile(String pkg) {
        PackageSetting setting = VirtualCore.get().getPackageSetting(pkg);
        return setting == null ? null : setting.apk;
    }
}
