package com.baidu.location;

/**
 * Stand-in for the listener of Baidu's location SDK; it gets null when there is no fix.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
