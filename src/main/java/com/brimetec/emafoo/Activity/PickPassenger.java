/*
 * Shows one ride in progress on a Google map and moves it through its statuses. onMapReady binds
 * the panel views and requests the ride details; GetRidedetails fills the Ride shared with
 * Util._objRide and calls setValues, which fills the panels, plots the route and starts a Timer
 * that polls the ride status every 2.5 s through Checkstatus. Each poll moves or replots the car,
 * swaps panels for accepted, ready to pickup, running, Completed and cancelled, and drives the
 * wait and trip clocks. plotRoute feeds DownloadTask and ParserTask for the directions line, while
 * the search dialog, Destination and Change_Destination send a new drop location.
 */
package com.brimetec.emafoo.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.brimetec.emafoo.DataClass.MyMarker;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.CustomDialog;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.Execute_API;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;
import com.brimetec.emafoo.map.DirectionsJSONParser;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map-ready callback for the fragment and as the item-click listener of the place
 * search box; the request classes below are inner classes that write their results back into this
 * activity's fields and views.
 */
public class PickPassenger extends AppCompatActivity implements OnMapReadyCallback, AdapterView.OnItemClickListener {
    private GoogleMap mMap;
    /**
     * Base of the Places autocomplete endpoint; autocomplete appends TYPE_AUTOCOMPLETE and
     * OUT_JSON to it, then the query, key and session token.
     */
    private static final String PLACES_API_BASE = UrlUtility.GoogleBaseUrl + "maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    /**
     * Static so the static autocomplete method can read it; onCreate replaces it with a random
     * UUID, and the same value goes as sessiontoken on both the autocomplete and the place details
     * requests, tying them to one search session.
     */
    static String uniqueId = "123";
    private static final String API_KEY = Util.APIKEY;
    /**
     * Raw lists of place IDs. autocomplete rebuilds found_placeid on the filter thread in step
     * with its descriptions; publishResults copies it into placeid, and onItemClick reads placeid
     * by list position, so both must keep the order of the shown suggestions.
     */
    private static ArrayList placeid = new ArrayList(), found_placeid = new ArrayList();
    private AlertDialog mAlertDialog;
    private GoogleApiClient client;
    /**
     * Route points in the order plotRoute receives them: driver, then the second point, then the
     * intent destination; plotRoute starts over once three are held.
     */
    private ArrayList<LatLng> markerPoints;
    private ArrayList<MyMarker> mMyMarkersArray = new ArrayList<MyMarker>();
    Marker currentMarker;
    /**
     * Created in onMapReady; plotMarkers keeps a single entry mapping the marker it last added to
     * its MyMarker.
     */
    private HashMap<Marker, MyMarker> mMarkersHashMap;
    private Location mylocation;
    private Context _mcontext;
    private String destination_lat,destination_lng;
    private ImageView img_addlocation;
    private RatingBar mRatingBar;
    private ImageView title_img,img_list,Arrow;
    private TextView title_txt,txt_tripstarted_fare,txt_tripstarted_time,txt_tripstarted_vehiclename,txt_tripstarted_drivername,txt_accept_ridetime,txt_rate_drivername,txt_accept_distance
            ,txt_accept_carname,txt_rateme_carname,txt_accept_carnumber,txt_rider_driverarrived_waittimer,txt_accept_drivername
            // ride on trip.
            ,rateme_time,rateme_tripcost;
    private ImageView txt_accept_imgdriver,txt_accept_imgcar,txt_rate_imgdriver,txt_rate_imgcar;
    private LinearLayout root_ride_ontrip,root_ride_tripaccepted,root_ride_rateme,root_ride_driverwaiting;
    private Button rateme_btncomplete;
    private RatingBar rateme_ratebar;
    private CustomDialog mDialog_driverarriving;
    /**
     * Read from the intent; "1" lets plotRoute add the third marker and getDirectionsUrl route
     * through it as a waypoint, until current_ride_marker_check turns on.
     */
    private String enrouting_status;
    /**
     * Icon for the second route point; GetRidedetails sets it to pin_map and the running status
     * switches it to pin_drop.
     */
    private int destination_marker=R.mipmap.pin_drop;
    private int enrouting_destination_marker=R.mipmap.pin;
    private TextView  fare_icon;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private Dialog pDialog;
    /**
     * Milliseconds between full replots in Checkstatus: when more than this has passed since time,
     * the poll calls setValues; otherwise it only animates the car marker.
     */
    private int delay = 15000;

    /**
     * Last status handled by the one-shot branches in Checkstatus, so each of ready to pickup,
     * running, Completed and cancelled runs once; accepted never writes it and so runs on every
     * poll.
     */
    private String _booking_status = "";
    /**
     * Second route point; setValues fills it from the Ride's pickup fields, which the running
     * status and a successful Change_Destination overwrite with the drop location.
     */
    private double dest_latitude = 0.0;
    private double dest_longitude = 0.0;
    /**
     * Driver position from the Ride; plotaRouteonmap draws nothing while either value is still
     * 0.0.
     */
    private double start_latitude = 0.0;
    private double start_longitude = 0.0;
    /**
     * Third route point, parsed in onCreate from the intent or saved state; stays 0,0 when none
     * was passed.
     */
    private double current_destination_lat = 0.0;
    private double current_dest_lng = 0.0;
    /**
     * Coordinates from a picker result in onActivityResult; they go into _param only, not into the
     * route.
     */
    private double newdestination_latitude = 0.0;
    private double newdestination_longitude = 0.0;
    /**
     * Coordinates of the place chosen in the search dialog, set by Destination.getResult;
     * Change_Destination copies them into dest_latitude and dest_longitude once the server accepts
     * the change.
     */
    private double newdestination_place_latitude = 0.0;
    private double newdestination_place_longitude = 0.0;
    private String newdestination_place = "";
    /**
     * Set false after this screen's own destination change succeeds, so the next poll that sees a
     * changed destination only resets it to true instead of replotting and showing the
     * changed-destination dialog.
     */
    private boolean updateloc = true;
    private String _userid = "";
    private boolean canupdatemylocation = false;

    private boolean plotroute = true;

    private boolean canGetDistance = true;

    /**
     * True makes the next three-point plotRoute download fresh directions and then go false; while
     * false, plotRoute redraws the cached polyResult instead. plotaRouteonmap, a route change and
     * the running status set it back to true.
     */
    private boolean canUpdateRoute = true;

    private  String mDriverName = "";

    private Timer timer;
    /**
     * Polls the ride status on the UI thread. It is scheduled from setValues every 2500 ms after a
     * 500 ms delay and cancelled when the ride completes or is cancelled, or the screen is destroyed.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            PickPassenger.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The constructor sends the GET at once and the reply arrives in
                    // Checkstatus.getResult; the ride id is read on each tick, so an id updated by
                    // GetRidedetails is used from then on.
                    Checkstatus mTask = new Checkstatus("rides/get_ride_status.json?id="+Util._objRide.getRide_id(),null);
                }
            });

        }
    };

    /**
     * Star count last chosen on the rate panel; sent as rate by the complete button and stays 0 if
     * the bar is never touched.
     */
    private  int mRating = 0;


    /**
     * updateWaitTimer is posted, reposted and removed on myHandler1; updateTripTimer is first
     * posted on myHandler1 and then reposts itself on myHandler.
     */
    private Handler myHandler = new Handler();
    private Handler myHandler1 = new Handler();

    /**
     * Wall-clock start the two clocks count from; Checkstatus sets it to now or back-dates it with
     * getTime so a clock resumes at the server's waiting or running time.
     */
    private long startTime= 0L;
    long timeInMillies = 0L;
    /**
     * Added to the elapsed time on each tick; every assignment in this class sets it to 0.
     */
    long timeSwap =0L;
    long finalTime = 0L;
    /**
     * Created by plotRoute for the first route point, or by moveCarMarker if still null, then
     * rotated and slid to each polled position.
     */
    private Marker markeranim; // MARKER declaration for rotation of car.
    /**
     * Driver position from the previous animated poll; moveCarMarker takes the heading from it to
     * the new position.
     */
    LatLng prev_latlng = null;
    /**
     * Car heading in degrees, starting at 90; moveCarMarker replaces it only with a non-zero
     * bearing.
     */
    private float rota_angle = 90;
    private Runnable updateWaitTimer = new Runnable() {
        @Override
        public void run() {
            // Example: startTime 125 000 ms ago and timeSwap 0 give finalTime 125 000, so seconds
            // 125, minutes 2, remainder 5, shown as 02:05.
            timeInMillies = System.currentTimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;
            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            txt_rider_driverarrived_waittimer.setText(String.format("%02d",minutes) + ":" + String.format("%02d", seconds));
            // Reposts itself every second until the running status removes it from myHandler1.
            myHandler1.postDelayed(this, 1000);
        }
    };



    /**
     * Trip timer tick. It shares startTime and timeSwap with updateWaitTimer, so only one of the
     * two should be running.
     */
    private Runnable updateTripTimer = new Runnable() {
        @Override
        public void run() {
            timeInMillies = System.currentTimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;
            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int milliseconds = (int) (finalTime % 1000);

            txt_tripstarted_time.setText(String.format("%02d",minutes) + ":" + String.format("%02d", seconds));

            // Runs on ticks whose seconds part is 0, 10, 20, 30, 40 or 50; the ride id and
            // position come from the field _objRide.
            if(seconds%10 == 0){
                // builds the location params; nothing is sent.
                Map<String, String> _param = new HashMap<String, String>();
                _param.put("ride_id", _objRide.getRide_id());
                _param.put("lat",  _objRide.getDriver_location_latitude() + "");
                _param.put("log",  _objRide.getDriver_location_longitude() + "");
                _param.put("user_id", _userid);

            }

            myHandler.postDelayed(this, 1000);
        }
    };

    WindowManager.LayoutParams wlp;
    private int result_code = 0;
    private  Ride _objRide;
    /**
     * Pending change-destination request body, where null means no place is chosen yet.
     * Destination.getResult and onActivityResult fill it; opening, dismissing or clicking in the
     * search dialog, dismiss_Dialog and a refused change clear it, and proceed_Dialog sends it
     * only when set.
     */
    Map<String, String> _param=new HashMap<String, String>();
    AutoCompleteTextView SearchEdt;
    Window mAlertDialogWindow;
    Dialog _mDialog ;
    /**
     * Reads the intent destination, sets up the progress dialog and the contact dialog, and asks
     * for the map; the ride panels are bound only later in onMapReady, so nothing here may touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickpassenger);

        // A fresh start reads enrouting_status and the destination from the intent extras; a
        // recreated activity reads the same keys from the saved bundle.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                enrouting_status= null;
                destination_lat= null;
                destination_lng= null;
            } else {
                enrouting_status= extras.getString("enrouting_status");
                destination_lat= extras.getString("destination_lat");
                destination_lng= extras.getString("destination_lng");
            }
        } else {
            enrouting_status= (String) savedInstanceState.getSerializable("enrouting_status");
            destination_lat= (String) savedInstanceState.getSerializable("destination_lat");
            destination_lng= (String) savedInstanceState.getSerializable("destination_lng");
        }
        try
        {
            // This sets the default handler for all threads, not only this one. Uncaught
            // exceptions are printed, then passed on to the handler that was there before.
            Thread.currentThread().setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        } catch (Exception e) {

        }

        // destination_lng comes from the intent or the saved state. A missing or empty one leaves
        // the third route point at 0,0.
        if(destination_lng != null && !destination_lng.equals("")){
            // Example: extras "6.45" and "3.39" make the third route point 6.45, 3.39.
            current_destination_lat = Double.parseDouble(destination_lat);
            current_dest_lng = Double.parseDouble(destination_lng);
        }

        // Applies the bundled asset font across the root layout; any failure is ignored and the
        // default fonts stay.
        try
        {
            View ll = findViewById(R.id.root);
            FontChanger _FontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            _FontChanger.replaceFonts((ViewGroup) ll);
        }
        catch (Exception _excep)
        {

        }
        // The field and Util._objRide are now the same Ride object, so setters called through
        // either are seen by both.
        _objRide = Util._objRide;

        // A new token per screen instance; being static, it also replaces the token any other
        // instance was using.
        try {
            uniqueId = UUID.randomUUID().toString();
        } catch (Exception _e) {
            _e.printStackTrace();
        }


        // Util._objRide must be set before this screen starts; this log dereferences it.
        Log.e(">>>>", Util._objRide.getFull_name());

        _mcontext = PickPassenger.this;
        // Shared progress dialog: the request classes show it when they send and dismiss it in
        // getResult.
        View vv = View.inflate(_mcontext, R.layout.progress_bar, null);
        pDialog = new Dialog(_mcontext, R.style.NewDialog);
        pDialog.setContentView(vv);

        title_img = (ImageView) findViewById(R.id.title_img);
        et_comments = (EditText)findViewById(R.id.et_comments_rate);
        img_addlocation  = (ImageView)findViewById(R.id.img_addlocation);
        Arrow = (ImageView)findViewById(R.id.Arrow);

        title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText("On Route");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; mMap stays null until then, and setValues,
        // plotRoute and moveCarMarker need it.
        mapFragment.getMapAsync(this);
        // App Indexing client; onStart connects it and starts the view action, onStop ends it and
        // disconnects.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        markerPoints = new ArrayList<LatLng>();

        // Allows cancelling until Checkstatus sees the running status and sets it false.
        Util.can_cancelride = true;

        // Opens a full-screen contact dialog with the name, number and photo from Util._objRide,
        // offering call, SMS, or a tap on the background to close.
        findViewById(R.id.driver_layout_pick_loc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View view = View.inflate(PickPassenger.this._mcontext, R.layout.contact_dialog, null);

                _mDialog = new Dialog(_mcontext, R.style.NewDialog);

              _mDialog.setContentView(view);
              _mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
              _mDialog.setCancelable(true);
              _mDialog.setCanceledOnTouchOutside(true);

                TextView cell_number =  (TextView) view.findViewById(R.id.driver_phone_number);
                cell_number.setText(""+Util._objRide.getContactnumber());


                TextView cell_name =  (TextView) view.findViewById(R.id.driver_name);
                cell_name.setText(""+Util._objRide.getFull_name());

                 ImageView txtpro_Carpin  =  (ImageView) view.findViewById(R.id.imgdriver);
                 int imgSize = Util.getSize(_mcontext, 110);
                // Picasso loads the photo, resizes it to an imgSize square in RGB_565, rounds it
                // with RoundedTransformation using radius imgSize and margin 2, and shows the
                // default image on error.
                Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(imgSize, imgSize).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(imgSize, 2)).error(R.drawable.ic_register_defalu_img).into(txtpro_Carpin);

                try
                {

                FontChanger _FontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
                _FontChanger.replaceFonts((ViewGroup) findViewById(R.id.contact_root_layout));
            }
            catch (Exception e)
            {
            }

                view.findViewById(R.id.call_driver).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either calls now or asks for CALL_PHONE; after a grant the call is
                        // placed from onRequestPermissionsResult, once the dialog is gone.
                        mCallFunciton();
                        _mDialog.dismiss();
                    }
                });
                view.findViewById(R.id.message_to_driver).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        _mDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // Opens a messaging app addressed to the URI-encoded contact number;
                        // nothing is sent by this screen.
                        intent.setData(Uri.parse("smsto:" + Uri.encode(Util._objRide.getContactnumber())));
                        startActivity(intent);

                    }
                });

                view.findViewById(R.id.contact_root_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        _mDialog.dismiss();

                    }
                });

                _mDialog.show();

            }
        });
    }
    /**
     * From Android 6.0 (API 23) CALL_PHONE is a runtime permission: if not yet granted it is
     * requested with request code 706 and the call waits for onRequestPermissionsResult; on older
     * versions install-time permissions apply and the call is placed directly.
     */
    private void mCallFunciton(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCallPermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.CALL_PHONE},706);
            }else {
                mCallDriver();
            }
        } else {
            mCallDriver();
        }
    }
    void mCallDriver(){
        // ACTION_CALL dials immediately without a confirmation screen, which is why CALL_PHONE
        // must be held first.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+ Util._objRide.getContactnumber()));

        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Any result whose first entry is granted starts the call; the requestCode is not checked,
        // and the only request this class makes is the CALL_PHONE one.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // permission was granted, do the phone call
            mCallDriver();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer ends the Checkstatus ticks.
        if (timer != null) timer.cancel();
    }


    /**
     * Has the View-argument signature of a layout onClick handler. Clears _param so a later
     * proceed asks again for a place, then closes the search dialog and the keyboard if the dialog
     * is showing.
     */
    public void dismiss_Dialog(View v) {
        _param = null;
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            hideKeyboard();
        }
    }

    /**
     * Shown by Checkstatus only while mDialog_driverarriving is null. The button dismisses it
     * without clearing the field, so later accepted polls do not show it again; the ready to
     * pickup status dismisses it and sets the field to null.
     */
    public void show_Dialog_driverarriving() {

        mDialog_driverarriving = new CustomDialog(PickPassenger.this);
        mDialog_driverarriving.setContentView(R.layout.layout_arriving);

        try
        {
            View ll = mDialog_driverarriving.findViewById(R.id.root);
            FontChanger _FontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            _FontChanger.replaceFonts((ViewGroup) ll);
            Typeface tf = Typeface.createFromAsset(getAssets(), "segoeuil.ttf");
        }
        catch (Exception _excep)
        {

        }

        // Back and outside taps do nothing, so the button is the only way for the user to close
        // it.
        mDialog_driverarriving.setCanceledOnTouchOutside(false);
        mDialog_driverarriving.setCancelable(false);
        TextView  btnok = (TextView)mDialog_driverarriving.findViewById(R.id.CancelRequestTxt);

        mDialog_driverarriving.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog_driverarriving.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog_driverarriving.dismiss();

            }
        });

        mDialog_driverarriving.show();

    }




    /**
     * Sends the pending _param to the change-destination endpoint for this ride, or asks the user
     * to pick a place first when none has been chosen.
     */
    public void proceed_Dialog(View v) {
        if(_param != null){

            Change_Destination mTask = new Change_Destination("rides/change_destination/"+Util._objRide.getRide_id()+".json",_param);

        }else{
            oToast.CenterToast(this,"Search & Choose your new drop location.");
        }


    }
    /**
     * Builds the drop-location search dialog: an AlertDialog whose window content is replaced by
     * the search layout, with Places suggestions in the AutoCompleteTextView; picking one calls
     * onItemClick.
     */
    public void showialog_locationpick() {

        _param = null;
        mAlertDialog = new AlertDialog.Builder(this)
                .create();

        // show() comes first because the AlertDialog installs its own layout when shown; the
        // window content set at the end of this method then replaces it.
        mAlertDialog.show();
        mAlertDialog.setCanceledOnTouchOutside(false);
        // An AlertDialog window keeps the soft keyboard away by default; clearing these two flags
        // lets the search field bring it up.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mAlertDialogWindow = mAlertDialog.getWindow();
         wlp = mAlertDialogWindow.getAttributes();

        wlp.gravity= Gravity.CENTER;

        // The map stays undimmed behind the dialog.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        mAlertDialogWindow.setAttributes(wlp);

        // setting layout

        View layout = LayoutInflater.from(PickPassenger.this).inflate(R.layout.activity_lcationlist,null);
        try
        {
            LinearLayout ll = (LinearLayout) layout.findViewById(R.id.root);
            FontChanger _FontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            _FontChanger.replaceFonts(ll);
        }
        catch (Exception _excep)
        {
        }
        // Locks this activity to portrait from here on; nothing later resets it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        SearchEdt = (AutoCompleteTextView) layout
                .findViewById(R.id.down_EdtTxt);

        // Filtering, and so the autocomplete network request, starts from the first typed
        // character.
        SearchEdt.setThreshold(1);


        SearchEdt.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.include_textview));
        SearchEdt.setOnItemClickListener(this);


        // Every way of closing the dialog clears _param, including the dismiss after a successful
        // Change_Destination.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _param = null;
                hideKeyboard();
            }
        });

        layout.setFocusable(true);
        // The cancel text only empties the search field; it does not close the dialog.
        layout.findViewById(R.id.txtcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchEdt.setText("");
            }
        });

        mAlertDialogWindow.setBackgroundDrawableResource(R.drawable.material_dialog_window);
        mAlertDialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mAlertDialogWindow.setContentView(layout);

    }

    /**
     * Copies _objRide into the panels, replots the three route points, moves the camera and, on
     * the first call, starts the status polling. Called from GetRidedetails and Checkstatus; the
     * text views must already be bound by onMapReady.
     */
    public void setValues() {

        txt_accept_drivername.setText(""+ _objRide.getFull_name());
        txt_rate_drivername.setText(Util._objRide.getFull_name());
        txt_accept_ridetime.setText(""+ _objRide.getEstimated_time_for_pickup());
        txt_accept_distance.setText(""+ _objRide.getEstimated_distance_for_pickup());
        txt_tripstarted_drivername.setText(""+ _objRide.getFull_name());
        txt_tripstarted_vehiclename.setText(""+ _objRide.getTaxi_name());
        txt_accept_carname.setText(""+ _objRide.getTaxi_name());
        txt_rateme_carname.setText(""+ _objRide.getTaxi_name());
        txt_accept_carnumber.setText(""+ _objRide.getTaxi_registartionid());

        try
        {
            // Example: rating "4.666" is formatted to "4.67" and cut to 4 stars; a missing or
            // non-numeric rating leaves the bar as it was.
            final double rating=Double.parseDouble(_objRide.getRating());
            DecimalFormat df = new DecimalFormat("#.##");
            final double roundedRating=Double.valueOf(df.format(rating));
            mRatingBar.setCount((int) roundedRating);
        }
        catch (Exception _e)
        {

        }

        try
        {
            int imgSize = Util.getSize(_mcontext, 110);
            // Each image view gets the same rounded crop; the first and third loads target the
            // same view.
            Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(imgSize, imgSize).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(imgSize, 2)).error(R.drawable.ic_register_defalu_img).into(txt_accept_imgdriver);
            Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(imgSize, imgSize).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(imgSize, 2)).error(R.drawable.ic_register_defalu_img).into(txt_rate_imgdriver);
            Picasso.with(_mcontext).load(_objRide.getuserimage()).resize(imgSize, imgSize).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(imgSize, 2)).error(R.drawable.ic_register_defalu_img).into(txt_accept_imgdriver);
        }
        catch (Exception _e)
        {

        }

        try
        {
            int imgSize = Util.getSize(_mcontext, 110);
            Picasso.with(_mcontext).load(_objRide.getTaxi_image()).resize(imgSize, imgSize).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(imgSize, 2)).error(R.drawable.ic_register_defalu_img).into(txt_accept_imgcar);
            Picasso.with(_mcontext).load(_objRide.getTaxi_image()).resize(imgSize, imgSize).config(Bitmap.Config.RGB_565).transform(new RoundedTransformation(imgSize, 2)).error(R.drawable.ic_register_defalu_img).into(txt_rate_imgcar);
        }
        catch (Exception _e)
        {

        }   

        try
        {

             // The route runs from the driver to the Ride's pickup fields, which after the running
             // status hold the drop location.
             dest_latitude = Double.parseDouble(_objRide.getPickup_location_latitude());
             dest_longitude = Double.parseDouble(_objRide.getPickup_location_longitude());
             start_latitude = Double.parseDouble(_objRide.getDriver_location_latitude());
             start_longitude = Double.parseDouble(_objRide.getDriver_location_longitude());

            LatLng newLatLng = new LatLng(start_latitude,start_longitude);
            LatLng newLatLng1 = new LatLng( dest_latitude,dest_longitude);
            // destination passed in with the intent
            LatLng newLatLng2 = new LatLng( current_destination_lat,current_dest_lng);

            Log.e(">>","newLatLng>"+newLatLng);
            Log.e(">>","newLatLng1>"+newLatLng1);
            // Order matters: plotRoute gives the first point the car icon, the second
            // destination_marker and the third the en-route pin, and on the next call after three
            // it clears the map and starts again.
            plotRoute(newLatLng);
            plotRoute(newLatLng1);

            plotRoute(newLatLng2);

            // Unlike plotaRouteonmap, the camera fits only the driver and the second point, not
            // the intent destination.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(newLatLng);
            builder.include(newLatLng1);

            LatLngBounds bounds = builder.build();
            int width = 450;
            int height = 450;
            int padding = 5; // offset from edges of the map in pixels
            // The fixed 450 by 450 pixel size lets the bounds update be built without waiting for
            // the map view's layout; 5 pixels of padding are kept at the edges.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

            mMap.animateCamera(cu);

        }catch (Exception _e){
            Log.e(">>","Exception in set values plotmap"+_e);
        }
        try
        {
            // One Timer for the screen: the first call schedules the task, later calls leave it
            // running, and onDestroy cancels it.
            if (timer == null) {
                timer = new Timer();
                // First status poll after 500 ms, then every 2500 ms at a fixed rate; each tick
                // hops onto the UI thread and sends a Checkstatus.
                timer.scheduleAtFixedRate(task, 500, 2500);
            }
        }
        catch (Exception _e)
        {

        }

    }
    /**
     * Stores the map, binds every panel view, wires the rating bar and buttons, and requests the
     * ride details whose reply calls setValues. Setting time to now makes polls in the first 15
     * seconds animate the car instead of replotting.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        mMarkersHashMap = new HashMap<Marker, MyMarker>();

         time =  System.currentTimeMillis();

        // Shadows the field but refers to the same Ride set in onCreate.
        Ride _objRide  = Util._objRide;

        // User id from the session, sent with the location params and the change-destination
        // request.
        _userid = SessionManager.getSession(Util.session_USERID, _mcontext);


        img_list = (ImageView) findViewById(R.id.img_list);
        img_list.setVisibility(View.VISIBLE);

        txt_tripstarted_drivername = (TextView) findViewById(R.id.txt_tripstarted_drivername);
        txt_tripstarted_fare = (TextView) findViewById(R.id.txt_tripstarted_fare);
        fare_icon = (TextView) findViewById(R.id.txt_t);
        txt_tripstarted_time= (TextView) findViewById(R.id.txt_tripstarted_time);
        txt_tripstarted_vehiclename= (TextView) findViewById(R.id.txt_tripstarted_vehiclename);
        txt_rider_driverarrived_waittimer= (TextView) findViewById(R.id.txt_rider_driverarrived_waittimer);
        txt_accept_drivername = (TextView) findViewById(R.id.txt_accept_drivername);
        txt_accept_ridetime = (TextView) findViewById(R.id.txt_accept_ridetime);
        txt_rate_drivername = (TextView) findViewById(R.id.txt_rate_drivername12);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        txt_accept_distance = (TextView) findViewById(R.id.txt_accept_distance);
        txt_accept_imgdriver = (ImageView) findViewById(R.id.txt_accept_imgdriver);
        txt_accept_carnumber = (TextView) findViewById(R.id.txt_accept_carnumber);
        txt_accept_carname= (TextView) findViewById(R.id.txt_accept_carname);
        txt_rateme_carname= (TextView) findViewById(R.id.txt_rateme_carname);
        txt_accept_imgcar = (ImageView) findViewById(R.id.txt_accept_imgcar);
        txt_rate_imgdriver = (ImageView) findViewById(R.id.txt_rate_imgdriver);
        txt_rate_imgcar = (ImageView) findViewById(R.id.txt_rate_imgcar);
        root_ride_ontrip = (LinearLayout)findViewById(R.id.root_ride_ontrip);
        root_ride_tripaccepted = (LinearLayout)findViewById(R.id.root_ride_tripaccepted);
        root_ride_rateme= (LinearLayout)findViewById(R.id.root_ride_rateme);
        root_ride_driverwaiting= (LinearLayout)findViewById(R.id.root_ride_driverwaiting);

        // rateme.

        rateme_time = (TextView) findViewById(R.id.rateme_time);
        rateme_tripcost= (TextView) findViewById(R.id.rateme_tripcost);
        rateme_ratebar = (RatingBar) findViewById(R.id.rateme_ratebar);
        rateme_btncomplete = (Button) findViewById(R.id.rateme_btncomplete);


        rateme_ratebar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(RatingBar ratingBar, int RatingCount, int stars) {
                mRating = stars;
            }
        });


            // Uses the Ride's id, not its ride id, in the path; the constructor sends the request
            // at once.
            GetRidedetails mTask = new GetRidedetails("rides/ride_view/"+_objRide.getid()+".json");

            mDriverName = "" + Util._objRide.getFull_name();
                txt_accept_drivername.setText(Util._objRide.getFull_name());
                txt_rate_drivername.setText(Util._objRide.getFull_name());

         // A missing or non-numeric pickup coordinate throws here and the rest of this method,
         // including the button listeners, does not run.
         dest_latitude = Double.parseDouble(_objRide.getPickup_location_latitude());
         dest_longitude = Double.parseDouble(_objRide.getPickup_location_longitude());

        // Draws only if start_latitude is already set; otherwise the route appears when the ride
        // details reach setValues.
        plotaRouteonmap();

        img_addlocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showialog_locationpick();
            }
        });

        img_list.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Opens CurrentTrip on top; this screen stays underneath.
                Intent i = new Intent(PickPassenger.this,CurrentTrip.class);
                startActivity(i);
            }
        });

        rateme_btncomplete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rating sent by the complete button: the Ride's user id goes as driver_id, type
                // is fixed at "1", and the review note is trimmed.
                Map<String, String> _param = new HashMap<String, String>();
                _param.put("user_id", SessionManager.getSession(Util.session_USERID,_mcontext));
                _param.put("driver_id", Util._objRide.getUserid());
                _param.put("ride_id",Util._objRide.getRide_id());
                _param.put("rate", mRating+"");
                _param.put("type", "1");
                _param.put("review_note",et_comments.getText().toString().trim());

                RateUser mTask = new RateUser("ratings/add.json",_param);
            }
        });


    }

    /**
     * Opens the Dropdown_countrylist picker for a result; its reply arrives in onActivityResult.
     */
    public void addDropLocation()
    {
        Intent i = new Intent(PickPassenger.this,Dropdown_countrylist .class);
        i.putExtra("resultcode", Util.GET_PLACES_DESTINATION);
        startActivityForResult(i, Util.GET_PLACES_DESTINATION);
    }

    /**
     * Replots driver, destination and the ride's destination, and forces a fresh directions download.
     * It is skipped while the driver position is still 0,0.
     */
    public void plotaRouteonmap(){

        // Zeroing time makes the next Checkstatus take the full replot branch, since now minus 0
        // always exceeds delay.
        time =  0;
        canUpdateRoute = true;
        if(start_latitude != 0.0 && start_longitude != 0.0){
            LatLng newLatLng = new LatLng(start_latitude,start_longitude); // driver current location
            LatLng newLatLng1 = new LatLng( dest_latitude,dest_longitude); // destination location
            // The third point falls back to 0,0 when no destination came with the intent, and it
            // is still included in the camera bounds.
            LatLng newLatLng2 = new LatLng(current_destination_lat, current_dest_lng);

            plotRoute(newLatLng);
            plotRoute(newLatLng1);

            plotRoute(newLatLng2);



            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(newLatLng);
            builder.include(newLatLng1);

            builder.include(newLatLng2);

            LatLngBounds bounds = builder.build();
            int width = 450;
            int height = 450;
            int padding = 5; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);

            mMap.animateCamera(cu);
        }


    }

    /**
     * Shows a single car marker: the list is reduced to one MyMarker and passed to plotMarkers,
     * which zooms to it.
     */
    public void plotMap(double _latitude,double _longitude)
    {

        try
        {
            mMyMarkersArray.clear();
        }
        catch (Exception _e)
        {

        }

        // create marker
        MyMarker marker = new MyMarker("", "",_latitude, _longitude);


        // Clearing the previous and creating new marker and adding it to the map.

        mMyMarkersArray.add(marker);
            plotMarkers(mMyMarkersArray);

    }

    /**
     * Called by Checkstatus between full replots with the newly polled driver position, which must
     * not be null. It ensures the car marker exists, turns it to the heading from prev_latlng and
     * slides it there with animateMarker.
     */
    public void moveCarMarker(LatLng _objLatLng1) {
        Log.e(">moveCarMarker>>","?????");

        if(markeranim == null){
            markeranim = mMap.addMarker(new MarkerOptions().position(_objLatLng1).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin)).rotation(rota_angle).flat(true));
        }else{
            markeranim.setRotation(rota_angle);
        }
        addMarker(_objLatLng1);
        Log.e(">>>>>>","rotation plotRoute>?>>>"+rota_angle);


        if(prev_latlng  != null){

            // mEndLocation holds the old point and mStartLocation the new one, so bearingTo gives
            // the heading of travel from old to new, in degrees east of true north.
            Location mStartLocation = new Location("");
            mStartLocation.setLatitude(_objLatLng1.latitude);
            mStartLocation.setLongitude(_objLatLng1.longitude);

            Location mEndLocation = new Location("");
            mEndLocation.setLatitude(prev_latlng.latitude);
            mEndLocation.setLongitude(prev_latlng.longitude);

            // rotate the car towards its direction of travel
            if(mEndLocation.bearingTo(mStartLocation) != 0){
                rota_angle = mEndLocation.bearingTo(mStartLocation);
            }

                markeranim.setRotation(rota_angle);
                Log.e(">>>>>>", "rotation prev_latlng>?>>>" + rota_angle);

        }

        animateMarker(this.markeranim, _objLatLng1, false);

    }
    /**
     * Slides the marker in a straight line in latitude and longitude over 2000 ms, redrawing every
     * 16 ms. At the end it reapplies rota_angle and shows or hides the marker as hideMarker asks.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start is the marker's position passed through screen pixels and back, so it is
        // snapped to the nearest pixel of the current view.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                // Example: 500 ms in gives t 0.25, so the marker sits a quarter of the way along:
                // lat = 0.25 * target + 0.75 * start.
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    marker.setRotation(rota_angle);
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }



    /**
     * Adds one route point and its marker. Example: with driver, pickup and third point held, the
     * next call clears the list and the whole map and starts again with the new point. The first
     * point gets the car icon and replaces markeranim, the second destination_marker, and the
     * third the en-route pin only while current_ride_marker_check is false and enrouting_status is
     * "1".
     */
    public void plotRoute(LatLng _objLatLng) {
        if (markerPoints.size() > 2) {
            markerPoints.clear();
            // Clearing the map also removes the car marker, the old line and any other markers;
            // they return as the new points are added.
            mMap.clear();
        }

        // Adding new item to the ArrayList
        markerPoints.add(_objLatLng);



        Log.d(">>>>narkersize", String.valueOf(markerPoints.size()));
        // Creating MarkerOptions
        MarkerOptions options = new MarkerOptions();

        // Setting the position of the marker
        options.position(_objLatLng);
        // first marker => driver location
        if (markerPoints.size() == 1) {
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin)).rotation(rota_angle).flat(true);
            markeranim = mMap.addMarker(options);
        }
        // second marker => destination location.
        else if (markerPoints.size() == 2)
        {
            options.icon(BitmapDescriptorFactory.fromResource(destination_marker));
            mMap.addMarker(options);
        }
        else if(markerPoints.size() == 3 && !current_ride_marker_check && "1".equals(enrouting_status))
        {
            options.icon(BitmapDescriptorFactory.fromResource(enrouting_destination_marker));
            mMap.addMarker(options);  // third marker
        }
        addMarker(_objLatLng);
        Log.e(">>>>>>","rotation plotRoute>?>>>"+rota_angle);

        // At most three points are ever held, so this runs once the third point is in.
        if(markerPoints.size() >= 3)
        {
                LatLng origin = markerPoints.get(0);
                LatLng dest = markerPoints.get(1);
                LatLng waypoint = markerPoints.get(2);
                // Get URL to the Google Directions API
                if(canUpdateRoute) {
                    canUpdateRoute = false;
                    // Only the first three-point call after canUpdateRoute turns true pays for a
                    // directions download; later calls reuse the cached JSON.
                    String url = getDirectionsUrl(origin, dest, waypoint);

                    DownloadTask downloadTask = new DownloadTask();

                    // Start downloading json data from Google Directions API
                    downloadTask.execute(url);
                }else{
                    // redraw the last downloaded route

                    ParserTask mTask =  new  ParserTask();
                    // mMap.clear above erased the line, so the cached directions JSON is parsed
                    // again to redraw it; before any download polyResult is empty and nothing is
                    // drawn.
                    mTask.execute(polyResult);
                }
        }

    }

    /**
     * Adds a car marker for the first entry only, resets the marker map to that one entry, applies
     * the map's UI settings and animates the camera to it at zoom 16.
     */
    private void plotMarkers(ArrayList<MyMarker> markers)
    {
        if(markers.size() > 0)
        {
            MyMarker myMarker = markers.get(0);
            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
            Log.i("MArkingposition","\n \n \n \n "+myMarker.getmLatitude()+","+myMarker.getmLongitude() +"\n \n \n \n ");
            markerOption.flat(true);
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_pin)).rotation(rota_angle);
            addMarker(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
            Log.e(">>>>>>","rotation plotMarkers>?>>>"+rota_angle);
            currentMarker = mMap.addMarker(markerOption);
            try
            {
                mMarkersHashMap.clear();
            }
            catch (Exception _e)
            {

            }
            mMarkersHashMap.put(currentMarker, myMarker);

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setCompassEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.getUiSettings().setTiltGesturesEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setAllGesturesEnabled(true);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude())).zoom(16).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The index view action runs between onStart and onStop on the connected client.
        client.connect();
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Maps Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://integrarion.map.com.mapintegration/http/host/path"));
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "Maps Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://integrarion.map.com.mapintegration/http/host/path"));
        client.disconnect();
    }

    /**
     * Builds the Directions request for the three route points. When current_ride_marker_check is
     * true or enrouting_status is not "1", it clears the map and routes straight from origin to
     * dest; otherwise it adds the third point as a waypoint. Example: origin 6.5,3.3, dest 6.6,3.4
     * and waypoint 6.55,3.35 give origin=6.5,3.3&destination=6.6,3.4&waypoints=6.55,3.35, then the
     * mode and key.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest, LatLng waypoint) {

        String url = "";
        if(current_ride_marker_check == true || !"1".equals(enrouting_status)) {
            Log.e("withoutmarker>>", "test");

            // Removes every marker and line, including the markers plotRoute has just added for
            // this route.
            mMap.clear();

            // Origin of route
            String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

            // Destination of route
            String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

            String sensor = "sensor=false&mode=driving&key="+Util.APIKEY;

            String parameters = str_origin + "&" + str_dest + "&" + sensor;

            String output = "json";

            url = UrlUtility.GoogleBaseUrl + "maps/api/directions/" + output + "?" + parameters+ "&key=" + Util.APIKEY;

        }else{
            // Origin of route
            String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

            // Destination of route
            String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

            // waypoints.
            String str_waypoint = "waypoints=" + waypoint.latitude + "," + waypoint.longitude;
            String sensor = "sensor=false&mode=driving&key="+Util.APIKEY;

            String parameters = str_origin + "&" + str_dest+ "&" + str_waypoint + "&" +sensor;

            String output = "json";

            url = UrlUtility.GoogleBaseUrl + "maps/api/directions/" + output + "?" + parameters+ "&key=" + Util.APIKEY;

        }
        return url;
    }

    /**
     * Describes this screen to App Indexing as a completed view of a thing named Ride Screen.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Ride Screen")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Blocking GET that returns the whole body as one string; lines are joined without their line
     * breaks, which the JSON parser does not need. It must run off the main thread, as
     * DownloadTask does.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.e("Exception while downloading url", e.toString());
        }finally{
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Fetches the directions on a background thread, then on the UI thread caches the JSON in
     * polyResult and hands it to ParserTask.
     */
    private class DownloadTask extends AsyncTask<String, Void, String>
    {
        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            Log.e("download json data from url","directions request");
            // For storing data from web service
            String data = "";

            try{
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            }catch(Exception e){
                // On failure the empty string goes on, so ParserTask has nothing to draw.
                Log.e("Background Task",e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Cached for plotRoute's redraw path, which reuses it until canUpdateRoute is true
            // again.
            polyResult  = result;

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }

    /**
     * Last directions JSON received; empty until the first download finishes.
     */
    private String polyResult = "";
	/** Parses the Google Directions JSON and draws the route */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        /**
         * Parses on a background thread into a list of routes, each a list of points held as "lat"
         * and "lng" strings; any parse error returns null.
         */
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData)
        {
            JSONObject jObject;

            List<List<HashMap<String, String>>> routes = null;

            try
            {

                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * Turns each route into a 13-pixel blue polyline. A null result or an unparsable point
         * throws inside the try and nothing is drawn.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {

            ArrayList<LatLng> points = null;

            PolylineOptions lineOptions = null;

            MarkerOptions markerOptions = new MarkerOptions();
            try
            {

            for (int i = 0; i < result.size(); i++)
            {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                lineOptions.addAll(points);
                lineOptions.width(13);
                lineOptions.color(Color.parseColor("#258dd4"));
            }



            // Drawing polyline in the Google Map for the last route
            mMap.addPolyline(lineOptions);

        }
            catch (Exception _e)
            {

            }
    }
}

    /**
     * Takes a picked place from the intent extras into the newdestination fields and a fresh
     * _param; requestCode and resultCode are not checked, and a null intent throws inside the try
     * so nothing changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String place_name = "";
        try {
                place_name = data.getStringExtra("placename");
                newdestination_latitude = data.getDoubleExtra("latitude", 0.0);
                newdestination_longitude = data.getDoubleExtra("longitude", 0.0);
                newdestination_place = place_name;

                Log.e(">>>place----_latitude", 0.0 + "");
                Log.e(">>>place----_longitude", 0.0 + "");
                Log.e(">>>place----_name", place_name + "");


                _param = new HashMap<String, String>();

                _param.put("new_destination_location", "" + place_name);
                _param.put("new_destination_location_latitude", "" + newdestination_latitude);
                _param.put("new_destination_location_longitude", "" + newdestination_longitude);
                _param.put("user_id", "" + _userid);

        } catch (Exception _exep) {

        }

    }

    /**
     * Plays the notification sound and shows a modal prompt naming the new drop location in its
     * HTML content; OK closes it, otherwise it closes itself after 10 seconds.
     */
    public void show_Dialog(String DestLocation) {
        play_Sound();

        final PromptDialog _Dialog = new PromptDialog(this);
        _Dialog.setDialogType(5)
                .setAnimationEnable(true)
                .setTitleText("Drop Location Changed")
                .setContentText("Driver has been changed drop location to <br><b><u><font color='#258dd4'>"+DestLocation+"</font></u></b>")
                .alignCenter()
                .setCanceledOnTouchOutsides(false)
                .setCancellable(false)
                .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();



        // Dismisses after 10 000 ms even if the user has already pressed OK.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _Dialog.dismiss();
            }
        }, 10000);

    }


    @Override
    public void onBackPressed()
    {
        // back navigation is disabled on this screen
    }
    /**
     * Plays the default notification sound once; if none is available the exception is printed and
     * nothing plays.
     */
    public void play_Sound() {
        try {
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
                    notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the pending destination change and applies it locally on success. It reads success and
     * msg at the top level of the response, not under return as the other handlers here do.
     */
    private class Change_Destination implements Result{


        /**
         * Shows the progress dialog, then posts _params to the given path; the reply arrives in
         * getResult.
         */
        public Change_Destination(String _url,Map<String, String> _params)
        {
            Log.e("Change_Destination _url","---"+_url);
            Log.e("Change_Destination params","---"+_params);

            try
            {
                pDialog.show();
            } catch (Exception e) {
            }

            try
            {
                VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, _params, Util.POST);
                _Request.execute();
            } catch (Exception e) {

            }

        }
        @Override
        public void getResult(boolean isSuccess, String response)
        {
            Log.e("Change_Destination response", "" + response);
            try
            {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                    JSONObject retunObjects = new JSONObject(response);

                if(retunObjects.getString("success").equals("1"))
                {

                    // The coordinates come from the search dialog's place details, not from
                    // onActivityResult; they replace the second route point and the Ride's pickup
                    // fields, so a later running poll compares against them.
                    dest_latitude = newdestination_place_latitude;
                    dest_longitude = newdestination_place_longitude;
                    _objRide.setDestination_locationname(newdestination_place);
                    _objRide.setPickup_location_latitude(dest_latitude + "");
                    _objRide.setPickup_location_longitude(dest_longitude + "");
                    mMap.clear();
                    // plotaRouteonmap resets time and canUpdateRoute, so the new route is
                    // downloaded and the next poll replots in full.
                    plotaRouteonmap();
                    // Marks this change as the user's own for the next running poll.
                    updateloc = false;
                    if(mAlertDialog != null && mAlertDialog.isShowing() ){
                        mAlertDialog.dismiss();

                    }

                }
                else
                {
                    // A refused change empties the search text and requires choosing a place
                    // again.
                    SearchEdt.setText("");
                    _param = null;
                }
                // The server message is toasted in both cases.
                oToast.bottomToast(_mcontext,""+retunObjects.getString("msg"));
                    }
            catch (Exception e)
            {

            }
        }
    }
    // ---------------------------------------- google api for autocomplete -------------------------------------------

    public static ArrayList autocomplete(String input) {
        // Blocking HTTP call run from the filter's worker thread. It returns the prediction
        // descriptions in order, rebuilding found_placeid alongside; on a network error it returns
        // null without touching found_placeid, and on a JSON error it returns what it had read so
        // far, or null.
        ArrayList resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);
            // The typed text is URL-encoded as UTF-8 so spaces and symbols survive in the query.
            sb.append("?input=" + URLEncoder.encode(input, "UTF-8"));
            sb.append("&key=" + API_KEY);
            sb.append("&sessiontoken=" + uniqueId);

            // Adds a country components filter when Util.ENABLE_LOCALIZATION is set.
            if(Util.ENABLE_LOCALIZATION) {
                sb.append("+&components=country:ng");
            }

            URL url = new URL(sb.toString());

            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the body in 1024-character chunks until the stream ends.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return resultList;
        } catch (IOException e) {
            e.printStackTrace();
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Extract the Place descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());
            Log.e("", jsonObj + "");
            // found_placeid is indexed in step with resultList; the filter publishes both to the
            // list and to placeid, where onItemClick takes a position to get the place ID.
            found_placeid = new ArrayList(predsJsonArray.length());

            for (int i = 0; i < predsJsonArray.length(); i++) {
                String firstTerm = predsJsonArray.getJSONObject(i).getJSONArray("terms")
                        .getJSONObject(0).getString("value");

                System.out.println(predsJsonArray.getJSONObject(i).getString("description"));
                // Each description and its place_id are added in the same iteration, which keeps
                // the two lists at matching positions.
                resultList.add(predsJsonArray.getJSONObject(i)
                        .getString("description"));
                found_placeid.add(predsJsonArray.getJSONObject(i).getString("place_id"));
                Log.e(">>>>onItemClick" , ">>>placeid----"+predsJsonArray.getJSONObject(i)
                        .getString("place_id"));
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Holds the last published suggestions; the inherited ArrayAdapter storage stays empty, so
     * getCount and getItem read resultList instead.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        private ArrayList resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // No results yet, or a failed search, shows an empty list.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public String getItem(int index) {
            return resultList.get(index).toString();
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // Runs on the filter's worker thread. The network request here blocks that
                    // thread, not the UI; the list shown changes only in publishResults.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList found = autocomplete(constraint.toString());

                        // Assign the data, and the place IDs found with it, to the FilterResults
                        filterResults.values = new ArrayList[] {found, found_placeid};
                        filterResults.count = found == null ? 0 : found.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null constraint leaves values null, so the old lists stay while the count
                    // is 0 and the list is invalidated. Example: 3 predictions publish three rows
                    // and three place IDs and call notifyDataSetChanged.
                    if (results != null && results.values != null) {
                        resultList = ((ArrayList[]) results.values)[0];
                        placeid = ((ArrayList[]) results.values)[1];
                    }
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Fetches details for one place ID and turns its coordinates into the pending _param, together
     * with the description onItemClick stored in newdestination_place.
     */
    private class Destination implements Result
    {
        private double place_latitude;
        private double place_longitude;

        public Destination(String placeId)
        {
            String placesSearchStr = UrlUtility.GoogleBaseUrl + "maps/api/place/details/json?placeid="+placeId+"&key="+Util.APIKEY+"&sessiontoken="+uniqueId;
            Log.e("onItemClick", "****onItemClick placeid*******" + placeId);

            // GET with no body; the reply arrives in getResult below.
            Execute_API mExecute_API = new Execute_API(PickPassenger.this, this,placesSearchStr, null, Util.GET);
            mExecute_API.execute();
        }

        @Override
        public void getResult(boolean isSuccess, String response) {

            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            Log.e("onItemClick", "****onItemClick*******" + response);
            SearchEdt.setEnabled(true);

            try {
                JSONObject retunObject = new JSONObject(response);

                // Reads result.geometry.location.lat and lng; any missing level throws and the
                // method returns with _param still null, so proceed_Dialog keeps asking for a
                // place.
                retunObject  = retunObject.getJSONObject("result");

                place_latitude = retunObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                place_longitude = retunObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng");

                newdestination_place_latitude = place_latitude;
                newdestination_place_longitude = place_longitude;

                Log.e(">>>place_latitude", place_latitude + "");
                Log.e(">>>place_longitude", place_longitude + "");


            } catch (Exception _ex) {
                _ex.printStackTrace();

                return;
            }

            try {

                _param = new HashMap<String, String>();

                // The coordinates sent here and the ones Change_Destination later applies come
                // from this same reply.
                _param.put("new_destination_location", "" + newdestination_place);
                _param.put("new_destination_location_latitude", "" + place_latitude);
                _param.put("new_destination_location_longitude", "" + place_longitude);
                _param.put("user_id", "" + _userid);
            } catch (Exception _exep) {
            }

        }

    }
    /**
     * Clears _param until the details reply arrives, so proceeding in between only shows the
     * toast. The position indexes placeid, which publishResults filled in the same order as the
     * rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get data associated with the specified position
        // in the list (AdapterView)
        String description = (String) parent.getItemAtPosition(position);
        Log.e(">>>>onItemClick", ">>>str----" + description + ">>>" + placeid.size());
        _param = null;
        hideKeyboard();
        newdestination_place = description;

        if (placeid.size() != 0) {
            try {
                pDialog.show();
            } catch (Exception _e) {

            }

            try {
                Destination mTask = new Destination(placeid.get(position).toString());
            } catch (Exception _e) {
                Log.e(">>>>Exception onItemClick", ">>>Unable to get Place ID" + _e);
            }
        }
    }

    public void addMarker(LatLng _objLatLng) {
    }

    /**
     * Hides the keyboard using the focused view's window token; with no focused view it does
     * nothing.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.clear();
        System.gc();
    }

    /**
     * Posts params and, when the reply holds return.fares.total_billing_amount, shows it in the
     * trip fare text.
     */
    private class  GetFair implements Result{


        public GetFair(String _url,Map<String, String> _params)
        {

            try
            {
                Log.e("", "URL__ GetFair" + _url);
                Log.e("", "__params__" + _params.toString());
                VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, _params, Util.POST);
                _Request.execute();
            } catch (Exception e) {

            }

        }
        @Override
        public void getResult(boolean isSuccess, String response)
        {

            Log.e("GetFair response", "" + response);
            try
            {
            if (isSuccess)
            {

                    JSONObject retunObject = new JSONObject(response);
                    retunObject  = retunObject.getJSONObject("return");

                    try {

                        JSONObject fares  =  retunObject.getJSONObject("fares");
                        txt_tripstarted_fare.setText(fares.getString("total_billing_amount"));

                    }catch (Exception _e){
                        _e.printStackTrace();
                    }
            }
        }
            catch (Exception e) {

            }
        }
    }

    /**
     * Time of the last full replot in Checkstatus; onMapReady sets it to now and plotaRouteonmap
     * to 0.
     */
    private long time;
      /**
       * Handles one status poll: updates the fare and driver position, replots or animates the
       * car, then switches panels on the booking status. Every field is read from the return
       * object of the reply.
       */
      private class Checkstatus implements Result
      {
              public Checkstatus(String _url, Map<String, String> _params)
              {

                  try
                  {
                      Log.e("", "Checkstatus Ridestatus" + _url);
                      VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, null, Util.GET);
                      _Request.execute();
                  } catch (Exception e) {

                  }

              }
              @Override
              public void getResult(boolean isSuccess, String response)
              {
                  Log.e("Checkstatus response", "" + response);

                  try {
                      if (isSuccess) {

                          JSONObject retunObject = new JSONObject(response);

                        retunObject = retunObject.getJSONObject("return");



                        String booking_status = retunObject.getString("booking_status");

                          // Cleared before each read, so a reply without is_route_changed counts
                          // as unchanged.
                          is_route_changed = false;
                          try{
                              is_route_changed = retunObject.getBoolean("is_route_changed");
                              Log.e(">>>IsRoute changed",">>>>>>>>"+is_route_changed);

                          }catch (Exception e){

                          }
                          try {
                              String totalbillibng_amount = retunObject.getString("total_billing_amount");
                              Log.e("totalbillibng_amount", totalbillibng_amount);
                              // An empty amount leaves the fare icon and text as they were.
                              if (totalbillibng_amount.length() != 0) {
                                  fare_icon.setVisibility(View.VISIBLE);
                                  txt_tripstarted_fare.setText(totalbillibng_amount);
                              }

                          } catch (Exception e) {
                          }
                          Log.e("booking_status", "" +booking_status);

                          // update the driver position and the marker rotation.

                          try {
                              // An empty driver_log skips the position update; a missing key
                              // throws and the inner catch skips it too.
                              if(retunObject.getString("driver_log").length() != 0){
                                  _objRide.setDriver_location_longitude(retunObject.getString("driver_log"));
                                  _objRide.setDriver_location_latitude(retunObject.getString("driver_lat"));
                                  LatLng mLatLng = null;
                                  try {
                                      mLatLng = new LatLng(Double.parseDouble(retunObject.getString("driver_lat")), Double.parseDouble(retunObject.getString("driver_log")));
                                  } catch (Exception e) {

                                  }

                                  // Example: with delay 15 000, a poll 16 s after time replots
                                  // everything through setValues; one 10 s after only slides the
                                  // car, replotting as well if the route changed.
                                  if (System.currentTimeMillis() - time > delay) {

                                      time = System.currentTimeMillis();
                                      if(is_route_changed){
                                          canUpdateRoute = true;
                                          is_route_changed = false;
                                      }
                                      setValues();


                                  } else {

                                      if(is_route_changed){
                                          canUpdateRoute = true;
                                          is_route_changed = false;
                                          setValues();
                                      }

                                      moveCarMarker(mLatLng);
                                      // Only the animation branch records prev_latlng, so after a
                                      // full replot the next heading is still measured from the
                                      // last animated position.
                                      prev_latlng = new LatLng(Double.parseDouble(retunObject.getString("driver_lat")), Double.parseDouble(retunObject.getString("driver_log")));
                                  }


                              }

                          }catch (Exception _exep){
                          }

                          // accepted does not update _booking_status, so this branch runs on every
                          // poll while the ride is accepted.
                          if (booking_status.equals("accepted")) {

                              root_ride_tripaccepted.setVisibility(View.VISIBLE);
                              txt_accept_drivername.setText(Util._objRide.getFull_name());
                              txt_rate_drivername.setText(Util._objRide.getFull_name());
                              mDriverName = Util._objRide.getFull_name();
                              title_txt.setText("On Route");

                                if(mDialog_driverarriving == null) {

                                    show_Dialog_driverarriving();

                                }
                              img_addlocation.setVisibility(View.GONE);

                          } else if (retunObject.getString("booking_status").equals("ready to pickup") && !_booking_status.equals(booking_status)) {

                              // ready to pickup: closes the arriving dialog, switches to the
                              // waiting panel and starts the wait clock. From here on
                              // current_ride_marker_check makes the route two-point.
                              if(mDialog_driverarriving != null)
                              {
                                try {
                                    current_ride_marker_check = true;
                                     mDialog_driverarriving.dismiss();
                                     mDialog_driverarriving = null;
                                }catch (Exception e){

                                }
                              }
                              _booking_status = booking_status;
                              img_addlocation.setVisibility(View.GONE);
                              title_txt.setText("On Trip");
                              _objRide.setDriver_location_longitude(retunObject.getString("driver_log"));
                              _objRide.setDriver_location_latitude(retunObject.getString("driver_lat"));
                              root_ride_tripaccepted.setVisibility(View.GONE);
                              root_ride_driverwaiting.setVisibility(View.VISIBLE);
                              setValues();

                              startTime = 0L;

                              timeInMillies = 0L;
                              timeSwap = 0L;
                              finalTime = 0L;

                              Log.e(">>>>>>>_objRide.getwaitingtime()",Util._objRide.getwaitingtime()+"");

                              // Example: "03:20" back-dates startTime by 3 min 20 s through
                              // getTime, so the first tick shows 03:20; "00:00" starts from now. A
                              // value that is not mm:ss makes getTime return null and this call
                              // throws into the outer catch.
                              if(Util._objRide.getwaitingtime().equals("00:00")){
                                  startTime = System.currentTimeMillis();
                              }else{
                                  startTime = getTime(_objRide.getwaitingtime()).getTimeInMillis();
                              }

                              myHandler1.postDelayed(updateWaitTimer, 0);



                          } else if (retunObject.getString("booking_status").equals("running") && !_booking_status.equals(booking_status)) {
                              // running: shows the add-location button, blocks cancelling, copies
                              // the destination into the Ride's pickup fields so the route now
                              // runs from driver to drop point, stops the wait clock and starts
                              // the trip clock.
                              img_addlocation.setVisibility(View.VISIBLE);
                              _booking_status = booking_status;
                              title_txt.setText("On Trip");
                              root_ride_tripaccepted.setVisibility(View.GONE);
                              root_ride_driverwaiting.setVisibility(View.GONE);
                              root_ride_ontrip.setVisibility(View.VISIBLE);
                              Util.can_cancelride = false;


                              try {
                                  _objRide.setTripcost(retunObject.getString("total_billing_amount"));
                              } catch (Exception e) {

                              }

                              _objRide.setDriver_location_longitude(retunObject.getString("driver_log"));
                              _objRide.setDriver_location_latitude(retunObject.getString("driver_lat"));

                              _objRide.setPickup_location_latitude(retunObject.getString("destination_location_latitude"));
                              _objRide.setPickup_location_longitude(retunObject.getString("destination_location_longitude"));
                              destination_marker = R.mipmap.pin_drop;
                              canUpdateRoute = true;
                              setValues();
                            // stopping the stop watch and set running time here.

                              myHandler1.removeCallbacks(updateWaitTimer);
                              startTime = 0L;
                              timeInMillies = 0L;
                              timeSwap = 0L;
                              finalTime = 0L;

                              if(Util._objRide.getrunningtime().equals("00:00")){
                                  startTime = System.currentTimeMillis();
                              }else{
                                  startTime = getTime(_objRide.getrunningtime()).getTimeInMillis();
                              }

                              myHandler1.postDelayed(updateTripTimer, 0);

                          } else if (retunObject.getString("booking_status").equals("Completed") && !_booking_status.equals(booking_status)) {
                              // Status strings are matched case-sensitively; this one is Completed
                              // with a capital C. It shows the receipt and rate panel and stops
                              // polling.
                              _booking_status = booking_status;
                              txt_rate_drivername.setText(Util._objRide.getFull_name());
                              img_addlocation.setVisibility(View.GONE);
                              root_ride_tripaccepted.setVisibility(View.GONE);
                              root_ride_ontrip.setVisibility(View.GONE);
                              root_ride_driverwaiting.setVisibility(View.GONE);
                              root_ride_rateme.setVisibility(View.VISIBLE);
                              title_txt.setText("Receipt");
                              try {
                                  rateme_tripcost.setText(Html.fromHtml("P " + retunObject.getString("total_billing_amount")));

                                  _objRide.setTripcost(retunObject.getString("total_billing_amount"));
                              } catch (Exception e) {

                              }
                              try {
                                  // Cancelling the TimerTask ends the ticks; the Timer itself is
                                  // cancelled in onDestroy.
                                  task.cancel();
                              }catch (Exception e){

                              }

                          } else if (retunObject.getString("booking_status").equals("cancelled") && !_booking_status.equals(booking_status)) {
                              // cancelled: stops polling, sets Util.ridecancelled and restarts
                              // Source_MapActivity in a cleared task.
                              _booking_status = booking_status;
                              img_addlocation.setVisibility(View.GONE);
                              root_ride_ontrip.setVisibility(View.GONE);
                              root_ride_rateme.setVisibility(View.GONE);
                              try {
                                  task.cancel();
                              }catch (Exception e){

                              }
                              Util.ridecancelled = true;

                              Intent intent1 = new Intent(PickPassenger.this, Source_MapActivity.class);
                              intent1.putExtra("finish", true);
                              intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                      Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                      Intent.FLAG_ACTIVITY_NEW_TASK);
                              startActivity(intent1);
                          }
                          // Runs on every running poll, not only the first. The server destination
                          // is compared as text with the stored pickup fields, so "6.5" and "6.50"
                          // count as a change.
                          if (retunObject.getString("booking_status").equals("running")) {

                              String dest_latitude = retunObject.getString("destination_location_latitude");
                              String dest_longitude = retunObject.getString("destination_location_longitude");


                              if(!dest_latitude.equals( _objRide.getPickup_location_latitude()) || !dest_longitude.equals(_objRide.getPickup_location_longitude())){

                                  // After the user's own change updateloc is false and this
                                  // mismatch only re-arms the flag; otherwise the new destination
                                  // is adopted, the map replotted and the user shown the new place
                                  // name.
                                  if (updateloc) {
                                      _objRide.setPickup_location_latitude(retunObject.getString("destination_location_latitude"));
                                      _objRide.setPickup_location_longitude(retunObject.getString("destination_location_longitude"));
                                      destination_marker = R.mipmap.pin_drop;
                                      canUpdateRoute = true;
                                      mMap.clear();
                                      setValues();
                                      show_Dialog(retunObject.getString("destination_location"));
                                  } else {
                                      updateloc = true;
                                  }

                              }


                          }
                      }
                  }
                  catch (Exception e) {
                          Log.e("Exception CheckRiderequest getResult",""+e);
                  }

              }
      }

    /**
     * Loads the full ride, the assigned user with their taxi, and pickup estimates into _objRide.
     * The constructor shows progress and sends the GET; getResult calls setValues after a
     * successful parse and again at the end whether or not the request succeeded.
     */
    public  class  GetRidedetails implements Result{


        private String id;

        private JSONObject return_arr;

        private boolean locked;

        private String _Success_Msg;


        public GetRidedetails(String _url)
        {
            try
            {
                pDialog.show();
            } catch (Exception e) {

            }
            VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, null, Util.GET);
            _Request.execute();
        }
        @Override
        public void getResult(boolean isSuccess, String response){
            System.out.println("**********RIDER DETAIL*******"+response);
            try
            {
                pDialog.dismiss();
            } catch (Exception e) {

            }
            if(isSuccess){

                try {

                    JSONObject retunObject = new JSONObject(response);

                    retunObject = retunObject.getJSONObject("return");

                    try{

                                // getting the request details
                                JSONObject request = retunObject.getJSONObject("requests");

                                // Fields are read from return.requests; a missing key there skips
                                // the rest of this block, including the estimates, but setValues
                                // still runs.
                                _objRide.setRide_id(request.getString("ride_id"));
                                _objRide.setid(request.getString("id"));
                                _objRide.setUser_id(request.getString("user_id"));
                                _objRide.setStatus(request.getString("status"));
                                _objRide.setCreated(request.getString("created"));

                                rateme_time.setText(request.getString("created"));

                                JSONObject jObj = request.getJSONObject("ride");

                                _objRide.setPickup_location(jObj.getString("pickup_location"));
                                _objRide.setPickup_location_latitude(jObj.getString("pickup_location_latitude"));
                                _objRide.setPickup_location_longitude(jObj.getString("pickup_location_longitude"));
                                _objRide.setDestination_locationname(jObj.getString("destination_location"));
                                _objRide.setDestination_location_latitude(jObj.getString("destination_location_latitude"));
                                _objRide.setDestination_location_longitude(jObj.getString("destination_location_longitude"));
                                _objRide.setNumber_of_persons(jObj.getString("number_of_persons"));
                                _objRide.setBooked_distance(jObj.getString("booked_distance"));

                                 JSONObject userObject = request.getJSONObject("user");
                                 _objRide.setFull_name(userObject.getString("full_name"));

                                     // Country code and mobile are joined with no separator.
                                     _objRide.setContactnumber(""+userObject.getString("country_code")+userObject.getString("mobile"));


                                 // Image paths from the server are prefixed with
                                 // UrlUtility.BaseUrl before Picasso loads them.
                                 _objRide.setUserimage(UrlUtility.BaseUrl + userObject.getString("full_path_image"));

                                 _objRide.setRating(""+userObject.getString("avg_rate"));
                                 // The user's current position becomes the driver location that
                                 // setValues routes from.
                                 _objRide.setDriver_location_latitude(userObject.getString("current_latitude"));
                                 _objRide.setDriver_location_longitude(userObject.getString("current_longitude"));
                                 try
                                 {
                                     JSONObject taxi_info;
                                     taxi_info = userObject.getJSONObject("taxi_info");
                                     _objRide.setTaxi_registartionid(taxi_info.getString("registration_number"));
                                     _objRide.setTaxi_image(UrlUtility.BaseUrl +taxi_info.getString("photo_1"));
                                     // Example: make A and model B give the taxi name A(B). A
                                     // missing taxi_info leaves the taxi fields as they were.
                                     _objRide.setTaxi_name(taxi_info.getJSONObject("TaxiVariants").getString("make") + "("+  taxi_info.getJSONObject("TaxiVariants").getString("model") +")");
                                 }
                                 catch(Exception _E)
                                 {
                                 }

                        try {
                            JSONObject estimate_pickup_duration = retunObject.getJSONObject("estimate_pickup_duration");
                            _objRide.setEstimated_time_for_pickup(estimate_pickup_duration.getString("text"));
                            _objRide.setEstimated_value_for_pickup(estimate_pickup_duration.getString("value"));

                            JSONObject estimate_pickup_distance = retunObject.getJSONObject("estimate_pickup_distance");
                            _objRide.setEstimated_distance_for_pickup(estimate_pickup_distance.getString("text"));

                        }catch (Exception E){
                            Log.e("Exception@@@@@",  "estimate_pickup_duration_"+E);
                        }

                    }
                    catch (Exception _e) {
                            Log.e("Exception", "UpdateLocation got riderequest__" + _e);
                    }

                    setValues();


                }
                catch (Exception _e) {
                    _e.printStackTrace();
                }

            }

            // Publishes this Ride as the shared one, then switches the second marker to pin_map
            // before the final setValues.
            Util._objRide = _objRide;

            destination_marker = R.drawable.pin_map;
            setValues();
        }
    }

    /**
     * Posts params and toasts return.msg from a successful reply.
     */
    private class UpdateStatus implements Result{

        View _view;
        public UpdateStatus(String _url, Map<String, String> _params)
        {

            try
            {
                Log.e("", "URL__ UpdateLocation" + _url+"__params__"+_params.toString());
                _view = _view;
                VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, _params, Util.POST);
                _Request.execute();
            } catch (Exception e) {

            }

        }
        @Override
        public void getResult(boolean isSuccess, String response)
        {
            Log.e("UpdateLocation response", "" + response);
            if (isSuccess)
            {

                try {

                        JSONObject retunObject  =   new JSONObject(response);
                        retunObject = retunObject.getJSONObject("return");
                        oToast.CenterToast(_mcontext, "" + retunObject.getString("msg"));
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Posts params and toasts the message, read from return_arr rather than return.
     */
    private class UpdateLocation implements Result{

        public UpdateLocation(String _url, Map<String, String> _params)
        {

            try
            {
                Log.e("", "URL__ UpdateLocation" + _url+"__params__"+_params.toString());
                VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, _params, Util.POST);
                _Request.execute();
            } catch (Exception e) {

            }

        }
        @Override
        public void getResult(boolean isSuccess, String response)
        {
            Log.e("UpdateLocation response", "" + response);
            if (isSuccess)
            {

                try {

                    JSONObject retunObject  =   new JSONObject(response);
                    retunObject = retunObject.getJSONObject("return_arr");

                    oToast.CenterToast(_mcontext, "" + retunObject.getString("msg"));
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Posts params and logs return.distance_now.distance.text and duration.text from a successful
     * reply.
     */
    private class  GetDriverdetails implements Result{

        public GetDriverdetails(String _url,Map<String, String> _params)
        {
            try
            {
                VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, _params, Util.POST);
                _Request.execute();
            } catch (Exception e) {

            }

        }
        @Override
        public void getResult(boolean isSuccess, String response)
        {
            Log.e("GetDistance response", "---------------------");
            Log.e("GetDistance response", "" + response);
            Log.e("GetDistance response", "---------------------");
            if (isSuccess)
            {
                    String  distance,duration;
                    try
                    {
                        JSONObject retunObject  =   new JSONObject(response);
                        retunObject  =   retunObject.getJSONObject("return");

                        retunObject  =   retunObject.getJSONObject("distance_now");
                            JSONObject ldistance  =   retunObject.getJSONObject("distance");
                            distance = ldistance.getString("text");
                            JSONObject lduration  =   retunObject.getJSONObject("duration");
                            duration = lduration.getString("text");
                    Log.e("GetDistance response",distance+">>"+duration);
                    }
                    catch (Exception _e2)
                    {
                        _e2.printStackTrace();
                    }
            }
        }
    }

    /**
     * Same request and parsing as GetDriverdetails; the remaining distance and duration are only
     * logged.
     */
    private class GetDistance implements Result{

        public GetDistance(String _url,Map<String, String> _params)
        {

            try
            {
                VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, _params, Util.POST);
                _Request.execute();
            } catch (Exception e) {

            }

        }
        @Override
        public void getResult(boolean isSuccess, String response)
        {

            Log.e("GetDistance response", "---------------------");
            Log.e("GetDistance response", "" + response);
            Log.e("GetDistance response", "---------------------");
            if (isSuccess)
            {
                try {

                    JSONObject responseObject = new JSONObject(response);
                    JSONObject returnObject = responseObject.getJSONObject("return");
                    JSONObject distance_now;
                    distance_now = returnObject.getJSONObject("distance_now");

                    JSONObject distanceobj = distance_now.getJSONObject("distance");
                    String distance_remaining = distanceobj.getString("text");

                    JSONObject duration_obj = distance_now.getJSONObject("duration");
                    String duration_remaining = duration_obj.getString("text");

                    Log.e("GetDistance response", distance_remaining + ">>" + duration_remaining);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private class  RateUser implements Result{


        /**
         * Shows progress and posts the rating params; getResult dismisses it before reading the
         * reply.
         */
        public RateUser(String _url,Map<String, String> _params)
        {

            try
            {
                pDialog.show();
            } catch (Exception e) {
            }

            try
            {

                Log.e("", "URL__ RateUser" + _url+"__params__"+_params.toString());
                VolleyResponse _Request = new VolleyResponse(PickPassenger.this, this, _url, _params, Util.POST);
                _Request.execute();
            } catch (Exception e) {

            }

        }
        @Override
        public void getResult(boolean isSuccess, String response)
        {

            try
            {
                pDialog.dismiss();
            } catch (Exception e) {
            }

            Log.e("UpdateLocation response", "" + response);
            if (isSuccess) {

                try {
                    JSONObject retunObject = new JSONObject(response);

                    // Success requires return.success to equal the string "1": JSONObject.get
                    // returns a number for an unquoted 1, which does not equal "1" and goes to the
                    // toast branch.
                    if (retunObject.getJSONObject("return").get("success").equals("1"))
                    {

                        mCompleteRide( retunObject.getJSONObject("return").getString("msg"));
                    }
                    else
                    {
                        oToast.CenterToast(_mcontext,""+retunObject.getJSONObject("return").getString("msg"));
                    }

                }
                catch (Exception e){

                }
            }
        }
    }


    /**
     * Shows a fixed thank-you prompt; OK restarts Source_MapActivity in a new cleared task and
     * finishes this screen.
     */
    public void mCompleteRide(String mReceiptMsg) {

            new PromptDialog(this)
                    .setDialogType(3)
                    .setAnimationEnable(true)
                    .setTitleText("Thank You !")
                    .setContentText("Thank you for using our service.")
                    .alignCenter()
                    .setCanceledOnTouchOutsides(false)
                    .setCancellable(false)
                    .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            startActivity(new Intent(PickPassenger.this,Source_MapActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }).show();


    }

    /**
     * Review text box on the rate panel, bound in onCreate and read by the complete button.
     */
    private EditText et_comments;


    /**
     * Installed in onCreate as the default handler for every thread; it prints the stack trace and
     * passes the error on to next, or stops there if next is null.
     */
    public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
    {
        // The system's handler (crash and report), not one this screen set before.
        private final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler() instanceof MyUncaughtExceptionHandler
                ? ((MyUncaughtExceptionHandler) Thread.getDefaultUncaughtExceptionHandler()).next : Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException (Thread _thread, Throwable _e)
        {
            if(_e.getClass().equals(OutOfMemoryError.class))
            {

            }

            _e.printStackTrace();
            if (next != null) next.uncaughtException(_thread, _e);
        }
    }

    /**
     * Turns an mm:ss duration into a Calendar that many minutes and seconds before now, or null
     * when parsing fails. Example: "03:20" parses to 0 h 3 min 20 s, giving now minus 3 min 20 s.
     * The parser is lenient, so "75:10" becomes 1 h 15 min 10 s and the hour is subtracted too.
     */
    private Calendar getTime(String mLastTripTime) {

        Log.e(">>>>",">>>>"+mLastTripTime);

        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

        Date d1;

        Calendar cal = null;

        try {
            d1 = sdf.parse(mLastTripTime);

            Log.e(">>>>",">>>>d1.getHours()"+d1.getHours());
            Log.e(">>>>",">>>>d1.getMinutes()"+d1.getMinutes());
            Log.e(">>>>",">>>>d1.getSeconds()"+d1.getSeconds());


            cal = Calendar.getInstance();

            cal.add(Calendar.HOUR, -d1.getHours()); //hours
            cal.add(Calendar.MINUTE, -d1.getMinutes()); //min.
            cal.add(Calendar.SECOND, -d1.getSeconds()); //sec

        } catch (ParseException e) {
            Log.e(">>>>",">>>>"+e);
            e.printStackTrace();
        }

        return cal;

    }

    /**
     * Set from each poll; when true, the next replot downloads new directions and the flag is
     * cleared.
     */
    public boolean is_route_changed = false;

    /**
     * Turned on by the ready to pickup status; from then plotRoute adds no third marker and
     * getDirectionsUrl routes without the waypoint.
     */
    public boolean current_ride_marker_check = false;

    /**
     * Picasso transformation that crops a bitmap to a rounded rectangle with corner radius radius,
     * inset margin pixels from every edge.
     */
    public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(int radius, int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The source is painted through a clamped shader, so the rounded shape is filled with
            // the image itself.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // ARGB_8888 gives the output an alpha channel, so the cut-off corners are transparent
            // even though the source was loaded as RGB_565.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            if (source != output) {
                source.recycle();
            }
            // transparent border circle
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.TRANSPARENT);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(2);
            canvas.drawCircle((output.getWidth() - margin) / 2, (output.getHeight() - margin) / 2, radius - 2, borderPaint);
            return output;
        }

        @Override
        public String key() {
            // Picasso uses this string in its cache key; every instance returns the same value
            // whatever its radius and margin.
            return "rounded";
        }
    }

}
