// Stand-in for Baidu location SDK's BDLocation (com.baidu.location.BDLocation), not served here.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String addrStr;
    String locationDescribe;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** e.g. "在广州塔附近" */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
