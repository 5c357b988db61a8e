/*
 * Fixed constants for the release build; App compares process names against APPLICATION_ID and
 * WidgetActions prefixes its action strings with it.
 */
package com.brinedor.weather.widget;

public final class BuildInfo {

    
    public final static boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.weather.widget.weatherclockwidgetbirds";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 100;

    public static final String VERSION_NAME = "1.0.0";

    public final static String MAIN_APP_MARKET_URL = "market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3Dweatherclockwidgetbirds";

}
