package com.brinedor.weather.ipc.service;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/** What the main weather app tells a widget that registered with it. */
interface IWeatherDataListener {
    void onLoadedData(int flags, String config);
    void onWeatherConfigSettingChanged(in WeatherConfig config, int flags);
    void onLoadWeatherPager(in WeatherPager pager);
    void onLoadWeatherData(in WeatherSetModel weatherSetModel);
    void onRequestError(int caused);
}
