package com.brinedor.analysist;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's analytics service: each event goes to the log under the tag
 * "FotoAnswers" instead of to a server.
 */
public class FotoAnswers {

    private static final FotoAnswers INSTANCE = new FotoAnswers();

    public static FotoAnswers getInstance() {
        return INSTANCE;
    }

    public void build(Context context) {
    }

    public void logEvent(String name, String key, String value) {
        Log.i("FotoAnswers", key == null ? name : name + " " + key + "=" + value);
    }
}
