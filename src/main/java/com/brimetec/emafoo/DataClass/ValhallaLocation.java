package com.brimetec.emafoo.DataClass;

/**
 * A point on the earth, for the heading of the driver's car between two positions.
 */
public class ValhallaLocation {
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The initial great-circle bearing from this point to dest, in degrees east of true north,
     * from -180 to 180 (as android.location.Location gives it).
     */
    public float bearingTo(ValhallaLocation dest) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(dest.latitude);
        double dLon = Math.toRadians(dest.longitude - longitude);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }
}
