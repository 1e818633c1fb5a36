package ad.config;

import android.content.Intent;
import android.net.Uri;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.StubManifest;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.dualspace.model.AppItemModel;
import com.welmetia.dualspace.ui.AppUninstallReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirtualAppLauncherTest {
    private final VirtualAppLauncher launcher = VirtualAppLauncher.getInstance();
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
    }

    @After
    public void tearDown() {
        for (String pkg : new String[]{"com.example.chat", "com.whatsapp", "com.example.big"}) {
            VirtualCore.get().uninstallPackage(pkg);
        }
    }

    @Test
    public void installThenLaunchStartsTheAppOnTheHost() throws Exception {
        Host.installApp("com.example.chat", "Chat", 1, false);
        // The engine installs from the host's apk path.
        launcher.installPackage("/data/app/com.example.chat/base.apk", callback("install"));
        Host.await(() -> results.contains("install:ok"));
        assertTrue(VirtualCore.get().isAppInstalled("com.example.chat"));

        launcher.launchPackage("com.example.chat", callback("launch"));
        Host.await(() -> results.contains("launch:ok"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.chat", started.getComponent().getPackageName());

        launcher.uninstallPackage("com.example.chat");
        // After the engine copy is removed, a launch fails rather than falling back to the host
        // app.
        launcher.launchPackage("com.example.chat", callback("again"));
        Host.await(() -> results.contains("again:failed"));
        // An apk path that does not exist reports failure.
        launcher.installPackage("/data/app/missing.apk", callback("missing"));
        Host.await(() -> results.contains("missing:failed"));
    }

    @Test
    public void updateIsRequiredOnlyForANewerDeviceVersionOfAHostInstall() throws Exception {
        Host.installApp("com.example.chat", "Chat", 110, false);
        VirtualCore.get().installPackage("/data/app/com.example.chat/base.apk", 4);
        // The engine copy has the host's version 110, so no update is needed.
        assertFalse(launcher.isUpdateRequired("com.example.chat"));
        Host.installApp("com.example.chat", "Chat", 120, false);
        // The host now has version 120, newer than the engine copy, so an update is required.
        assertTrue(launcher.isUpdateRequired("com.example.chat"));
        // A package that is in neither place never needs an update.
        assertFalse(launcher.isUpdateRequired("com.example.none"));

        // Installed while 64-bit only, and now the device's version runs in the engine.
        Host.installApp("com.example.big", "Big", 1, true);
        VirtualCore.get().installPackage("/data/app/com.example.big/base.apk", 4);
        Host.installApp("com.example.big", "Big", 1, false);
        // The version code is still 1, but the host build is no longer 64-bit only, and that alone
        // makes an update required.
        assertTrue(launcher.isUpdateRequired("com.example.big"));
    }

    @Test
    public void aHookInstalledFromAFileNeedsADownloadWhenTheConfigNamesANewerOne() throws Exception {
        Host.installApp("com.whatsapp", "WhatsApp", 5, false);
        VirtualCore.get().installPackage(new File("target/server/hw/download/whats.apk").getAbsolutePath(), 4);
        // A copy installed from a file has appMode 0.
        assertEquals(0, VirtualCore.get().getPackageSetting("com.whatsapp").appMode);
        AdConfigStore.setConfig("{\"hook_version\": 2}");
        // Hook version 2 does not ask for a download; 3 does.
        assertFalse(launcher.needsDownload("com.whatsapp"));
        AdConfigStore.setConfig("{\"hook_version\": 3}");
        assertTrue(launcher.needsDownload("com.whatsapp"));
        // A newer hook calls for a download, not an update of the app.
        assertFalse(launcher.isUpdateRequired("com.whatsapp"));

        File hook = new File(VirtualCore.get().getHookApkPath());
        assertFalse(hook.exists());
        launcher.downloadIfMissing("com.whatsapp");
        // The download writes the hook apk to the engine's hook path.
        assertTrue(hook.isFile());
    }

    @Test
    public void aSixtyFourBitAppNeedsThePlugin() {
        Host.installApp("com.example.big", "Big", 1, true);
        assertTrue(launcher.needsPlugin("com.example.big"));
        // An empty package name never needs the plugin.
        assertFalse(launcher.needsPlugin(""));
        Host.installApp(StubManifest.PACKAGE_NAME_64BIT, "Plugin", 1, false);
        // Once the 64-bit plugin package is on the host, the app no longer needs it.
        assertFalse(launcher.needsPlugin("com.example.big"));
    }

    @Test
    public void aRemovedHostPackageRefreshesTheTiles() {
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The uninstall receiver must already be registered by the time the application
            // starts.
            registered |= wrapper.getBroadcastReceiver() instanceof AppUninstallReceiver;
        }
        assertTrue(registered);

        Host.installApp("com.example.chat", "Chat", 1, false);
        VirtualCore.get().installPackage("/data/app/com.example.chat/base.apk", 4);
        // Persisting first gives the removal a saved Chat tile to act on.
        AppRepository.getInstance().persist();
        final List<List<AppItemModel>> changes = new ArrayList<>();
        AppRepository.AppListListener listener = new AppRepository.AppListListener() {
            @Override
            public void onAppListChanged(List<AppItemModel> items) {
                changes.add(items);
            }

            @Override
            public void onInstallProgress(String pkgName) {
            }

            @Override
            public void onInstallFinished() {
            }
        };
        AppRepository.getInstance().addListener(listener);
        SuperBoostApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        // The broadcast is delivered on the main looper, so it has to be idled before counting
        // changes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppRepository.getInstance().removeListener(listener);
        // One removal produces exactly one list change.
        assertEquals(1, changes.size());
        // A negative position gives null rather than throwing.
        assertNull(AppRepository.getInstance().getItem(-1));
    }

    private VirtualAppLauncher.ResultCallback callback(final String name) {
        return new VirtualAppLauncher.ResultCallback() {
            @Override
            public void onSuccess() {
                results.add(name + ":ok");
            }

            @Override
            public void onFailure() {
                results.add(name + ":failed");
            }
        };
    }
}
