package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /** The short weekday, such as "Mon", of a day given in seconds since the epoch. */
    public static String formatWeekday(long dt) {
        // Date takes milliseconds; the name follows the default locale at each call.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000));
    }
}
