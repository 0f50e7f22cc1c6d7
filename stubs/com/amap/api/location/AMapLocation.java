/*
 * Stand-in for AMap's location result (com.amap.api.location.AMapLocation): a device location
 * (latitude, longitude from android.location.Location) and its city, empty when unknown.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String mCity = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return mCity;
    }

    void setCity(String city) {
        mCity = city == null ? "" : city;
    }
}
