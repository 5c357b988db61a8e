/*
 * Tests WeatherRepository through Robolectric's location, Wi-Fi and preference shadows and the
 * WebServices switches. They cover the order in which location sources are tried and the stored
 * fallback, weather for a configured city with its caching and parcelling, and the
 * stored-then-network widget catalogues. Each test gets a fresh repository because Harness clears
 * the singleton beforehand. The helper all blocks until an Observable completes and collects every
 * emission, so tests check how many values came as well as what they hold.
 */
package com.brinedor.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;

import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.Harness;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

import rx.Observable;
import standin.WebServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WeatherRepositoryTest extends Harness {

    /**
     * The config shared by two tests. Results are checked only against the pager's name, Oslo.
     */
    private static final WeatherConfig OSLO = new WeatherConfig(0, 0, new WeatherPager(1, 59.91, 10.75, "Oslo"));

    private WeatherRepository repository() {
        return WeatherRepository.getInstance(app);
    }

    private static <T> List<T> all(Observable<T> observable) {
        // toList waits for completion, so this blocks until the Observable completes, and yields
        // an empty list if it completes without emitting.
        return observable.toList().toBlocking().single();
    }

    /**
     * A null latitude clears that provider's last fix. Otherwise the longitude is half the
     * latitude, so 10.0 gives 5.0.
     */
    private void fix(String provider, Double lat) {
        Location location = null;
        if (lat != null) {
            location = new Location(provider);
            location.setLatitude(lat);
            location.setLongitude(lat / 2);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
    }

    /**
     * A null BSSID leaves the connection info without an access point address.
     */
    private void wifi(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void theFirstSourceWithAPlaceWinsAndIsStoredForNextTime() {
        // No fix or Wi-Fi is set yet and the stored location is truncated JSON, so getLocation
        // emits nothing rather than failing.
        PrefsHelper.putString(app, "KEY_LASTEST_LOCATION_NEw", "{\"latitude\":");
        assertEquals(0, all(repository().getLocation()).size());

        fix(LocationManager.GPS_PROVIDER, 10.0);
        fix(LocationManager.NETWORK_PROVIDER, 20.0);
        wifi("12:34:56:78:9a:bc");
        // With GPS, network and Wi-Fi all present, the result carries provider android_sdk and the
        // GPS latitude, 10.0.
        Location gps = all(repository().getLocation()).get(0);
        assertEquals("android_sdk", gps.getProvider());
        assertEquals(10.0, gps.getLatitude(), 0);

        // Without the GPS fix, the network fix is used next and comes back under provider baidu
        // with latitude 20.0.
        fix(LocationManager.GPS_PROVIDER, null);
        Location baidu = all(repository().getLocation()).get(0);
        assertEquals("baidu", baidu.getProvider());
        assertEquals(20.0, baidu.getLatitude(), 0);

        // With neither fix, only the Wi-Fi BSSID remains, and the result has provider mylnikov.
        fix(LocationManager.NETWORK_PROVIDER, null);
        Location mylnikov = all(repository().getLocation()).get(0);
        assertEquals("mylnikov", mylnikov.getProvider());

        // With no source left, one location is still emitted, carrying the latitude of the
        // mylnikov result, which shows that result was stored.
        wifi(null);
        List<Location> stored = all(repository().getLocation());
        assertEquals(1, stored.size());
        assertEquals("", stored.get(0).getProvider());
        assertEquals(mylnikov.getLatitude(), stored.get(0).getLatitude(), 0);
    }

    @Test
    public void aPagerCityComesFromAccuWeatherUnderItsNameIsCachedAndCrossesAParcel() {
        // With AccuWeather reachable the set has version 2. The next test gets version 1 when it
        // is down.
        WeatherSetModel set = all(repository().fetchWeatherForConfig(OSLO)).get(0);

        assertEquals(2, set.getVersion());
        assertEquals("Oslo", set.getWeatherModel().getCity());
        WeatherSetModel cached = repository().loadCachedWeather();
        assertEquals("Oslo", cached.getWeatherModel().getCity());
        assertEquals(set.getDailyModel().getWeathers().get(1).getTempMax(), cached.getDailyModel().getWeathers().get(1).getTempMax(), 0);

        // setDataPosition(0) rewinds the parcel. Without it, createFromParcel would start reading
        // at the end of what was written.
        Parcel parcel = Parcel.obtain();
        cached.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WeatherSetModel carried = WeatherSetModel.CREATOR.createFromParcel(parcel);
        assertEquals(2, carried.getVersion());
        assertEquals("Oslo", carried.getWeatherModel().getCity());
        assertEquals(cached.getDailyModel().getWeathers().get(1).getDt(), carried.getDailyModel().getWeathers().get(1).getDt());
    }

    @Test
    public void whenAccuWeatherIsDownOpenWeatherMapsSetIsCombinedAndNotCached() {
        // A static switch read by WebServices. Harness resets it before each test.
        WebServices.accuWeatherDown = true;

        WeatherSetModel set = all(repository().fetchWeatherForConfig(OSLO)).get(0);

        assertEquals(1, set.getVersion());
        assertEquals("Oslo", set.getWeatherModel().getCity());
        // The OpenWeatherMap path gives 14 daily entries and derives Fahrenheit from Celsius, so
        // 10 °C gives 10*9/5+32 = 50 °F.
        assertEquals(14, set.getDailyModel().getWeathers().size());
        assertEquals(set.getWeatherModel().getCurrentTemp() * 9 / 5 + 32, set.getWeatherModel().getCurrentTempFah(), 1e-9);
        // Nothing from this path is cached, so loadCachedWeather returns null.
        assertNull(repository().loadCachedWeather());
    }

    @Test
    public void widgetListsGiveTheStoredListThenTheNetworkOneWhichReplacesIt() {
        PrefsHelper.putString(app, "KEY_WEATHER_WIDGET", "[{\"package\":\"stored\"}]");

        // fetchNewWidgets emits twice: first the stored one-entry list, then the network list of
        // 4.
        List<List<NewWidgetBean>> lists = all(repository().fetchNewWidgets());
        assertEquals("stored", lists.get(0).get(0).getPackageX());
        assertEquals(4, lists.get(1).size());
        // The legacy fetch's first emission already holds 4 entries, not the single stored one.
        assertEquals(4, all(repository().fetchLegacyWidgets()).get(0).size());

        // When the network catalogue is the JSON literal null, the legacy fetch emits only once,
        // and that emission still holds 4 entries.
        WebServices.catalogue = "null";
        List<List<WidgetsBean>> legacy = all(repository().fetchLegacyWidgets());
        assertEquals(1, legacy.size());
        assertEquals(4, legacy.get(0).size());

        // An unparseable stored list produces no emission, so only the network list arrives.
        PrefsHelper.putString(app, "KEY_WEATHER_WIDGET", "not a list");
        WebServices.catalogue = null;
        lists = all(repository().fetchNewWidgets());
        assertEquals(1, lists.size());
        assertEquals(4, lists.get(0).size());
    }
}
