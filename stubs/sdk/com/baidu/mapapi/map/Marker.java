// Stand-in for Baidu map SDK's Marker (com.baidu.mapapi.map.Marker), not served here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng position;
    final BitmapDescriptor icon;
    final int zIndex;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
        super(map);
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }
}
