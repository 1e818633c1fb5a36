/*
 * Handles a launch that arrives through a shortcut for an app run inside the virtual environment,
 * then closes itself. On API 23 and above it first checks that the required permissions are
 * granted. handleShortcut then reads the user id and target intent from the extras. Depending on
 * the package's state, it sends the user to the main screen, asks for a plugin install through a
 * dialog, or launches the app directly, recording statistics along the way. The install dialog is
 * built once, reused, and finishes the activity from each of its exits.
 */
package com.welmetia.dualspace.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.StubManifest;
import com.welmetia.dualspace.MainActivity;
import com.welmetia.dualspace.ad.AdManager;
import com.welmetia.dualspace.permission.PermissionCallback;
import com.welmetia.dualspace.permission.PermissionHelper;
import com.welmetia.dualspace.ui.InstallPluginDialog;

import java.net.URISyntaxException;
import java.util.Map;

import ad.config.AdConfigStore;
import common.LaunchHelper;
import ad.config.StatisticsManager;
import ad.config.VirtualAppLauncher;

public class ShortcutHandleActivity extends Activity {
    /**
     * Created on first use by showInstallDialog and reused on later calls; onDestroy dismisses it
     * if it is still showing.
     */
    private InstallPluginDialog installDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = PermissionHelper.checkAndRequest(this,
                    PermissionHelper.REQUIRED_PERMISSIONS.toArray(new String[PermissionHelper.REQUIRED_PERMISSIONS.size()]),
                    new PermissionCallback.Stub() {
                        @Override
                        public void onPermissionResult(Map result) {
                            // A denied permission closes the screen and ends the process, as on the
                            // main screen; once everything is granted the shortcut is handled.
                            if (PermissionHelper.hasDenied(result)) {
                                finish();
                                Process.killProcess(Process.myPid());
                            } else {
                                handleShortcut();
                            }
                        }
                    });
            // If the check reports that everything is already granted, the shortcut is handled at
            // once; otherwise handling waits for the callback.
            if (granted) {
                handleShortcut();
            }
        } else {
            handleShortcut();
        }
    }

    private void handleShortcut() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // A missing user id extra defaults to 0.
            int userId = intent.getIntExtra("_VA_|_user_id_", 0);
            Intent launchIntent = null;
            String strIntent = intent.getStringExtra("_VA_|_splash_");
            if (strIntent != null) {
                try {
                    // The splash intent is only parsed, its result is not used.
                    Intent.parseUri(strIntent, 0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            String launchUri = intent.getStringExtra("_VA_|_uri_");
            if (launchUri != null) {
                try {
                    launchIntent = Intent.parseUri(launchUri, 0);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }


            // If the extra is missing or fails to parse, launchIntent stays null and the activity
            // simply closes.
            if (launchIntent == null) {
                finish();
            } else {
                StatisticsManager.getInstance().sendStatistics("launch_shortcut", launchIntent.getPackage(), false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // Clears any selector parsed from the URI, so the intent is matched by its own
                    // package and component.
                    launchIntent.setSelector(null);
                }

                // The package must be installed inside VirtualCore; if it is not, the main screen
                // opens instead.
                if (!VirtualCore.get().isAppInstalled(launchIntent.getPackage())) {
                    openMainActivity();
                    finish();
                    return;
                }

                AdManager.getInstance().loadShortcutExitAd(this);

                // These packages are opened through the main screen
                if (VirtualAppLauncher.getInstance().isUpdateRequired(launchIntent.getPackage()) || VirtualAppLauncher.getInstance().needsDownload(launchIntent.getPackage())) {
                    // Hands the launch intent and user id to the main screen instead of launching
                    // here; the activity still finishes at the end of this method.
                    startMainWithShortcut(launchIntent, userId);
                } else if (VirtualAppLauncher.getInstance().needsPlugin(launchIntent.getPackage())) {
                    // Stays empty if the label cannot be loaded, and InstallPluginDialog then
                    // substitutes its default word.
                    String executableApp = "";
                    try {
                        ApplicationInfo appInfo = getPackageManager().getApplicationInfo(launchIntent.getPackage(), 0);
                        if (appInfo != null) {
                            executableApp = (String) appInfo.loadLabel(getPackageManager());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showInstallDialog(executableApp, launchIntent.getPackage());
                    // Returns without finishing, so the activity stays behind the dialog; each
                    // exit from the dialog finishes it.
                    return;

                } else {
                    AdManager.getInstance().markLaunch(launchIntent.getPackage(), 2);

                    try {
                        final String launchPkgName = launchIntent.getPackage();
                        VirtualAppLauncher.getInstance().downloadIfMissing(launchPkgName);
                        // A false result sends the user to the main screen. An exception here is
                        // only printed, and the code still records the launch and finishes.
                        boolean launchStatus = LaunchHelper.getInstance().launchApp(userId, launchPkgName);
                        if (VirtualCore.get().is64BitApp(launchPkgName)) {
                            // For 64-bit apps the outcome is reported as launch_success or
                            // launch_failure under the 64bit_plugin event.
                            StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "64bit", launchStatus ? "launch_success" : "launch_failure", false);
                        }
                        if (!launchStatus) {
                            openMainActivity();
                            finish();
                            return;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    AdConfigStore.recordLaunch();
                }
                finish();
            }
        }
    }


    /**
     * Starts MainActivity in a new task with from_shortcut set, the launch intent under
     * EXTRA_INTENT and the user id under EXTRA_CC, so the receiver must read the user id from that
     * key.
     */
    private void startMainWithShortcut(Intent launchIntent, int userId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_shortcut", true);
        intent.putExtra(Intent.EXTRA_INTENT, launchIntent);
        intent.putExtra(Intent.EXTRA_CC, userId);
        startActivity(intent);
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showInstallDialog(String appName, String targetPkg) {
        if (installDialog == null) {
            installDialog = new InstallPluginDialog(this);
            installDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (installDialog != null && installDialog.isShowing()) {
                        // The statistic and the dismissal happen only while the dialog is showing,
                        // but the activity finishes in either case.
                        StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "install_dialog_close", installDialog.getTargetPackage(), false);
                        installDialog.dismiss();
                    }
                    finish();
                }
            });

            installDialog.setInstallListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (installDialog != null && installDialog.isShowing()) {
                        StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "install_dialog_click_install", installDialog.getTargetPackage(), false);
                        installDialog.dismiss();
                    }

                    // Passes the 64-bit stub package name from StubManifest to MarketUtils.open
                    // before this screen closes.
                    MarketUtils.open(ShortcutHandleActivity.this, StubManifest.PACKAGE_NAME_64BIT, "");

                    finish();
                }
            });

            // Covers exits that bypass the buttons, such as the back key, which this dialog
            // allows. The isFinishing check skips finish when the activity is already finishing.
            installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
        installDialog.setTargetPackage(targetPkg);
        installDialog.setAppName(appName);
        // A finishing activity never shows the dialog or reports the show event.
        if (!isFinishing()) {
            StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "install_dialog_show", targetPkg, false);
            installDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing at destruction is dismissed so its window does not outlive the
        // activity; the reference is cleared only in that case.
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            installDialog = null;
        }
    }
}
