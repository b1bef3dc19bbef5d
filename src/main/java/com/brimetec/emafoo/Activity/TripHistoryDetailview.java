/*
 * Shows one past trip read from Util._objHistory, which must be set before this screen opens: text
 * for date, taxi, places, amount and coupon, a star rating, and a map with pickup and drop pins
 * and the two recorded route lines. onCreate fills in the text and asks for the map. onMapReady
 * then draws from the same ride held in mRide.
 */
package com.brimetec.emafoo.Activity;

import android.graphics.Color;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.whinc.widget.ratingbar.RatingBar;

/**
 * Details of one past trip, the ride TripHistory put in Util._objHistory: date, taxi, places,
 * amount, coupon, the rating given, and its route on the map.
 */
public class TripHistoryDetailview extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Taken from Util._objHistory in onCreate and read again in onMapReady, so a later
     * reassignment of that static field does not change what this screen draws.
     */
    private Ride mRide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triphistory_detail);
        // Font failures are ignored and leave the default typeface.
        try {
            View root = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the screen with the same fade pair Source_MapActivity uses when it
                // opens the next screen.
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        mRide = Util._objHistory;
        ((TextView) findViewById(R.id.txt_date)).setText(mRide.getEstimatedtime());
        ((TextView) findViewById(R.id.txt_taxi)).setText(mRide.getFull_name());
        ((TextView) findViewById(R.id.txt_pickup)).setText(mRide.getPickup_locationname());
        ((TextView) findViewById(R.id.txt_destination)).setText(mRide.getDestination_locationname());
        ((TextView) findViewById(R.id.txt_amount)).setText("P " + mRide.getTripcost());
        // An absent coupon comes back from the server as an empty or "null" code.
        String coupon = mRide.getcoupon_code();
        // For example, the code SAVE10 with a discount of 200 shows "Coupon SAVE10 : - P 200".
        if (coupon.length() == 0 || coupon.equals("null")) {
            ((TextView) findViewById(R.id.txt_coupon)).setText("No coupon applied");
        } else {
            ((TextView) findViewById(R.id.txt_coupon)).setText("Coupon " + coupon + " : - P " + mRide.getDiscound_amount());
        }
        // The rating string is parsed as a double and cut to whole stars, e.g. "4.7" gives 4; a
        // null or unparsable value leaves the bar as laid out.
        try {
            ((RatingBar) findViewById(R.id.ratingBar1)).setCount((int) Double.parseDouble(mRide.getRating()));
        } catch (Exception e) {
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A bad coordinate string skips both pins and the camera move, but the routes below are
        // still drawn.
        try {
            LatLng pickup = new LatLng(Double.parseDouble(mRide.getPickup_location_latitude()),
                    Double.parseDouble(mRide.getPickup_location_longitude()));
            LatLng destination = new LatLng(Double.parseDouble(mRide.getDestination_location_latitude()),
                    Double.parseDouble(mRide.getDestination_location_longitude()));
            googleMap.addMarker(new MarkerOptions().position(pickup).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin)));
            googleMap.addMarker(new MarkerOptions().position(destination).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_drop)));
            // Centres on the pickup at zoom 13, one step wider than the home screen's 14.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pickup).zoom(13).build()));
        } catch (Exception e) {
        }
        // The driver's way to the pickup, then the trip itself.
        if (mRide.array_accepted.size() != 0) {
            // Each line is drawn only when it has points: the accepted leg in grey, then the
            // running leg in blue, both 8 pixels wide.
            googleMap.addPolyline(new PolylineOptions().addAll(mRide.array_accepted).width(8).color(Color.parseColor("#9E9E9E")));
        }
        if (mRide.array_running.size() != 0) {
            googleMap.addPolyline(new PolylineOptions().addAll(mRide.array_running).width(8).color(Color.parseColor("#258dd4")));
        }
    }
}
