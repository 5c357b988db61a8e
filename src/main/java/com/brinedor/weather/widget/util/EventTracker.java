package com.brinedor.weather.widget.util;

import com.brinedor.analysist.FotoAnswers;

/**
 * Reports what the user does to the analytics service.
 */
public class EventTracker {

    public static void logEvent(String name) {
        // An event without a parameter sends null for both key and value.
        FotoAnswers.getInstance().logEvent(name, null, null);
    }

    public static void logEvent(String name, String key, String value) {
        FotoAnswers.getInstance().logEvent(name, key, value);
    }
}
