package io.fabric.sdk.android;

/**
 * Stand-in for a kit of Fabric, the crash-reporting SDK.
 */
public abstract class Kit {
}
