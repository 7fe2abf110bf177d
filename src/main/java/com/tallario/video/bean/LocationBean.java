/*
 * Holds one location result: the coordinates sit in public fields that also have accessors, and
 * the address strings sit behind getters and setters. clone() gives a field-by-field copy. Every
 * field is a double or an immutable String, so the copy can be changed without touching the
 * original.
 */
package com.tallario.video.bean;

/**
 * A located place: coordinates, address parts and the name of the place (POI).
 */
public class LocationBean implements Cloneable {
    /**
     * Public as well as behind getters, so callers can read or set the coordinates either way.
     */
    public double latitude;
    public double longitude;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;
    /** Full address text. */
    private String addStr;
    /** Name of the chosen place (POI). */
    private String addName;
    /** Description of the located spot, e.g. "在某某大厦附近". */
    private String locName;

    @Override
    public Object clone() {
        try {
            // Object.clone copies each field. It cannot fail here because the class implements
            // Cloneable, so the catch turns the checked exception into an AssertionError instead
            // of declaring it.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public String getAddStr() {
        return addStr;
    }

    public void setAddStr(String addStr) {
        this.addStr = addStr;
    }

    public String getAddName() {
        return addName;
    }

    public void setAddName(String addName) {
        this.addName = addName;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }
}
