/*
 * Holds one latitude and longitude pair, fixed in the constructor; with no setters, a stored value
 * changes only by creating a new instance.
 */
package com.brinedor.weather.bean;

/**
 * The last known place, as stored between runs.
 */
public class LocationCoordinates {

    private double latitude;
    private double longitude;

    public LocationCoordinates(double latitude, double longitude) {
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
