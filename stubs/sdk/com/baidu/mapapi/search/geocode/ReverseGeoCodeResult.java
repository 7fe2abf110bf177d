// Stand-in for Baidu search SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode), not served here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    LatLng location;
    String address;
    String sematicDescription;
    AddressComponent addressDetail;
    List<PoiInfo> poiList;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    /** Where the point is in words, e.g. "广州塔附近". */
    public String getSematicDescription() {
        return sematicDescription;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** Places within the option's radius, nearest first. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
