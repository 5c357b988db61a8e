package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the client of Baidu's location SDK, a location device: started, it answers its
 * listener with the last fix of the platform's network provider.
 */
public class LocationClient {

    private final Context context;
    private BDAbstractLocationListener listener;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Answers once, before start returns; Baidu's client answers afterwards.
        listener.onReceiveLocation(fix == null ? null : new BDLocation(fix.getLatitude(), fix.getLongitude()));
    }

    public void stop() {
    }
}
