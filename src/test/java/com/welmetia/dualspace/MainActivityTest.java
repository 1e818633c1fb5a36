package com.welmetia.dualspace;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.StubManifest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmetia.dualspace.dualspace.custom.AppSelectDialog;
import com.welmetia.dualspace.dualspace.model.AppItemModel;
import com.welmetia.dualspace.feedback.FeedbackActivity;
import com.welmetia.dualspace.permission.PermissionActivity;
import com.welmetia.dualspace.ui.DragGridView;
import com.welmetia.dualspace.ui.InstallPluginDialog;
import com.welmetia.dualspace.ui.UpdateAgreementDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.config.AdConfigStore;
import ad.config.AppRepository;
import server.StubServer;
import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh screen over two device apps, Chat and Mail; setUp loads them into the
 * repository before any screen is built.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every package a test may clone; tearDown uninstalls each one so a clone left by one test is
     * not seen as installed in the next.
     */
    private static final String[] APPS = {"com.example.chat", "com.example.mail", "com.example.maps", "com.whatsapp"};
    private StubServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
        server = Host.server();
        AdConfigStore.setDialogShowing(false);
        // A config loaded now is not fetched again by the screen.
        AdConfigStore.setConfig("{}");
        Host.installApp("com.example.chat", "Chat", 1, false);
        Host.installApp("com.example.mail", "Mail", 1, false);
        // The task is run directly, so its work starts before the first screen is built.
        new AppRepository.AppRepositoryTask().run();
    }

    @After
    public void tearDown() {
        for (String pkg : APPS) {
            VirtualCore.get().uninstallPackage(pkg);
        }
    }

    /**
     * Grants storage permission and starts the screen, then waits until it settles: either the
     * main content is hidden behind a dialog, or page 0 holds one tile per repository app plus the
     * trailing Add tile. For example, two apps give three tiles.
     */
    private MainActivity start() throws Exception {
        // Granted before the build, or the screen hands off to PermissionActivity and shows only
        // Add, as the permission test expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> controller.get().mainContent.getVisibility() == View.GONE
                || tiles(controller.get(), 0).size() == AppRepository.getInstance().getApps().size() + 1);
        return controller.get();
    }

    @Test
    public void theStartShowsTheSavedTilesTheUpdateDialogAndReports() throws Exception {
        // Saved in the reverse of install order, so the check below proves the tiles follow the
        // saved order.
        saveTiles("com.example.mail", "com.example.chat");
        // An update version in the config opens UpdateAgreementDialog with update_text as its
        // description, and the main content stays hidden until the button is pressed.
        AdConfigStore.setConfig("{\"update_version\": 31, \"update_text\": \"Faster\"}");
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateAgreementDialog && dialog.isShowing());
        assertEquals("Faster", ((TextView) dialog.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.GONE, activity.mainContent.getVisibility());
        dialog.findViewById(R.id.btn_i_know).performClick();
        assertEquals(View.VISIBLE, activity.mainContent.getVisibility());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("details?id=com.example.multspace"));
        Host.await(() -> tiles(activity, 0).equals(Arrays.asList("Mail", "Chat", "Add")));
        // Two tiles plus Add fit on one page, so the indicator has a single child.
        assertEquals(1, activity.pageIndicator.getChildCount());

        // Events reach the stub server as query strings; the trailing & stops a longer action name
        // from matching.
        Host.await(() -> events("action=app_open&", "action=app_new_install&", "action=click_ok&"));
        List<String> logged = new ArrayList<>();
        // Only the event names are compared, not their bundles.
        for (android.util.Pair<String, android.os.Bundle> event : FirebaseAnalytics.getInstance(activity).logged) {
            logged.add(event.first);
        }
        assertTrue(logged.containsAll(Arrays.asList("main_open", "new_install")));
    }

    @Test
    public void permissionsAreAskedAndADenialClosesTheScreen() throws Exception {
        saveTiles("com.example.chat");
        // Built without start(), so permission is missing and the screen must ask for it first.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Arrays.asList("Add"), tiles(controller.get(), 0));

        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The grant goes through the explanation dialog's OK button. The denial below answers the
        // request directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        asking.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.await(() -> tiles(controller.get(), 0).equals(Arrays.asList("Chat", "Add")));

        // A second screen is still without permission, so it asks again. Denying closes both it
        // and the asking screen.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        PermissionActivity denying = Robolectric.buildActivity(PermissionActivity.class, shadowOf(second.get()).getNextStartedActivity()).setup().get();
        denying.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(second.get().isFinishing());
        assertTrue(denying.isFinishing());
    }

    @Test
    public void thePlusTileInstallsThePickedApps() throws Exception {
        Host.installApp("com.example.maps", "Maps", 1, false);
        MainActivity activity = start();
        // With no saved tiles, position 0 is the Add tile. The list offers all three device apps.
        click(activity, 0);
        AppSelectDialog dialog = (AppSelectDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_apps);
        assertEquals(3, list.getCount());
        // With nothing checked, Install does nothing and the dialog stays open.
        dialog.findViewById(R.id.btn_install).performClick();
        assertTrue(dialog.isShowing());

        // Items 0 and 2 are Chat and Maps. Mail is left unchecked and must not be cloned.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        dialog.findViewById(R.id.btn_install).performClick();
        Host.await(() -> !dialog.isShowing());
        assertEquals(Arrays.asList("Chat", "Maps", "Add"), tiles(activity, 0));
        assertTrue(VirtualCore.get().isAppInstalled("com.example.maps"));
        assertFalse(VirtualCore.get().isAppInstalled("com.example.mail"));
    }

    @Test
    public void aTileLaunchesItsCloneInstallingOrUpdatingItFirst() throws Exception {
        saveTiles("com.example.chat", "com.example.mail");
        MainActivity activity = start();
        // Not installed yet: installed, then launched.
        click(activity, 0);
        Host.await(() -> launched("com.example.chat"));
        assertTrue(VirtualCore.get().isAppInstalled("com.example.chat"));

        // The device has a newer version: updated, then launched.
        controller.pause().resume();
        Host.installApp("com.example.chat", "Chat", 2, false);
        click(activity, 0);
        Host.await(() -> launched("com.example.chat"));
        // Version 2 in the clone shows it was updated from the device copy before launching.
        assertEquals(2, VirtualCore.get().getPackageSetting("com.example.chat").packageInfo.versionCode);
        assertTrue(events("action=app_item_update&"));
    }

    @Test
    public void aFailedInstallOrUpdateLeavesTheTilesTappable() throws Exception {
        saveTiles("com.example.chat", "com.example.mail");
        // Mail is cloned beforehand, so its tap takes the update path and Chat's takes the install
        // path.
        VirtualCore.get().installPackage("/data/app/com.example.mail/base.apk", 4);
        MainActivity activity = start();
        // The device moves both apps, so the paths the tiles hold are gone: Chat's install and
        // Mail's update fail.
        moveOnDevice("com.example.chat", 1);
        moveOnDevice("com.example.mail", 2);
        // Each app is tapped twice. The failure must leave the tile tappable, so the second tap
        // shows the same toast again; the reset keeps an older toast from being read.
        for (String name : new String[]{"Chat", "Chat", "Mail", "Mail"}) {
            ShadowToast.reset();
            click(activity, name.equals("Chat") ? 0 : 1);
            Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(String.format(activity.getString(R.string.app_install_failed), name), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aSixtyFourBitAppAsksForThePlugin() throws Exception {
        // The last argument marks the device app as 64-bit.
        Host.installApp("com.example.maps", "Maps", 1, true);
        saveTiles("com.example.maps");
        MainActivity activity = start();
        click(activity, 0);
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof InstallPluginDialog);
        InstallPluginDialog dialog = (InstallPluginDialog) ShadowDialog.getLatestDialog();
        assertEquals("com.example.maps", dialog.getTargetPackage());
        dialog.findViewById(R.id.btn_install).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("details?id=" + StubManifest.PACKAGE_NAME_64BIT));
    }

    @Test
    public void theHookAppIsDownloadedInstalledAndLaunched() throws Exception {
        // The clone starts out installed from the server's own copy of the apk. With hook_version
        // set, the tap downloads the apk into the files directory, and the clone ends up installed
        // from there.
        Host.installApp("com.whatsapp", "WhatsApp", 5, true);
        VirtualCore.get().installPackage(new File("target/server/hw/download/whats.apk").getAbsolutePath(), 4);
        AdConfigStore.setConfig("{\"hook_version\": 3}");
        saveTiles("com.whatsapp");
        MainActivity activity = start();
        click(activity, 0);
        Host.await(() -> launched("com.whatsapp"));
        assertTrue(server.received.toString().contains("GET /hw/download/whats.apk"));
        assertTrue(events("action=down_start&", "action=down_finish&"));
        assertEquals(new File(activity.getFilesDir(), "download/whats.apk").getPath(), VirtualCore.get().getPackageSetting("com.whatsapp").apk.getPath());
    }

    @Test
    public void draggingMovesDeletesAndMakesShortcuts() throws Exception {
        saveTiles("com.example.chat", "com.example.mail");
        VirtualCore.get().installPackage("/data/app/com.example.chat/base.apk", 4);
        VirtualCore.get().installPackage("/data/app/com.example.mail/base.apk", 4);
        MainActivity activity = start();
        DragGridView grid = page(activity, 0);

        // Dropping tile 0 onto tile 1 puts Chat after Mail.
        drag(activity, grid, 0, grid.getChildAt(1));
        assertEquals(Arrays.asList("Mail", "Chat", "Add"), tiles(activity, 0));

        // The pages are made anew when the list changes.
        grid = page(activity, 0);
        // After the move, position 1 is Chat. Dropping it on the shortcut icon pins a shortcut
        // labelled with the name and a trailing +.
        drag(activity, grid, 1, activity.findViewById(R.id.iv_shortcut));
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        assertEquals("Chat+", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());
        assertEquals(activity.getString(R.string.create_short_cut_success), ShadowToast.getTextOfLatestToast());

        grid = page(activity, 0);
        // Dropping on the delete icon removes the tile and uninstalls the clone.
        drag(activity, grid, 0, activity.findViewById(R.id.iv_delete));
        assertEquals(Arrays.asList("Chat", "Add"), tiles(activity, 0));
        assertFalse(VirtualCore.get().isAppInstalled("com.example.mail"));
        assertEquals("Mail deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTilesSurviveARestart() throws Exception {
        start();
        // The idle lets posted install work run before the wait.
        AppRepository.getInstance().install(AppRepository.getInstance().getAddableApps());
        idle();
        Host.await(() -> AppRepository.getInstance().getApps().size() == 2);
        AppRepository.getInstance().move(0, 1);
        controller.pause().stop().destroy();
        // Runs the repository task again before the next start, so the tiles shown come from what
        // the moved order left stored.
        new AppRepository.AppRepositoryTask().run();
        assertEquals(Arrays.asList("Mail", "Chat", "Add"), tiles(start(), 0));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.dots_more).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // An empty submission gives a toast and leaves the screen open.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((TextView) feedback.findViewById(R.id.et_feedback)).setText("More apps please");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(feedback.isFinishing());
        // The text is sent as ex1, URL-encoded with spaces as +.
        Host.await(() -> events("action=feedback_submit&", "&type=FEEDBACK&"));
        assertTrue(events("&ex1=More+apps+please"));
    }

    /** Saves tiles for the packages, in that order, as the repository records them. */
    @SuppressWarnings("unchecked")
    private void saveTiles(String... packages) throws Exception {
        // The tiles are written straight into the private list, so they exist without any clone
        // being installed.
        Field apps = AppRepository.class.getDeclaredField("apps");
        apps.setAccessible(true);
        for (String pkg : packages) {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
            ((List<AppItemModel>) apps.get(AppRepository.getInstance())).add(new AppItemModel(info, false));
        }
        // Persisted and flushed here, so the saved order is in place before a screen reads it.
        AppRepository.getInstance().persist();
        AppRepository.getInstance().flush();
    }

    /** The device installs the app again under another path, as an update does. */
    private static void moveOnDevice(String pkg, int versionCode) {
        PackageInfo info = Host.installApp(pkg, pkg, versionCode, false);
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "-moved/base.apk";
        // Registering again makes the new path the one the device reports, so the path the tile
        // holds no longer matches.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * True when every part appears anywhere in the server log. The requests are searched as one
     * string, so the parts may come from different requests.
     */
    private boolean events(String... parts) {
        String all = server.received.toString();
        for (String part : parts) {
            if (!all.contains(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the next started intent off the queue. Each call inside an await consumes one, so
     * starts that don't match are skipped past.
     */
    private boolean launched(String pkg) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null && intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName());
    }

    private static DragGridView page(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        return (DragGridView) pager.getChildAt(index);
    }

    private static List<String> tiles(MainActivity activity, int index) {
        List<String> names = new ArrayList<>();
        GridView grid = page(activity, index);
        // There is no page before the pager builds one. An empty list then just keeps await
        // conditions false.
        if (grid != null) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return names;
    }

    private static void click(MainActivity activity, int position) {
        GridView grid = page(activity, 0);
        // The position is passed as both position and id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** A long press on the tile, a move in steps to the middle of the target, and a drop there, all through the window. */
    private static void drag(MainActivity activity, DragGridView grid, int position, View target) {
        View tile = grid.getChildAt(position);
        int[] from = new int[2];
        tile.getLocationOnScreen(from);
        int[] to = new int[2];
        target.getLocationOnScreen(to);
        float x = from[0] + tile.getWidth() / 2f;
        float y = from[1] + tile.getHeight() / 2f;
        float dx = to[0] + target.getWidth() / 2f - x;
        float dy = to[1] + target.getHeight() / 2f - y;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits 300 ms past the long-press timeout, so the grid starts the drag before any move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        // Ten moves, each a tenth of the way. For example, dx 200 gives steps of 20.
        for (int step = 1; step <= 10; step++) {
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
