/*
 * Describes one taxi type as a mutable bean: id, name, capacity, city, payment type, a coupon id,
 * and fare settings for base fare, distance, time, waiting, minimum and cancellation rates. All
 * values are Strings stored and returned unchanged, so any fare calculation has to parse them
 * where it uses them.
 */
package com.brimetec.emafoo.DataClass;

public class Taxi {
  private String id = "";
  /**
   * The rate fields start as "", which Double.parseDouble rejects with NumberFormatException, so
   * callers must handle unset rates before converting.
   */
  private String default_time_rate = "";
  private String default_waiting_charge = "";
  private String name = "";
  private String capacity = "";
  private String default_base_fare = "";
  private String default_cancellation_rate = "";
  private String default_minimum_rate = "";
  private String default_distance_rate = "";
  /**
   * time_rate is held separately from default_time_rate, and nothing here chooses one over the
   * other.
   */
  private String time_rate = "";
  private String city_id = "";
  private String payment_type = "";
/**
 * This field has no initializer, so getCouponID returns null until setCouponID is called, unlike
 * the other fields, which start as "".
 */
private  String couponID;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getDefault_time_rate() {
    return default_time_rate;
  }

  public void setDefault_time_rate(String default_time_rate) {
    this.default_time_rate = default_time_rate;
  }

  public String getDefault_waiting_charge() {
    return default_waiting_charge;
  }

  public void setDefault_waiting_charge(String default_waiting_charge) {
    this.default_waiting_charge = default_waiting_charge;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCapacity() {
    return capacity;
  }

  public void setCapacity(String capacity) {
    this.capacity = capacity;
  }

  public String getDefault_base_fare() {
    return default_base_fare;
  }

  public void setDefault_base_fare(String default_base_fare) {
    this.default_base_fare = default_base_fare;
  }

  public String getDefault_cancellation_rate() {
    return default_cancellation_rate;
  }

  public void setDefault_cancellation_rate(String default_cancellation_rate) {
    this.default_cancellation_rate = default_cancellation_rate;
  }

  public String getDefault_minimum_rate() {
    return default_minimum_rate;
  }

  public void setDefault_minimum_rate(String default_minimum_rate) {
    this.default_minimum_rate = default_minimum_rate;
  }

  public String getDefault_distance_rate() {
    return default_distance_rate;
  }

  public void setDefault_distance_rate(String default_distance_rate) {
    this.default_distance_rate = default_distance_rate;
  }

  public String getTime_rate() {
    return time_rate;
  }

  public void setTime_rate(String time_rate) {
    this.time_rate = time_rate;
  }

  public String getCity_id() {
    return city_id;
  }

  public void setCity_id(String city_id) {
    this.city_id = city_id;
  }

  /**
   * The accessor names use camel case while the field is named payment_type.
   */
  public String getPaymentType() {
    return payment_type;
  }

  public void setPaymentType(String payment_type) {
    this.payment_type = payment_type;
  }


  public void setCouponID(String value) {
    this.couponID = value;
  }


  public String getCouponID() {
    return couponID;
  }
}
