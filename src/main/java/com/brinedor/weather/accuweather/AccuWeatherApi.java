/*
 * Declares, for Retrofit, the single AccuWeather request; each call returns an Observable of the
 * parsed WeatherDataSet, with the place, language and number of forecast days as query parameters.
 */
package com.brinedor.weather.accuweather;

import com.brinedor.weather.ipc.data.apiv2.model.WeatherDataSet;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * AccuWeather's widget feed for a place, in metric units.
 */
public interface AccuWeatherApi {

    @GET("weather-data.asp?metric=1")
    Observable<WeatherDataSet> getWeatherDataSet(@Query("slat") float lat, @Query("slon") float lon,
                                                 @Query("langid") String language, @Query("days") int days);
}
