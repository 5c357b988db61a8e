package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class TextStyles {

    /** Roboto, the system's sans-serif font. */
    public static Typeface getDefaultTypeface() {
        // An unknown family name falls back to the default typeface.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
