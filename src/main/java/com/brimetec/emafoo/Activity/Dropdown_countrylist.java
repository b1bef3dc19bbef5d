/*
 * Lets the user type a place, shows live suggestions from the Places autocomplete endpoint, and on
 * a pick looks up that place's coordinates before returning them to the caller. Typing drives the
 * adapter's Filter, which calls autocomplete on a background thread. autocomplete fills the static
 * placeid list so its indexes match the descriptions it returns, and publishResults copies both
 * lists into the adapter. A click reads the description and the id at the same position, stores
 * them in Util and the result intent, and starts a Destination lookup, whose callback adds the
 * coordinates, sets the result and finishes.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.Execute_API;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity Description: Place search with Google Places autocomplete,
 * returns the chosen place name, id and coordinates to the caller.
 */
public class Dropdown_countrylist extends AppCompatActivity implements AdapterView.OnItemClickListener {


    ImageView chooseImg;


    private Dialog pDialog;
    /**
     * Result intent that gathers extras in two steps: placename and placeid on the click, then
     * latitude and longitude when the details response arrives.
     */
    private Intent intent;
    /**
     * Read from the caller's "resultcode" extra and passed back unchanged as the result code; it
     * stays 0 when the activity starts without extras, because the failing read is caught.
     */
    private int result_code = 0;

    /**
     * Joined with the two suffixes below, the request path becomes base +
     * "maps/api/place/autocomplete/json".
     */
    private static final String PLACES_API_BASE = UrlUtility.GoogleBaseUrl + "maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    private static final String API_KEY = Util.APIKEY;
    /**
     * Holds the place_id of each suggestion, index-aligned with the list returned by the last
     * autocomplete call; the adapter keeps the ids of the suggestions it shows, for the click.
     */
    private static ArrayList placeid = new ArrayList();

    //initialize the value for Autocomplete
    static String uniqueId = "123";


    private TextView txtcancel;
    private TextView Submit;
    private AutoCompleteTextView SearchEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_dropdown_country_namelist);

        } catch (Exception e) {
        }
        View v = View.inflate(getApplicationContext(), R.layout.progress_bar, null);
        // Spinner dialog shown only while Destination's details request runs; it must exist before
        // any click creates a Destination.
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(v);

        try {
            View root = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }


        try {
            Bundle bundle = getIntent().getExtras();
            result_code = bundle.getInt("resultcode");
        } catch (Exception e) {
        }

        // Each opening of the screen gets a fresh session token, and the same token goes on every
        // autocomplete request and on the final details request, tying them into one Places
        // session.
        try {
            //initialize the value for Autocomplete
            uniqueId = UUID.randomUUID().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent = new Intent();

        txtcancel = (TextView) findViewById(R.id.txtcancel);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //show the keyboard when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        SearchEdt = (AutoCompleteTextView) findViewById(R.id.down_EdtTxt);
        // A threshold of 1 starts filtering, and so a network request, from the first typed
        // character.
        SearchEdt.setThreshold(1);
        SearchEdt.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.include_textview));
        SearchEdt.setOnItemClickListener(this);

        Log.e("result_code", "result_code>>" + result_code);

        try {
            // Only the hint depends on the request code; any other code keeps the hint from the
            // layout.
            if (result_code == Util.GET_PLACES_DESTINATION) {
                SearchEdt.setHint("Destination Location");
            }
            if (result_code == Util.GET_PLACES_DESTINATION_Fare) {

                SearchEdt.setHint("Destination Location");
            } else if (result_code == Util.GET_PLACES_SOURCE) {
                SearchEdt.setHint("PickUp  Location");

            }
        } catch (Exception e) {
        }

        txtcancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Dropdown_countrylist.this.finish();
                // Called after finish so the closing uses the fade animations instead of the
                // default transition.
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);

            }
        });


    }


    /**
     * Auto complete function
     */
    public static ArrayList autocomplete(String input) {
        // Stays null unless the response parses far enough to hold a predictions array;
        // performFiltering turns a null into a count of 0.
        ArrayList resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE
                    + OUT_JSON);
            Log.e("**********", "-------->" + sb.toString());
            // The input is URL-encoded as UTF-8 so spaces and symbols cannot break the query
            // string, e.g. "Main St" becomes "Main+St".
            sb.append("?input=" + URLEncoder.encode(input, "UTF-8"));
            sb.append("&key=" + API_KEY);
            sb.append("&sessiontoken=" + uniqueId);


            // When localization is enabled, the components filter limits suggestions to a single
            // country.
            if (Util.ENABLE_LOCALIZATION) {
                sb.append("&components=country:ng");
            }

            Log.e(">>>", ">>Isnull??" + (Util.myLocation != null));

            // With a known location, results are biased toward a 50000 metre (50 km) circle around
            // it; without one the query carries no location at all.
            if (Util.myLocation != null) {
                sb.append("&location=" + Util.myLocation.latitude + "," + Util.myLocation.longitude);
                sb.append("&radius=50000");
            }

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // Reads in 1024-char chunks until read returns -1 at end of stream, appending only the
            // read count each time because the last chunk may not fill the buffer.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // If parsing fails, resultList is returned as far as it got: null when predictions is
        // missing, or a partial list when one entry lacks a field.
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());


            Log.e("", "" + jsonObj.toString());
            // Replaced rather than cleared, so a list already handed to an adapter keeps its
            // contents; filling it in the same loop as resultList keeps index i of both lists on
            // the same prediction.
            placeid = new ArrayList(predsJsonArray.length());

            for (int i = 0; i < predsJsonArray.length(); i++) {
                Log.e(">>>", ">>" + predsJsonArray.getJSONObject(i));
                predsJsonArray.getJSONObject(i).getJSONArray("terms").getJSONObject(0).getString("value");
                System.out.println(predsJsonArray.getJSONObject(i).getString("description"));
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                placeid.add(predsJsonArray.getJSONObject(i).getString("place_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Adapter whose items come only from the network filter, not from ArrayAdapter's own list;
     * resultList and resultIds are swapped together on the UI thread so a clicked position indexes
     * both.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        private ArrayList resultList;
        private ArrayList resultIds = new ArrayList();

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Zero until the first results are published, and zero again after a failed search.
            return resultList != null ? resultList.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return resultList.get(position).toString();
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on a worker thread, so the blocking HTTP call inside
                    // autocomplete is allowed here.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // Retrieve the autocomplete results; the shown lists are replaced in
                        // publishResults, on the UI thread.
                        ArrayList list = autocomplete(constraint.toString());
                        // Assign the data to the FilterResults, with the place ids parsed alongside
                        filterResults.values = new ArrayList[]{list, placeid};
                        // Three predictions, for example, give count 3 and a data change; a null
                        // list gives 0, which publishResults treats as invalidated.
                        filterResults.count = list != null ? list.size() : 0;
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        resultList = ((ArrayList[]) results.values)[0];
                        resultIds = ((ArrayList[]) results.values)[1];
                    }
                    // With no results the dropdown is invalidated so stale suggestions are not
                    // shown under the new text.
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


    // Handle list item click event.

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String str = (String) parent.getItemAtPosition(position);
        Util.PlaceName = str;
        // The adapter's ids are used instead of the static placeid, which a newer search may
        // already have replaced.
        ArrayList ids = ((GooglePlacesAutocompleteAdapter) SearchEdt.getAdapter()).resultIds;
        // The id is only set when ids exist for the shown list, while the description is always
        // returned as placename.
        if (ids.size() != 0) {
            Util.Placeid = ids.get(position).toString();
            intent.putExtra("placeid", ids.get(position).toString());
        }


        intent.putExtra("placename", str);

        // Construction alone starts the details request, so the reference is not kept.
        Destination destination = new Destination(Util.Placeid);
    }


    /* looks up the coordinates of a place id */
    private class Destination implements Result {
        private double place_latitude;
        private double place_longitude;

        /**
         * Shows the spinner and sends a GET for the place details with the same session token as
         * the autocomplete calls; Execute_API reports back through getResult.
         */
        public Destination(String placeoid) {

            try {
                pDialog.show();
            } catch (Exception e) {
            }
            String Google_place_URL = UrlUtility.GoogleBaseUrl + "maps/api/place/details/json?placeid=" + placeoid + "&key=" + Util.APIKEY + "&sessiontoken=" + uniqueId;

            new Execute_API(Dropdown_countrylist.this, this, Google_place_URL, null, Util.GET).execute();

        }

        @Override
        public void getResult(boolean bStatus, String strResponse) {
            Log.e("", "***********" + strResponse);
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }

            try {

                // Coordinates come from result.geometry.location; a missing key throws into the
                // catch, which keeps the activity open and shows a retry toast.
                JSONObject jsonObj = new JSONObject(strResponse);
                JSONObject jsonObject = jsonObj.getJSONObject("result");
                place_latitude = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                place_longitude = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                Log.e(">>>place_latitude", place_latitude + "");
                Log.e(">>>place_longitude", place_longitude + "");

                intent.putExtra("longitude", place_longitude);
                intent.putExtra("latitude", place_latitude);
                // The caller's own request code is reused as the result code, so the result
                // carries the same code the caller sent in.
                setResult(result_code, intent);
                finish();

            } catch (Exception ex) {
                ex.printStackTrace();
                oToast.bottomToast(Dropdown_countrylist.this, "Sorry... Please try again.");
            }
        }
    }
}
