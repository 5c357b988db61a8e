package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The weather settings that the widget and the main app share: temperature unit (0 is Celsius,
 * any other value Fahrenheit), language, and the page (place) whose weather is shown.
 */
public class WeatherConfig implements Parcelable {

    private int temperatureUnit;
    private int language;
    private WeatherPager pager;

    public WeatherConfig(int temperatureUnit, int language, WeatherPager pager) {
        this.temperatureUnit = temperatureUnit;
        this.language = language;
        this.pager = pager;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public WeatherPager getWeatherPager() {
        return pager;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: unit, language, pager.
        dest.writeInt(temperatureUnit);
        dest.writeInt(language);
        dest.writeParcelable(pager, flags);
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readInt is the unit and the
            // second the language. pager may be null.
            return new WeatherConfig(in.readInt(), in.readInt(), in.readParcelable(WeatherPager.class.getClassLoader()));
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
