/*
 * Simple XML mapping of the AccuWeather feed. strict false lets unknown elements pass, while any
 * element not marked required false must be present or parsing fails. toIconID turns the feed's
 * icon numbers into the widget's IDs for the proxies.
 */
package com.brinedor.weather.ipc.data.apiv2.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * AccuWeather's widget feed (XML, metric): the place, its current conditions, the daily forecast
 * and the hours ahead.
 */
@Root(name = "adc_database", strict = false)
public class WeatherDataSet {

    /** AccuWeather's icon numbers 0 to 44, as the widget's icon IDs. */
    private static final int[] ICON_IDS = {0, 0, 0, 2, 2, 10, 4, 6, 6, 0, 0, 8, 11, 11, 11, 16, 16, 16, 12,
            15, 15, 15, 15, 15, 17, 18, 19, 0, 0, 19, 0, 0, 0, 1, 1, 3, 3, 10, 5, 13, 13, 16, 16, 15, 15};

    @Element
    public Local local;

    @Element
    public CurrentConditions currentconditions;

    /**
     * An absent forecast or hourly list stays null, and the proxies check for that before copying.
     */
    @ElementList(required = false)
    public List<Day> forecast;

    @ElementList(required = false)
    public List<Hour> hourly;

    public static int toIconID(int weathericon) {
        // Numbers outside the table, below 0 or from 45 up, give 0 instead of an index error.
        return weathericon >= 0 && weathericon < ICON_IDS.length ? ICON_IDS[weathericon] : 0;
    }

    @Root(strict = false)
    public static class Local {
        @Element
        public String city;
    }

    @Root(strict = false)
    public static class CurrentConditions {
        @Element
        public double temperature;
        /**
         * weathertext may be missing, which leaves the description null.
         */
        @Element(required = false)
        public String weathertext;
        @Element
        public int weathericon;
    }

    @Root(name = "day", strict = false)
    public static class Day {
        /** MM/dd/yyyy */
        @Element
        public String obsdate;
        @Element
        public int weathericon;
        @Element
        public double hightemperature;
        @Element
        public double lowtemperature;
    }

    @Root(name = "hour", strict = false)
    public static class Hour {
        /**
         * time is read from an XML attribute of each hour element, not from a child element.
         */
        @Attribute
        public int time;
        @Element
        public int weathericon;
        @Element
        public double temperature;
    }
}
