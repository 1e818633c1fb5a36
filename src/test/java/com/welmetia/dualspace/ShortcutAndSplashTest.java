package com.welmetia.dualspace;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.StubManifest;
import com.google.android.gms.ads.AdRequest;
import com.welmetia.dualspace.ad.AdConfig;
import com.welmetia.dualspace.ad.AdManager;
import com.welmetia.dualspace.dualspace.model.AppItemModel;
import com.welmetia.dualspace.permission.PermissionActivity;
import com.welmetia.dualspace.ui.InstallPluginDialog;
import com.welmetia.dualspace.util.ShortcutHandleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ad.config.AdConfigStore;
import server.StubServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat is cloned before every test, so its shortcut can launch at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutAndSplashTest {
    private static final String CHAT = "com.example.chat";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
        server = Host.server();
        AdConfigStore.setConfig("{}");
        // Clears any failure code left by a test, so ad loads are not forced to fail. tearDown
        // clears it again.
        AdRequest.setFailureCode(0);
        Host.installApp(CHAT, "Chat", 1, false);
        VirtualCore.get().installPackage("/data/app/com.example.chat/base.apk", 4);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        AdRequest.setFailureCode(0);
        VirtualCore.get().uninstallPackage(CHAT);
        VirtualCore.get().uninstallPackage("com.example.big");
    }

    /** Pins the shortcut as the main screen does, and answers the intent the home screen gets. */
    private static Intent shortcut(String pkg) {
        VirtualCore.get().createShortcut(0, pkg, null, new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public String getName(String name) {
                return name + "+";
            }
        });
        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // The newest pinned shortcut is the last in the list.
        Intent intent = manager.getPinnedShortcuts().get(manager.getPinnedShortcuts().size() - 1).getIntent();
        // Fails here if the shortcut's intent does not resolve to ShortcutHandleActivity.
        assertEquals(ShortcutHandleActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    /**
     * Each call takes one intent off the queue; null when none is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aShortcutLaunchesTheClone() throws Exception {
        ShortcutHandleActivity activity = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut(CHAT)).setup().get();
        assertEquals(CHAT, nextStarted().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
        // A shortcut launch stamps the last launch time.
        assertTrue(AdConfigStore.getLastLaunchTime() > 0);
        Host.await(() -> server.received.toString().contains("action=com.example.chat&"));
        assertTrue(server.received.toString().contains("&type=launch_shortcut&"));
    }

    @Test
    public void aShortcutAsksForPermissionsAndADenialClosesIt() throws Exception {
        Intent intent = shortcut(CHAT);
        // Permission is withdrawn only after pinning, so the shortcut exists but its handler must
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShortcutHandleActivity denied = Robolectric.buildActivity(ShortcutHandleActivity.class, intent).setup().get();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, nextStarted()).setup().get();
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        // A denial launches nothing.
        assertTrue(nextStarted() == null);

        ShortcutHandleActivity granted = Robolectric.buildActivity(ShortcutHandleActivity.class, intent).setup().get();
        asking = Robolectric.buildActivity(PermissionActivity.class, nextStarted()).setup().get();
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CHAT, nextStarted().getComponent().getPackageName());
        assertTrue(granted.isFinishing());
    }

    @Test
    public void aShortcutOpensTheMainScreenWhenTheCloneIsGoneOrNeedsAnUpdate() throws Exception {
        Intent intent = shortcut(CHAT);
        // The device now has version 2 while the clone has version 1. The handler passes the work
        // to the main screen with from_shortcut, and that screen updates and launches the clone.
        Host.installApp(CHAT, "Chat", 2, false);
        Robolectric.buildActivity(ShortcutHandleActivity.class, intent).setup();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("from_shortcut", false));

        Robolectric.buildActivity(MainActivity.class, main).setup();
        Host.await(() -> {
            Intent next = nextStarted();
            return next != null && CHAT.equals(next.getComponent().getPackageName());
        });
        assertEquals(2, VirtualCore.get().getPackageSetting(CHAT).packageInfo.versionCode);

        // With the clone gone, the main screen opens without from_shortcut.
        VirtualCore.get().uninstallPackage(CHAT);
        Robolectric.buildActivity(ShortcutHandleActivity.class, intent).setup();
        Intent plain = nextStarted();
        assertEquals(MainActivity.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("from_shortcut"));

        // An intent naming no package just closes the handler.
        ShortcutHandleActivity empty = Robolectric.buildActivity(ShortcutHandleActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aSixtyFourBitShortcutAsksForThePlugin() throws Exception {
        Host.installApp("com.example.big", "Big", 1, true);
        VirtualCore.get().installPackage("/data/app/com.example.big/base.apk", 4);
        ShortcutHandleActivity activity = Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut("com.example.big")).setup().get();
        InstallPluginDialog dialog = (InstallPluginDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("com.example.big", dialog.getTargetPackage());
        // The handler stays open while the dialog shows, and closes once the user is sent to the
        // store.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.btn_install).performClick();
        assertTrue(nextStarted().getDataString().contains("details?id=" + StubManifest.PACKAGE_NAME_64BIT));
        assertTrue(activity.isFinishing());
    }

    private ActivityController<VAppSplashActivity> splash(String pkg) throws Exception {
        AppItemModel item = new AppItemModel(RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0), true);
        return Robolectric.buildActivity(VAppSplashActivity.class, VAppSplashActivity.createLaunchIntent(item)).setup();
    }

    @Test
    public void theSplashCountsDownOverTheAdThenLaunches() throws Exception {
        ActivityController<VAppSplashActivity> controller = splash(CHAT);
        VAppSplashActivity activity = controller.get();
        assertEquals(activity.getString(R.string.app_start, "Chat"), ((TextView) activity.findViewById(R.id.tv_open_text)).getText().toString());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.app_icon)).getDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_sp_counter).getVisibility());
        // Skip 5 becomes Skip 4 after one second, so the count drops by one each second.
        assertEquals("Skip 5", ((TextView) activity.findViewById(R.id.skip)).getText().toString());
        // The headline of the loaded ad shows its unit id.
        assertEquals("ca-app-pub-0000000000000000/0000000004", ((TextView) activity.findViewById(R.id.ad_headline)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Skip 4", ((TextView) activity.findViewById(R.id.skip)).getText().toString());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.await(() -> activity.isFinishing());
        assertEquals(CHAT, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void theSplashLaunchesOnSkipOrAtOnceWhenTheAdFailsAndClosesForAnUnknownApp() throws Exception {
        VAppSplashActivity skipped = splash(CHAT).get();
        shadowOf(Looper.getMainLooper()).idle();
        skipped.findViewById(R.id.rl_sp_counter).performClick();
        Host.await(() -> skipped.isFinishing());
        assertEquals(CHAT, nextStarted().getComponent().getPackageName());

        // The ad cached by the first splash is used up, and the next load fails.
        AdRequest.setFailureCode(3);
        // Showing the cached ad uses it up. The next splash must load a new one, which fails under
        // the code set above and launches at once.
        AdManager.getInstance().getOrCreateAd("ca-app-pub-0000000000000000/0000000004", AdConfig.AdType.NATIVE, 2,
                AdConfig.AdSceneKeys.sceneVappSplashNative).show(skipped, new FrameLayout(skipped), true, null);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<VAppSplashActivity> failing = splash(CHAT);
        failing.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Host.await(() -> failing.get().isFinishing());
        assertEquals(CHAT, nextStarted().getComponent().getPackageName());

        VirtualCore.get().uninstallPackage(CHAT);
        // With no clone to launch, the splash finishes without starting anything.
        assertTrue(splash(CHAT).get().isFinishing());
    }
}
