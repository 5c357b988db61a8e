package com.brinedor.weather.widget;

/**
 * Whether the widget may work yet, and whether it may lean on the main weather app.
 */
public class ConfigChecker {

    /** App and its config exist only in the main process. */
    public static boolean isConfigured() {
        return App.getInstance() != null && App.getInstance().getConfig() != null;
    }

    /**
     * The main app's minimum widget version, kept as the app state, must not exceed this app's
     * version code; 0, before the main app answered, allows binding.
     */
    public static boolean isRemoteServiceEnabled() {
        // No App instance also allows binding.
        return App.getInstance() == null || App.getInstance().getAppState() <= BuildInfo.VERSION_CODE;
    }
}
