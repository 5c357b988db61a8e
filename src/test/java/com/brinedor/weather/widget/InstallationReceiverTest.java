/*
 * Tests how the widget reacts to package-added and package-removed broadcasts. Installing the main
 * app swaps the setting icon, opens the main app, starts its weather request and joins this app's
 * binder to its service. Repeated or unrelated package events change nothing. Removing the main
 * app brings back the logo and makes a tap on the widget open the store.
 */
package com.brinedor.weather.widget;

import android.content.Intent;
import android.net.Uri;

import com.brinedor.weather.appwidget.WeatherRemoteService;

import org.junit.Test;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InstallationReceiverTest extends Harness {

    private void packageBroadcast(String action, String packageName) {
        // The data URI uses the package: scheme followed by the package name.
        send(new Intent(action, Uri.parse("package:" + packageName)));
    }

    @Test
    public void theMainAppsFirstInstallLinksTheWidgetToItAndItsRemovalToTheStore() throws Exception {
        // The seeded cache lets the later city check show that cached weather survives the icon
        // update.
        cacheWeather("Cached");
        int id = placeWidget();
        host.settle();
        assertEquals(R.mipmap.weather_logo, picture(widget(id), R.id.iv_setting));

        WeatherRemoteService mainApp = new WeatherRemoteService();
        Host.installMainApp(app, mainApp);
        // Services started while the widget was placed are dropped, so peekNextStartedService sees
        // only what the install broadcast started.
        shadowOf(app).clearStartedServices();
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, Host.MAIN_APP);
        assertEquals(R.mipmap.icon_settings, picture(widget(id), R.id.iv_setting));
        assertEquals("Cached", text(widget(id), R.id.city));
        assertEquals(Host.MAIN_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("com.weather.widget.weatherclockwidgetbirdsservice.REQUEST_WEATHER_DAT", shadowOf(app).peekNextStartedService().getAction());
        host.settle();
        assertTrue(mainApp.joined.contains(App.getInstance().getBinder()));
        widget(id).findViewById(R.id.iv_setting).performClick();
        assertEquals("com.weather.widget.weatherclockwidgetbirds.CLICK_SETTING", shadowOf(app).getNextStartedService().getAction());

        // A second added event for the main app, and added and removed events for another package,
        // start no activity and leave the settings icon as it is.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, Host.MAIN_APP);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(R.mipmap.icon_settings, picture(widget(id), R.id.iv_setting));

        // The package leaves the package manager before the broadcast, so any lookup made while
        // handling it finds the main app gone.
        shadowOf(app.getPackageManager()).removePackage(Host.MAIN_APP);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, Host.MAIN_APP);
        assertEquals(R.mipmap.weather_logo, picture(widget(id), R.id.iv_setting));
        // After removal, a tap on the widget body opens the main app's market URL.
        widget(id).findViewById(R.id.relativeLayout).performClick();
        host.settle();
        assertEquals(Uri.parse(BuildInfo.MAIN_APP_MARKET_URL), shadowOf(app).getNextStartedActivity().getData());
    }
}
