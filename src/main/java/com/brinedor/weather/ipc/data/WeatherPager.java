/*
 * Parcelable page descriptor carrying a type, coordinates and a city name across processes;
 * writeToParcel and createFromParcel must keep the same field order: int, double, double, string.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of the main app: type 0 is the weather where the phone is, any other type a fixed city
 * at lat/lon.
 */
public class WeatherPager implements Parcelable {

    private int type;
    private double lat;
    private double lon;
    /**
     * city may be null; writeString and readString carry null through.
     */
    private String city;

    public WeatherPager(int type, double lat, double lon, String city) {
        this.type = type;
        this.lat = lat;
        this.lon = lon;
        this.city = city;
    }

    public int getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getCity() {
        return city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(city);
    }

    public static final Creator<WeatherPager> CREATOR = new Creator<WeatherPager>() {
        @Override
        public WeatherPager createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so the reads run in the write
            // order; swapping lat and lon here would still compile but exchange the two values.
            return new WeatherPager(in.readInt(), in.readDouble(), in.readDouble(), in.readString());
        }

        @Override
        public WeatherPager[] newArray(int size) {
            return new WeatherPager[size];
        }
    };
}
