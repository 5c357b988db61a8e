/*
 * Reads OpenWeatherMap JSON into Serializable classes behind the model interfaces. The interfaces
 * name this deserializer in JsonAdapter, deserialize picks the concrete class from the requested
 * type, and Gson then fills its fields reflectively by their JSON names. Current and Day map the
 * service's icon code through toIconID, so current and daily values both use the widget's icon
 * IDs.
 */
package com.brinedor.weather.ipc.data.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * OpenWeatherMap's answers (current weather, hourly and daily forecast, metric units). Gson reads
 * an answer declared as one of the model interfaces into the class here that implements it.
 */
public class OpenWeather implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (type == WeatherModel.class) {
            // The concrete classes carry no JsonAdapter, so this nested call reads them
            // reflectively instead of coming back here.
            return context.deserialize(json, Current.class);
        }
        // Any type other than the two named ones is read as Daily.
        return context.deserialize(json, type == WeatherHoursModel.class ? Hours.class : Daily.class);
    }

    /** Turns OpenWeatherMap's icon code, such as "01d", into the widget's icon ID. */
    static int toIconID(List<Condition> weather) {
        // A missing list, an empty list or a null icon becomes the empty code, which falls to the
        // default case and gives 0.
        String icon = weather == null || weather.isEmpty() || weather.get(0).icon == null ? "" : weather.get(0).icon;
        boolean night = icon.endsWith("n");
        // Only the first two characters choose the case, and a trailing n chooses night; for
        // example "10n" gives night true and case "10", so 13, while "09n" gives 11 because that
        // case ignores night.
        switch (icon.length() < 2 ? "" : icon.substring(0, 2)) {
            case "02": return night ? 3 : 2;
            case "03": return night ? 5 : 4;
            case "04": return night ? 7 : 6;
            case "09": return 11;
            case "10": return night ? 13 : 12;
            case "11": return 16;
            case "13": return 15;
            case "50": return night ? 9 : 8;
            default: return night ? 1 : 0;
        }
    }

    static class Condition implements java.io.Serializable {
        String description;
        String icon;
    }

    static class Main implements java.io.Serializable {
        double temp;
    }

    static class Current implements WeatherModel {
        String name;
        List<Condition> weather;
        Main main;
        long dt;

        @Override
        public String getCity() {
            return name;
        }

        @Override
        public String getWeatherDesc() {
            return weather == null || weather.isEmpty() ? null : weather.get(0).description;
        }

        @Override
        public int getWeatherIconID() {
            return toIconID(weather);
        }

        @Override
        public double getCurrentTemp() {
            // A missing main object reads as 0 degrees rather than failing.
            return main == null ? 0 : main.temp;
        }

        @Override
        public void setCityName(String city) {
            name = city;
        }
    }

    static class Hours implements WeatherHoursModel {
        List<Current> list;
    }

    static class Temp implements java.io.Serializable {
        double min;
        double max;
    }

    static class Day implements WeatherDailyModel.WeatherDailyInfo {
        long dt;
        Temp temp;
        List<Condition> weather;

        @Override
        public long getDt() {
            return dt;
        }

        @Override
        public double getTempMax() {
            return temp.max;
        }

        @Override
        public double getTempMin() {
            return temp.min;
        }

        @Override
        public int getWeatherIconID() {
            return toIconID(weather);
        }
    }

    static class Daily implements WeatherDailyModel {
        List<Day> list;

        @Override
        public List<WeatherDailyInfo> getWeathers() {
            // Returns a copy typed as the interface list; a missing list gives null.
            return list == null ? null : new ArrayList<WeatherDailyInfo>(list);
        }
    }
}
