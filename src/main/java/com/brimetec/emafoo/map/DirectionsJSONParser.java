/*
 * Turns a directions JSON reply into one list of points per route, with the route's legs and steps
 * flattened in order. parse walks routes, then legs, then steps, and hands each step's "points"
 * string to decodePoly, whose pairs it stores as "lat" and "lng" strings in one map per point.
 * decodePoly keeps running sums, because each encoded pair is an offset from the point before it.
 * A JSONException stops the walk, and the routes finished before it are returned.
 */
package com.brimetec.emafoo.map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions reply: for each route, the points of all its steps' encoded polylines, in
 * order, each as a map with "lat" and "lng".
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        try {
            // A reply with no "routes" array throws here, so the caller gets an empty list.
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        // Points from consecutive steps go into the same path one after another,
                        // and nothing joins or removes points shared between steps.
                        for (double[] p : decodePoly(polyline)) {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(p[0]));
                            hm.put("lng", Double.toString(p[1]));
                            path.add(hm);
                        }
                    }
                }
                // A route is added only after all its legs are read, so a route that fails halfway
                // is dropped completely.
                routes.add(path);
            }
        } catch (JSONException e) {
            // The error is only printed, so a caller can't tell a malformed reply from one that
            // has fewer routes.
            e.printStackTrace();
        }
        return routes;
    }

    /** Google's encoded polyline algorithm: latitude/longitude pairs in units of 1e-5 degrees. */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<double[]>();
        int index = 0, len = encoded.length();
        // lat and lng run across the whole string, so every value decoded below is added to the
        // previous point.
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives a 6-bit chunk: the low 5 bits carry data, least
                // significant chunk first, and 0x20 means another chunk follows. A string that
                // ends in the middle of a value makes charAt throw
                // StringIndexOutOfBoundsException, which the JSONException catch in parse does not
                // handle.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign: result 2 gives +1, and result 3 gives ~1, which is -2.
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            // Values are in units of 1e-5 degrees, so a running total of 3850000 becomes 38.5.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
