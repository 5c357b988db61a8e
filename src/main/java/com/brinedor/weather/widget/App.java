/*
 * Initialises the app once, in the process whose name equals the application id, because other
 * processes such as the widget's also create this object. In that process it records the static
 * instance, clears the first-launch flag, builds the Gson instance, and then starts crash
 * reporting and analytics. It also holds one WeatherConfig in memory, backed by a JSON string in
 * preferences. saveConfig updates both copies, while getConfig tries memory, then the stored JSON,
 * then a default built from the locale. The config methods use the Gson instance made in onCreate,
 * so they rely on that main-process setup having run.
 */
package com.brinedor.weather.widget;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.brinedor.analysist.AnalysistSP;
import com.brinedor.analysist.FotoAnswers;
import com.brinedor.analysist.getuuid.Installation;
import com.brinedor.analysist.getuuid.UniversalID;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Locale;

/**
 * 主app信息，主要使用初始化第三方sdk、配置对象
 */

public class App extends Application {

    private static final String CONFIG_KEY = "KEY_CONFIG_SETTING";
    public static final String FIRST_LAUNCH_KEY = "KEY_FIRST_LAUCHER";

    /**
     * Assigned only inside the main-process branch of onCreate, so getInstance and getContext
     * return null in any other process.
     */
    private static App instance;


    /**
     * One Binder is created per App object and getBinder returns that same object on every call.
     */
    private IBinder binder = new Binder();
    private Gson gson;                      //gson
    private WeatherConfig config;

    /**
     * A plain state code; this class only stores and returns it and gives its values no meaning.
     */
    private int appState = 0;


    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        //widget进程会被其他激活，避免重复初始化sdk等信息，只在main进程初始化即可
        if (isMainProcess()) {
            instance = this;

            //首次安装监测
            handleFirstLaunch();

            // Built before any config call can run, since saveConfig and loadSavedConfig both
            // serialise through it.
            gson = new GsonBuilder().create();

            initCrashReporting();
            initAnalytics();
        }
    }

    /**
     * A process counts as main only when both its pid matches this one and its name equals the
     * application id, so any process with a different name returns false. If the scan throws, the
     * stack trace is printed and the result stays false.
     */
    private boolean isMainProcess() {
        boolean result = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();


        try {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && BuildInfo.APPLICATION_ID.equals(info.processName)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void initCrashReporting() {

        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics(), new Answers())
                .debuggable(BuildInfo.DEBUG)
                .build());
    }

    /**
     * 初始化分析统计相关功能
     */
    private void initAnalytics() {
        AnalysistSP.setUserDefaultStringForUUID(this, "installationId", Installation.id(this));

        AnalysistSP.setUserDefaultStringForUUID(this, "universalId", UniversalID.getUniversalID(this));

        FotoAnswers.getInstance().build(getApplicationContext());
    }

    /**
     * 处理第一次安装的情景，上报安装事件统计
     */
    private void handleFirstLaunch() {
        // Defaults to true when the key has never been written, so a fresh install enters the
        // block. The flag is set to false before the install check, so later launches skip the
        // whole block.
        boolean isFirstLaunch = PrefsHelper.getBoolean(this, FIRST_LAUNCH_KEY, true);
        if (isFirstLaunch) {
            PrefsHelper.putBoolean(this, FIRST_LAUNCH_KEY, false);

            if(AppInstallChecker.isMainAppInstalled(this)) {
                EventTracker.logEvent("下载widget时已安装了主app");
            }
        }
    }


    public IBinder getBinder() {
        return binder;
    }

    
    /**
     * A null argument is ignored, leaving both copies unchanged. The field is set before
     * serialising, so even if the write fails, this process still returns the new config from
     * getConfig.
     */
    public void saveConfig(WeatherConfig config) {
        if (config != null) {
            this.config = config;

            try {
                PrefsHelper.putString(this, CONFIG_KEY, gson.toJson(config));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据本地存储的原始数据创建新的config对象
     *
     * @return 先从缓存中读取
     */
    public WeatherConfig getConfig() {
        // The default is cached in memory but never written to preferences, so it is rebuilt on
        // each process start until saveConfig is called.
        if (config == null) {
            config = loadSavedConfig();
        }
        if (config == null) {
            config = createDefaultConfig();
        }
        return config;
    }

    private WeatherConfig loadSavedConfig() {
        String value = PrefsHelper.getString(this, CONFIG_KEY, "");

        // An empty string means nothing was saved. Malformed JSON is printed and treated as
        // absent, so the method returns null and getConfig falls back to the default.
        if (!TextUtils.isEmpty(value)) {
            try {
                return gson.fromJson(value, WeatherConfig.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * 针对第一次安装时，创建默认的config
     */
    public WeatherConfig createDefaultConfig() {
        // For example, en_US gives country 1 and language 1, ru_RU gives country 0 and language 2,
        // and de_DE gives 0 and 0. Because language uses startsWith, any language code beginning
        // with en counts as English.
        int country = 0;
        if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
            country = 1;
        }

        int language = 0;
        if (Locale.getDefault().getLanguage().startsWith(Locale.ENGLISH.getLanguage())) {
            language = 1;
        } else if ("ru".equals(Locale.getDefault().getLanguage())) {
            language = 2;
        }

        return new WeatherConfig(country, language, null);
    }


    /**
     * 应用的状态
     */
    public int getAppState()
    {
        return appState;
    }

    public void setAppState(int state)
    {
        appState = state;
    }
}
