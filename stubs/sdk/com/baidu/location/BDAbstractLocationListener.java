// Stand-in for Baidu location SDK's BDAbstractLocationListener (com.baidu.location), not served here.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
