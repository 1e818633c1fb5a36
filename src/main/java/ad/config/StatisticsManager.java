/*
 * Queues statistics tasks and sends them one after another on a single background thread, retrying
 * failures after a growing delay. Each send method checks its arguments, wraps them in an
 * HttpStatisticsTask and appends it to a copy-on-write list. scheduleWork then submits this object
 * to the executor unless a run is already pending. A run drains the list at most twice, removing
 * each task that succeeds, and then posts a delayed recheck through ThreadUtils. The wait is 5
 * after a fully successful run, or a backoff that grows by 300000 per failed run up to 7200000.
 * The running flag and the delay field are the state shared between callers and the worker.
 */
package ad.config;

import android.text.TextUtils;

import com.talrobex.framework.utils.ThreadUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsManager implements Runnable {

    private static final String logTag = "Statistics";
    private static StatisticsManager instance;
    /**
     * Copy-on-write lets callers add while the worker iterates. It also means removal inside the
     * for-each in drainPendingTasks cannot throw, because each loop walks the list as it stood
     * when the loop began.
     */
    CopyOnWriteArrayList<StatisticsTask> pendingTasks = new CopyOnWriteArrayList<StatisticsTask>();
    /**
     * Set when a run is queued and cleared when it ends, so sends made before a queued run starts
     * do not queue more runs. The single-thread executor keeps runs one after another.
     */
    private volatile boolean running = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Current backoff, starting at 0. nextDelay raises it after each run with a failure, and
     * resetDelay clears it after a fully successful run.
     */
    private long delay;

    private StatisticsManager() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * An empty type or action is logged and dropped. Otherwise the task carries no extra.
     */
    public void sendStatistics(String type, String action, boolean notifyOnSuccess) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action)) {
            Logger.error(logTag, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        Logger.debug(logTag, "send type", type + " action :" + action);
        enqueue(new HttpStatisticsTask(action, type, notifyOnSuccess));
    }

    /**
     * Here the extra is required as well, and an empty one drops the event.
     */
    public void sendStatisticsWithExt(String type, String action, String ext, boolean notifyOnSuccess) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(ext)) {
            Logger.error(logTag, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            return;
        }
        Logger.debug(logTag, "send type", type + " action :" + action + " ext " + ext);
        enqueue(new HttpStatisticsTask(action, type, ext, notifyOnSuccess));
    }

    /**
     * 说明： 针对每天只上报一次的数据
     */
    public void sendUniqueStatistics(String type, String action, String day, boolean notifyOnSuccess) {
        // An empty argument, or a queued task with the same action, type and day, drops the event.
        // scheduleWork still runs so any pending tasks, including the queued duplicate, get a
        // chance to be sent.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(day)
                || !isUnique(action, type, day)) {
            Logger.error(logTag, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            scheduleWork();
            return;
        }

        Logger.debug(logTag, "send type", type + " action :" + action);
        enqueue(new HttpStatisticsTask(action, type, day, notifyOnSuccess));
    }

    /**
     * Returns false only when a queued task has the same action and type and its extra equals day.
     * Tasks queued without an extra hold null there and never match. Tasks added through enqueue
     * are always HttpStatisticsTask, which the cast relies on.
     */
    private boolean isUnique(String action, String type, String day) {
        for (int i = 0; i < pendingTasks.size(); i++) {
            HttpStatisticsTask httpTask = (HttpStatisticsTask) pendingTasks.get(i);
            if (httpTask.getAction().equals(action) && httpTask.getType().equals(type)) {
                if (day.equals(httpTask.getExtra())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The task is added before scheduling, so a run that starts at once already sees it.
     */
    private void enqueue(HttpStatisticsTask task) {
        pendingTasks.add(task);
        scheduleWork();
    }

    /**
     * 开始工作
     */
    void scheduleWork() {
        // Skips starting a new run while one is queued or active; a task added during a run is
        // picked up by its second pass or by the delayed recheck.
        if (!running) {
            // With an empty list nothing is submitted and running stays false.
            if (pendingTasks.isEmpty()) {
                Logger.debug(logTag, "type list is empty.");
            } else {
                // Set before submitting, so a later call to scheduleWork sees true and does not
                // queue a second run.
                running = true;
                executor.execute(this);
            }
        } else {
            Logger.debug(logTag, "work thread already started.", pendingTasks.size());
        }
    }

    @Override
    public void run() {
        Logger.debug(logTag, "start work thread", Thread.currentThread().getId(), pendingTasks.size());
        // The first pass sends everything queued. Only if it had no failure and tasks were added
        // meanwhile does a second pass send them; any failure skips the second pass.
        boolean success = drainPendingTasks();
        if (success) {
            // ok retry
            if (!pendingTasks.isEmpty()) {
                success = drainPendingTasks();
            }
        }
        // The backoff is reset only when the last pass ran had no failure.
        if (success) {
            resetDelay();
        }
        // The recheck calls scheduleWork only if tasks remain. After two failed runs in a row the
        // waits are 300000 and then 600000. From the 24th failed run on, the wait stays at
        // 7200000.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pendingTasks.isEmpty()) {
                    scheduleWork();
                }
            }
        }, success ? 5 : nextDelay());
        // Cleared at the end of the run. Until then, a scheduleWork call from any thread only logs
        // and returns, and the new task waits in the list.
        running = false;

        Logger.debug(logTag, "end work thread", Thread.currentThread().getId(), pendingTasks.size(), success);
    }

    /**
     * Tries each task in the snapshot taken when the loop starts and removes each one whose
     * execute returns true. Example: with three tasks where the second fails, only that one stays
     * queued and the method returns false.
     */
    private boolean drainPendingTasks() {
        boolean success = true;
        for (StatisticsTask task : pendingTasks) {
            if (task.execute()) {
                // success remove from list
                pendingTasks.remove(task);
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Adds 300000 per call and returns the sum capped at 7200000, giving 300000, 600000, and so
     * on. The field itself keeps growing past the cap while the returned value stays at 7200000.
     */
    private long nextDelay() {
        delay += 300000;
        return delay < 7200000 ? delay : 7200000;
    }

    private void resetDelay() {
        this.delay = 0;
    }

    public interface PluginEvents {
        /**
         * 事件分类
         */
        public static final String group = "64bit_plugin";

        /**
         * 安装弹框显示
         */
        public static final String installDialogShow = "install_dialog_show";
        /**
         * 安装弹框关闭
         */
        public static final String installDialogClose = "install_dialog_close";
        /**
         * 安装弹框点击安装
         */
        public static final String installDialogInstall = "install_dialog_click_install";
        /**
         * 安装64bit插件
         */
        public static final String abi64 = "64bit";
        /**
         * 64bit插件启动成功
         */
        public static final String launchSuccess = "launch_success";
        /**
         * 64bit插件启动失败
         */
        public static final String launchFailure = "launch_failure";


    }

    public interface ServiceRecordEvents {
        /**
         * 记录service
         */
        public static final String serviceAliveRecord = "service_alive_record";
    }

    public interface DownloadEvents {
        /**
         * 下载事件分类
         */
        public static final String group = "DOWNLOAD";
        /**
         * 下载安装包
         */
        public static final String start = "down_start";
        /**
         * 下载完成
         */
        public static final String finish = "down_finish";
        /**
         * 下载失败
         */
        public static final String fail = "down_fail";

    }

    /**
     * 5星版本
     */
    public interface FiveStarEvents {
        /**
         * 打开5星界面
         */
        public final static String praise = "five_star_praise";
        /**
         * 5星界面展示
         */
        public final static String praiseShow = "five_star_praise_show";
        /**
         * 点击推荐5星
         */
        public final static String click = "five_star_click";
        /**
         * 点击关闭
         */
        public final static String close = "five_star_close";
        /**
         * 提交意见
         */
        public static final String submit = "five_star_submit";
        /**
         * 取消意见
         */
        public static final String cancel = "five_star_cancel";
        /**
         * 反馈
         */
        public final static String feedback = "five_star_feedback";
    }

    public interface AdInsertEvents {
        /**
         * 广告结果，admob 插屏预加载结果
         */
        public static final String preloadResult = "ad_preload_result";

        /* admob 插屏广告接入数据 */

        /**
         * admob 插屏 普通
         */
        public static final String admobInsertLoading = "admob_main_insert_loading";
        /**
         * admob 插屏填充
         */
        public static final String admobInsertDone = "admob_main_insert_done";
        /**
         * admob 插屏没填充
         */
        public static final String admobInsertFailed = "admob_main_insert_failed";


        /* admob Native插屏广告接入数据*/
        /**
         * admob Native插屏 普通
         */
        public static final String admobNativeLoading = "admob_native_loading";
        /**
         * admob Native插屏填充
         */
        public static final String admobNativeDone = "admob_native_done";
        /**
         * admob Native插屏没填充
         */
        public static final String admobNativeFailed = "admob_native_failed";

        /* Appnext 插屏广告接入数据 */

        /**
         * Appnext 插屏广告普通
         */
        public static final String appnextInsertLoading = "appnext_main_insert_loading";
        /**
         * Appnext 插屏广告填充
         */
        public static final String appnextInsertDone = "appnext_main_insert_done";
        /**
         * Appnext 插屏广告没填充
         */
        public static final String appnextInsertFailed = "appnext_main_insert_failed";


        /* facebook插屏广告接入数据 */
        /**
         * fb 插屏广告普通
         */
        public static final String fbInsertLoading = "fb_main_insert_loading";
        /**
         * fb 插屏广告填充
         */
        public static final String fbInsertDone = "fb_main_insert_done";
        /**
         * fb 插屏广告没填充
         */
        public static final String fbInsertFailed = "fb_main_insert_failed";


    }

    /**
     * Several values here are the same strings as in AdInsertEvents, for example
     * admob_main_insert_loading, so both names produce the same event text.
     */
    public interface AdBannerEvents {
        /**
         * 广告结果
         */
        public static final String result = "ad_result";


        /* admob banner广告接入数据 */
        /**
         * admob banner 普通
         */
        public static final String admobBannerLoading = "admob_banner_loading";
        /**
         * admob banner 广告填充
         */
        public static final String admobBannerShow = "admob_banner_show";
        /**
         * admob banner 广告没填充
         */
        public static final String admobBannerFailed = "admob_banner_failed";
        /**
         * admob Banner 点击
         */
        public static final String admobBannerClick = "admob_banner_click";


        /* admob 插屏广告接入数据 */

        /**
         * admob 插屏 普通
         */
        public static final String admobInsertLoading = "admob_main_insert_loading";
        /**
         * admob 插屏填充
         */
        public static final String admobInsertShow = "admob_main_insert_show";
        /**
         * admob 插屏没填充
         */
        public static final String admobInsertFailed = "admob_main_insert_failed";
        /**
         * Admob 插屏点击
         */
        public static final String admobInsertClick = "admob_main_insert_click";


        /* admob Native插屏广告接入数据*/
        /**
         * admob Native插屏 普通
         */
        public static final String admobNativeLoading = "admob_native_loading";
        /**
         * admob Native插屏填充
         */
        public static final String admobNativeShow = "admob_native_show";
        /**
         * admob Native插屏没填充
         */
        public static final String admobNativeFailed = "admob_native_failed";
        /**
         * Admob 原生插屏点击
         */
        public static final String admobNativeClick = "admob_native_click";

        /* appnext banner广告接入数据 */
        /**
         * appnxt banner 普通
         */
        public static final String appnextBannerLoading = "appnext_banner_loading";
        /**
         * appnext banner 广告填充
         */
        public static final String appnextBannerShow = "appnext_banner_show";
        /**
         * appnext banner 广告没填充
         */
        public static final String appnextBannerFailed = "appnext_banner_failed";
        /**
         * appnext Banner 点击
         */
        public static final String appnextBannerClick = "appnext_banner_click";


        /* Appnext 插屏广告接入数据 */

        /**
         * Appnext 插屏广告普通
         */
        public static final String appnextInsertLoading = "appnext_main_insert_loading";
        /**
         * Appnext 插屏广告填充
         */
        public static final String appnextInsertShow = "appnext_main_insert_show";
        /**
         * Appnext 插屏广告没填充
         */
        public static final String appnextInsertFailed = "appnext_main_insert_failed";
        /**
         * Appnext 插屏广告点击
         */
        public static final String appnextInsertClick = "appnext_main_insert_click";

        /* facebook插屏广告接入数据 */

        /**
         * fb 插屏广告填充
         */
        public static final String fbInsertShow = "fb_main_insert_show";
        /**
         * facebook 插屏广告点击
         */
        public static final String fbInsertClick = "fb_main_insert_click";


    }

    public interface UpdateDialogEvents {
        /**
         * 升级弹框
         */
        public static final String dialog = "update_dlg";
        /**
         * 升级弹框出现
         */
        public static final String show = "show";
        /**
         * 升级弹框点击取消
         */
        public static final String cancelClick = "click_cancel";
        /**
         * 升级弹框点击确定，升级
         */
        public static final String okClick = "click_ok";
    }

    public interface MainEvents {
        /**
         * 首页点击
         */
        public static final String mainClick = "main_click";
        /**
         * 首页项目点击点击
         */
        public static final String appItemClick = "app_item_click";
        /**
         * 首页增加点击点击
         */
        public static final String addItemClick = "add_item_click";
        /**
         * 首页反馈点击
         */
        public static final String feedbackClick = "feedback_click";
        /**
         * 首页列表项升级
         */
        public static final String appItemUpdate = "app_item_update";
    }

    public interface ShortcutEvents {
        /**
         * 安装应用
         */
        public static final String installVapp = "install_vapp";
        /**
         * 卸载应用
         */
        public static final String uninstallVapp = "uninstall_vapp";
        /**
         * 创建快捷方式
         */
        public static final String createShortcut = "create_shortcut";
        /**
         * 启动快捷方式
         */
        public static final String launchShortcut = "launch_shortcut";
    }

    /**
     * serviceAlive is the action that HttpStatisticsTask.recordResult handles on its own path,
     * reading the task's extra as a yyyy-MM-dd day.
     */
    public interface ServiceAliveEvents {
        /**
         * service每天活跃
         */
        public static final String serviceAlive = "service_alive";
        public static final String service = "service";
    }

    public interface AppLifecycleEvents {
        /**
         * 应用环境
         */
        public static final String env = "app_env";
        /**
         * main 被打开的
         */
        public static final String open = "app_open";
        /**
         * 新安装
         */
        public static final String newInstall = "app_new_install";
        /**
         * 新安装，referrer
         */
        public static final String newInstallReferrer = "app_new_install_referrer";
        /**
         * 新安装，channel
         */
        public static final String newInstallChannel = "app_new_install_channel";
        /**
         * 版本更新
         */
        public static final String update = "app_update";
    }

    /**
     * Members written without modifiers are still public, static and final, as every interface
     * field is.
     */
    public interface FeedbackEvents {
        String group = "FEEDBACK";
        /**
         * 页面点击
         */
        String mainClick = "main_feedback_click";
        /**
         * 设置点击
         */
        String selfClick = "self_feedback_click";
        /**
         * 邮箱点击
         */
        String emailClick = "feedback_by_email";
        /**
         * 意见反馈提交
         */
        String submit = "feedback_submit";
        /**
         * 点击关注
         */
        String gzClick = "gz_feedback_click";

        /**
         * 点击关注GooglePlus
         */
        String googlePlusClick = "join_google_plus_click";
    }


}
