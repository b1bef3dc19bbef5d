/*
 * Holds the state of one ride as a mutable bean: ids, status, location names, coordinates, driver
 * position and heading, timing, fare, coupon and taxi details, plus the rider's name, image,
 * contact number and rating. Almost every value is a String, including coordinates and costs, so
 * callers must parse them before doing arithmetic or map work. Most fields start as "" rather than
 * null. Two public LatLng lists collect route points and are changed directly, not through
 * accessors. The accessors only store and return fields, and nothing keeps related fields in step.
 */
package com.brimetec.emafoo.DataClass;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Ride {
    /**
     * ride_id and id are separate fields with separate accessors, so setting one leaves the other
     * unchanged.
     */
    private  String ride_id = "";
    private String id = "";
    private String user_id = "";
    private String status = "";
    private String created = "";
    /**
     * Starts as "00:00" rather than "", so a display shows zero time before any update arrives;
     * waiting_time below starts the same way.
     */
    private String runningtime = "00:00";
    private String waiting_time = "00:00";
    private String pickup_location = "";
    private String destination_location = "";
    private String estimated_time_for_pickup = "";
    private String estimated_value_for_pickup = "";
    private String estimated_distance_for_pickup = "";
    private String number_of_persons = "";
    private String booked_distance = "";
    /**
     * Coordinates are kept as text, and the "" default makes Double.parseDouble throw
     * NumberFormatException, so check for an empty value before converting.
     */
    private String pickup_location_latitude = "";
    private String pickup_location_longitude = "";
    private String driver_location_latitude = "";
    private String driver_location_longitude = "";
    private String destination_location_latitude = "";
    private String destination_location_longitude = "";
    private String estimatedtime = "";
    private String full_name = "";
    private String userimage = "";
    private String rating = "";
    private String rating_review = "";
    private String contactnumber = "";
    private String tripcost = "";
    private String tripcostApproximate = "";
    private String taxi_name = "";
    private String taxi_registartionid = "";
    private String taxi_image = "";
    private String coupon_code = "";
    private String discound_amount = "";
    private String coupon_message = "";
    /**
     * Stays 0 until setHeadingangle runs.
     */
    private float heading_angle = 0;
    private boolean isCancelled = false;
    private boolean canRate = false;
    /**
     * Unlike the other text fields this one has no initializer, so getSub_total returns null until
     * setSub_total is called.
     */
    String Sub_total;


    /**
     * These three fields are package-private, so code in the same package can read or write them
     * without the accessors.
     */
    String coupon_status = "";
    /**
     * pickup and destination are separate from pickup_location and destination_location. getPickup
     * reads this field while getPickup_locationname reads the other, and no setter updates both.
     */
    String pickup = "";
    String destination = "";
    /**
     * Public and mutable, so callers add points directly. Each Ride creates its own lists, so two
     * rides never share one, and the lists start empty, not null.
     */
    public ArrayList<LatLng> array_accepted = new ArrayList<LatLng>();
    /**
     * Kept apart from array_accepted, so points added here never appear there.
     */
    public ArrayList<LatLng> array_running = new ArrayList<LatLng>();


    public String getRating_review() {
        return rating_review;
    }

    public void setRating_review(String rating_review) {
        this.rating_review = rating_review;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * The accessor names are lower case; this getter pairs with setid.
     */
    public String getid() {
        return this.id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getRide_id() {
        return this.ride_id;
    }

    public void setRide_id(String ride_id) {
        this.ride_id = ride_id;
    }

    /**
     * The getter and setter names differ in form (getUserid and setUser_id), but both use user_id.
     */
    public String getUserid() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Returns pickup_location; its setter is setPickup_location, without the "name" suffix.
     */
    public String getPickup_locationname() {
        return pickup_location;
    }

    public void setPickup_location(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public String getDestination_locationname() {
        return destination_location;
    }

    public void setDestination_locationname(String destination_location) {
        this.destination_location = destination_location;
    }

    public String getPickup_location_latitude() {
        return pickup_location_latitude;
    }

    public void setPickup_location_latitude(String pickup_location_latitude) {
        this.pickup_location_latitude = pickup_location_latitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDestination_location_latitude() {
        return destination_location_latitude;
    }

    public void setDestination_location_latitude(String destination_location_latitude) {
        this.destination_location_latitude = destination_location_latitude;
    }


    public String getDestination_location_longitude() {
        return destination_location_longitude;
    }

    public void setDestination_location_longitude(String destination_location_longitude) {
        this.destination_location_longitude = destination_location_longitude;
    }

    public String getDriver_location_longitude() {
        return driver_location_longitude;
    }

    public void setDriver_location_longitude(String driver_location_longitude) {
        this.driver_location_longitude = driver_location_longitude;
    }

    public String getDriver_location_latitude() {
        return driver_location_latitude;
    }

    public void setDriver_location_latitude(String driver_location_latitude) {
        this.driver_location_latitude = driver_location_latitude;
    }


    public String getEstimated_time_for_pickup() {
        return estimated_time_for_pickup;
    }

    public void setEstimated_time_for_pickup(String estimated_time_for_pickup) {
        this.estimated_time_for_pickup = estimated_time_for_pickup;
    }

    public String getEstimated_distance_for_pickup() {
        return estimated_distance_for_pickup;
    }

    public void setEstimated_distance_for_pickup(String estimated_distance_for_pickup) {
        this.estimated_distance_for_pickup = estimated_distance_for_pickup;
    }

    public String getEstimated_value_for_pickup() {
        return estimated_value_for_pickup;
    }

    public void setEstimated_value_for_pickup(String estimated_value_for_pickup) {
        this.estimated_value_for_pickup = estimated_value_for_pickup;
    }


    public String getBooked_distance() {
        return booked_distance;
    }

    public void setBooked_distance(String booked_distance) {
        this.booked_distance = booked_distance;
    }

    public String getNumber_of_persons() {
        return number_of_persons;
    }

    public void setNumber_of_persons(String number_of_persons) {
        this.number_of_persons = number_of_persons;
    }


    public String getPickup_location_longitude() {
        return pickup_location_longitude;
    }

    public void setPickup_location_longitude(String pickup_location_longitude) {
        this.pickup_location_longitude = pickup_location_longitude;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getContactnumber() {
         return contactnumber;
    }

    public void setContactnumber(String contactnumber){
        this.contactnumber = contactnumber;
    }

    public String getuserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) { this.userimage = userimage; }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }


    /**
     * estimatedtime is a field of its own; it is not worked out from estimated_time_for_pickup or
     * the other estimates.
     */
    public String getEstimatedtime() {
        return estimatedtime;  }

    public void setEstimatedtime(String estimatedtime) {
        this.estimatedtime = estimatedtime;
    }

    public String getTripcost() {
        return tripcost;
    }

    public void setTripcost(String tripcost) {
        this.tripcost = tripcost;
    }


    /**
     * tripcostApproximate is stored apart from tripcost, and setting one never changes the other.
     */
    public String getTripcostApproximate() {
        return tripcostApproximate;
    }

    public void setTripcostApproximate(String tripcostapproxi) {
        this.tripcostApproximate = tripcostapproxi;
    }


    public String getTaxi_name() {
        return taxi_name;
    }

    public void setTaxi_name(String taxi_name) {
        this.taxi_name = taxi_name;
    }


    public String getTaxi_registartionid() {
        return taxi_registartionid;
    }

    public void setTaxi_registartionid(String taxi_registartionid) {
        this.taxi_registartionid = taxi_registartionid;
    }


    public String getTaxi_image() {
        return taxi_image;
    }

    public void setTaxi_image(String image) {
        this.taxi_image = image;
    }

    public String getCreated() { return created; }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Reads isCancelled, which starts false.
     */
    public boolean getCancelled() { return isCancelled;  }

    public void setCancelled(boolean value){
        this.isCancelled = value;
    }

    /**
     * canRate starts false and changes only through setcanRate.
     */
    public boolean getcanRate() { return canRate;  }

    public void setcanRate(boolean value){
        this.canRate = value;
    }

    public String getrunningtime() { return runningtime; }

    public void setrunningtime(String runningtime) {this.runningtime = runningtime; }

    public String getwaitingtime() { return waiting_time;  }

    public void setwaitingtime(String waiting_time){
        this.waiting_time = waiting_time;
    }

    public float getHeadingangle() { return heading_angle;  }

    public void setHeadingangle(float heading_angle){
        this.heading_angle = heading_angle;
    }

    /**
     * Coupon status, code, discount and message are stored independently; nothing here applies the
     * discount to tripcost or Sub_total.
     */
    public String getCoupon_status() {
        return coupon_status;
    }

    public void setCoupon_status(String coupon_status) {
        this.coupon_status = coupon_status;
    }

    public String getcoupon_code() {
        return coupon_code;
    }

    public void setcoupon_code(String couponcode) {
        this.coupon_code = couponcode;
    }

    /**
     * The field is spelled discound_amount; the setter's parameter is named discount_amount but
     * writes the same field.
     */
    public String getDiscound_amount() {
        return discound_amount;
    }

    public void setDiscound_amount(String discount_amount) {
        this.discound_amount = discount_amount;
    }

    public String getcoupon_message() {
        return coupon_message;
    }

    public void setcoupon_message(String couponmsg) {
        this.coupon_message = couponmsg;
    }

    public String getSub_total() {
        return Sub_total;
    }

    public void setSub_total(String subtotal) {
        this.Sub_total = subtotal;
    }
}
