/*
 * Wraps the LocationManager's cached GPS fix as an Observable: subscribing reads it synchronously,
 * emits it if present, then completes, with no fresh fix requested.
 */
package com.brinedor.weather.com.brinedor.rxkit.subscribe;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import rx.Observable;
import rx.Subscriber;

/**
 * The platform's last GPS fix; completes empty when there is none.
 */
public class AndroidLocationOnSubscribe implements Observable.OnSubscribe<Location> {

    private final Context context;

    private AndroidLocationOnSubscribe(Context context) {
        this.context = context;
    }

    public static Observable<Location> create(Context context) {
        return Observable.create(new AndroidLocationOnSubscribe(context));
    }

    @Override
    public void call(Subscriber<? super Location> subscriber) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This returns only what the GPS provider already holds; a phone with no earlier fix gets
        // null, and the stream completes empty.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            subscriber.onNext(location);
        }
        subscriber.onCompleted();
    }
}
