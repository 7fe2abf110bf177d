// Stand-in for Baidu location SDK's LocationClientOption (com.baidu.location), not served here.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean openGps;
    boolean needAddress;
    boolean needLocationDescribe;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** Kept for callers; the stand-in's places use the same coordinates as the device. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between locations; under 1000 locates once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }
}
