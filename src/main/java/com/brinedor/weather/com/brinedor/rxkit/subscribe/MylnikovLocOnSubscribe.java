/*
 * Looks up the BSSID of the connected Wi-Fi access point with the geolocation API and maps a known
 * answer to a Location; the subscriber gets at most one item, and failures become an empty
 * completion.
 */
package com.brinedor.weather.com.brinedor.rxkit.subscribe;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brinedor.weather.api.MylnikovApi;

import rx.Observable;
import rx.Subscriber;

/**
 * Where Mylnikov places the Wi-Fi access point the phone is connected to; completes empty when
 * there is none, or Mylnikov does not know it or can't be reached.
 */
public class MylnikovLocOnSubscribe implements Observable.OnSubscribe<Location> {

    private final Context context;
    private final MylnikovApi api;

    private MylnikovLocOnSubscribe(Context context, MylnikovApi api) {
        this.context = context;
        this.api = api;
    }

    public static Observable<Location> create(Context context, MylnikovApi api) {
        return Observable.create(new MylnikovLocOnSubscribe(context, api));
    }

    @Override
    public void call(Subscriber<? super Location> subscriber) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // No connection or no BSSID ends the stream at once, without a request.
        if (info == null || info.getBSSID() == null) {
            subscriber.onCompleted();
            return;
        }
        api.getLocation(info.getBSSID())
                .filter(answer -> answer.result == 200 && answer.data != null)
                .map(answer -> {
                    Location location = new Location("");
                    location.setLatitude(answer.data.lat);
                    location.setLongitude(answer.data.lon);
                    return location;
                })
                .onErrorResumeNext(Observable.empty())
                .unsafeSubscribe(subscriber);
    }
}
