package com.elrozo.virtual.os;

import com.elrozo.virtual.client.core.VirtualCore;

import java.io.File;

/**
 * Stand-in for the engine's storage layout, under the host app's files.
 */
public class VEnvironment {

    public static File getComponentStateFile() {
        return new File(VirtualCore.get().k().getFilesDir(), "virtual/component-state.ini");
    }
}
