/*
 * Retrofit declaration of the weather and widget-catalogue endpoints; each method returns an
 * Observable that performs the HTTP call when subscribed, and sends every argument as a named
 * query parameter.
 */
package com.brinedor.weather.api;

import com.brinedor.weather.api.model.NewWidgetBean;
import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * OpenWeatherMap's current weather and forecasts, and the catalogue of recommended widgets.
 */
public interface WeatherApi {

    @GET("data/2.5/weather")
    Observable<WeatherModel> getCurrentWeather(@Query("lat") float lat, @Query("lon") float lon, @Query("units") String units,
                                               @Query("appid") String apiKey, @Query("lang") String language);

    @GET("data/2.5/forecast")
    Observable<WeatherHoursModel> getHourlyForecast(@Query("lat") float lat, @Query("lon") float lon, @Query("units") String units,
                                                    @Query("appid") String apiKey, @Query("cnt") int count, @Query("lang") String language);

    /**
     * The argument order differs from the hourly call: count comes before units here, so
     * positional callers must follow each signature.
     */
    @GET("data/2.5/forecast/daily")
    Observable<WeatherDailyModel> getDailyForecast(@Query("lat") float lat, @Query("lon") float lon, @Query("cnt") int count,
                                                   @Query("units") String units, @Query("appid") String apiKey, @Query("lang") String language);

    /**
     * size and page are sent as strings, exactly as the caller formats them.
     */
    @GET("widgets/list")
    Observable<List<WidgetsBean>> getWidgets(@Query("app") String app, @Query("category") String category, @Query("lang") String language,
                                             @Query("size") String size, @Query("page") String page);

    /**
     * Answers with NewWidgetBean entries; the older list call answers with WidgetsBean, which
     * carries the same fields.
     */
    @GET("widgets/new")
    Observable<List<NewWidgetBean>> getNewWidgets(@Query("package") String packageName);
}
