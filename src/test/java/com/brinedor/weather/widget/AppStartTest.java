/*
 * Tests App start-up across simulated process restarts on the same storage: the first-launch
 * analytics event, the installation id, the locale-dependent default config and the saved config.
 * restart builds a new App, attaches it by reflection to the existing base context and then calls
 * onCreate. Each call therefore runs start-up again against the preferences that earlier runs
 * wrote.
 */
package com.brinedor.weather.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class AppStartTest extends Harness {

    /** The app's process starts again on the same storage. */
    private App restart() {
        // attach is hidden Application API, reached by reflection. It must run before onCreate so
        // the new App is backed by the same files as the first one.
        App next = new App();
        ReflectionHelpers.callInstanceMethod(android.app.Application.class, next, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        next.onCreate();
        return next;
    }

    @Test
    public void theFirstLaunchIsLoggedOnceAndTheInstallIdIsKept() {
        // The analytics preferences file, which already holds an installation id before the test
        // body runs.
        SharedPreferences analytics = app.getSharedPreferences("analysist", 0);
        String installationId = analytics.getString("installationId", null);
        assertNotNull(installationId);
        // The first-launch flag is set to true and the main app installed before two restarts.
        PrefsHelper.putBoolean(app, App.FIRST_LAUNCH_KEY, true);
        Host.installMainApp(app);

        restart();
        restart();

        // Only one of the two restarts logs this event, and the installation id is unchanged.
        assertEquals(1, Collections.frequency(events(), "下载widget时已安装了主app"));
        assertEquals(installationId, analytics.getString("installationId", null));
    }

    @Test
    public void theDefaultConfigFollowsTheLocale() {
        Locale locale = Locale.getDefault();
        try {
            assertEquals("{\"temperatureUnit\":1,\"language\":1}", defaultsIn(Locale.US));
            assertEquals("{\"temperatureUnit\":0,\"language\":2}", defaultsIn(new Locale("ru", "RU")));
            assertEquals("{\"temperatureUnit\":0,\"language\":0}", defaultsIn(Locale.GERMANY));
        } finally {
            // Locale.setDefault affects the whole JVM, so the original locale is restored even
            // when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    private String defaultsIn(Locale locale) {
        Locale.setDefault(locale);
        // Gson writes the config's fields and leaves out null ones, so the expected strings depend
        // on the field names and on the pager being null by default.
        return new Gson().toJson(restart().getConfig());
    }

    @Test
    public void theSavedConfigSurvivesARestartAndAnUnreadableOneGivesTheDefaults() {
        App.getInstance().saveConfig(new WeatherConfig(0, 2, new WeatherPager(1, 56.95, 24.1, "Riga")));

        WeatherConfig saved = restart().getConfig();
        assertEquals(0, saved.getTemperatureUnit());
        assertEquals("Riga", saved.getWeatherPager().getCity());

        // Truncated JSON under the config key makes restart fall back to a default whose unit is
        // 1.
        PrefsHelper.putString(app, "KEY_CONFIG_SETTING", "{\"temperatureUnit\":");
        assertEquals(1, restart().getConfig().getTemperatureUnit());
    }
}
