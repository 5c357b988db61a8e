/*
 * Runs as a foreground started service that keeps the widget supplied with weather data from two
 * sources: a remote provider service in the companion weather app, reached over an AIDL binding,
 * and a local repository read through RxJava. Widget clicks and alarms arrive as start intents and
 * go to handleAction. Depending on the action, it logs the event, opens an activity or forwards a
 * broadcast, and asks for data when connected or binds when the app is present and enabled.
 * Provider callbacks arrive on binder threads and are posted to a Handler on the main thread, and
 * fetched data ends in sendWeatherUpdate, which caches it and broadcasts it to the widget.
 * Connection state lives in bound and weatherService, and onDestroy releases the listener,
 * binding, receiver and subscriptions.
 */
package com.brinedor.weather.widget.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.service.IWeatherDataListener;
import com.brinedor.weather.ipc.service.IWeatherProviderService;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.BuildInfo;
import com.brinedor.weather.widget.ConfigChecker;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

import rx.Subscription;

public class WeatherClientService extends Service {


    /**
     * Prefix for the two action strings below; the suffixes are appended directly to the
     * application id.
     */
    public static final String WIDGET_PACKAGE = BuildInfo.APPLICATION_ID;

    /**
     * Action the widget uses to ask for data; in handleAction it requests remote data or binds,
     * and in both cases also loads from the repository.
     */
    public static final String ACTION_REQUEST_WEATHER_DATA = WIDGET_PACKAGE + "service.REQUEST_WEATHER_DAT";
    public static final String ACTION_BIND_REMOTE_SERVICE = WIDGET_PACKAGE + "service.BIND_REMOTE_SERVICE";

    private static final String TAG = "WeatherClientService";

    /**
     * Message codes for ClientHandler; MSG_WEATHER_DATA is also the what of the delayed retry in
     * requestWeatherData, whose callback does not read it.
     */
    private static final int MSG_WEATHER_DATA = 0;
    private static final int MSG_CONFIG_CHANGED = 1;
    private static final int MSG_REQUEST_ERROR = 2;
    private static final int MSG_WEATHER_PAGER = 3;

    /**
     * Id passed to startForeground on devices below JELLY_BEAN_MR2.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * Remote provider proxy; it is set in onServiceConnected and cleared in onServiceDisconnected,
     * and together with bound it decides isConnected.
     */
    private IWeatherProviderService weatherService;
    /**
     * Token from App that identifies this client in every join, leave, requestData and listener
     * call to the provider.
     */
    private IBinder clientToken;
    /**
     * Last non-null set passed to sendWeatherUpdate; it lets a config change with flags 0
     * rebroadcast without a remote request.
     */
    private WeatherSetModel cachedWeatherSet;

    /**
     * Set from the return value of bindService and cleared on unbind or disconnect.
     */
    private boolean bound = false;

    private boolean pendingBind = false;

    /**
     * Kept so registerScreenReceiver registers at most once and onDestroy can unregister the same
     * instance.
     */
    private BroadcastReceiver screenReceiver;


    /**
     * The action is routed by onStartCommand to handleAction; exceptions from startService, such
     * as IllegalStateException under background start limits, are printed instead of thrown.
     */
    public static void startWithAction(Context context, String action) {
        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            intent.setAction(action);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts without an action, so handleAction returns at once and the only effect is creating
     * the service if it is not running.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors from stopService are ignored without logging.
     */
    public static void stop(Context context) {
        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            context.stopService(intent);
        } catch (Exception e) {

        }
    }


    @Override
    public void onCreate() {
        super.onCreate();


        // The token must be set before bindRemoteService, because onServiceConnected passes it to
        // join and requestData.
        clientToken = App.getInstance().getBinder();

        // From JELLY_BEAN_MR2 on, foreground status goes through ForegroundService; earlier
        // versions call startForeground directly with an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            startForegroundCompat();

        } else {
            this.startForeground(NOTIFICATION_ID, new Notification());
        }

        // This bind runs without the isBindable check that most later binds use; bound stays false
        // if bindService refuses.
        bindRemoteService();



        registerScreenReceiver();

    }

    /**
     * Field initialisation runs on the thread that constructs the service, which Android does on
     * the main thread, so every message is handled there.
     */
    private ClientHandler messageHandler = new ClientHandler(Looper.myLooper());

    private final class ClientHandler extends Handler {

        public ClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case runs work that dataListener posted from a binder thread, so this state is
            // only touched on the main thread.
            switch (msg.what) {
                case MSG_WEATHER_DATA:
                    sendWeatherUpdate((WeatherSetModel) msg.obj);
                    break;
                case MSG_CONFIG_CHANGED: {
                    try {
                        handleConfigMessage((WeatherConfig) msg.obj, msg.arg1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case MSG_REQUEST_ERROR:
                    handleRequestError(msg.arg1);
                    break;
                case MSG_WEATHER_PAGER:
                    onPagerLoaded((WeatherPager) msg.obj);
                default:
                    break;
            }
        }
    }

    /**
     * Null sets are dropped, so the cache only ever holds real data; the set travels as extra
     * "INTENT_KEY_DATA" in an ACTION_UPDATE_WEATHER broadcast.
     */
    private void sendWeatherUpdate(WeatherSetModel data) {
        if (data != null) {
            cachedWeatherSet = data;
            Intent intent = new Intent();
            intent.setAction(WidgetActions.ACTION_UPDATE_WEATHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("INTENT_KEY_DATA", data);

            sendBroadcast(intent);
        }
    }

    private void onPagerLoaded(WeatherPager pager) {
    }

    private void handleRequestError(int caused) {

    }

    /**
     * flags picks the reaction, and other values are ignored. With 0 the config is saved, then
     * remote data is requested if nothing is cached, otherwise the cache is rebroadcast. With 2
     * the config is saved, remote data is requested when connected or a bind is started when
     * allowed, and the repository is reloaded.
     */
    private void handleConfigMessage(WeatherConfig config, int flags) throws RemoteException {

        switch (flags) {
            case 0: {
                App.getInstance().saveConfig(config);

                if (cachedWeatherSet == null) {
                    weatherService.requestData(clientToken);
                } else {
                    sendWeatherUpdate(cachedWeatherSet);
                }

            }
            break;
            case 2: {
                App.getInstance().saveConfig(config);

                if (isConnected()) {
                    requestWeatherData();
                } else {
                    if (isBindable()) {
                        bindRemoteService();
                    }
                }

                // Runs whatever the connection state, and reads App's config, so it sees the
                // config saved at the start of this case.
                loadWeatherData();
            }
            break;
        }
    }


    /**
     * Screen on and off broadcasts are only delivered to receivers registered at runtime, so this
     * cannot be declared in the manifest.
     */
    private void registerScreenReceiver() {
        if (screenReceiver == null) {
            IntentFilter iFilter = new IntentFilter();

            iFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            iFilter.addAction(Intent.ACTION_SCREEN_ON);
            iFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new ScreenListenerReceiver();
            registerReceiver(screenReceiver, iFilter);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service; start then sends a new
        // intent with no action, which handleAction ignores.
        if (intent == null) {
            WeatherClientService.start(this);
            return super.onStartCommand(intent, START_STICKY, startId);
        }
        try {
            // RemoteException from handleAction is dropped, so one failed provider call does not
            // fail the start command.
            handleAction(intent);
        } catch (RemoteException e) {

        }


        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private void handleAction(Intent intent) throws RemoteException {
        final String action = intent.getAction();
        // Needed because a switch on a null String throws NullPointerException.
        if (action == null) {
            return;
        }

        switch (action) {
            // Logs which source serves the request, then uses the provider when connected or binds
            // when allowed, and always loads from the repository so the widget gets data without
            // the weather app.
            case ACTION_REQUEST_WEATHER_DATA: {
                //widget request weather data
                if (AppInstallChecker.hasWeatherApp(this)) {
                    EventTracker.logEvent("请求数据", "请求源", "天气主app");
                } else {
                    EventTracker.logEvent("请求数据", "请求源", "独立数据");
                }

                if (isConnected()) {
                    requestWeatherData();
                } else if (isBindable()) {
                    ensureBound();
                }
                loadWeatherData();

            }
            break;
            case ACTION_BIND_REMOTE_SERVICE: {
                ensureBound();
            }
            break;
            // Only when the weather app is installed: its settings activity is opened by explicit
            // component, a failed launch is printed, and then a bind starts if not connected and
            // bindable.
            case WidgetActions.ACTION_CLICK_SETTING: {


                if (AppInstallChecker.isAppInstalled(this, "com.brinedor.temperature.weather")) {
                    EventTracker.logEvent("点击设置按钮");
                    try {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction("com.brinedor.weather.view.acitivity.OtherSettingActivity");
                        settingsIntent.setComponent(new ComponentName("com.brinedor.temperature.weather", "com.brinedor.weather.view.acitivity.OtherSettingActivity"));
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    if (!isConnected()) {
                        if (isBindable()) {
                            bindRemoteService();
                        }
                    }
                }
            }

            break;
            case WidgetActions.ACTION_CLICK_WIDGET: {

                // Opens the weather app when it is installed, otherwise its store page;
                // getLaunchIntentForPackage returns null when there is no launch activity, and the
                // throw from addFlags then skips both the launch and the bind.
                if (AppInstallChecker.isAppInstalled(this, "com.brinedor.temperature.weather")) {
                    EventTracker.logEvent("点击widget进入主天气app");
                    try {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);

                        if (!isConnected()) {
                            if (isBindable()) {
                                bindRemoteService();
                            }
                        }

                    } catch (Exception e) {

                    }
                } else {
                    EventTracker.logEvent("点击widget跳到googleplay");
                    EventTracker.logEvent("跳到googleplay");
                    AppInstallChecker.openMarketUrl(this, BuildInfo.MAIN_APP_MARKET_URL);
                }

            }
            break;
            case WidgetActions.ACTION_CLICK_REFRESH: {
                // Forwards the click as a plain broadcast with the same action; the refresh itself
                // is left to whichever receiver listens for it.
                sendBroadcast(new Intent(WidgetActions.ACTION_CLICK_REFRESH));

            }
            break;
            case WidgetActions.ACTION_CLICK_SKIN: {

                EventTracker.logEvent("打开更换背景页面");
                //HomeScreenActivity
                Intent skinIntent = new Intent();
                // The activity is addressed by explicit component in this package; the action is
                // just the package name.
                skinIntent.setAction(getPackageName());
                skinIntent.setComponent(new ComponentName(getPackageName(), "com.brinedor.weather.widget.activity.HomeScreenActivity"));
                skinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(skinIntent);
            }
            break;

            // As with refresh, the alarm is forwarded unchanged as a broadcast.
            case PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM: {
                sendBroadcast(new Intent(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM));
            }
        }
    }

    /**
     * With a proxy, data is requested only while still connected. Without one, handleRefresh is
     * scheduled 3000 ms later on a new Handler using the calling thread's looper.
     */
    private void requestWeatherData() {

        try {
            if (weatherService != null) {
                if (isConnected()) {
                    weatherService.requestData(clientToken);
                }
            } else {
                // retry once the remote service had time to connect
                new Handler(this::handleRefresh).sendEmptyMessageDelayed(MSG_WEATHER_DATA, 3000);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs as the Handler callback for the delayed retry. Returning false lets the plain Handler's
     * own handleMessage run too, which does nothing. The bind here skips the isBindable check.
     */
    private boolean handleRefresh(Message message) {
        try {
            if (isConnected()) {
                if (weatherService != null) {
                    weatherService.requestData(clientToken);
                }
            } else {
                bindRemoteService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Holds every repository subscription so onDestroy can cancel them in one call; once
     * unsubscribed, a CompositeSubscription unsubscribes anything added later at once.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * Reads App's config at call time, so callers that save a config first fetch with the new one;
     * each emitted set goes to sendWeatherUpdate, which ignores null.
     */
    private void loadWeatherData() {
        addSubscription(WeatherRepository.getInstance(this)
                .fetchWeatherForConfig(App.getInstance().getConfig())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(this::sendWeatherUpdate));
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            if (weatherService != null) {
                // The listener is removed before leave, and both use the token passed to join.
                weatherService.unregisterWeatherDataListener(clientToken, dataListener);
                weatherService.leave(clientToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Apart from the remote calls, so a failed one does not skip the unbind, receiver
            // removal and unsubscribe.
            unbindRemoteService();
            unregisterReceiver(screenReceiver);
            subscriptions.unsubscribe();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Annotated for JELLY_BEAN, though onCreate calls it only from JELLY_BEAN_MR2 on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startForegroundCompat() {
        try {
            ForegroundService.attach(this);
            startService(new Intent(this, ForegroundService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Guarded by bound because unbindService throws IllegalArgumentException for a connection that
     * is not bound.
     */
    private void unbindRemoteService() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "onServiceConnected: ");
            weatherService = IWeatherProviderService.Stub.asInterface(service);

            try {
                // Config and supported version are stored first, then the listener is registered
                // so it is in place before the first data request.
                App.getInstance().saveConfig(weatherService.requestWeatherConfig());
                App.getInstance().setAppState(weatherService.getSupportMiniVersion());

                registerDataListener();

                weatherService.requestData(clientToken);

            } catch (RemoteException e) {
                // A failure here leaves weatherService and bound set, so isConnected can still
                // report true.
                Log.e(TAG, "onServiceConnected: error:" + e.getMessage());
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On loss of the provider, leave is attempted, both state fields are cleared so
            // isConnected turns false, and a new bind starts when allowed.
            Log.e(TAG, "onServiceDisconnected: ");
            if (weatherService != null) {
                try {
                    weatherService.leave(clientToken);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            weatherService = null;
            bound = false;

            if (isBindable()) {
                bindRemoteService();
            }

        }
    };

    /**
     * Registered with the provider; its methods run on binder threads, so the ones that act post a
     * message to messageHandler instead of touching fields directly.
     */
    private IWeatherDataListener dataListener = new IWeatherDataListener.Stub() {

        @Override
        public void onLoadedData(int flags, String config) throws RemoteException {

        }

        @Override
        public void onWeatherConfigSettingChanged(WeatherConfig config, int flags) throws RemoteException {
            // flags goes in arg1 and becomes the switch value of handleConfigMessage.
            messageHandler.obtainMessage(MSG_CONFIG_CHANGED, flags, 0, config).sendToTarget();
        }

        @Override
        public void onLoadWeatherPager(WeatherPager pager) throws RemoteException {
            Log.e(TAG, "onLoadWeatherPager: " + pager);
        }

        @Override
        public void onLoadWeatherData(WeatherSetModel weatherSetModel) throws RemoteException {
            Log.e(TAG, "onLoadWeatherData: ");
            messageHandler.obtainMessage(MSG_WEATHER_DATA, 0, 0, weatherSetModel).sendToTarget();
        }

        @Override
        public void onRequestError(int caused) throws RemoteException {
            Log.e(TAG, "onRequestError: " + caused);
            // caused travels in arg1 to handleRequestError.
            messageHandler.obtainMessage(MSG_REQUEST_ERROR, caused, 0).sendToTarget();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Targets the provider by explicit package and class, with the AIDL interface name as the
     * action.
     */
    private void bindRemoteService() {
        Log.d(TAG, "bindService: ");
        Intent intent = new Intent(IWeatherProviderService.class.getName());
        intent.setClassName("com.brinedor.temperature.weather", "com.brinedor.weather.appwidget.WeatherRemoteService");

        // bound is true only when the bind was taken, so ensureBound retries a failed one.
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Skips binding while a bind is pending or connected, or when the weather app is missing or
     * remote use is disabled.
     */
    public void ensureBound() {
        if (!bound && weatherService == null && isBindable()) {
            try {
                bindRemoteService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isBindable() {
        // Both the installed weather app and the ConfigChecker flag are required.
        return AppInstallChecker.hasWeatherApp(this) && ConfigChecker.isRemoteServiceEnabled();
    }

    /**
     * Called from onServiceConnected; join with this package name and 0 runs before the listener
     * is registered under the same token.
     */
    private void registerDataListener() throws RemoteException {
        weatherService.join(clientToken, getPackageName(), 0);
        weatherService.registerWeatherDataListener(clientToken, dataListener);
    }

    /**
     * @return true if the client is bound to the server
     */
    protected boolean isConnected() {
        // bound turns true as soon as bindService accepts, before onServiceConnected sets
        // weatherService, so both are checked.
        return bound && weatherService != null;
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }
}
