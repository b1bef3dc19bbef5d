package com.brimetec.emafoo.constant;

/**
 * Where the app's web services live. Both are settings: the system properties
 * emafoo.baseUrl and emafoo.googleBaseUrl, read when this class loads; tests may also assign the
 * fields before the screens that use them load.
 */
public class UrlUtility {

    /** The backend; endpoint paths such as "users/login.json" are appended, so it ends in "/". */
    public static String BaseUrl = System.getProperty("emafoo.baseUrl", "http://localhost:8080/");

    /** Google's web services (Places, Directions); "maps/api/..." is appended, so it ends in "/". */
    public static String GoogleBaseUrl = System.getProperty("emafoo.googleBaseUrl", "https://maps.googleapis.com/");
}
