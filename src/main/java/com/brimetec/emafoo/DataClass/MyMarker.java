/*
 * Holds a map marker's label, icon name and coordinates, all set once in the constructor; only the
 * latitude and longitude can be read back.
 */
package com.brimetec.emafoo.DataClass;

/**
 * A map marker's label, icon name and position.
 */
public class MyMarker {
    private String mLabel;
    private String mIcon;
    private double mLatitude;
    private double mLongitude;

    public MyMarker(String label, String icon, double latitude, double longitude) {
        this.mLabel = label;
        this.mIcon = icon;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }
}
