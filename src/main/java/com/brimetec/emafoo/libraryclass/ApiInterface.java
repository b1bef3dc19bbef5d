/*
 * Declares the backend HTTP endpoints as Retrofit service methods. Each returns a Call whose JSON
 * reply is parsed into a Gson JsonElement. The paths are relative, so they resolve against the
 * base URL of whichever Retrofit instance creates this interface. Most endpoints send form-encoded
 * fields from a caller-supplied map. The ride-status and cash-payment calls instead carry their
 * values in the query string or the path, and vehicle details go up as a multipart upload: the
 * file part carries its own name, and every other part is named by its annotation.
 */
package com.brimetec.emafoo.libraryclass;

import com.google.gson.JsonElement;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calling a method only builds a Call; nothing is sent until the caller executes or enqueues it. A
 * Call runs once, and clone() gives a fresh copy. Path values are URL-encoded by Retrofit before
 * they are put into the path.
 */
public interface ApiInterface {


    //advertisements

    @GET("rides/advertisements.json")
    Call<JsonElement> advertisementsAPi();

    //rider request
    @FormUrlEncoded
    @POST("rides/add.json")
    Call<JsonElement> Riderequest_retro(@FieldMap Map<String, String> params);

    /**
     * This is a POST with no body; the id travels only as a query parameter.
     */
    @POST("rides/get_ride_status.json")
    Call<JsonElement> checkStatus_retro(@Query("id") String id);

    /**
     * Each map entry becomes one form field. Retrofit rejects a null map, and any null key or
     * value, so callers must pass a filled map.
     */
    @FormUrlEncoded
    @POST("rides/nearby_drivers.json")
    Call<JsonElement> NearestDriver_retro(@FieldMap Map<String, String> params);

    //Skip for payment api

    @FormUrlEncoded
    @POST("users/skip_payment.json")
    Call<JsonElement> Skip_payment_retrofit(@FieldMap Map<String, String> params);

    //Register_user
    @FormUrlEncoded
    @POST("users/registration.json")
    Call<JsonElement> Register_user_api_retrofit(@FieldMap Map<String, String> params);

    //Registerpayment stripe

    @FormUrlEncoded
    @POST("users/stripe_customer.json")
    Call<JsonElement> Register_payment_Credit_api_retrofit(@FieldMap Map<String, String> params);

    //Registerpayment cash
    @POST("users/add_payment_method/{user_id}/{paymenturl}/login.json")
    Call<JsonElement> Register_payment_cash_api_retrofit(
            @Path("user_id") String userId, @Path("paymenturl") String paymenturl
    );

    //verify otp

    @FormUrlEncoded
    @POST("users/mobile_verify.json")
    Call<JsonElement> Verify_OTP_Api_Retrofit(@FieldMap Map<String, String> params);

    //Add Payment card
    @FormUrlEncoded
    @POST("users/attach_card.json")
    Call<JsonElement> Add_Payment_card_retrofit(@FieldMap Map<String, String> params);

    // vehicle details

    @Multipart
    @POST("taxies/add.json")
    Call<JsonElement> Vehciledetails(@Query("user_id")  String user_id,
                                   @Part MultipartBody.Part  file,
                                   @Part("taxi_variant_id") RequestBody taxi_variant_id,
                                   @Part("registration_number")   RequestBody registration_number,
                                   @Part("expiry_of_registration") RequestBody expiry_of_registration,
                                   @Part("year_of_manufacture") RequestBody year_of_manufacture,
                                   @Part("car_registered_under_your_name") RequestBody car_registered_under_your_name,
                                   @Part("number_of_doors") RequestBody number_of_doors,
                                   @Part("car_registered_as") RequestBody car_registered_as,
                                   @Part("is_this_car_under_comprehensive_insurance_policy") RequestBody is_this_car_under_comprehensive_insurance_policy,
                                   @Part("safety_inspection") RequestBody safety_inspection,
                                   @Part("enquiry_allowed") RequestBody enquiry_allowed,
                                   @Part("insurance_expire_date") RequestBody insurance_expire_date
                                   );
}
