/*
 * Reacts to package add and remove broadcasts for the main weather app and passes them on to the
 * widget. On the first recorded install, it sets a preference flag, broadcasts the installed
 * action to the widget, launches the main app and starts the periodic refresh. On removal, it
 * broadcasts the removed action so the widget swaps its click targets.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.WidgetActions;
import com.brinedor.weather.widget.util.AppInstallChecker;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.PrefsHelper;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();
        // Package broadcasts carry the package name as the scheme-specific part of a package: URI.
        String pkgName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                // The flag is set first and nothing here clears it, so later reinstalls skip this
                // whole block.
                if ("com.brinedor.temperature.weather".equals(pkgName) && !PrefsHelper.getPref(context, "first_installed", false)) {
                    PrefsHelper.setPref(context, "first_installed", true);
                    EventTracker.logEvent("激活天气主app");
                    //通知小部件主app已安装
                    WidgetProvider.sendAction(context, WidgetActions.ACTION_INSTALLED_MAINAPP);
                    if (AppInstallChecker.isMainAppInstalled(context)) {
                        PackageManager packageManager = context.getPackageManager();
                        // A launch failure is swallowed, so the periodic refresh below still
                        // starts.
                        try {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            // NEW_TASK is needed to start an activity from a receiver context;
                            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward
                            // instead of stacking a new one.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(launchIntent);
                        } catch (Exception e) {

                        }
                        //主app安装开启定时器
                        PeriodicRefreshReceiver.startPeriodicRefresh(context);
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if ("com.brinedor.temperature.weather".equals(pkgName)) {
                    EventTracker.logEvent("移除主天气app");
                    WidgetProvider.sendAction(context, WidgetActions.ACTION_REMOVE_MAINAPP);
                }
                break;

        }
    }

}
