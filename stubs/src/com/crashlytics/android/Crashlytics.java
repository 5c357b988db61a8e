package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics, Fabric's crash-reporting kit.
 */
public class Crashlytics extends Kit {
}
