/*
 * Copies each hour of the feed's hourly list, with its time, mapped icon ID and temperature, into
 * Serializable records kept in feed order; an absent hourly list gives an empty proxy.
 */
package com.brinedor.weather.ipc.data.apiv2.proxy;

import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.apiv2.model.WeatherDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * AccuWeather's hours ahead as a WeatherHoursModel; Gson writes and reads it for the cache.
 */
public class WeatherHoursModelProxy implements WeatherHoursModel {

    private List<Hour> hours = new ArrayList<>();

    public static WeatherHoursModelProxy getInstance(WeatherDataSet dataSet) {
        WeatherHoursModelProxy proxy = new WeatherHoursModelProxy();
        if (dataSet.hourly != null) {
            for (WeatherDataSet.Hour source : dataSet.hourly) {
                Hour hour = new Hour();
                // time is copied as the feed gives it, with no conversion.
                hour.time = source.time;
                hour.weatherIconID = WeatherDataSet.toIconID(source.weathericon);
                hour.temp = source.temperature;
                proxy.hours.add(hour);
            }
        }
        return proxy;
    }

    /**
     * Serializable, so the record can cross a Parcel inside WeatherSetModel.
     */
    static class Hour implements Serializable {
        int time;
        int weatherIconID;
        double temp;
    }
}
