/*
 * On screen-on broadcasts, refreshes the widget at most once per ten minutes, using a stored
 * timestamp as the throttle; screen-off is ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.PrefsHelper;

public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";
    /**
     * 10 * 1000 * 60 = 600,000 ms.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 10 * 1000l * 60; //10分钟

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                break;
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
        }
    }

    private void refreshOnScreenOn(Context context) {
        // A missing timestamp reads as 0, so the first screen-on passes the check.
        long lastTime = PrefsHelper.getPref(context, "screen_on", 0l);
        long current = System.currentTimeMillis();
        // Example: stored at minute 0, a screen-on at minute 5 does nothing and one at minute 11
        // refreshes; if the wall clock is set back, the difference stays short until it passes the
        // stored time again.
        if (current - lastTime >= REFRESH_INTERVAL_MILLIS) {
            PrefsHelper.setPref(context, "screen_on", current);
            // With the main app present, the alarm restart also requests data at once; otherwise
            // the widget gets the refresh broadcast, which shows its spinner and restarts the
            // periodic refresh.
            if (AppInstallChecker.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.startPeriodicRefresh(context);
            }else {
                WidgetProvider.sendAction(context,WidgetActions.ACTION_CLICK_REFRESH);
            }
        }
    }

}
