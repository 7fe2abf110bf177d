// Stand-in for Baidu search SDK's PoiInfo (com.baidu.mapapi.search.core.PoiInfo), not served here.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String province;
    public String city;
    public String area;
    public LatLng location;
    /** Metres from the point searched around; 0 for keyword results. */
    public int distance;
}
