/*
 * Holds the intent action strings used by the widget. Each one is built by appending a suffix to
 * the application id, so the values differ from any other package's actions. They are all
 * compile-time constants taken from BuildInfo.
 */
package com.brinedor.weather.widget;

/**
 * widget发出的所有action
 */
public class WidgetActions {

    /**
     * The application id, so that the action strings stay unique to this package.
     */
    private final static String PACKAGE_NAME = BuildInfo.APPLICATION_ID;

    //刷新天气数据相关
    public static final String ACTION_UPDATE_WEATHER = PACKAGE_NAME + ".ACTION_UPDATE_WEATHER";
    public final static String ACTION_CLICK_REFRESH = PACKAGE_NAME + ".CLICK_REFRESH";

    //下载界面
    public final static String ACTION_CLICK_SKIN = PACKAGE_NAME + ".CLICK_SKIN";
    public final static String ACTION_CLICK_WIDGET = PACKAGE_NAME + ".CLICK_WIDGET";

    //配置界面
    public final static String ACTION_CLICK_SETTING = PACKAGE_NAME + ".CLICK_SETTING";

    //主app监测
    public final static String ACTION_INSTALLED_MAINAPP = PACKAGE_NAME + ".INSTALLED_MAINAPP";
    public final static String ACTION_REMOVE_MAINAPP = PACKAGE_NAME + ".REMOVE_MAINAPP";


    //widget守护相关
    public final static String ACTION_UPTIME = PACKAGE_NAME + ".UPTIME";

    /**
     * Intent actions match only on the exact full string, so senders and receivers should both use
     * this constant rather than retyping its value.
     */
    public static final String ACTION_CLOCK_WIDGET_BACKGROUND = PACKAGE_NAME + ".CLOCK_WIDGET_BACKGROUD";

}
