package com.brinedor.weather.widget.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.brinedor.weather.widget.R;

/**
 * Keeps the weather service in the foreground: attach puts a service there under the app's one
 * notification, and this service, once started, takes the same notification and stops itself.
 */
public class ForegroundService extends Service {

    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "weather";

    public static void attach(Service service) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            // From Android O a notification needs a channel. Creating an existing channel again
            // changes nothing, so attach may run many times. Minimum importance keeps the
            // notification quiet.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        // Every service uses the same ID, so they share one notification.
        service.startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.mipmap.ic_launcher).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        attach(this);
        // Stops right after taking the notification. START_NOT_STICKY keeps the system from
        // restarting it.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
