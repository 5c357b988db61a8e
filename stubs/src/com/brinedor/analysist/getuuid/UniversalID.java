package com.brinedor.analysist.getuuid;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the maker's analytics library: the device's id.
 */
public class UniversalID {

    public static String getUniversalID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
