/*
 * Application subclass that sets up process-wide services once at startup and exposes them through
 * a static instance. The constructor records the instance and the main thread. onCreate then
 * initialises image loading, crash reporting and analytics, connectivity tracking and the
 * preferences database. It also builds an API client whose key settings depend on whether the
 * device is a tablet or a phone. The class also keeps a small in-memory key cache, a shared
 * five-thread background pool, a started-activity counter that drives isInBackground, and an
 * optional overlay showing heap usage that a timer refreshes once per second.
 */
package com.obrotia.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.leakcanary.LeakCanary;
import com.obrotia.android.app.contacts.UserPrefsDbHelper;
import com.obrotia.android.app.data.AndroidPreferences;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.impl.SessionInfoImpl;
import com.obrotia.android.app.network.NetworkConnectivityListener;
import com.obrotia.android.app.util.AndroidUtil;
import com.obrotia.android.app.util.AppRater;
import com.obrotia.android.app.util.InterestUtil;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.TimeUtil;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.UserInfoHelper;
import com.obrotia.android.app.util.VersionUtil;
import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.api.callback.ApiClientConfig;
import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.RequestManager;
import com.obrotia.api.internal.dao.impl.SuDaoFactoryImpl;
import com.obrotia.metricreport.SuMetricController;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The {@link android.app.Application} class for this SU Android client App.
 */
public class SUApp extends MultiDexApplication {

    private static final String logTag = SUApp.class.getSimpleName();

    public boolean isEnabled() {
        return false;
    }

    /**
     * The application instance, set when it is constructed.
     */
    private static SUApp instance;

    /**
     * Returns the instance stored by the constructor, so it is null only before the platform
     * constructs the application.
     */
    public static SUApp getInstance() {
        return instance;
    }

    /**
     * appContext stays null until onCreate assigns it, so callers that run earlier, such as
     * ContactDbHelper.getInstance, would get null here.
     */
    public static Context getAppContext() {
        return SUApp.getInstance().appContext;
    }

    public Context appContext;

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Compares against the thread that ran the constructor, and the platform builds the
     * application on the main thread.
     */
    public boolean isOnMainThread() {
        return this.mainThread == Thread.currentThread();
    }

    /**
     * Bound to the main looper in onCreate and null before that; updateMemoryUsage posts its view
     * updates through it.
     */
    protected Handler mainHandler;

    private final Thread mainThread;

    private NetworkConnectivityListener connectivityListener;

    private boolean isTablet;

    public NetworkConnectivityListener getConnectivityListener() {
        return connectivityListener;
    }

    /**
     * Runs before attachBaseContext and onCreate, so only the static instance and the thread
     * reference are set here; the context is not usable yet.
     */
    public SUApp() {
        instance = this;
        mainThread = Thread.currentThread();
    }

    @Override
    public void onCreate() {
        SuLog.infoIf(false, logTag, "onCreate");

        //initialize the image loader:
        ImageLoaderConfiguration config
                = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

        // make sure AsyncTask is loaded from this thread
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Assigned before SuMetricController and the later setup steps, which read appContext.
        this.appContext = this.getApplicationContext();

        SuMetricController.getInstance().init(appContext);

        super.onCreate();

        LeakCanary.install(this);

        Fabric.with(this, new Crashlytics());

        //init Facebook SDK
        FacebookSdk.sdkInitialize(appContext);
        AppEventsLogger.activateApp(this);

        mainHandler = new Handler(Looper.getMainLooper());

        // The listener is registered against the application context, so it is not tied to any
        // activity's lifetime.
        this.connectivityListener = new NetworkConnectivityListener();
        this.connectivityListener.register(this.appContext);

        try {
            // Constructing the helper does not open the database. A failure is only logged and
            // leaves Registry.userPrefsDb unassigned.
            Registry.userPrefsDb = new UserPrefsDbHelper(this);
        } catch(Exception e) {
            Log.e(logTag, e.getMessage(), e);
        }

        AppRater.init(this.appContext);

        // A stored client id wins; a null or empty value falls back to
        // AndroidUtil.getDefaultClientId at the assignment below.
        String clientId = AndroidUtil.getStringPref("CLIENTID", null);

        //Setup the API library
        SessionInfoImpl sessionInfo = new SessionInfoImpl(this);

        // The tablet flag is computed once here and selects the apiKey branch below; it is not
        // recomputed on configuration changes.
        isTablet = AndroidUtil.isTablet();
        onTabletModeChanged(isTablet);

        //for Tablet
        if (isTablet) {
            sessionInfo.deviceToken = "YOUR_TABLET_API_KEY";
            sessionInfo.apiKey = "android_tablet";
        }
        //for Phone
        else {
            sessionInfo.deviceToken = "YOUR_PHONE_API_KEY";
            sessionInfo.apiKey = "android";
        }

        sessionInfo.identifier = getResources().getString(R.string.identifier);
        sessionInfo.clientId = TextUtils.isEmpty(clientId) ? AndroidUtil.getDefaultClientId() : clientId;
        sessionInfo.deviceModel = Build.MODEL;
        sessionInfo.osRelease = VersionUtil.getOsRelease();

        // The API domain chosen in the debug settings, if any.
        AndroidPreferences.initialize(appContext);

        // The config is published in Registry before the API client is built from it.
        Registry.apiClientConfig = sessionInfo;
        initApiServices(sessionInfo);
        // The user agent is set only after the API services have been constructed from this same
        // sessionInfo object.
        sessionInfo.setUserAgent(VersionUtil.getUserAgent());

        // Mode 0 is MODE_PRIVATE; this store is the file named apprater, separate from the SuPrefs
        // file used by getBooleanPref.
        Registry.preferences = this.getApplicationContext().getSharedPreferences("apprater", 0);

        UserInfoHelper.restoreLogin(this);

        // start event log
        SuEventLog.start();

        // reload interest data
        InterestUtil.getInstance().reload();

        // track whether the application is in the background
        this.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    private void onTabletModeChanged(boolean isTabletMode) {
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices the overlay is not
        // removed through this path.
        super.onTerminate();

        // clean up the memory usage view
        if (null != memoryUsageView) {
            this.hideMemoryUsage();
        }
    }

    @Override
    public void onLowMemory() {
        Log.w(logTag, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Locale currentLocale = Locale.getDefault();
        // defaultLocale is captured when the class is first initialised. Any later default locale
        // that differs ends the whole process rather than refreshing state, so the next launch
        // starts with the new locale.
        if (!currentLocale.equals(defaultLocale)) {
            // exit when the locale has changed
            System.exit(0);
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Deprecated
    public void clearCache() {
        cache.clear();
    }

    @Deprecated
    public Object getCacheValue(String key) {
        return cache.get(key);
    }

    /**
     * cache is a ConcurrentHashMap, which rejects null keys and values. A null value is therefore
     * turned into a removal, and a null key throws NullPointerException here and in the other
     * cache methods.
     */
    @Deprecated
    public Object putCacheValue(String key, Object value) {
        if (value != null) {
            // Both branches return the previous value for the key, or null if there was none.
            return cache.put(key, value);
        } else {
            return cache.remove(key);
        }
    }

    private static Locale defaultLocale = Locale.getDefault();

    /**
     * Keeps one timestamp under ACTIVITY_LATEST_TIMESTAMP in the cache. The first call stores its
     * argument and returns it. Later, when TimeUtil.compareDates(stored, new) is positive, the new
     * value replaces the stored one and is returned; on zero or negative, the stored value is
     * returned unchanged.
     */
    public String resolveLatestTimestamp(String newTimestamp) {
        String latestTimestamp = (String) getCacheValue("ACTIVITY_LATEST_TIMESTAMP");
        if (null == latestTimestamp) {
            putCacheValue("ACTIVITY_LATEST_TIMESTAMP", newTimestamp);
        } else {
            int dateCompare = TimeUtil.compareDates(latestTimestamp, newTimestamp);
            if (dateCompare > 0) {
                putCacheValue("ACTIVITY_LATEST_TIMESTAMP", newTimestamp);
            } else {
                newTimestamp = latestTimestamp;
            }
        }

        return newTimestamp;
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        // Reads from the private SuPrefs file, so values written through setBooleanPref are
        // visible here.
        SharedPreferences pref = getSharedPreferences("SuPrefs", MODE_PRIVATE);

        return pref.getBoolean(key, defaultValue);
    }

    public void setBooleanPref(String key, boolean value) {
        SharedPreferences pref = getSharedPreferences("SuPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    /**
     * Static with exactly five threads shared by all callers; any extra runnables wait in the
     * pool's queue until a thread is free.
     */
    private static final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(5);

    public void runInBackground(final Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    private void initApiServices(ApiClientConfig sessionInfo) {
        // Guarded by Registry.lock and a null check, so only the first call builds the client; a
        // later call with different settings leaves the existing Registry.apiClient in place.
        synchronized (Registry.lock) {
            if (Registry.apiClient == null) {

                SuDaoFactoryImpl daoFactory = new SuDaoFactoryImpl();

                ApiSession apiSession = new ApiSession(appContext, sessionInfo, daoFactory);
                RequestManager requestManager = new RequestManager(apiSession);
                Registry.apiClient = new com.obrotia.android.api.SuApiRequest(sessionInfo, apiSession, requestManager);
            }
        }
    }

    /**
     * Asks for the single topmost task, and an empty result counts as this app being on top.
     * getRunningTasks depends on the GET_TASKS permission, which showMemoryUsage checks before any
     * refresh can reach this.
     */
    private boolean isOtherAppOnTop() {

        ActivityManager am = (ActivityManager) this.appContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        return !(taskInfo.isEmpty() || taskInfo.get(0).topActivity.getPackageName().equals(this.appContext.getPackageName()));
    }

    /**
     * Starts true and is changed only by the lifecycle callbacks below.
     */
    private boolean inBackground = true;

    /**
     * Check if the application is in the background.
     * This is the case before any activity was started and whenever the count of started activities drops to 0.
     *
     * @return true if the app is in the background, false otherwise
     */
    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Counts activities that are started but not yet stopped. During a switch the new activity
     * starts before the old one stops, so the count stays above zero. Example: with A open the
     * count is 1; launching B gives 2, then A stopping gives 1, and inBackground stays false.
     */
    private int activityCount = 0;

    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            SuLog.infoIf(false, logTag, "onActivityStarted");
            SUApp.this.activityCount++;
            SuLog.infoIf(false, logTag, "*** mActivitiesCount: " + activityCount);
            inBackground = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            SuLog.infoIf(false, logTag, "onActivityStopped");
            SUApp.this.activityCount--;
            SuLog.infoIf(false, logTag, "*** mActivitiesCount: " + activityCount);
            if (0 == activityCount) {
                inBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    };

    private View memoryUsageRoot;

    private TextView memoryUsageView;

    private Timer memoryTimer;
    private TimerTask memoryTimerTask;

    public void hideMemoryUsage() {

        // memoryTimer doubles as the shown flag: null means no overlay, so a second call returns
        // at once.
        if (null == memoryTimer) {
            return;
        }

        memoryTimer.cancel();
        // cancel stops future runs and purge drops the cancelled task from the queue; clearing the
        // field lets a later show start a fresh timer.
        memoryTimer.purge();
        memoryTimer = null;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A failed removal is only logged, so the state below is still reset.
        try {
            wm.removeView(memoryUsageRoot);
        } catch (Exception ex) {
            SuLog.logWarningWithTrace(logTag, ex.getMessage(), ex);
        }

        // Updates already posted check this field and do nothing once it is null.
        memoryUsageView = null;
    }

    public void showMemoryUsage() {

        // The overlay's refresh calls isOtherAppOnTop, which uses getRunningTasks and so relies on
        // this permission.
        if (checkCallingOrSelfPermission("android.permission.GET_TASKS") !=
                PackageManager.PERMISSION_GRANTED) {
            ToastUtil.showShortToast("Need to uncomment the memory debugging related permission in manifest xml to enable memory showing");
            return;
        }

        // From API 26 app windows cannot use TYPE_SYSTEM_ALERT, so TYPE_APPLICATION_OVERLAY is
        // chosen there. FLAG_NOT_FOCUSABLE keeps key input going to the windows beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Removes any earlier overlay and timer first, so repeated calls do not stack windows or
        // timers.
        hideMemoryUsage();
        memoryUsageRoot = inflater.inflate(R.layout.memory_usage, null);
        windowManager.addView(memoryUsageRoot, params);

        memoryUsageView = (TextView) memoryUsageRoot.findViewById(R.id.memory_usage);

        memoryTimer = new Timer();
        memoryTimerTask = new TimerTask() {

            @Override
            public void run() {
                updateMemoryUsage();
            }
        };
        // First run after 1000 ms, then every 1000 ms, on the Timer's own thread.
        memoryTimer.schedule(memoryTimerTask, 1000, 1000);

    }

    private void updateMemoryUsage() {

        // The timer thread must not touch views, so the work is posted to the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == memoryUsageView) {
                    return;
                }

                boolean otherOnTop = isOtherAppOnTop();
                if (otherOnTop) {

                    memoryUsageView.setVisibility(View.INVISIBLE);
                }
                else {

                    memoryUsageView.setVisibility(View.VISIBLE);
                    if (memoryUsageView != null) {
                        // Shows used heap in bytes as total minus free; for example, 50331648
                        // total and 16777216 free shows 33554432.
                        memoryUsageView.setText(
                                "Memory usage: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
                    }
                }
            }
        });

    }

}
