/*
 * Holds one accepted ride request as a plain mutable bean. It carries the requesting user and
 * driver ids, the pickup and destination names with double coordinates, the user's name, email and
 * image path, and two time strings. Values go in through the constructor or setters and come out
 * through getters without checks or conversion. The one exception is the pickup longitude setter,
 * which parses text.
 */
package com.brimetec.emafoo.DataClass;

public class AcceptDataclass {

    private String userId;
    private String driver_id;
    private String pickup_location;
    private double pickup_location_latitude;
    private double pickup_location_longitude;
    private String destination_location;
    private double destination_location_latitude;
    private double destination_location_longitude;
    private String full_name;
    private String email;
    private String full_path_image;
    /**
     * Filled from the constructor's estimated_total_time argument and read and written through the
     * EstimatedTotalTimeForRide accessors.
     */
    private String _total_time_for_ride;
    /**
     * The constructor never sets this field, so it stays null until setEstimatedTimeForPickup is
     * called.
     */
    private String _time_for_pickup;

    /**
     * Argument order matters: email comes before full_name here, so two swapped arguments at a
     * call site still compile and land in each other's fields. estimated_total_time is stored as
     * the total ride time, and there is no parameter for the pickup time.
     */
    public AcceptDataclass(String userId, String driver_id, String pickup_location, double pickup_location_latitude, double pickup_location_longitude, String destination_location, double destination_location_latitude, double destination_location_longitude, String estimated_total_time, String email, String full_name, String full_path_image) {
        this.userId = userId;
        this.driver_id = driver_id;
        this.pickup_location = pickup_location;
        this.pickup_location_latitude = pickup_location_latitude;
        this.pickup_location_longitude = pickup_location_longitude;
        this.destination_location = destination_location;
        this.destination_location_latitude = destination_location_latitude;
        this.destination_location_longitude = destination_location_longitude;
        this._total_time_for_ride = estimated_total_time;
        this.email = email;
        this.full_name = full_name;
        this.full_path_image = full_path_image;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDriverId() {
        return driver_id;
    }

    public void setDriverId(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getPickupLocation() {
        return pickup_location;
    }

    public void setPickupLocation(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public double getPickupLocationLatitude() {
        return pickup_location_latitude;
    }

    public void setPickupLocationLatitude(double pickup_location_latitude) {
        this.pickup_location_latitude = pickup_location_latitude;
    }

    public double getPickupLocationLongitude() {
        return pickup_location_longitude;
    }

    /**
     * Unlike the other coordinate setters this one takes text and converts it with
     * Double.parseDouble. For example "12.5" stores 12.5, while a non-numeric string throws
     * NumberFormatException and null throws NullPointerException, and in both cases the old value
     * stays in place.
     */
    public void setPickupLocationLongitude(String longitude) {
        this.pickup_location_longitude = Double.parseDouble(longitude);
    }

    public String getEstimatedTimeForPickup() {
        return _time_for_pickup;
    }

    public void setEstimatedTimeForPickup(String estimated_time_for_pickup) {
        this._time_for_pickup = estimated_time_for_pickup;
    }

    public String getDestinationLocation() {
        return destination_location;
    }

    public void setDestinationLocation(String destination_location) {
        this.destination_location = destination_location;
    }

    public double getDestinationLocationLatitude() {
        return destination_location_latitude;
    }

    public void setDestinationLocationLatitude(double destination_location_latitude) {
        this.destination_location_latitude = destination_location_latitude;
    }

    public double getDestinationLocationLongitude() {
        return destination_location_longitude;
    }

    public void setDestinationLocationLongitude(double destination_location_longitude) {
        this.destination_location_longitude = destination_location_longitude;
    }

    public String getEstimatedTotalTimeForRide() {
        return _total_time_for_ride;
    }

    public void setEstimatedTotalTimeForRide(String total_time_for_ride) {
        this._total_time_for_ride = total_time_for_ride;
    }

    /**
     * The name accessors read and write full_name.
     */
    public String getName() {
        return full_name;
    }

    public void setName(String name) {
        this.full_name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The image accessors keep full_path_image exactly as given, with no path handling.
     */
    public String getImage() {
        return full_path_image;
    }

    public void setImage(String image) {
        this.full_path_image = image;
    }
}
