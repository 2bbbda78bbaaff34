/*
 * Runs app-wide startup in the main process only. In order, it starts launch timing, sets up crash
 * reporting (gated on policy acceptance), starts Firebase, records the start time, starts
 * debug-only stack monitoring, starts upgrade helpers (their completion triggers a resource-folder
 * sync), installs LeakCanary, registers a config-fetch receiver, adds session observers, and adds
 * activity lifecycle callbacks. The lifecycle callbacks keep static counts of live and started
 * activities, mark the first creation as a cold start, and relaunch through Navigator when the
 * first activity is not the splash or the splash dies alone. Other code reads these counts and
 * flags through static getters.
 */
package com.norsalix.game.colorfy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talsaria.ad.AdDisplay;
import com.talsaria.analytics.AppLifecycleMonitor;
import com.talsaria.analytics.CgLogger;
import com.talsaria.analytics.LoginTimeUtils;
import com.talsaria.localization.LocalizationManager;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.AppContext;
import com.tormerio.app.framework.PolicyManager;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.params.EventParams;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.network.util.NetworkUtil;
import com.norsalix.game.colorfy.framework.sync.FolderSyncManager;
import com.norsalix.game.colorfy.framework.upgrade.FolderSyncUpgradeHelper;
import com.norsalix.game.colorfy.framework.upgrade.NewTagUpgradeHelper;
import com.norsalix.game.colorfy.framework.upgrade.OldUserPictureInfoUpgradeHelper;
import com.norsalix.game.colorfy.framework.upgrade.TestUpgradeHelper;
import com.norsalix.game.colorfy.framework.upgrade.UpgradeManager;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.QueuedWorkPatch;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.framework.utils.stackmonitor.StackMonitorManager;
import com.norsalix.game.colorfy.framework.utils.watchdog.WatchDogManager;
import com.norsalix.game.colorfy.model.PictureDbImporter;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.upgrade.LevelConfigDbUpgrade;

import net.vallara.autopilot.AutopilotManager;
import net.vallara.common.http.HttpConnection;
import net.vallara.common.permission.PermissionUtils;
import net.vallara.common.utils.RequestError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends AppContext {

    /**
     * Volatile so a value written by a session observer is seen by readers on other threads. It
     * holds "session_start" or "session_end".
     */
    public static volatile String lastSessionEvent;

    private static boolean coldStart = true;
    /**
     * Incremented in onActivityCreated and decremented in onActivityDestroyed.
     * foregroundActivityCount below follows onActivityStarted and onActivityStopped the same way.
     */
    private static int aliveActivityCount;
    private static int foregroundActivityCount;
    /**
     * Cleared after the first onActivityCreated of the process, so the splash check runs at most
     * once per process, even if the live count later returns to 1.
     */
    private static boolean firstActivityPending = true;
    private static long appStartTime;

    private com.squareup.leakcanary.RefWatcher pendingInit;

    /**
     * Starts the watchdog; sessionEndListener below stops it.
     */
    private EventObserver sessionStartListener = new EventObserver() {
        @Override
        public void onReceive(String s, EventParams eventParams) {
            lastSessionEvent = "session_start";
            EventLogger.logLogin();
            WatchDogManager.start();
        }
    };

    private EventObserver sessionEndListener = new EventObserver() {
        @Override
        public void onReceive(String s, EventParams eventParams) {
            lastSessionEvent = "session_end";
            PageTracker.setCurrentPage(PageTracker.PageType.SESSION_END);
            PictureStats.getInstance().setPendingFlag(false);
            PictureStats.getInstance().setEnabled(true);
            WatchDogManager.stop();
        }
    };

    private EventObserver upgradeFinishedListener = new EventObserver() {
        @Override
        public void onReceive(String s, EventParams eventParams) {
            s.equals("kCGUpgradeFinished");
        }
    };

    public static long getAppStartTime() {
        return appStartTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // In any other process only super.onCreate() runs, and none of the setup below happens.
        if (!isMainProcess()) {
            return;
        }
        initCore();
    }

    protected boolean isMainProcess() {
        // Returns false in LeakCanary's analyzer process, before the process name is compared.
        if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess((Context) this)) {
            return false;
        }
        // Compares against the package name, which Android uses as the main process name unless
        // configured otherwise.
        String processName = AppContext.getProcessName();
        return getPackageName().equals(processName);
    }

    private void initCore() {
        EventLogger.startLaunchTiming();
        initAfterPolicyAccepted();
        initFirebase();
        appStartTime = System.currentTimeMillis();
        setupDebugLogging();
        // QueuedWorkPatch is installed only after the lifecycle monitor is registered.
        AppLifecycleMonitor.getInstance().register(this);
        QueuedWorkPatch.install(true);
        initFrameworkServices();
        // Keeps the value returned by LeakCanary.install in a field.
        pendingInit = com.squareup.leakcanary.LeakCanary.install(this);
        registerAutopilotReceiver();
        EventManager.addObserver("hs.app.session.SESSION_START", sessionStartListener);
        EventManager.addObserver("hs.app.session.SESSION_END", sessionEndListener);
        EventManager.addObserver("kCGUpgradeFinished", upgradeFinishedListener);
        // Activity callbacks are registered last. This still catches the first activity, because
        // Application.onCreate finishes before any activity is created.
        registerActivityCallbacks();
        EventLogger.logStep1_1();
    }

    private void initFrameworkServices() {
        // Helpers are passed as Class objects, in this list order.
        ArrayList<Object> upgradeHelperList = new ArrayList<>();
        upgradeHelperList.add(TestUpgradeHelper.class);
        upgradeHelperList.add(FolderSyncUpgradeHelper.class);
        upgradeHelperList.add(LevelConfigDbUpgrade.class);
        upgradeHelperList.add(OldUserPictureInfoUpgradeHelper.class);
        upgradeHelperList.add(NewTagUpgradeHelper.class);
        // The listener is set before startUpgrade, so a completion reported during startUpgrade
        // itself is not missed.
        UpgradeManager.getInstance().setListener(configUpdateListener);
        UpgradeManager.getInstance().startUpgrade(BaseApplication.this, upgradeHelperList);
    }

    private void setupDebugLogging() {
        if (!AppContext.isDebugBuild) {
            return;
        }
        StackMonitorManager.start();
        StackMonitorManager.onVisibilityChanged(true);
        StackMonitorManager.resumeSampling();
    }

    private void initAfterPolicyAccepted() {
        // If the policy is not yet accepted, every later state change whose new state is ACCEPTED
        // calls initCrashReporting().
        if (PolicyManager.getPolicyState() == PolicyManager.PolicyState.ACCEPTED) {
            initCrashReporting();
        } else {
            PolicyManager.addPolicyStateListener(new PolicyManager.PolicyStateListener() {
                @Override
                public void onPolicyStateChanged(PolicyManager.PolicyState oldPolicy, PolicyManager.PolicyState newPolicy) {
                    if (newPolicy == PolicyManager.PolicyState.ACCEPTED) {
                        initCrashReporting();
                    }
                }
            });
        }
    }

    public void initCrashReporting() {
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        CgLogger.initAnalytics();
    }

    private void initFirebase() {
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    private void registerAutopilotReceiver() {
        IntentFilter intentFilter = new IntentFilter("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
        // With a broadcast permission set, only senders holding that permission reach this
        // receiver. It is registered before AutopilotManager.initialize, so a fetch-finished
        // broadcast caused by initialization is still received.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AutopilotCache.getInstance().getString("topic-6zb1ki89j", "three_play_mode", "", AutopilotCache.CachePolicy.LifeTime);
            }
        }, intentFilter, PermissionUtils.getBroadcastPermission(this), null);
        AutopilotManager.initialize(this);
        SandBoxConfig.getSandBoxMode();
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                aliveActivityCount++;
                // A count of 1 means no other activity is alive, so this is a cold start. Example:
                // Splash created gives 1, cold; Main created next gives 2, warm.
                if (aliveActivityCount == 1) {
                    onColdStart();
                    // The first activity of a fresh process must be the splash; otherwise close it and relaunch.
                    if (!activity.getComponentName().getClassName().equals(SplashActivity.class.getName())
                            && firstActivityPending) {
                        Map<String, String> params = new HashMap<>();
                        params.put(EventLogger.errorParamKey, "first_activity_not_splash");
                        AppAnalytics.logEvent(EventLogger.exceptionEventName, params);
                        // The offending activity is finished before Navigator.openSourceExtra is
                        // called with it.
                        activity.finish();
                        Navigator.openSourceExtra(activity);
                    }
                } else {
                    onWarmStart();
                }
                firstActivityPending = false;
                if (activity.getComponentName().getClassName().equals(MainActivity.class.getName())) {
                    Navigator.clearRestart();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Decremented before the check, so the count reflects the activities that remain.
                // Example: splash alone goes from 1 to 0 and triggers a restart; splash after Main
                // was created goes from 2 to 1 and does nothing.
                aliveActivityCount--;
                AdDisplay.closeFacebookAd(activity);
                // The splash went away without starting another activity: restart the app.
                if (activity.getComponentName().getClassName().equals(SplashActivity.class.getName())
                        && aliveActivityCount <= 0 && !Navigator.isRestarting()) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("error", "splash_destroy_not_activity_start");
                    AppAnalytics.logEvent("App_Exception", params);
                    Navigator.restartApp(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                foregroundActivityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                foregroundActivityCount--;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static int getForegroundActivityCount() {
        return foregroundActivityCount;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventManager.removeObserver("hs.app.session.SESSION_START", sessionStartListener);
        EventManager.removeObserver("hs.app.session.SESSION_END", sessionEndListener);
        EventManager.removeObserver("kCGUpgradeFinished", upgradeFinishedListener);
        AppLifecycleMonitor.getInstance().unregister(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes from secondary
        // dex files can be loaded during onCreate.
        android.support.multidex.MultiDex.install(BaseApplication.this);
    }

    public static int getAliveActivityCount() {
        return aliveActivityCount;
    }

    /**
     * Runs only from the first creation with no other live activity, so counting and the network
     * check happen once per cold start.
     */
    private void onColdStart() {
        coldStart = true;
        recordColdStartCount();
        sendNetworkCheck();
    }

    private void onWarmStart() {
        coldStart = false;
    }

    public static boolean isColdStart() {
        return coldStart;
    }

    private void recordColdStartCount() {
        // The counter is keyed by login-day count, so it restarts at 1 when that count changes.
        // Example: day 3 with a stored 2 writes and logs 3 under "key_cold_start_count_prefix_3".
        String lastRecordKey = "key_cold_start_count_prefix_" + LoginTimeUtils.getLoginDayCount();
        int oldCount = SharedPrefsUtil.getInt(lastRecordKey, 0);
        int newCount = ++oldCount;
        SharedPrefsUtil.putInt(lastRecordKey, newCount);
        EventLogger.logColdStartSession(newCount);
    }

    /**
     * Instance field initializers run during construction, before onCreate, so this is non-null
     * when initFrameworkServices passes it on.
     */
    private UpgradeManager.UpgradeListener configUpdateListener = new UpgradeManager.UpgradeListener() {
        @Override
        public void onUpgradeFinished() {

            // Captured before syncFolder, so the callback measures the whole sync.
            final Date startDate = new Date();
            // The URL literal is the value used when the config path has none.
            String resourceFolderUrl = ConfigManager.getString("https://config.example/resource/",
                    new String[] { "Application", "CGFolder_UER" });
            String resourceRoot = PicturePaths.getResourceRoot();

            FolderSyncManager resourceManager = new FolderSyncManager();
            List<String> newlyDownloadedFiles = resourceManager.syncFolder(resourceFolderUrl, resourceRoot,
                    new FolderSyncManager.SyncCallback() {
                        @Override
                        public void onSyncResult(boolean succeed, List<String> downloadList) {
                            // Milliseconds are turned into whole seconds before bucketing.
                            // Example: 3500 ms becomes 3, labelled against edges 0 to 10.
                            long finishDuration = (new Date().getTime() - startDate.getTime());
                            Map<String, String> params = new HashMap<String, String>();
                            String durationLabel = AppUtil.formatRangeLabel((int) (finishDuration / 1000),
                                    new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
                            // Success with a null list is logged as no_need_update. Success with
                            // any list, even an empty one, is logged as succeed. Failure is logged
                            // as fail.
                            if (succeed) {
                                if (downloadList == null) {
                                    params.put("no_need_update", durationLabel);
                                } else {
                                    params.put("succeed", durationLabel);
                                }
                            } else {
                                params.put("fail", durationLabel);
                            }
                            AppAnalytics.logEvent("CGFolderSync", params);
                        }
                    });

            // A null or empty return from syncFolder skips the database import.
            if (newlyDownloadedFiles != null && newlyDownloadedFiles.size() > 0) {
                PictureDbImporter.importPictures(false, newlyDownloadedFiles);
            }

            // Localization reload and picture-cache clearing run after the import step.
            LocalizationManager.getInstance().reload();

            PictureManagerAccess.getPictureManager().clearCache();

            PictureStats.getInstance();

            EventLogger.logStep1_2();
        }
    };

    // Logs whether a plain HTTP request succeeds and whether any network is available.
    private void sendNetworkCheck() {
        final HttpConnection request = new HttpConnection(ConfigManager.getString("https://www.google.com/",
                "Application", "NetworkCheckURL"));
        request.setConnectionListener(new HttpConnection.ConnectionListener() {
            @Override
            public void onConnectionFinished(HttpConnection httpRequest) {
                EventLogger.logNetworkEvent("Request", 1);
            }

            @Override
            public void onConnectionFailed(HttpConnection httpRequest, RequestError error) {
                EventLogger.logNetworkEvent("Request", 0);
            }
        });
        // The request runs asynchronously and reports 1 or 0 through the listener. The
        // network-type check below is synchronous and logs 0 only for NETWORK_NO, so the two
        // events are independent.
        request.startAsync();

        NetworkUtil.NetworkType type = NetworkUtil.getNetworkType();
        EventLogger.logNetworkEvent("API", type == NetworkUtil.NetworkType.NETWORK_NO ? 0 : 1);
    }
}
