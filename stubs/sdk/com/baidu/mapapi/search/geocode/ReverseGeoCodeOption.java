// Stand-in for Baidu search SDK's ReverseGeoCodeOption (com.baidu.mapapi.search.geocode), not served here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;
    /** Metres around the point in which places are listed. */
    final int radius = 1000;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
