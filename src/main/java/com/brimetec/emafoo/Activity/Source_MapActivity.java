/*
 * Lets the passenger choose a pickup place through a search screen and a taxi type from radio
 * buttons built from the taxi types stored in the session, then shows that type's drivers near the
 * pickup on the map. Initalize builds the buttons and listeners and asks for the map. After that,
 * onMapReady, onActivityResult and the radio listener each call drawPickup or NearestDrivers, and
 * both of those do nothing until the map or pickup they need is present. The chosen type is kept
 * in Util._objtaxi and under the session key "type_id". The Next button copies the pickup into a
 * fresh Util._objRide and opens Desination_MapActivity.
 */
package com.brimetec.emafoo.Activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonElement;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.DataClass.Taxi;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.ApiInterface;
import com.brimetec.emafoo.libraryclass.Apiclient;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen (drawer HOME): pick the pickup place and the taxi type, see that type's nearby
 * drivers on the map, then go on to choose the destination.
 */
public class Source_MapActivity extends MainActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady runs; drawPickup and the driver loop skip drawing while it is null.
     */
    private GoogleMap mMap;
    private TextView SourceTxt;
    /**
     * Null until a place comes back from the search screen, which keeps Next, drawPickup and
     * NearestDrivers from acting before then.
     */
    private LatLng pickup;
    private String pickup_name = "";
    /**
     * Taxi types in the order of the stored JSON array; the radio button with id i + 1 stands for
     * element i.
     */
    private ArrayList<Taxi> taxis = new ArrayList<>();

    @Override
    public void Initalize() {
        // Any failure while swapping fonts is ignored and the layout keeps its default typeface.
        try {
            View root = findViewById(R.id.root_map);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        SourceTxt = (TextView) findViewById(R.id.SourceTxt);
        SourceTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is told which request it serves through the resultcode extra
                // as well as the request code, and its reply is handled in onActivityResult.
                Intent mIntent = new Intent(Source_MapActivity.this, Dropdown_countrylist.class);
                mIntent.putExtra("resultcode", Util.GET_PLACES_SOURCE);
                startActivityForResult(mIntent, Util.GET_PLACES_SOURCE);
            }
        });

        // One radio button per taxi type SplashActivity saved; the first one is chosen at start.
        RadioGroup taxi_group = (RadioGroup) findViewById(R.id.taxi_group);
        try {
            // An empty or malformed stored value makes the JSONArray constructor throw, so no
            // buttons are added and taxis stays empty; optString turns a missing field into an
            // empty string.
            JSONArray types = new JSONArray(SessionManager.getSession(Util.session_TAXITYPES, this));
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                Taxi taxi = new Taxi();
                taxi.setId(type.optString("id"));
                taxi.setName(type.optString("name"));
                taxi.setCapacity(type.optString("capacity"));
                taxi.setDefault_base_fare(type.optString("default_base_fare"));
                taxi.setDefault_distance_rate(type.optString("default_distance_rate"));
                taxi.setDefault_time_rate(type.optString("default_time_rate"));
                taxi.setTime_rate(type.optString("time_rate"));
                taxi.setDefault_minimum_rate(type.optString("default_minimum_rate"));
                taxi.setDefault_waiting_charge(type.optString("default_waiting_charge"));
                taxi.setDefault_cancellation_rate(type.optString("default_cancellation_rate"));
                taxi.setCity_id(type.optString("city_id"));
                taxi.setPaymentType(type.optString("payment_type"));
                taxis.add(taxi);
                RadioButton button = new RadioButton(this);
                // Ids start at 1 so the listener can map an id back to its list index by
                // subtracting one, e.g. the third type gets id 3 and index 2.
                button.setId(i + 1);
                button.setText(taxi.getName());
                taxi_group.addView(button);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached before the first button is checked below, so the start-up
        // selection also sets Util._objtaxi and saves type_id.
        taxi_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The range check ignores -1, which RadioGroup reports when its selection is
                // cleared, and any id outside the buttons added above.
                if (checkedId > 0 && checkedId <= taxis.size()) {
                    Util._objtaxi = taxis.get(checkedId - 1);
                    SessionManager.saveSession("type_id", Util._objtaxi.getId(), Source_MapActivity.this);
                    // At start pickup is still null, so this call returns at once; once a pickup
                    // is set, it reloads drivers for the newly chosen type.
                    NearestDrivers();
                }
            }
        });
        if (taxis.size() != 0) {
            // Checking id 1 fires the listener above and makes the first stored type the current
            // one.
            taxi_group.check(1);
        }

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks must pass before a ride is started; pickup is set only by
                // onActivityResult and Util._objtaxi by the radio listener.
                if (pickup == null) {
                    oToast.bottomToast(getApplicationContext(), "Select your pickup location");
                } else if (Util._objtaxi == null) {
                    oToast.bottomToast(getApplicationContext(), "Select your taxi type");
                } else {
                    // A new ride starts here, so nothing of an earlier ride is carried over.
                    Ride ride = new Ride();
                    ride.setPickup_location(pickup_name);
                    // Coordinates are stored as decimal strings, e.g. 6.5244 becomes "6.5244".
                    ride.setPickup_location_latitude("" + pickup.latitude);
                    ride.setPickup_location_longitude("" + pickup.longitude);
                    Util._objRide = ride;
                    startActivity(new Intent(Source_MapActivity.this, Desination_MapActivity.class));
                    overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                }
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then mMap stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public int Layout() {
        return R.layout.activity_map;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Draws a pickup that was chosen before the map became ready.
        drawPickup();
    }

    private void drawPickup() {
        if (mMap == null || pickup == null) {
            return;
        }
        // Clearing removes every marker, so the pickup pin and the driver markers that
        // NearestDrivers adds afterwards never pile up across searches.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(pickup).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin)));
        // The camera moves, with animation, to the pickup at zoom 14.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(pickup).zoom(14).build()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search returns no data and changes nothing.
        if (requestCode == Util.GET_PLACES_SOURCE && data != null && data.hasExtra("latitude")) {
            // The "" + concatenation keeps pickup_name a non-null String even when the placename
            // extra is absent, so the split below always has a string to work on.
            pickup_name = "" + data.getStringExtra("placename");
            // The hasExtra check above guarantees latitude; longitude falls back to 0.0 if it is
            // absent.
            pickup = new LatLng(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
            SourceTxt.setText(pickup_name);
            // The pickup is also published as Util.myLocation for other screens.
            Util.myLocation = pickup;
            // A place description ends with its country, e.g. "Main Street, Springfield, Nigeria".
            String[] parts = pickup_name.split(",");
            // The last comma-separated piece, trimmed, becomes the country; a name with no comma
            // is used whole, e.g. "Lagos" gives "Lagos".
            Util.Country_name = parts[parts.length - 1].trim();
            drawPickup();
            // Drivers are reloaded for the new pickup with the taxi type already chosen.
            NearestDrivers();
        }
    }

    /**
     * Shows the drivers of the chosen taxi type near the pickup.
     */
    private void NearestDrivers() {
        // Returns quietly until both a pickup and a taxi type exist, so an early call from the
        // radio listener sends no request.
        if (pickup == null || Util._objtaxi == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("latitude", "" + pickup.latitude);
        params.put("longitude", "" + pickup.longitude);
        params.put("taxi_type_id", Util._objtaxi.getId());
        ApiInterface api = Apiclient.getRetrofitInstance().create(ApiInterface.class);
        // Retrofit on Android delivers this callback on the main thread, which lets it add markers
        // and show toasts directly.
        api.NearestDriver_retro(params).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.isSuccessful()) {
                        // Expected reply: an object whose return_arr holds a drivers array of
                        // objects with current_latitude and current_longitude; any missing piece
                        // throws and is only logged.
                        JSONObject return_arr = new JSONObject(response.body().toString()).getJSONObject("return_arr");
                        JSONArray drivers = return_arr.getJSONArray("drivers");
                        // Redraws the pickup first, which also clears the driver markers of the
                        // previous reply.
                        drawPickup();
                        // The loop stops at once if the map isn't ready yet, so no driver markers
                        // are added.
                        for (int i = 0; i < drivers.length() && mMap != null; i++) {
                            JSONObject driver = drivers.getJSONObject(i);
                            LatLng position = new LatLng(driver.getDouble("current_latitude"), driver.getDouble("current_longitude"));
                            mMap.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin)));
                        }
                        // On an empty list the old markers have already been cleared above, and
                        // the toast names the type, e.g. "No Mini near your pickup".
                        if (drivers.length() == 0) {
                            oToast.bottomToast(getApplicationContext(), "No " + Util._objtaxi.getName() + " near your pickup");
                        }
                    }
                } catch (Exception e) {
                    Log.e(">>>NearestDrivers", "" + e);
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
            }
        });
    }
}
