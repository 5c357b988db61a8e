package com.brinedor.weather.ipc.data.api;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

/**
 * Current weather of a place; temperatures are Celsius. The icon ID is one of the 0 to 19 that
 * WidgetProvider.getWeatherIconRes maps.
 */
@JsonAdapter(OpenWeather.class)
public interface WeatherModel extends Serializable {

    String getCity();

    String getWeatherDesc();

    int getWeatherIconID();

    double getCurrentTemp();

    default double getCurrentTempFah() {
        // Same conversion as the daily model: 0 gives 32, and -40 stays -40.
        return getCurrentTemp() * 9 / 5 + 32;
    }

    void setCityName(String city);
}
