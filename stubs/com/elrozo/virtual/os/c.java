package com.elrozo.virtual.os;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.PackageSetting;

import java.io.File;

/**
 * Stand-in for the engine's paths: the apk an installed app runs from.
 */
public class c {

    public static File a(String pkg) {
        PackageSetting setting = VirtualCore.get().e(pkg);
        return setting == null ? null : setting.apk;
    }
}
