// Stand-in for Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map.BitmapDescriptor), not served here.
package com.baidu.mapapi.map;

/** A marker picture: a drawable resource, drawn by the MapView that shows it. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
