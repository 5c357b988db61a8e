package com.baidu.location;

/**
 * Stand-in for a fix of Baidu's location SDK.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;

    /**
     * Package-private here, unlike the SDK's public constructor.
     */
    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
