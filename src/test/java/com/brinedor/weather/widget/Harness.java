/*
 * The base class for the widget tests. Before each test it builds a Host with the main-app binder
 * chosen by mainApp(), makes widget updates recreate their views, clears the WeatherRepository
 * singleton and resets the WebServices switches, so no state carries from one test into the next.
 * Subclasses override mainApp to provide a main-app service. They use the helpers to place a
 * widget, read its texts and image resource ids, set a GPS fix, seed the weather cache, and
 * inspect alarms, analytics log lines and sent broadcasts.
 */
package com.brinedor.weather.widget;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.WebServices;

import static org.robolectric.Shadows.shadowOf;

/** A new process of the app, as Robolectric starts it, with the host's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /**
     * JUnit creates a new instance for each test and Robolectric a new application, so these
     * fields are fresh every time.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    protected Host host;

    @Before
    public void newProcess() throws Exception {
        // @Before runs after the test instance is constructed, so an override of mainApp may use
        // the subclass's own initialised fields.
        host = new Host(app, mainApp());
        // A full update replaces what the widget shows, as it replaces what the system keeps.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        // Once the static instance is cleared, getInstance builds a new repository bound to this
        // test's application.
        ReflectionHelpers.setStaticField(WeatherRepository.class, "instance", null);
        // Static fields outlive tests in the same JVM, so they are reset here.
        WebServices.accuWeatherDown = false;
        WebServices.catalogue = null;
    }

    /** The main app's WeatherRemoteService; null when the main app is not installed. */
    protected IBinder mainApp() {
        // With null, Host is created without a main-app service.
        return null;
    }

    protected int placeWidget() {
        return shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.weather_widget);
    }

    protected View widget(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static int picture(View parent, int id) {
        // Gives the resource id the ImageView's drawable was loaded from, so it is meaningful only
        // for drawables loaded from resources.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected void gps(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Caches an AccuWeather set of this city, as an earlier run would have. */
    protected void cacheWeather(String city) {
        // The city is inserted into the JSON unescaped, so it must not contain a quote or a
        // backslash.
        PrefsHelper.putString(app, "KEY_LASTEST_WEATHER_CURRENT",
                "{\"city\":\"" + city + "\",\"weatherDesc\":\"fog\",\"weatherIconID\":8,\"currentTemp\":5.5}");
    }

    protected List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    protected static List<String> events() {
        List<String> events = new ArrayList<>();
        // Analytics events are read back from log lines tagged FotoAnswers, one entry per message,
        // in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FotoAnswers")) {
            events.add(item.msg);
        }
        return events;
    }

    protected List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    protected void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Idling the main looper runs the receivers and whatever they post before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
