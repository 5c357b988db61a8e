/*
 * Drives the widget under Robolectric: each test places a widget through the harness, lets the
 * Host run the services the app started and its main-thread work with settle(), then checks the
 * drawn widget views, the scheduled alarms, the started services and the recorded events. Weather
 * comes either from a cache seeded by the test, from a broadcast carrying a WeatherSetModel, or
 * from a request answered by WebServices. The refresh paths covered are placing the widget,
 * tapping refresh, the periodic alarm and the screen coming on, and removing the widget.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.weather.WeatherRepository;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.ipc.data.apiv2.model.WeatherDataSet;
import com.brinedor.weather.ipc.data.apiv2.proxy.WeatherDaiyModelProxy;
import com.brinedor.weather.ipc.data.apiv2.proxy.WeatherModelProxy;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.DateFormatter;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.simpleframework.xml.core.Persister;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherWidgetTest extends Harness {

    /**
     * Every refresh path ends in a service start with this action, so several tests compare the
     * next started service's action with it.
     */
    private static final String REQUEST = WeatherClientService.ACTION_REQUEST_WEATHER_DATA;

    @Test
    public void placingTheWidgetArmsTheRefreshAndDrawsTheCachedWeather() {
        cacheWeather("Cached");

        int id = placeWidget();

        assertTrue(events().contains("添加桌面小部件"));
        assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
        assertEquals(1, alarms().size());
        // 30 * 60 * 1000 = 1 800 000 ms, so placing the widget arms a single alarm repeating every
        // half hour.
        assertEquals(30 * 60 * 1000, alarms().get(0).getIntervalMs());
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.relativeLayout).getVisibility());
        assertEquals("Cached", text(widget(id), R.id.city));
        assertEquals(R.mipmap.fog, picture(widget(id), R.id.icon_weather));
    }

    @Test
    public void requestedWeatherComesFromAccuWeatherAndIsDrawn() throws Exception {
        // WebServices formats this place with two decimals, so 13.405 is shown as 13.41 in the
        // city text below.
        gps(52.52, 13.405);

        int id = placeWidget();
        // Without settle() the started request service and its Rx work would not have run, and the
        // widget would still show no fetched weather.
        host.settle();

        View widget = widget(id);
        assertEquals("52.52°N 13.41°E", text(widget, R.id.city));
        WeatherSetModel cached = WeatherRepository.getInstance(app).loadCachedWeather();
        assertEquals("52.52°N 13.41°E", cached.getWeatherModel().getCity());
        assertEquals(cached.getWeatherModel().getWeatherDesc(), text(widget, R.id.weather_des));
        List<WeatherDailyModel.WeatherDailyInfo> days = cached.getDailyModel().getWeathers();
        // The expected high and low are built from the cached first day's Fahrenheit figures cut
        // down by (int), so the check follows whatever the server computed instead of fixed
        // numbers.
        assertEquals(String.format(Locale.ENGLISH, "%d°/%d°", (int) days.get(0).getTempMaxFah(), (int) days.get(0).getTempMinFah()),
                text(widget, R.id.max_min));
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        assertEquals(4, rows.getChildCount());
        // The first forecast row shows day 1, not day 0, which already fills the header's high and
        // low.
        assertEquals(DateFormatter.formatWeekday(days.get(1).getDt()), text(rows.getChildAt(0), R.id.item_week));
    }

    @Test
    public void unitZeroDrawsCelsiusAnyOtherFahrenheitInFourRowsThatDoNotPileUp() {
        cacheWeather("Cached");
        int id = placeWidget();
        WeatherSetModel set = new WeatherSetModel();
        set.setWeatherModel(new Gson().fromJson("{\"city\":\"Oslo\",\"currentTemp\":21.8}", WeatherModelProxy.class));
        // Seven days are supplied but only four rows are drawn; day 0 carries the high and low,
        // and day 1 carries icon 12.
        set.setDailyModel(new Gson().fromJson("{\"weathers\":[{\"tempMax\":21.8,\"tempMin\":10.2},{\"weatherIconID\":12},{},{},{},{},{}]}",
                WeatherDaiyModelProxy.class));
        Intent update = new Intent("com.weather.widget.weatherclockwidgetbirds.ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", set);

        // Unit 0 draws Celsius: 21.8 and 10.2 become 21°/10°, so the values are cut down, not
        // rounded.
        App.getInstance().saveConfig(new WeatherConfig(0, 0, null));
        send(update);
        assertEquals("21°/10°", text(widget(id), R.id.max_min));

        // Unit 2 draws Fahrenheit: 21.8 * 9 / 5 + 32 = 71.24 gives 71 and 10.2 * 9 / 5 + 32 =
        // 50.36 gives 50.
        App.getInstance().saveConfig(new WeatherConfig(2, 0, null));
        send(update);
        assertEquals("71°/50°", text(widget(id), R.id.max_min));
        ViewGroup rows = widget(id).findViewById(R.id.linearLayout);
        // The same update was drawn twice, yet there are still four rows, so each draw replaces
        // the rows instead of adding to them.
        assertEquals(4, rows.getChildCount());
        // Day 1's AccuWeather icon 12 maps to the rain picture in the first row.
        assertEquals(R.mipmap.rain, picture(rows.getChildAt(0), R.id.item_weather));
    }

    @Test
    public void eachSourcesIconCodesBecomeTheWidgetsIcons() throws Exception {
        WidgetProvider provider = new WidgetProvider();
        // OpenWeatherMap codes end in d or n for day or night, so 01n maps to the night clear
        // picture.
        assertEquals(R.mipmap.nt_clear, provider.getWeatherIconRes(openWeatherMap("01n")));
        assertEquals(R.mipmap.rain, provider.getWeatherIconRes(openWeatherMap("10d")));
        assertEquals(R.mipmap.fog, provider.getWeatherIconRes(openWeatherMap("50d")));
        assertEquals(R.mipmap.tstorms, provider.getWeatherIconRes(openWeatherMap("11n")));
        assertEquals(R.mipmap.nt_clear, provider.getWeatherIconRes(accuWeather(33)));
        assertEquals(R.mipmap.hazy, provider.getWeatherIconRes(accuWeather(5)));
        assertEquals(R.mipmap.snow, provider.getWeatherIconRes(accuWeather(22)));
        // An AccuWeather code that has no mapping, such as 99, falls back to the clear picture.
        assertEquals(R.mipmap.clear, provider.getWeatherIconRes(accuWeather(99)));
    }

    private static int openWeatherMap(String icon) {
        // Only the icon field is given, so the mapping is checked apart from any other weather
        // data.
        return new Gson().fromJson("{\"weather\":[{\"icon\":\"" + icon + "\"}]}", WeatherModel.class).getWeatherIconID();
    }

    private static int accuWeather(int icon) throws Exception {
        // A minimal AccuWeather XML feed is parsed with Simple XML and wrapped in
        // WeatherModelProxy, the same path the widget uses for that source.
        return WeatherModelProxy.getInstance(new Persister().read(WeatherDataSet.class, "<adc_database><local><city>Oslo</city></local>"
                + "<currentconditions><temperature>1</temperature><weathericon>" + icon + "</weathericon></currentconditions></adc_database>"))
                .getWeatherIconID();
    }

    @Test
    public void theRefreshTapShowsTheSpinnerForFiveSecondsAndArmsTheRefresh() throws Exception {
        cacheWeather("Cached");
        int id = placeWidget();
        host.settle();
        // The trigger time of the alarm armed on placement is kept so the tap can be shown to push
        // it later.
        long armedAt = alarms().get(0).getTriggerAtMs();

        widget(id).findViewById(R.id.iv_refresh).performClick();
        host.settle();

        assertTrue(events().contains("点击刷新按钮"));
        assertEquals(View.INVISIBLE, widget(id).findViewById(R.id.iv_refresh).getVisibility());
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.progress).getVisibility());
        assertEquals("Cached", text(widget(id), R.id.city));
        assertEquals(1, alarms().size());
        assertTrue(alarms().get(0).getTriggerAtMs() > armedAt);
        // Waits five real seconds instead of idling the looper, then expects the refresh button
        // back and the spinner gone.
        Thread.sleep(5000);
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, widget(id).findViewById(R.id.progress).getVisibility());
        assertEquals("Cached", text(widget(id), R.id.city));
    }

    @Test
    public void thePeriodicAlarmAsksForWeatherOnlyWhenConfiguredAndPlaced() throws Exception {
        send(new Intent(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM));
        // Before any widget is placed, the alarm starts no service at all.
        assertEquals(null, shadowOf(app).getNextStartedService());

        int id = placeWidget();
        host.settle();
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.loading_error).getVisibility());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // Fires the alarm's PendingIntent directly, as Android would when it goes off.
        alarm.operation.send();
        host.settle();
        assertEquals(Collections.singletonList(REQUEST), actionsAfter(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM));

        // With App's static instance cleared the widget counts as not configured, so the next
        // alarm must start nothing.
        ReflectionHelpers.setStaticField(App.class, "instance", null);
        alarm.operation.send();
        host.settle();
        assertEquals(Collections.emptyList(), actionsAfter(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM));
    }

    /** The services that the host ran after the last one with this action. */
    private List<String> actionsAfter(String action) {
        List<String> ran = host.ran();
        // If the action never ran, lastIndexOf gives -1 and the sublist starts at 0, returning
        // every recorded action.
        return ran.subList(ran.lastIndexOf(action) + 1, ran.size());
    }

    @Test
    public void theScreenComingOnRefreshesAtMostOnceInTenMinutes() throws Exception {
        placeWidget();
        host.settle();

        send(new Intent(Intent.ACTION_SCREEN_ON));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        // Two screen-on broadcasts in quick succession give only one refresh broadcast, since the
        // second falls within the ten-minute window.
        assertEquals(1, Collections.frequency(broadcasts(), "com.weather.widget.weatherclockwidgetbirds.CLICK_REFRESH"));

        Host.installMainApp(app);
        shadowOf(app).clearStartedServices();
        // Moves the last screen-on stamp back 600 000 ms, so the next screen-on is outside the
        // window again.
        PrefsHelper.setPref(app, "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, Collections.frequency(broadcasts(), "com.weather.widget.weatherclockwidgetbirds.CLICK_REFRESH"));
        // With the main app's launcher installed, this screen-on starts the request service and
        // sends no second CLICK_REFRESH broadcast.
        assertEquals(REQUEST, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void removingTheWidgetStopsTheServiceAndCancelsTheAlarm() throws Exception {
        placeWidget();
        host.settle();

        // Sent explicitly to WidgetProvider, as Android does when the last instance of the widget
        // is removed.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));

        assertTrue(alarms().isEmpty());
        assertTrue(events().contains("移除桌面小部件"));
        // Right after the broadcast the service still runs; it is destroyed only in the next
        // settle(), once it has been stopped.
        assertTrue(host.running().contains(WeatherClientService.class.getName()));
        host.settle();
        assertEquals(Collections.emptySet(), host.running());
    }
}
