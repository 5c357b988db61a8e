/*
 * Holds the feed's city, description, mapped icon ID and temperature as plain fields, copied once
 * in getInstance; the getters return them unchanged, and setCityName replaces the city.
 */
package com.brinedor.weather.ipc.data.apiv2.proxy;

import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.ipc.data.apiv2.model.WeatherDataSet;

/**
 * AccuWeather's current conditions as a WeatherModel; Gson writes and reads it for the cache.
 */
public class WeatherModelProxy implements WeatherModel {

    private String city;
    private String weatherDesc;
    private int weatherIconID;
    private double currentTemp;

    public static WeatherModelProxy getInstance(WeatherDataSet dataSet) {
        WeatherModelProxy proxy = new WeatherModelProxy();
        // local and currentconditions are required XML elements, so a parsed data set has both.
        proxy.city = dataSet.local.city;
        proxy.weatherDesc = dataSet.currentconditions.weathertext;
        proxy.weatherIconID = WeatherDataSet.toIconID(dataSet.currentconditions.weathericon);
        // The feed is requested in metric units, so this is already Celsius, as WeatherModel
        // expects.
        proxy.currentTemp = dataSet.currentconditions.temperature;
        return proxy;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getWeatherDesc() {
        return weatherDesc;
    }

    @Override
    public int getWeatherIconID() {
        return weatherIconID;
    }

    @Override
    public double getCurrentTemp() {
        return currentTemp;
    }

    @Override
    public void setCityName(String city) {
        this.city = city;
    }
}
