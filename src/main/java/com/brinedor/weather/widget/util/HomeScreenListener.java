package com.brinedor.weather.widget.util;

/**
 * The screen that hosts the background fragments; dismiss closes it.
 */
public interface HomeScreenListener {
    void dismiss();
}
