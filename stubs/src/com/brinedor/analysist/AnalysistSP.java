package com.brinedor.analysist;

import android.content.Context;

/**
 * Stand-in for the maker's analytics library: the user's ids that it reports with, kept in its
 * own preferences file.
 */
public class AnalysistSP {

    public static void setUserDefaultStringForUUID(Context context, String key, String value) {
        context.getSharedPreferences("analysist", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
