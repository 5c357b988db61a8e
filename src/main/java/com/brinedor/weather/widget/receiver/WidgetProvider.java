/*
 * Draws the home-screen weather widget and wires its buttons. onReceive dispatches the app's own
 * broadcasts: new weather data is rendered by updateWidget, a refresh tap shows a timed spinner, a
 * skin tap repaints the background, and main-app install or removal swaps what the settings icon
 * and the weather area do. updateWidget sends one full update and then patches background and
 * click targets with partial updates, which must come after it. Widget lifecycle callbacks start
 * the periodic refresh and, once the last widget goes, stop the service and the alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.DateFormatter;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.TextStyles;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set once updateWidget has a weather model, so that onUpdate skips reading the cache; it
     * lives on this instance only.
     */
    private boolean dataLoaded = false;
    /**
     * Holds the background string last read from preferences; only applyCustomBackground reads or
     * writes it.
     */
    private String lastBackground;


    /**
     * Sends an implicit broadcast carrying only the action, which is how the other receivers reach
     * this provider's onReceive; a failure is printed rather than thrown, so callers carry on.
     */
    public static void sendAction(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts and routes them to onUpdate,
        // onEnabled, onDeleted and onDisabled; the switch below adds only the app's own actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        switch (action) {
            case WidgetActions.ACTION_UPDATE_WEATHER:
                // A missing extra gives null, on which updateWidget returns early.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, weatherSetModel);
                break;
            case WidgetActions.ACTION_CLICK_REFRESH:
                //刷新按钮的事件
                EventTracker.logEvent("点击刷新按钮");
                // Shows the spinner and restarts the periodic refresh, which requests data at
                // once.
                showRefreshing(context);
                break;
            case WidgetActions.ACTION_CLICK_SKIN:
                //皮肤点击的事件
                applyCustomBackground(context);
                break;
            // With the main app present, the settings icon and the weather area get the settings
            // and widget-click actions.
            case WidgetActions.ACTION_INSTALLED_MAINAPP:
                //主app设置按钮
                setSettingsClick(context);
                //天气小部件点击
                setWidgetClick(context);
                break;
            // After removal, the icon shows the logo and both targets send the widget-click
            // action.
            case WidgetActions.ACTION_REMOVE_MAINAPP:
                EventTracker.logEvent("移除主天气app");
                //主app的logo点击
                setLogoClick(context);
                //天气布局点击
                setRelativeLayoutClick(context);
                break;

        }
    }

    private void applyCustomBackground(Context context) {
        // An empty or missing stored background leaves the current one in place.
        lastBackground = PrefsHelper.getPref(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if (lastBackground == null || lastBackground.equals("")) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // The picture is cut to the background's shape, twice as wide as high.
        views.setImageViewBitmap(R.id.widget_background, BitmapUtils.processBitmap(BitmapUtils.decodeBitmap(lastBackground), 2));
        // All instances of this provider get the same background.
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // A partial update, so it patches the background and keeps the rest of the widget.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each system update restarts the alarm, which also sends an immediate data request.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        //小部件加载
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
        // Until this instance has drawn data, the cached weather is drawn at once; a null cache
        // leaves the widget as it is until data arrives by broadcast.
        if (!dataLoaded) {
            WeatherRepository weatherRepository = WeatherRepository.getInstance(context);
            WeatherSetModel weatherSetModel = weatherRepository.loadCachedWeather();
            if (weatherSetModel != null) {
                updateWidget(context, 0, weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Called when the first instance of the widget is placed; later instances go only through
        // onUpdate.
        EventTracker.logEvent("添加桌面小部件");
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed: the service is stopped and the alarm
        // cancelled, so no further data requests run without a widget.
        EventTracker.logEvent("移除桌面小部件");
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);

    }

    private void showRefreshing(final Context context) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // The refresh icon is hidden and the spinner shown in its place until the timer restores
        // them.
        views.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        views.setViewVisibility(R.id.progress, View.VISIBLE);
        PeriodicRefreshReceiver.startPeriodicRefresh(context);
        // Each tap makes its own Timer thread, which the restore cancels once it has run.
        final Timer timer = new Timer();
        TimerTask refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                views.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                views.setViewVisibility(R.id.progress, View.GONE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
                timer.cancel();
            }
        };
        // 5000 ms; the restore runs on the timer thread after this delay whether or not new data
        // has arrived.
        timer.schedule(refreshTimerTask, 5000); //5秒后执行
        // Partial updates, so the shown weather and clicks stay while the spinner turns.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
    }

    public void updateWidget(Context context, int code, WeatherSetModel weatherSetModel) {
        // Null data, a null weather model or a null config leave the widget unchanged; dataLoaded
        // is set before the config check, so a missing config still stops onUpdate from reading
        // the cache.
        if (weatherSetModel == null) {
            return;
        }
        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        dataLoaded = true;
        WeatherConfig weatherConfig = App.getInstance().getConfig();
        if (weatherConfig == null) {
            return;
        }
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // The full update starts from the layout's defaults, so the icon and weather area are made
        // visible and the error view hidden here.
        remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);
        remoteViews.setTextViewText(R.id.city, weatherModel.getCity());
        remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());
        Resources resources = context.getResources();
        // Size for the temperature bitmap, read in pixels from the widget_sp dimension.
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.widget_sp);
        remoteViews.setImageViewResource(R.id.icon_weather,getWeatherIconRes(weatherModel.getWeatherIconID()));
        // Unit 0 selects the plain temperature getters, and any other value the Fah ones; the same
        // test runs again for the daily rows.
        if (weatherConfig.getTemperatureUnit() == 0) {
            //气温
            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d\u00b0", (int) weatherModel.getCurrentTemp()), TextStyles.getDefaultTypeface(), dimensionPixelSize, Color.WHITE));

        } else {
            // The temperature is rendered to a bitmap with the TextStyles typeface; the (int) cast
            // truncates, e.g. 71.9 gives "71°" and -2.6 gives "-2°".
            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d\u00b0", (int) weatherModel.getCurrentTempFah()), TextStyles.getDefaultTypeface(), dimensionPixelSize, Color.WHITE));
        }

        WeatherDailyModel dailyModel = weatherSetModel.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {

            List<WeatherDailyModel.WeatherDailyInfo> weatherDailyInfos;
            // At most five days are used: e.g. with seven entries, subList(0, 5) keeps days 0 to
            // 4.
            if (dailyModel.getWeathers().size() > 5) {
                weatherDailyInfos = dailyModel.getWeathers().subList(0, 5);
            } else {
                weatherDailyInfos = dailyModel.getWeathers();
            }
            remoteViews.removeAllViews(R.id.linearLayout);
            for (int i = 0; i < weatherDailyInfos.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = weatherDailyInfos.get(i);
                // The first entry fills only the max/min text beside the current weather; entries
                // 1 to 4 become forecast rows, so at most four rows appear.
                if (i == 0) {
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        //气温
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d\u00b0/%d\u00b0", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                    } else {
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d\u00b0/%d\u00b0", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                    }
                } else {
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.item);
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        //气温
                        remoteView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d\u00b0/%d\u00b0", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                    } else {
                        remoteView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d\u00b0/%d\u00b0", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                    }
                    // Each row is a separate item layout with weekday, max/min and icon, appended
                    // to the row container in list order.
                    remoteView.setTextViewText(R.id.item_week, DateFormatter.formatWeekday(weatherDailyInfo.getDt()));
                    remoteView.setImageViewResource(R.id.item_weather, getWeatherIconRes(weatherDailyInfo.getWeatherIconID()));
                    remoteViews.addView(R.id.linearLayout, remoteView);
                }
            }
        }

        AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
        // The background and the clicks patch the views just sent; sent before, they would be
        // replaced by that full update.
        applyCustomBackground(context);
        // A fresh layout is passed, so the skin and refresh targets go out as a patch holding only
        // those clicks.
        setClickHandlers(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
    }

    public int getWeatherIconRes(int iconID) {
        // Ids with no case, including 0 and negatives, fall back to the clear icon; several ids
        // share an icon, e.g. 11 to 14 and 19 all give rain.
        int weatherIcon = R.mipmap.clear;
        switch (iconID) {
            case 1:
                weatherIcon = R.mipmap.nt_clear;// 晴夜
                break;
            case 2:
                weatherIcon = R.mipmap.fewclouds; //少云
                break;
            case 3:
                weatherIcon = R.mipmap.nt_fewclouds; //少云
                break;
            case 4:
                weatherIcon = R.mipmap.scatteredclouds; //多云
                break;
            case 5:
                weatherIcon = R.mipmap.nt_scatteredclouds; //多云

                break;
            case 6:
                weatherIcon = R.mipmap.brokenclouds; //多云
                break;
            case 7:
                weatherIcon = R.mipmap.brokenclouds; //多云
                break;
            case 8:
                weatherIcon = R.mipmap.fog; //雾
                break;
            case 9:
                weatherIcon = R.mipmap.fog; //雾
                break;
            case 10:
                weatherIcon = R.mipmap.hazy; //雾霾
                break;
            case 11:
                weatherIcon = R.mipmap.rain; //雨
                break;
            case 12:
                weatherIcon = R.mipmap.rain; //雨
                break;
            case 13:
                weatherIcon = R.mipmap.rain; //雨
                break;
            case 14:
                weatherIcon = R.mipmap.rain; //雨
                break;
            case 15:
                weatherIcon = R.mipmap.snow; //雪
                break;
            case 16:
                weatherIcon = R.mipmap.tstorms; //雷暴
                break;
            case 17:
                weatherIcon = R.mipmap.snow; //雪
                break;
            case 18:
                weatherIcon = R.mipmap.snow; //雪
                break;
            case 19:
                weatherIcon = R.mipmap.rain; //雨
                break;
            default:
        }
        return weatherIcon;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launch activity; the
     * resulting exception is printed and nothing starts.
     */
    public void launchMainApp(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogoClick(Context context) {
        // settings ImageView
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // The logo replaces the settings icon while the main app is absent, and tapping it sends
        // the widget-click action to the service.
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {
            // Request code 0 is shared by all click intents; their different actions keep the
            // PendingIntents apart, and FLAG_UPDATE_CURRENT refreshes an existing one.
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_WIDGET), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // Update icon buttons
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
    }

    public void setSettingsClick(Context context) {
        // settings ImageView
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // With the main app installed, the icon becomes a settings button that sends the settings
        // action instead.
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);

        remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_SETTING), PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // Update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
    }

    public void setRelativeLayoutClick(Context context) {
        // weather layout
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        try {
            // This and setWidgetClick give the weather area the same widget-click action; they
            // differ only in the try block here.
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_WIDGET), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // Update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
    }
    public void setWidgetClick(Context context) {
         // weather layout
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(WidgetActions.ACTION_CLICK_WIDGET), PendingIntent.FLAG_UPDATE_CURRENT));


        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // Update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
    }

    /**
     * The helpers and then the views passed in, with the skin and refresh clicks, patch the widget
     * through partial updates, so each keeps what the others set.
     */
    private void setClickHandlers(Context context, RemoteViews remoteViews) {
        // The install check picks the icon and weather-area targets; each helper sends its own
        // partial update before the skin and refresh ones below.
        if (!AppInstallChecker.isMainAppInstalled(context)) {
            setLogoClick(context);
        }else {
            setSettingsClick(context);
        }
        if (!AppInstallChecker.isMainAppInstalled(context)) {
            setRelativeLayoutClick(context);
        }else {
            setWidgetClick(context);
        }
        Intent clickIntent = new Intent(context, WeatherClientService.class);
        clickIntent.setAction(WidgetActions.ACTION_CLICK_SKIN);
        // Skin and refresh taps go to the service, not straight to this provider.
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent clickRefreshIntent = new Intent(context, WeatherClientService.class);
        clickRefreshIntent.setAction(WidgetActions.ACTION_CLICK_REFRESH);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, clickRefreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);
    }

}
