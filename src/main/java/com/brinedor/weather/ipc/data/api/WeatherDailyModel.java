package com.brinedor.weather.ipc.data.api;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * The daily forecast of a place, today first; temperatures are Celsius.
 */
@JsonAdapter(OpenWeather.class)
public interface WeatherDailyModel extends Serializable {

    List<WeatherDailyInfo> getWeathers();

    interface WeatherDailyInfo extends Serializable {

        /** The day, in seconds since the epoch. */
        long getDt();

        double getTempMax();

        double getTempMin();

        int getWeatherIconID();

        default double getTempMaxFah() {
            // Celsius to Fahrenheit in doubles: 20 gives 20 * 9 / 5 + 32 = 68.
            return getTempMax() * 9 / 5 + 32;
        }

        default double getTempMinFah() {
            return getTempMin() * 9 / 5 + 32;
        }
    }
}
