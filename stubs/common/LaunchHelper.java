package common;

import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

/**
 * Stand-in for the engine's launcher: starts an installed app's launch intent on the host.
 */
public class LaunchHelper {
    private static final LaunchHelper INSTANCE = new LaunchHelper();

    public static LaunchHelper getInstance() {
        return INSTANCE;
    }

    public boolean launchApp(int userId, String pkg) {
        Intent intent = VirtualCore.get().getLaunchIntent(pkg, userId);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VirtualCore.get().getContext().startActivity(intent);
        return true;
    }
}
