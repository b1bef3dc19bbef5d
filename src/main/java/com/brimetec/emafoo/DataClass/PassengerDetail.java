/*
 * Holds a passenger's profile as thirteen final strings, all fixed by the constructor. Nothing can
 * change them afterwards, so a profile edit means building a new object. Only first and last name,
 * email, mobile and country code have getters.
 */
package com.brimetec.emafoo.DataClass;

/**
 * The signed-in passenger's profile as the my_profile reply gives it.
 */
public class PassengerDetail {
    private final String type;
    private final String fullName;
    private final String address;
    private final String image;
    private final String rating;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String suburb;
    private final String postCode;
    private final String email;
    private final String mobile;
    private final String countrycode;

    /**
     * Arguments go to fields in the exact order listed; since all are strings, a swapped pair
     * compiles and silently lands in the wrong field.
     */
    public PassengerDetail(String type, String fullName, String address, String image, String rating,
                           String firstName, String middleName, String lastName, String suburb,
                           String postCode, String email, String mobile, String countrycode) {
        this.type = type;
        this.fullName = fullName;
        this.address = address;
        this.image = image;
        this.rating = rating;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.suburb = suburb;
        this.postCode = postCode;
        this.email = email;
        this.mobile = mobile;
        this.countrycode = countrycode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountrycode() {
        return countrycode;
    }
}
