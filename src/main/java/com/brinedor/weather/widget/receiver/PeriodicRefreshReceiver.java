/*
 * Schedules and handles a repeating refresh of weather data. startPeriodicRefresh requests data at
 * once, then replaces any earlier alarm with an inexact repeating one that starts
 * WeatherClientService with the periodic action every thirty minutes. cancelPeriodicRefresh
 * removes that alarm. Both build the PendingIntent from the same service class, action and request
 * code 0, which lets one call find the alarm set by the other.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.ConfigChecker;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final long LONG_DELAY_MILLIS = 1000000L;

    public static final int ONE_SECOND_MILLIS = 1000;
    public static final int ONE_MINUTE_MILLIS = ONE_SECOND_MILLIS * 60;
    public static final int ONE_HOUR_MILLIS = ONE_MINUTE_MILLIS * 60;
    public static final String ACTION_PERIODIC_ALARM = "com.weather.widget.weatherclockwidgetbirds.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The periodic action becomes a weather data request only when configuration and the
        // enabled check both pass.
        if (!ConfigChecker.isConfigured() || !AppInstallChecker.isEnabled(context) || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_PERIODIC_ALARM:
                WeatherClientService.startWithAction(context, WeatherClientService.ACTION_REQUEST_WEATHER_DATA);
                break;
        }
    }

    public static void startPeriodicRefresh(Context context) {
        if (ConfigChecker.isConfigured()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            WeatherClientService.startWithAction(context, WeatherClientService.ACTION_REQUEST_WEATHER_DATA);
            // The alarm targets the service, not this receiver, so each firing reaches
            // WeatherClientService with ACTION_PERIODIC_ALARM.
            PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(ACTION_PERIODIC_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling first keeps a single alarm when this is called again from widget updates,
            // screen-on or refresh taps.
            alarmManager.cancel(operation);
            // Thirty minutes is 1,800,000 ms; the first firing comes one interval after now on the
            // elapsed clock, which keeps counting in sleep and wakes the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * ONE_MINUTE_MILLIS, 30 * ONE_MINUTE_MILLIS, operation);
        }
    }

    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches alarms by an equal intent, so this fresh PendingIntent still
        // removes the one set by startPeriodicRefresh.
        PendingIntent operation = PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction(ACTION_PERIODIC_ALARM), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(operation);
    }

}
