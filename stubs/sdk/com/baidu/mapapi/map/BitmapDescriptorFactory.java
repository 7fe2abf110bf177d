// Stand-in for Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map), not served here.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
