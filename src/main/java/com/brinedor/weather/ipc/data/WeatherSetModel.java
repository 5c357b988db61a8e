/*
 * Bundles the three weather models of one place for passing between processes. Callers fill it
 * through the setters, writeToParcel serializes each model with Java serialization, and the
 * CREATOR reads them back in the same order, casting each to its interface type. getVersion tells
 * which service produced the set from the runtime class of the current model.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.ipc.data.apiv2.proxy.WeatherModelProxy;

/**
 * Current, hourly and daily weather of one place. The models are Serializable, so any of their
 * implementations crosses a Parcel as it is.
 */
public class WeatherSetModel implements Parcelable {

    /**
     * Any of the three may be null; writeSerializable and readSerializable carry null as null.
     */
    private WeatherModel weatherModel;
    private WeatherHoursModel hoursModel;
    private WeatherDailyModel dailyModel;

    public WeatherSetModel() {
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public void setWeatherModel(WeatherModel weatherModel) {
        this.weatherModel = weatherModel;
    }

    public WeatherHoursModel getHoursModel() {
        return hoursModel;
    }

    public void setHoursModel(WeatherHoursModel hoursModel) {
        this.hoursModel = hoursModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    public void setDailyModel(WeatherDailyModel dailyModel) {
        this.dailyModel = dailyModel;
    }

    /**
     * 2 for a set built from AccuWeather (the apiv2 proxies), 1 for one from OpenWeatherMap.
     */
    public int getVersion() {
        // A null current model gives 1, since instanceof is false for null.
        return weatherModel instanceof WeatherModelProxy ? 2 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel.
        dest.writeSerializable(weatherModel);
        dest.writeSerializable(hoursModel);
        dest.writeSerializable(dailyModel);
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            WeatherSetModel model = new WeatherSetModel();
            // The receiving process needs the same concrete classes on its class path, or
            // readSerializable fails.
            model.weatherModel = (WeatherModel) in.readSerializable();
            model.hoursModel = (WeatherHoursModel) in.readSerializable();
            model.dailyModel = (WeatherDailyModel) in.readSerializable();
            return model;
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
