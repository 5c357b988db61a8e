/*
 * Adapts Baidu's callback-based LocationClient to an Observable: each subscription creates a
 * client, registers a listener and starts it, and the first callback turns the fix into an Android
 * Location and completes.
 */
package com.brinedor.weather.com.brinedor.rxkit.subscribe;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import rx.Observable;
import rx.Subscriber;

/**
 * One fix from Baidu's location SDK; completes empty when it has none.
 */
public class BaiduLocOnSubscribe implements Observable.OnSubscribe<Location> {

    private final Context context;

    private BaiduLocOnSubscribe(Context context) {
        this.context = context;
    }

    public static Observable<Location> create(Context context) {
        return Observable.create(new BaiduLocOnSubscribe(context));
    }

    @Override
    public void call(final Subscriber<? super Location> subscriber) {
        final LocationClient client = new LocationClient(context);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stopping in the first callback keeps later fixes from reaching a subscriber that
                // has already completed.
                client.stop();
                if (bdLocation != null) {
                    // The Location carries only latitude and longitude, under an empty provider
                    // name.
                    Location location = new Location("");
                    location.setLatitude(bdLocation.getLatitude());
                    location.setLongitude(bdLocation.getLongitude());
                    subscriber.onNext(location);
                }
                subscriber.onCompleted();
            }
        });
        // start comes after registering the listener, so the first fix already has a receiver.
        client.start();
    }
}
