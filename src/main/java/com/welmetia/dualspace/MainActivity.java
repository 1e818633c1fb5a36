/*
 * Runs the home screen of the app-cloning launcher. A ViewPager of grid pages shows the app list
 * held by AppRepository. A tap installs a package into VirtualCore if needed, downloading it first
 * when required, then launches it. Drag gestures on the grid delete, reorder or create shortcuts
 * for tiles. The launching and installing flags are shared by the tap handler, the install and
 * launch callbacks and onResume, and they stop a second launch from starting while one is running.
 * Startup runs in this order: views first, then permissions, then initAfterPermission, which loads
 * the data and registers this activity as the list listener that onDestroy removes.
 */
package com.welmetia.dualspace;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.StubManifest;
import com.talrobex.framework.utils.DisplayUtils;
import com.welmetia.dualspace.ad.AdManager;
import com.welmetia.dualspace.ad.BaseAd;
import com.welmetia.dualspace.application.SuperBoostApplication;
import com.welmetia.dualspace.base.BaseActivity;
import com.welmetia.dualspace.dualspace.adapter.LauncherPagerAdapter;
import com.welmetia.dualspace.dualspace.custom.AppSelectDialog;
import com.welmetia.dualspace.dualspace.custom.DragLayout;
import com.welmetia.dualspace.dualspace.custom.IndicatorDot;
import com.welmetia.dualspace.dualspace.custom.PageIndicaor;
import com.welmetia.dualspace.dualspace.model.AppItemModel;
import com.welmetia.dualspace.feedback.FeedbackActivity;
import com.welmetia.dualspace.permission.PermissionCallback;
import com.welmetia.dualspace.permission.PermissionHelper;
import com.welmetia.dualspace.ui.DragGridView;
import com.welmetia.dualspace.ui.FiveStarDialog;
import com.welmetia.dualspace.ui.InstallPluginDialog;
import com.welmetia.dualspace.ui.UpdateAgreementDialog;
import com.welmetia.dualspace.util.DeviceUtils;
import com.welmetia.dualspace.util.MarketUtils;

import java.util.List;
import java.util.Map;

import ad.config.AdConfigLoader;
import ad.config.AdConfigStore;
import ad.config.AppRepository;
import ad.config.ConfigTasks;
import ad.config.DownloadManager;
import ad.config.DownloadTask;
import ad.config.LauncherInitializer;
import ad.config.Logger;
import ad.config.PermissionChecker;
import ad.config.StatisticsManager;
import ad.config.VirtualAppLauncher;
import ad.config.ViewId;

/**
 * Receives list changes and install progress from AppRepository through the overridden listener
 * methods near the end of the class; it is registered in initData and removed in onDestroy.
 */
public class MainActivity extends BaseActivity implements AppRepository.AppListListener {


    /**
     * Bound to viewPager in setupPager and refreshed after each list change so the dot count
     * follows the number of pages.
     */
    @ViewId(value = R.id.indicator)
    PageIndicaor pageIndicator;


    /**
     * Root layout whose system UI visibility is switched during drags and which reports stretch
     * and shrink of the native banner area.
     */
    @ViewId(value = R.id.frame_root)
    DragLayout dragLayout;

    @ViewId(value = R.id.view_pager)
    ViewPager viewPager;

    /**
     * Drop bar for deleting tiles; it slides in when a drag starts and slides out when the drag
     * ends or is cancelled.
     */
    @ViewId(value = R.id.rl_del_view)
    View deleteView;

    @ViewId(value = R.id.iv_delete)
    ImageView deleteIcon;

    @ViewId(value = R.id.iv_shortcut)
    ImageView shortcutIcon;

    /**
     * Shared status strip used by showInstalling, showUpdating, showStarting and showProgress;
     * hideLoadingTip stops its spinner and hides it.
     */
    @ViewId(value = R.id.ll_open_tips)
    View openTipsLayout;

    @ViewId(value = R.id.iv_circle)
    ImageView circleIcon;

    @ViewId(value = R.id.tv_open_tips)
    TextView openTipsText;

    @ViewId(value = R.id.ll_main_content)
    View mainContent;

    //升级对话框
    private UpdateAgreementDialog updateDialog;

    /**
     * Guide pointer that updateArrowPosition moves over the "+" tile.
     */
    @ViewId(value = R.id.iv_addflag_guide_top)
    View addFlagGuideTop;

    /**
     * Lower half of the guide; it gets the same vertical offset as the pointer and a horizontal
     * offset that keeps it inside mainContent.
     */
    @ViewId(value = R.id.rl_addflag_guide_bottom)
    View addFlagGuideBottom;

    /**
     * Container for the add-tile guide; it is made visible when the guide is positioned and hidden
     * on tap.
     */
    @ViewId(value = R.id.rl_add_flag_guide_tips)
    View addFlagGuideTips;

    /**
     * The native ad is rendered into this container by AdManager.showNativeBanner.
     */
    @ViewId(value = R.id.fl_native_banner_container)
    FrameLayout nativeBannerContainer;

    @ViewId(value = R.id.iv_main_native_ad_arrow)
    ImageView nativeAdArrow;

    /**
     * Holds the bouncing arrow; it is rotated 180 degrees while the banner area is stretched and
     * back to 0 when it shrinks.
     */
    @ViewId(value = R.id.fl_native_arrow_container)
    FrameLayout nativeArrowContainer;
    /**
     * Outer native banner area; it is hidden while an app is launching or installing and shown
     * again in onResume.
     */
    @ViewId(value = R.id.fl_native_banner_drag)
    FrameLayout nativeBannerDrag;



    //发送意见反馈图标
    @ViewId(value = R.id.dots_more)
    private ImageView moreDots;



    /**
     * Set by initNativeAd from AdManager; only its style is read here.
     */
    private BaseAd nativeAd;
    /**
     * Built once in setupPager; it holds the page size used to turn page-local drag positions into
     * list indices.
     */
    LauncherPagerAdapter launcherAdapter;

    // 是否正在启动，用于防止重复启动
    private boolean launching = false;

    /**
     * Set by showGuide in the same handleIntent pass, so showUpdateDialog returns early and two
     * dialogs never stack.
     */
    private boolean guideShown = false;
    /**
     * Makes initAfterPermission do its work only once, even though onNewIntent asks for
     * permissions again; onPause also reads it so data is saved only after initialization.
     */
    private boolean permissionChecked = false;
    /**
     * True only while a download is running; onResume then leaves launching and the progress strip
     * alone, because leaving to grant permissions or returning during a download would otherwise
     * reset them.
     */
    private boolean installing = false;

    /**
     * Untranslated screen positions of the two guide views, cached once because later translations
     * would shift what getLocationOnScreen reports; an x of 0 means not measured yet.
     */
    private int[] addFlagTopLocation = new int[2];
    private int[] addFlagBottomLocation = new int[2];

    private FiveStarDialog fiveStarDialog;


    /**
     * Handles grid taps in three cases: the "+" tile opens the add dialog, an installed tile is
     * launched, and any other tile is installed first and then started.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position,
                                long id) {
            // Taps are dropped while a launch or install started by an earlier tap is still
            // pending.
            if (!launching) {

                final AppItemModel item = (AppItemModel) parent.getAdapter().getItem(position);
                // The adapter marks the plus tile with this tag; an untagged view returns null and
                // takes the app branches.
                Object isAddItem = view.getTag(R.id.plus_sign_tag);
                // The check compares references, so only a tag holding the shared Boolean.TRUE
                // instance counts as the plus tile.
                if (isAddItem == Boolean.TRUE) {
                    StatisticsManager.getInstance().sendStatistics("main_click", "add_item_click", false);
                    showAddDialog();
                } else if (item.installed) {
                    launching = true;
                    StatisticsManager.getInstance().sendStatistics("main_click", "app_item_click", false);
                    // The banner is hidden for the whole launch; onResume brings it back.
                    hideNativeBanner();
                    launchApp(item);

                } else {
                    launching = true;
                    hideNativeBanner();

                    StatisticsManager.getInstance().sendStatistics("main_click", "app_item_click", false);
                    // The installing text shows at once; in the download branch showProgress
                    // replaces it on the next line.
                    showInstalling(item.getName());
                    // The package must be fetched before it can be installed; this branch matches
                    // installFromDownload but starts the app straight after install.
                    if (VirtualAppLauncher.getInstance().needsDownload(item.getPackageName())) {
                        // Keeps onResume from clearing launching and the progress strip while the
                        // download runs.
                        installing = true;
                        showProgress(item.getName(), "");
                        DownloadManager.getInstance().start(new DownloadTask.DownloadListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onProgress(String s) {
                                Logger.debug("HUDEBUG", "progress:" + s);
                                // Each progress value redraws the strip, for example "42" shows
                                // the update text followed by " 42%".
                                showProgress(item.getName(), s);
                            }

                            @Override
                            public void onFailed() {
                                hideLoadingTip();
                                launching = false;
                                installing = false;
                            }

                            @Override
                            public void onComplete(String fileName, boolean isForeground) {
                                installing = false;
                                Logger.debug("HUDEBUG", "filePath:" + fileName);

                                // The downloaded file is installed through the two-argument
                                // overload, unlike the source-directory installs, which pass an
                                // update flag.
                                VirtualAppLauncher.getInstance().installPackage(fileName, new VirtualAppLauncher.ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                        StatisticsManager.getInstance().sendStatistics("install_vapp", item.getPackageName(), false);
                                        hideLoadingTip();
                                        item.installed = true;
                                        // Shows the badge on the tapped tile's own view right
                                        // away, before the refreshed list redraws the grid.
                                        view.findViewById(R.id.iv_recommend).setVisibility(View.VISIBLE);
                                        AppRepository.getInstance().refresh();
                                        // Calls startApp directly, skipping launchApp's download
                                        // and update checks, since the package was just installed.
                                        startApp(item);
                                    }

                                    @Override
                                    public void onFailure() {
                                        launching = false;
                                        hideLoadingTip();
                                    }
                                });
                            }
                        });
                    } else {
                        showInstalling(item.getName());
                        // Installs from the tile's source directory with the update flag false;
                        // the update paths pass true.
                        VirtualAppLauncher.getInstance().installPackage(item.getSourceDir(), false, new VirtualAppLauncher.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                StatisticsManager.getInstance().sendStatistics("install_vapp", item.getPackageName(), false);
                                hideLoadingTip();
                                item.installed = true;
                                view.findViewById(R.id.iv_recommend).setVisibility(View.VISIBLE);
                                AppRepository.getInstance().refresh();
                                // Goes through launchApp, so the download and update checks run
                                // again before startApp.
                                launchApp(item);
                            }

                            @Override
                            public void onFailure() {
                                // An install failure clears launching so the grid accepts taps
                                // again.
                                launching = false;
                                hideLoadingTip();
                                Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), item.getName()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    };


    /**
     * DragGridView reports positions within the visible page; each handler converts them to a list
     * index as currentItem * pageSize + pos, so with a page size of 12, position 3 on page index 1
     * maps to 15.
     */
    private DragGridView.DragListener dragListener = new DragGridView.DragListener() {
        @Override
        public void onDragStart() {
            // Restored to View.VISIBLE in both onDragEnd and onDragCancel.
            dragLayout.setSystemUiVisibility(View.INVISIBLE);
            showDeleteView();
        }

        @Override
        public void onDragEnd() {
            dragLayout.setSystemUiVisibility(View.VISIBLE);
            hideDeleteView();
            // Redraws the grid from the repository so that moves and deletions made during the
            // drag appear.
            onAppListChanged(AppRepository.getInstance().getApps());
        }

        @Override
        public void onEnterDelete() {
            setDeleteTint(true);
        }

        @Override
        public void onEnterShortcut() {
            setShortcutTint(true);
        }

        @Override
        public void onExitDelete() {
            setDeleteTint(false);
        }

        @Override
        public void onExitShortcut() {
            setShortcutTint(false);
        }

        @Override
        public void onDragCancel() {
            dragLayout.setSystemUiVisibility(View.VISIBLE);
            hideDeleteView();
        }

        @Override
        public void onDelete(int dragPos) {

            // Global index of the dropped tile; a null item means the drop landed on an empty
            // slot.
            final int pos = viewPager.getCurrentItem() * launcherAdapter.getPageSize() + dragPos;
            AppItemModel item = AppRepository.getInstance().getItem(pos);
            if (item != null) {
                Toast.makeText(MainActivity.this, String.format(getString(R.string.app_deleted), item.getName()), Toast.LENGTH_SHORT).show();
            } else {
                // No tile stands at that index, so there is nothing to delete.
                return;
            }

            // Removes the home-screen shortcut for user 0; the "+" suffix matches the name that
            // createShortcut gives it.
            VirtualCore.get().removeShortcut(0, item.getPackageName(), null, new VirtualCore.OnEmitShortcutListener() {
                @Override
                public Bitmap getIcon(Bitmap bitmap) {
                    return bitmap;
                }

                @Override
                public String getName(String name) {
                    return name + "+";
                }
            });

            // The repository entry is removed after the shortcut request, using the same global
            // index.
            AppRepository.getInstance().remove(pos);

        }


        // Both positions are on the current page, so they share one page offset; with a page size
        // of 12 on page index 2, a move from 1 to 4 becomes a move from 25 to 28.
        @Override
        public void onMove(int oldPos, int newPos) {

            int currentItem = viewPager.getCurrentItem();
            int from = launcherAdapter.getPageSize() * currentItem + oldPos;
            int to = currentItem * launcherAdapter.getPageSize() + newPos;

            AppRepository.getInstance().move(from, to);


        }

        // Asks VirtualCore to place a launcher shortcut for user 0, labelled with the app name
        // plus "+".
        private void createShortcut(final AppItemModel item) {
            VirtualCore.get().createShortcut(0, item.getPackageName(), null, new VirtualCore.OnEmitShortcutListener() {
                @Override
                public Bitmap getIcon(Bitmap bitmap) {
                    // Icons of 1,048,576 bytes or more are shrunk; a 512x512 ARGB_8888 bitmap is
                    // exactly 512*512*4 = 1,048,576 bytes, so it is shrunk.
                    if (bitmap.getByteCount() >= 1024 * 1024) {
                        return com.welmetia.dualspace.util.BitmapUtils.shrink(bitmap);
                    }
                    return bitmap;
                }

                @Override
                public String getName(String name) {
                    return name + "+";
                }
            });

            // The toast is shown as soon as the shortcut request is made.
            Toast.makeText(MainActivity.this, getString(R.string.create_short_cut_success), Toast.LENGTH_SHORT).show();
        }

        // Handles three cases: an installed, current app gets a shortcut at once; an installed app
        // that needs an update is updated first; an app not yet installed is installed first.
        // Unlike a tap, this path never sets launching.
        @Override
        public void onCreateShortcut(int dragPos) {

            final int pos = viewPager.getCurrentItem() * launcherAdapter.getPageSize() + dragPos;
            final AppItemModel item = AppRepository.getInstance().getItem(pos);
            if (item != null) {
                if (VirtualCore.get().isAppInstalled(item.getPackageName())) {
                    if (VirtualAppLauncher.getInstance().isUpdateRequired(item.getPackageName())) {
                        hideNativeBanner();
                        showUpdating(item.getName());

                        // Passes true as the update flag, the same as installUpdate does.
                        VirtualAppLauncher.getInstance().installPackage(item.getSourceDir(), true, new VirtualAppLauncher.ResultCallback() {
                            @Override
                            public void onSuccess() {

                                hideLoadingTip();

                                StatisticsManager.getInstance().sendStatistics("main_click", "app_item_update", false);
                                createShortcut(item);

                            }

                            @Override
                            public void onFailure() {
                                hideLoadingTip();
                                Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), item.getName()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        createShortcut(item);
                    }
                } else {
                    hideNativeBanner();
                    showInstalling(item.getName());
                    VirtualAppLauncher.getInstance().installPackage(item.getSourceDir(), false, new VirtualAppLauncher.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            StatisticsManager.getInstance().sendStatistics("install_vapp", item.getPackageName(), false);
                            hideLoadingTip();
                            item.installed = true;
                            AppRepository.getInstance().refresh();
                            createShortcut(item);

                        }

                        @Override
                        public void onFailure() {
                            hideLoadingTip();
                            Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), item.getName()), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Sent for every dropped tile that exists, before any install callback has
                // reported a result.
                StatisticsManager.getInstance().sendStatistics("create_shortcut", item.getPackageName(), false);
            }


        }

        // The grid asks this before a drag starts; the answer comes from the repository at the
        // global index.
        @Override
        public boolean isDraggable(int pos) {

            final int targetPos = viewPager.getCurrentItem() * launcherAdapter.getPageSize() + pos;
            return AppRepository.getInstance().isDraggable(targetPos);
        }
    };
    /**
     * Created on the first "+" tap and reused after that; install progress is routed to it.
     */
    private AppSelectDialog installDialog;
    // 输入引导
    private UpdateAgreementDialog guideDialog;
    /**
     * Created on first use by showInstallDialog and released in onDestroy.
     */
    private InstallPluginDialog installTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window is created with it.
        setTheme(R.style.AppTheme_Main);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; Android throws if
        // they are requested afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        // Views are bound before permissions are requested, because initAfterPermission may run at
        // once and use the grid and guide views.
        initViews();
        LauncherInitializer.getInstance().init();
        //权限请求
        requestPermissions();
        checkAds();
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A true return runs initialization at once; otherwise it waits for
            // onPermissionResult.
            if (PermissionHelper.checkAndRequest(MainActivity.this, PermissionHelper.REQUIRED_PERMISSIONS.toArray(new String[PermissionHelper.REQUIRED_PERMISSIONS.size()]), new PermissionCallback.Stub() {
                @Override
                public void onPermissionResult(Map result) {
                    if (PermissionHelper.hasDenied(result)) {
                        // Any denied permission closes the activity and kills the process, so the
                        // app never runs without the required permissions.
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        initAfterPermission();
                    }
                }
            })) {
                initAfterPermission();
            }
        } else {
            // Below API 23 permissions are granted at install time, so initialization continues at
            // once.
            initAfterPermission();
        }
    }

    private void initAfterPermission() {
        if (!permissionChecked) {
            permissionChecked = true;
            initData();
            // From API 23 on, showGuide does nothing, so the "+" guide is positioned here once the
            // grid data exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //权限请求通过后更新提示中“+”位置
                if (!AdConfigStore.isAddGuideShown()) {
                    updateArrowPosition();
                }
            }
        }
    }


    private void initViews() {
        setupPager();
        setupFeedback();
        handleIntent();
    }




    /**
     * Starts the repository task, subscribes to list changes and draws the list as it is now,
     * without waiting for the task.
     */
    private void initData() {
        AdConfigLoader.getInstance().execute(new AppRepository.AppRepositoryTask());
        AppRepository.getInstance().addListener(this);
        onAppListChanged(AppRepository.getInstance().getApps());
    }

    private void handleIntent() {
        // A launch from a shortcut skips the guide and the update dialog; handleShortcutIntent
        // starts the target app in onResume.
        if (!getIntent().getBooleanExtra("from_shortcut", false)) {

            // Runs before showUpdateDialog so that guideShown can stop the update dialog in the
            // same pass.
            showGuide();
            //版本升级对话框展示
            showUpdateDialog();
        }

    }

    private void setupPager() {
        launcherAdapter = new LauncherPagerAdapter(this);
        launcherAdapter.setDragListener(dragListener);
        launcherAdapter.setOnItemClickListener(itemClickListener);
        viewPager.setAdapter(launcherAdapter);
        pageIndicator.show(true).setIndicatorType(IndicatorDot.class).setViewPager(viewPager);
    }

    private void setupFeedback() {
        moreDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendStatistics("main_click", "feedback_click", false);
                startActivity(FeedbackActivity.createIntent());
            }
        });
    }

    /**
     * The result of showBannerAd is not used here.
     */
    private void checkAds() {
        showBannerAd();
    }


    //引导界面
    private void showGuide() {

        // The guide runs only below API 23, and only once across sessions as recorded by
        // AdConfigStore; it hides the main content until it is closed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (AdConfigStore.isGuideShown()) {
                return;
            }
            AdConfigStore.markGuideShown();
            mainContent.setVisibility(View.GONE);

            if (guideDialog == null) {
                guideDialog = new UpdateAgreementDialog(this, UpdateAgreementDialog.TYPE_GUIDE);
                guideDialog.setKnowListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainContent.setVisibility(View.VISIBLE);
                        guideDialog.dismiss();
                        updateArrowPosition();
                    }
                });

                // Back restores the content and the "+" guide; returning false leaves the dialog's
                // own back handling, which dismisses it, in place.
                guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only ACTION_DOWN is handled, so one press does not run the restore
                        // twice.
                        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                            mainContent.setVisibility(View.VISIBLE);
                            updateArrowPosition();
                        }
                        return false;
                    }
                });
            }
            if (!guideDialog.isShowing()) {
                guideDialog.show();
            }
            guideShown = true;
            // Stays set until onDestroy clears it.
            AdConfigStore.setDialogShowing(true);
        }


    }



    //版本升级对话框弹出
    private void showUpdateDialog() {

        // Returns when the guide was just shown in this pass.
        if (guideShown) {
            return;
        }
        if (!ConfigTasks.getInstance().hasUpdate()) {
            return;
        }
        mainContent.setVisibility(View.GONE);

        if (updateDialog == null) {
            updateDialog = new UpdateAgreementDialog(this, UpdateAgreementDialog.TYPE_UPDATE);
            updateDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainContent.setVisibility(View.VISIBLE);
                    updateDialog.dismiss();
                    StatisticsManager.getInstance()
                            .sendStatistics("update_dlg", "click_cancel", false);
                }
            });
            updateDialog.setKnowListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainContent.setVisibility(View.VISIBLE);
                    updateDialog.dismiss();
                    ConfigTasks.getInstance().openUpdate();
                    StatisticsManager.getInstance().sendStatistics("update_dlg", "click_ok", false);

                }
            });
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // This runs on both key down and key up; setting the content visible twice has
                    // no further effect.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        mainContent.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
        }
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
        StatisticsManager.getInstance().sendStatistics("update_dlg", "show", false);
        // The dialog is recorded as shown as soon as it opens, whichever button the user picks
        // later.
        AdConfigStore.markUpdateDialogShown();

        AdConfigStore.setDialogShowing(true);
    }

    //需要显示删除栏时，删除图标上滑入动画和删除view
    final void showDeleteView() {

        // Slides the bar in from 55 dp above its place to its own position.
        final TranslateAnimation slide = new TranslateAnimation(0, 0, -DisplayUtils
                .dp2px(this, 55), 0
        );
        slide.setDuration(400);
        slide.setInterpolator(new DecelerateInterpolator());
        // The 200 ms delay lets the drag start before the bar appears; the Handler is created
        // here, on the main thread, and posts back to it.
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteView.setVisibility(View.VISIBLE);
                        deleteIcon.setVisibility(View.VISIBLE);
                        deleteView.startAnimation(slide);
                    }
                }, 200);
    }

    final void hideDeleteView() {
        // A bar that is already gone is not animated again, for example when a cancel follows an
        // end.
        if (deleteView.getVisibility() != View.GONE) {
            TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -
                    DisplayUtils.dp2px(this, 55));
            slide.setDuration(400);
            // fillAfter keeps the bar at its off-screen end position until onAnimationEnd sets it
            // to GONE.
            slide.setFillAfter(true);
            slide.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    deleteView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            deleteView.startAnimation(slide);
        }
    }


    private void setDeleteTint(boolean focus) {
        if (focus) {
            // The focus color marks the delete target while a dragged tile hovers over it.
            deleteIcon.setColorFilter(getResources().getColor(R.color.Drag_del_focus));
        } else {
            // An opaque white filter is the resting tint.
            deleteIcon.setColorFilter(0xFFFFFFFF);
        }
    }

    private void setShortcutTint(boolean focus) {
        if (focus) {
            shortcutIcon.setColorFilter(getResources().getColor(R.color.Drag_del_focus));
        } else {
            shortcutIcon.setColorFilter(0xFFFFFFFF);
        }
    }


    /**
     * Returns true when AdManager was asked to show a banner and false when banners are turned
     * off.
     */
    private boolean showBannerAd() {
        if (!AdManager.getInstance().isBannerEnabled()) {
            return false;
        }
        AdManager.getInstance().showBanner(this);
        return true;

    }

    private boolean showInterstitialAd() {
        if (!AdManager.getInstance().isInterstitialEnabled()) {
            return false;
        }
        AdManager.getInstance().showInterstitial(MainActivity.this);
        return true;

    }

    private boolean showSplashAd() {
        if (!AdManager.getInstance().isSplashEnabled()) {
            return false;
        }
        AdManager.getInstance().showSplash(MainActivity.this);
        return true;

    }

    /**
     * A native ad with style value 2 gets the stretchable banner; any other style, or a null ad,
     * leaves the layout as it is.
     */
    private void initNativeAd() {
        if (AdManager.getInstance().isNativeEnabled()) {
            nativeAd = AdManager.getInstance().getNativeAd();
            if (nativeAd != null) {
                switch (nativeAd.getStyle()) {
                    case 2: {
                        setupNativeBanner();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Links the drag layout's stretch state to the arrow rotation, then asks AdManager to fill the
     * banner container.
     */
    private void setupNativeBanner() {
        dragLayout.setStretchListener(new DragLayout.StretchListener() {
            @Override
            public void onStretch() {
                //展开
                nativeArrowContainer.setRotation(180);
            }

            @Override
            public void onShrink() {
                nativeArrowContainer.setRotation(0);
            }
        });
        AdManager.getInstance().showNativeBanner(this, nativeBannerContainer, new AdManager.AdShowListener() {
            @Override
            public void onSuccess() {

                // The arrow starts pointing the shrunk way and appears only after the ad has
                // loaded.
                nativeArrowContainer.setRotation(0);

                showNativeArrow();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Hides the drag area that wraps the native banner; showNativeBanner and onResume reverse
     * this.
     */
    final void hideNativeBanner() {
        nativeBannerDrag.setVisibility(View.GONE);

    }

    private void showNativeBanner() {
        nativeBannerDrag.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the guide view so it runs after layout, when the pager's child positions are
     * known.
     */
    private void updateArrowPosition() {

        addFlagGuideTips.post(new Runnable() {
            @Override
            public void run() {
                // Empty pager content leaves the guide hidden, and a later list change can try
                // again.
                if (viewPager.getChildCount() <= 0) {
                    return;
                }
                ViewGroup viewGroup = (ViewGroup) viewPager.getChildAt(0);
                if (viewGroup == null || viewGroup.getChildCount() <= 0) {
                    return;
                }
                // The last child of the pager's first child view is taken as the "+" tile.
                View addFlag = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
                if (addFlag == null) {
                    return;
                }

                addFlagGuideTips.setVisibility(View.VISIBLE);
                //引导Tips位置更新
                int[] addFlagLocation = new int[2];
                addFlag.getLocationOnScreen(addFlagLocation);

                // Measured only while the cached x is still 0, so the positions stay the
                // untranslated ones and offsets do not pile up across calls.
                if (addFlagTopLocation[0] == 0 || addFlagBottomLocation[0] == 0) {
                    addFlagGuideTop.getLocationOnScreen(addFlagTopLocation);
                    addFlagGuideBottom.getLocationOnScreen(addFlagBottomLocation);
                }


                //图标距离中心位置的偏移量
                int dx = addFlagLocation[0] - addFlagTopLocation[0] + DisplayUtils.dp2px(MainActivity.this, 23);
                int dy = addFlagLocation[1] - addFlagTopLocation[1] + DisplayUtils.dp2px(MainActivity.this, 50);
                addFlagGuideTop.setTranslationX(dx);
                addFlagGuideTop.setTranslationY(dy);
                addFlagGuideBottom.setTranslationY(dy);

                //主内容view位置
                int[] locOnScreen = new int[2];
                mainContent.getLocationOnScreen(locOnScreen);

                //+号过于偏左或偏右，在中间点时不处理，调整bottom的位置对齐View的右侧或左侧
                if (addFlag.getRight() < viewPager.getWidth() / 2) {
                    addFlagGuideBottom.setTranslationX(locOnScreen[0] - addFlagBottomLocation[0]);
                } else if (addFlag.getLeft() > viewPager.getWidth() / 2) {
                    addFlagGuideBottom.setTranslationX(locOnScreen[0] + mainContent.getWidth() - (
                            addFlagBottomLocation[0] + addFlagGuideBottom.getWidth()
                    ));
                }

                // Stored each time the guide is placed; onAppListChanged then moves it again only
                // while it is still visible.
                AdConfigStore.markAddGuideShown();

                addFlagGuideTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addFlagGuideTips.setVisibility(View.GONE);

                    }
                });


            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (launcherAdapter != null) {
            // Without storage permission the list is not redrawn here.
            if (PermissionChecker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onAppListChanged(AppRepository.getInstance().getApps());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so that handleShortcutIntent in onResume reads the new shortcut
        // data; handleIntent does not run again.
        setIntent(intent);
        // initAfterPermission's flag turns this into a permission check only, without a second
        // data load.
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static flag, set here and cleared in onPause.
        AdManager.isAppForeground = true;
        // When no download is running, the state left by a launch is reset: returning from a
        // launched app clears launching, the status strip and the hidden banner.
        if (!installing) {
            launching = false;
            hideLoadingTip();
            showNativeBanner();
        }
        handleShortcutIntent();
        AdManager.getInstance().onActivityResumed(MainActivity.this);

        // The notice appears on every resume on x86 devices.
        if (DeviceUtils.isX86()) {
            Toast.makeText(MainActivity.this, R.string.x86_unsupport, Toast.LENGTH_LONG).show();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        AdManager.isAppForeground = false;
        // Data is saved only after initAfterPermission has run.
        if (permissionChecked) {
            AppRepository.getInstance().persist();
            AppRepository.getInstance().flush();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void handleShortcutIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The flag is read from the current intent, which onNewIntent updates.
                if (intent.getBooleanExtra("from_shortcut", false)) {

                    Intent shortcutIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    // Launches only when the wrapped intent names a package that VirtualCore has
                    // installed.
                    if (shortcutIntent != null && VirtualCore.get().isAppInstalled(shortcutIntent.getPackage())) {
                        // The package info comes from the host package manager; an unknown package
                        // throws NameNotFoundException, which the catch below handles.
                        PackageInfo packageInfo = SuperBoostApplication.getInstance()
                                                                       .getPackageManager()
                                                                       .getPackageInfo(shortcutIntent.getPackage(), 0);
                        launching = true;
                        hideNativeBanner();
                        launchApp(new AppItemModel(packageInfo, true));
                    }
                    // Cleared on the stored intent so that later resumes do not launch the app
                    // again.
                    intent.putExtra("from_shortcut", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A shortcut that cannot be launched is not tried again on the next resume.
                intent.putExtra("from_shortcut", false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed first so that repository callbacks no longer reach this activity while it is
        // being torn down.
        AppRepository.getInstance().removeListener(this);
        AdConfigStore.setDialogShowing(false);

        if (installTipDialog != null && installTipDialog.isShowing()) {
            installTipDialog.dismiss();
            installTipDialog = null;
        }
        // Dialogs still showing are dismissed so their windows do not outlive the activity.
        for (Dialog dialog : new Dialog[]{updateDialog, guideDialog, installDialog}) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onAppListChanged(List<AppItemModel> items) {
        // The adapter is refilled first, then the indicator recounts pages from it.
        launcherAdapter.setData(items);
        pageIndicator.refresh();
        // The guide is moved while it is visible or while it has never been placed.
        if (addFlagGuideTips.getVisibility() == View.VISIBLE || !AdConfigStore.isAddGuideShown()) {
            updateArrowPosition();
        }
    }

    @Override
    public void onInstallProgress(String pkgName) {
        // Progress reaches the dialog only while it is open; otherwise it is dropped.
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.updateProgress(pkgName);
        }
    }

    @Override
    public void onInstallFinished() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the result and then passes it to the superclass.
        Logger.info("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 展示安装对话框
     */
    private void showAddDialog() {
        // The dialog and its listeners are built once and reused.
        if (installDialog == null) {
            installDialog = new AppSelectDialog(this);
            installDialog.setCanceledOnTouchOutside(true);
            installDialog.setCancelable(true);
            installDialog.setOnInstallListener(new AppSelectDialog.OnInstallListener() {

                @Override
                public void onInstall(final List<AppItemModel> items) {
                    // An empty or null selection changes nothing.
                    if (items == null || items.size() == 0) {
                        return;
                    }
                    // Install progress for the selected apps comes back through onInstallProgress,
                    // and onInstallFinished closes the dialog.
                    installDialog.setInstalling(true);
                    AppRepository.getInstance().install(items);
                }
            });

            installDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        // The dialog handles back first, for example to leave an inner state; when
                        // it returns true the key is consumed and the dialog stays open.
                        if (installDialog.handleBack()) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // Each opening resets the dialog state and reloads the apps that can still be added.
        installDialog.setInstalling(false);
        installDialog.setApps(AppRepository.getInstance().getAddableApps());
        installDialog.show();
    }

    /**
     * One full turn per second around the view center, repeating without end at a constant speed.
     */
    private Animation createRotateAnimation() {
        Animation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatMode(RotateAnimation.RESTART);
        anim.setRepeatCount(RotateAnimation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    private void showInstalling(String title) {
        openTipsLayout.setVisibility(View.VISIBLE);
        circleIcon.setVisibility(View.VISIBLE);
        String format = String.format(getString(R.string.app_installing), title);
        openTipsText.setText(format);
        // The spinner starts only when none is attached, so repeated status updates do not restart
        // it.
        if (circleIcon.getAnimation() == null) {
            Animation anim = createRotateAnimation();
            circleIcon.startAnimation(anim);
        }
    }

    private void showUpdating(String title) {
        openTipsLayout.setVisibility(View.VISIBLE);
        circleIcon.setVisibility(View.VISIBLE);
        String format = String.format(getString(R.string.update_app), title);
        openTipsText.setText(format);
        if (circleIcon.getAnimation() == null) {
            Animation anim = createRotateAnimation();
            circleIcon.startAnimation(anim);
        }
    }

    private void showStarting(String title) {
        openTipsLayout.setVisibility(View.VISIBLE);
        circleIcon.setVisibility(View.VISIBLE);
        String format = String.format(getString(R.string.app_start), title);
        openTipsText.setText(format);
        if (circleIcon.getAnimation() == null) {
            Animation anim = createRotateAnimation();
            circleIcon.startAnimation(anim);
        }
    }

    /**
     * Uses the update text as the title; a progress of "42" adds " 42%", and an empty progress
     * adds nothing.
     */
    private void showProgress(String title, String progress) {
        openTipsLayout.setVisibility(View.VISIBLE);
        circleIcon.setVisibility(View.VISIBLE);
        String text = "";
        String format = String.format(getString(R.string.update_app), title);
        if (!TextUtils.isEmpty(progress)) {
            text += " " + progress;
            text += "%";
        }
        openTipsText.setText(format + text);
        if (circleIcon.getAnimation() == null) {
            Animation anim = createRotateAnimation();
            circleIcon.startAnimation(anim);
        }
    }

    /**
     * Bounces the arrow upward by 30 pixels every 600 ms, repeating, and starts only when no
     * animation is attached.
     */
    private void showNativeArrow() {
        nativeArrowContainer.setVisibility(View.VISIBLE);
        if (nativeAdArrow.getAnimation() == null) {
            final TranslateAnimation transAnim = new TranslateAnimation(nativeAdArrow.getLeft(),
                    nativeAdArrow.getLeft(), nativeAdArrow.getTop(), nativeAdArrow.getTop() - 30);
            transAnim.setDuration(600);
            transAnim.setRepeatCount(TranslateAnimation.INFINITE);
            transAnim.setInterpolator(new DecelerateInterpolator());
            nativeAdArrow.startAnimation(transAnim);
        }
    }


    /**
     * The null checks allow this to run from callbacks that may arrive before or after the views
     * are bound.
     */
    final void hideLoadingTip() {
        if (circleIcon != null) {
            circleIcon.clearAnimation();
        }
        if (openTipsLayout != null) {
            openTipsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses in this order: download if needed, update if required, otherwise start the app as it
     * is.
     */
    private void launchApp(final AppItemModel app) {

        if (VirtualAppLauncher.getInstance().needsDownload(app.getPackageName())) {
            installFromDownload(app);
            //应用还没安装需要下载
        } else if (VirtualAppLauncher.getInstance().isUpdateRequired(app.pkgInfo.packageName)) {
            StatisticsManager.getInstance().sendStatistics("main_click", "app_item_update", false);
            installUpdate(app);
        } else {
            startApp(app);
        }
    }

    /**
     * 启动一个应用
     */
    private void startApp(final AppItemModel appItem) {
        // A null item clears launching so the grid accepts taps again.
        if (appItem == null) {
            launching = false;
            return;
        } else if (VirtualAppLauncher.getInstance().needsPlugin(appItem.getPackageName())) {
            showInstallDialog(appItem.appName, appItem.pkgInfo.packageName);
            launching = false;
            return;
        }

        AdManager.getInstance().markLaunch(appItem.pkgInfo.packageName, 1);
        // 启动应用
        showStarting(appItem.getName());
        // Callbacks may arrive off the main thread, so the view work is moved to the UI thread; on
        // success launching is cleared on the calling thread.
        VirtualAppLauncher.getInstance().launchPackage(appItem.pkgInfo.packageName, new VirtualAppLauncher.ResultCallback() {
            @Override
            public void onSuccess() {
                launching = false;
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingTip();
                        }
                    });
                } else {
                    hideLoadingTip();
                }
            }

            @Override
            public void onFailure() {
                // On failure the status strip stays with the failure text and the spinner hidden;
                // the next show method makes the spinner visible again.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (circleIcon != null) {
                                circleIcon.clearAnimation();
                                circleIcon.setVisibility(View.GONE);
                            }
                            launching = false;
                            openTipsText.setText(String.format(getString(R.string.app_start_failed), appItem.getName()));
                        }
                    });
                } else {
                    if (circleIcon != null) {
                        circleIcon.clearAnimation();
                        circleIcon.setVisibility(View.GONE);
                    }
                    launching = false;
                    openTipsText.setText(String.format(getString(R.string.app_start_failed), appItem.getName()));
                }
            }
        });
    }

    /**
     * The dialog is built once; the target package and app name are set on each call.
     */
    private void showInstallDialog(String title, String pkgName) {
        if (installTipDialog == null) {
            installTipDialog = new InstallPluginDialog(this);
            installTipDialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installTipDialog != null && installTipDialog.isShowing()) {
                        StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "install_dialog_close", installTipDialog.getTargetPackage(), false);
                        installTipDialog.dismiss();
                    }
                }
            });
            installTipDialog.setInstallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installTipDialog != null && installTipDialog.isShowing()) {
                        StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "install_dialog_click_install", installTipDialog.getTargetPackage(), false);
                        installTipDialog.dismiss();
                    }
                    // The market page opens whether or not the dialog was still showing.
                    MarketUtils.open(MainActivity.this, StubManifest.PACKAGE_NAME_64BIT, "");
                }
            });
        }
        installTipDialog.setTargetPackage(pkgName);
        installTipDialog.setAppName(title);
        // Not shown while the activity is finishing or destroyed, since showing a dialog then
        // fails with a bad window token.
        if (!isFinishing() && !isActivityDestroyed()) {
            StatisticsManager.getInstance().sendStatisticsWithExt("64bit_plugin", "install_dialog_show", pkgName, false);
            installTipDialog.show();
        }
    }

    private void installUpdate(final AppItemModel app) {
        showUpdating(app.getName());
        // The update flag is true; on success the app is started directly, without going through
        // launchApp again.
        VirtualAppLauncher.getInstance().installPackage(app.getSourceDir(), true, new VirtualAppLauncher.ResultCallback() {
            @Override
            public void onSuccess() {
                hideLoadingTip();
                startApp(app);
            }

            @Override
            public void onFailure() {
                launching = false;
                hideLoadingTip();
                Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), app.getName()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the package, installs it and starts it; installing stays true until the download
     * ends, so onResume keeps the progress state.
     */
    private void installFromDownload(final AppItemModel app) {
        installing = true;
        showProgress(app.getName(), "");
        DownloadManager.getInstance().start(new DownloadTask.DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(String s) {
                Logger.debug("HUDEBUG", "progress:" + s);
                showProgress(app.getName(), s);
            }

            @Override
            public void onFailed() {
                hideLoadingTip();
                installing = false;
                launching = false;
            }

            @Override
            public void onComplete(String fileName, boolean isForeground) {
                installing = false;
                Logger.debug("HUDEBUG", "filePath:" + fileName);

                // As on the tap path, the downloaded file goes through the two-argument install
                // overload.
                VirtualAppLauncher.getInstance().installPackage(fileName, new VirtualAppLauncher.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        hideLoadingTip();
                        startApp(app);
                    }

                    @Override
                    public void onFailure() {
                        launching = false;
                        hideLoadingTip();
                    }
                });
            }
        });
    }
}
