package com.brinedor.weather.ipc.data.api;

import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

/**
 * The hourly forecast of a place. The widget only carries it along with the set.
 */
@JsonAdapter(OpenWeather.class)
public interface WeatherHoursModel extends Serializable {
}
