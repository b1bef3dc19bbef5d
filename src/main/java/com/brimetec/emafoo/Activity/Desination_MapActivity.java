/*
 * Runs the destination step of booking. It copies the pickup from Util._objRide and lets the user
 * choose a destination through Dropdown_countrylist. On each chosen place it redraws the map pins
 * and posts rides/calculate_distance.json, whose reply gives the average fare and whether a ride
 * may be requested. The public statics hold this booking's ride, pickup, destination, request
 * permission and taxi type id; onCreate resets them. The request button checks them before opening
 * FareEstimation, and a coupon chosen in Promotions is shown when this screen resumes.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Destination screen: shows the pickup chosen on the home map, lets the user pick the
 * destination, gets the fare estimate, applies a coupon and opens FareEstimation. The statics are
 * read by FareEstimation.
 */
public class Desination_MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Same object as Util._objRide, so the destination and fare written here are visible through
     * both references.
     */
    public static Ride _objRide;
    public static TextView SourceTxt;
    public static LatLng source_latlng;
    /**
     * Null until a place comes back from Dropdown_countrylist; the request button and drawMarkers
     * both test for null.
     */
    public static LatLng destination_latlng;
    /**
     * Set only by the distance reply: true when its success field is anything other than "0".
     */
    public static boolean canRequest_ride = false;
    /**
     * The server message from a refused estimate; empty when none is recorded.
     */
    public static String ride_message = "";
    public static String Taxi_type_id = "";

    private GoogleMap mMap;
    private TextView DestinationTxt, FareTxt, CouponTxt;
    private Dialog pDialog;
    /**
     * Last fare_avg from the server, sent to FareEstimation as tripcost; empty until a reply
     * parses.
     */
    private String fare = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_map);
        try {
            View root = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        // Progress dialog built once and shown while the distance request is in flight.
        View v = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(v);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        // The ride the home screen started, with its pickup; a new destination starts unset.
        _objRide = Util._objRide;
        // Ride keeps coordinates as strings, so they are parsed here; onCreate reads Util._objRide
        // and Util._objtaxi, which must already be set when this screen opens.
        source_latlng = new LatLng(Double.parseDouble(_objRide.getPickup_location_latitude()),
                Double.parseDouble(_objRide.getPickup_location_longitude()));
        // The statics keep values from any earlier booking, so each one is reset for this booking.
        destination_latlng = null;
        canRequest_ride = false;
        ride_message = "";
        Taxi_type_id = Util._objtaxi.getId();

        SourceTxt = (TextView) findViewById(R.id.SourceTxt);
        SourceTxt.setText(_objRide.getPickup_locationname());
        DestinationTxt = (TextView) findViewById(R.id.DestinationTxt);
        FareTxt = (TextView) findViewById(R.id.FareTxt);
        CouponTxt = (TextView) findViewById(R.id.CouponTxt);

        DestinationTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Desination_MapActivity.this, Dropdown_countrylist.class);
                // The same constant goes as the resultcode extra and as the request code that
                // onActivityResult matches.
                mIntent.putExtra("resultcode", Util.GET_PLACES_DESTINATION);
                startActivityForResult(mIntent, Util.GET_PLACES_DESTINATION);
            }
        });

        CouponTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before Promotions opens so that onResume applies only a coupon chosen
                // during this visit.
                Util.coupon_apply_status = false;
                startActivity(new Intent(Desination_MapActivity.this, Promotions.class)
                        .putExtra("taxi_type_id", Taxi_type_id)
                        .putExtra("city_id", Util._objtaxi.getCity_id())
                        .putExtra("payment_type", SessionManager.getSession(Util.session_PAYMENT_TYPE, Desination_MapActivity.this)));
            }
        });

        findViewById(R.id.RequestTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: no destination, then a refused estimate with a message,
                // else FareEstimation opens. Example: a reply with success "0" and a msg leaves
                // canRequest_ride false and ride_message non-empty, so the message is shown again.
                // Before any reply, both keep their reset values and the screen opens with an
                // empty fare.
                if (destination_latlng == null) {
                    oToast.bottomToast(getApplicationContext(), "Select your destination");
                } else if (!canRequest_ride && ride_message.length() != 0) {
                    oToast.CenterToast(getApplicationContext(), ride_message);
                } else {
                    startActivity(new Intent(Desination_MapActivity.this, FareEstimation.class)
                            .putExtra("source", SourceTxt.getText().toString())
                            .putExtra("destination", DestinationTxt.getText().toString())
                            .putExtra("tripcost", fare));
                    overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                }
            }
        });

        // The map arrives later in onMapReady; until then mMap is null and drawMarkers returns
        // without drawing.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Promotions raises coupon_apply_status when its Apply button is pressed.
        if (Util.coupon_apply_status) {
            // The coupon id is written onto Util._objtaxi, the shared taxi object, and the label
            // shows Util.Coupon_name.
            Util._objtaxi.setCouponID(Util.mCoupon_id);
            CouponTxt.setText("Coupon: " + Util.Coupon_name);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        drawMarkers();
    }

    private void drawMarkers() {
        if (mMap == null) {
            return;
        }
        // Clearing first leaves exactly one pickup pin and at most one drop pin after each redraw.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(source_latlng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin)));
        if (destination_latlng != null) {
            mMap.addMarker(new MarkerOptions().position(destination_latlng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_drop)));
        }
        // The camera centres on the destination once one is chosen, otherwise on the pickup, at
        // zoom 13.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(destination_latlng != null ? destination_latlng : source_latlng).zoom(13).build()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying latitude counts as a chosen place; resultCode is not checked, and
        // a result without data changes nothing.
        if (requestCode == Util.GET_PLACES_DESTINATION && data != null && data.hasExtra("latitude")) {
            String region = data.getStringExtra("placename");
            double lat = data.getDoubleExtra("latitude", 0.0);
            double lng = data.getDoubleExtra("longitude", 0.0);
            destination_latlng = new LatLng(lat, lng);
            _objRide.setDestination_locationname(region);
            // Coordinates are stored in the Ride as strings, the same way the pickup is kept.
            _objRide.setDestination_location_latitude(lat + "");
            _objRide.setDestination_location_longitude(lng + "");
            DestinationTxt.setText(region);
            drawMarkers();

            // The same request FareEstimation sends when the destination changes there.
            Map<String, String> params = new HashMap<String, String>();
            // The server expects longitude under pickup_log and destination_log; each double is
            // sent as its string form.
            params.put("pickup_lat", "" + source_latlng.latitude);
            params.put("pickup_log", "" + source_latlng.longitude);
            params.put("destination_lat", "" + destination_latlng.latitude);
            params.put("destination_log", "" + destination_latlng.longitude);
            params.put("taxi_type_id", Taxi_type_id);
            params.put("country", Util.Country_name);
            // Constructing CalculateDistance sends the request at once; the reply comes back to
            // the same instance's getResult.
            new CalculateDistance("rides/calculate_distance.json", params);
        }
    }

    /**
     * Inner class so the reply handler can reach this activity's dialog, fare views and statics.
     */
    public class CalculateDistance implements Result {

        public CalculateDistance(String url, Map<String, String> params) {
            try {
                // show and dismiss are wrapped so that an exception from the dialog window cannot
                // stop the request or the parse.
                pDialog.show();
            } catch (Exception e) {
            }
            // This object is passed as the Result that receives the response.
            new VolleyResponse(Desination_MapActivity.this, this, url, params, Util.POST).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // isSuccess is not consulted; the body is parsed directly, and a parse failure ends in
            // the catch with the previous fare kept.
            Log.e(">>>>>", "CalculateDistance====" + result);
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                JSONObject return_arr = new JSONObject(result).getJSONObject("return");
                // Success "0" means refused: its msg is shown and kept for the request button.
                // fare_avg is read in both cases, so {"return":{"success":"1","fare_avg":"120"}}
                // shows "P 120".
                if (return_arr.getString("success").equals("0")) {
                    ride_message = return_arr.getString("msg");
                    oToast.CenterToast(getApplicationContext(), ride_message);
                    canRequest_ride = false;
                } else {
                    canRequest_ride = true;
                    ride_message = "";
                }
                fare = return_arr.getString("fare_avg");
                FareTxt.setText("P " + fare);
                // Stored on the shared Ride as the approximate trip cost.
                _objRide.setTripcostApproximate(fare);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
