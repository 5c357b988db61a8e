package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Answers, Fabric's analytics kit.
 */
public class Answers extends Kit {
}
