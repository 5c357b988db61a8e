/*
 * Copies the feed's daily entries into Serializable Day records: getInstance parses each date to
 * epoch seconds, keeps the high and low, and maps the icon, while getWeathers hands out a fresh
 * copy typed as the interface list.
 */
package com.brinedor.weather.ipc.data.apiv2.proxy;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.apiv2.model.WeatherDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AccuWeather's daily forecast as a WeatherDailyModel; Gson writes and reads it for the cache.
 */
public class WeatherDaiyModelProxy implements WeatherDailyModel {

    private List<Day> weathers = new ArrayList<>();

    public static WeatherDaiyModelProxy getInstance(WeatherDataSet dataSet) {
        WeatherDaiyModelProxy proxy = new WeatherDaiyModelProxy();
        if (dataSet.forecast != null) {
            // A new format is made for each call, since SimpleDateFormat keeps parse state between
            // calls; with no time zone set, dates read as local midnight.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            for (WeatherDataSet.Day source : dataSet.forecast) {
                Day day = new Day();
                try {
                    // Milliseconds divided by 1000 give the seconds that getDt returns.
                    day.dt = format.parse(source.obsdate).getTime() / 1000;
                } catch (ParseException e) {
                    // A date that fails to parse leaves dt at 0, and the day is still added.
                    e.printStackTrace();
                }
                day.tempMax = source.hightemperature;
                day.tempMin = source.lowtemperature;
                day.weatherIconID = WeatherDataSet.toIconID(source.weathericon);
                proxy.weathers.add(day);
            }
        }
        return proxy;
    }

    @Override
    public List<WeatherDailyInfo> getWeathers() {
        // This is never null: with no forecast the list is simply empty.
        return new ArrayList<WeatherDailyInfo>(weathers);
    }

    static class Day implements WeatherDailyInfo {
        long dt;
        double tempMax;
        double tempMin;
        int weatherIconID;

        @Override
        public long getDt() {
            return dt;
        }

        @Override
        public double getTempMax() {
            return tempMax;
        }

        @Override
        public double getTempMin() {
            return tempMin;
        }

        @Override
        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
