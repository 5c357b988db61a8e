/*
 * Tests the link between the widget app and the main app's WeatherRemoteService. It covers binding
 * when a widget is placed, adopting the service's config and minimum supported version, drawing
 * the weather it pushes, resending or reloading when the config changes, rebinding after a
 * disconnect, and where the widget's taps lead. mainApp() primes the service's config, minimum
 * version and weather before Host is created. drawn() lists the cities of the broadcasts carrying
 * INTENT_KEY_DATA in the order they were sent, so tests compare counts taken before and after an
 * action.
 */
package com.brinedor.weather.widget;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brinedor.weather.appwidget.WeatherRemoteService;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.apiv2.proxy.WeatherModelProxy;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainAppLinkTest extends Harness {

    /**
     * One service object per test. Tests change its fields to alter what it answers from then on.
     */
    private final WeatherRemoteService mainApp = new WeatherRemoteService();

    @Override
    protected IBinder mainApp() {
        mainApp.config = new WeatherConfig(0, 0, null);
        // getAppState is expected to report this value once the service is bound.
        mainApp.supportMiniVersion = 90;
        mainApp.weather = weatherOf("From the main app");
        return mainApp;
    }

    private static WeatherSetModel weatherOf(String city) {
        WeatherSetModel set = new WeatherSetModel();
        // Only the city and the current temperature are set. All other weather fields keep Gson's
        // defaults.
        set.setWeatherModel(new Gson().fromJson("{\"city\":\"" + city + "\",\"currentTemp\":3}", WeatherModelProxy.class));
        return set;
    }

    /** The cities of the weather sent to the widget, in order. */
    private List<String> drawn() {
        List<String> cities = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.hasExtra("INTENT_KEY_DATA")) {
                cities.add(((WeatherSetModel) intent.getParcelableExtra("INTENT_KEY_DATA")).getWeatherModel().getCity());
            }
        }
        return cities;
    }

    @Test
    public void theServiceBindsTheMainAppKeepsItsConfigAndDrawsWhatItPushes() throws Exception {
        int id = placeWidget();
        host.settle();

        assertEquals(0, App.getInstance().getConfig().getTemperatureUnit());
        assertEquals(90, App.getInstance().getAppState());
        assertTrue(mainApp.joined.contains(App.getInstance().getBinder()));
        // A single bind registers exactly one listener.
        assertEquals(1, mainApp.listeners.size());
        assertEquals("From the main app", text(widget(id), R.id.city));
    }

    @Test
    public void aConfigChangeResendsTheSetWithFlagZeroAndLoadsAgainWithFlagTwo() throws Exception {
        placeWidget();
        host.settle();
        // With the pushed weather cleared, a later drawing of "From the main app" can come only
        // from the set this app already holds.
        mainApp.weather = null;
        int sent = drawn().size();

        // With flag 0, the new config is adopted and exactly one more set is drawn, the same one
        // as before.
        mainApp.changeConfig(new WeatherConfig(1, 0, null), 0);
        host.settle();
        assertEquals(1, App.getInstance().getConfig().getTemperatureUnit());
        assertEquals(sent + 1, drawn().size());
        assertEquals("From the main app", drawn().get(sent));

        mainApp.weather = weatherOf("Pushed again");
        // With flag 2, the pushed set is drawn and a set for the new pager city, Oslo, is loaded
        // and drawn as well.
        mainApp.changeConfig(new WeatherConfig(0, 0, new WeatherPager(1, 59.91, 10.75, "Oslo")), 2);
        host.settle();
        assertEquals("Oslo", App.getInstance().getConfig().getWeatherPager().getCity());
        assertTrue(drawn().contains("Pushed again"));
        assertTrue(drawn().contains("Oslo"));
    }

    @Test
    public void aLostConnectionIsBoundAgainUnlessTheMainAppNeedsANewerWidget() throws Exception {
        placeWidget();
        host.settle();
        // The connection bound while placing the widget. Calling onServiceDisconnected directly
        // makes the link drop.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        // Raising the minimum above this build's version code changes what the next bind reports.
        mainApp.supportMiniVersion = BuildInfo.VERSION_CODE + 1;

        connection.onServiceDisconnected(Host.REMOTE_SERVICE);
        host.settle();
        // The first disconnect rebinds, which adds a second listener and records the newer minimum
        // as the app state.
        assertEquals(2, mainApp.listeners.size());
        assertEquals(BuildInfo.VERSION_CODE + 1, App.getInstance().getAppState());

        // The second disconnect does not rebind: the listeners stay at 2 and joined is empty.
        connection.onServiceDisconnected(Host.REMOTE_SERVICE);
        host.settle();
        assertEquals(2, mainApp.listeners.size());
        assertTrue(mainApp.joined.isEmpty());
    }

    @Test
    public void widgetTapsOpenTheMainAppsSettingsTheMainAppAndTheBackgroundScreen() throws Exception {
        int id = placeWidget();
        host.settle();

        widget(id).findViewById(R.id.iv_setting).performClick();
        host.settle();
        // This activity belongs to the main app's package, so it is compared by class name.
        assertEquals("com.brinedor.weather.view.acitivity.OtherSettingActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the main app installed, a tap on the widget body opens that app.
        widget(id).findViewById(R.id.relativeLayout).performClick();
        host.settle();
        assertEquals(Host.MAIN_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        widget(id).findViewById(R.id.iv_skin).performClick();
        host.settle();
        assertEquals("com.brinedor.weather.widget.activity.HomeScreenActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
