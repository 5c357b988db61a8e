/*
 * Static helpers over PackageManager, AppWidgetManager and view intents. hasWeatherApp and
 * isMainAppInstalled both reduce to isAppInstalled with the fixed package name, and the market
 * openers both delegate to openDownloadUrl.
 */
package com.brinedor.weather.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brinedor.weather.widget.receiver.WidgetProvider;

/**
 * Which apps are installed, whether the widget is placed, and opening store or download pages.
 */
public class AppInstallChecker {

    private static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the lookup succeeds matters, and
            // NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMainAppInstalled(Context context) {
        return isAppInstalled(context, MAIN_APP_PACKAGE);
    }

    public static boolean hasWeatherApp(Context context) {
        return isMainAppInstalled(context);
    }

    /** A widget of this app is on the home screen. */
    public static boolean isEnabled(Context context) {
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        // Counts the placed instances of WidgetProvider; none gives an empty array and so false.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(provider).length > 0;
    }

    public static void openMarket(Context context, String url) {
        openDownloadUrl(url, context);
    }

    public static void openMarketUrl(Context context, String url) {
        openDownloadUrl(url, context);
    }

    public static void openDownloadUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // This flag is needed to start an activity from a non-Activity context; with no app to
        // handle the URL, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
