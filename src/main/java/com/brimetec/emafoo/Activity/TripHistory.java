/*
 * Shows the signed-in user's past rides in a list, fetched five at a time from the
 * rides/index.json endpoint. Initalize wires up the views, a progress dialog and the click
 * handler, reads the user id from the session and asks for the first page through loadmore. Each
 * loadmore call creates an API_GetTriphistory, which shows the dialog and sends a GET whose answer
 * comes back to getResult. That method parses the rides into Ride objects, appends them to the
 * history list that the adapter shares, and refreshes the adapter. pageCount and pagecnt_init_val
 * carry the paging state from the request to its response.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.brimetec.emafoo.Adapter.HistoryAdapter;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MainActivity drives setup through two overridden hooks: Layout supplies the content view and
 * Initalize builds the screen.
 */
public class TripHistory extends MainActivity {

    private ListView list_history;
    private TextView mNoMessage;
    private ImageView title_img;
    private TextView title_txt;
    private HistoryAdapter adapter;
    private Context _mcontext;
    /**
     * The adapter is handed this same list, so appending rides here and then calling
     * notifyDataSetChanged is how new pages reach the screen, in the order they arrived.
     */
    private ArrayList<Ride> history;
    /**
     * Empty until Initalize reads it from the session, so it must be set before loadmore builds a
     * URL from it.
     */
    private String user_id = "";
    /**
     * Zero-based number of the next page to request; loadmore sends the current value and then
     * increments it.
     */
    private int pageCount = 0;
    /**
     * Page number of the most recently sent request; getResult uses it to tell an empty first page
     * (the user has no trips) from an empty later page (end of the list).
     */
    private int pagecnt_init_val = 0;

    /**
     * Progress dialog built in Initalize, shown when a request is sent and dismissed when its
     * result arrives.
     */
    private Dialog mDialog;

    @Override
    public void Initalize() {
        _mcontext = this;
        history = new ArrayList<Ride>();

        // Font replacement is best effort: a failure here, such as a missing view or font asset,
        // is swallowed so the rest of setup still runs.
        try {
            LinearLayout root = (LinearLayout) findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(_mcontext.getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts(root);
        } catch (Exception e) {
        }
        // The adapter is bound to the history list created just above, which is still empty at
        // this point.
        adapter = new HistoryAdapter(_mcontext, history);

        title_img = (ImageView) findViewById(R.id.title_img);
        title_txt = (TextView) findViewById(R.id.TitleTxt);
        title_txt.setText("Profile");
        list_history = (ListView) findViewById(R.id.list_history);
        mNoMessage = (TextView) findViewById(R.id.mNoMessage);
        list_history.setAdapter(adapter);
        View v = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(v);
        list_history.setAdapter(adapter);
        // The list count is read once here, before any ride has loaded, and the listener keeps
        // that captured value; the listener itself only logs and never requests a page.
        final int count = list_history.getCount();
        list_history.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                System.out.print(">>" + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        && list_history.getLastVisiblePosition() >= count - 1) {
                    if (pageCount < 2) {
                        Log.e("", "loading more data");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                Log.e("", "visibleItemCount" + visibleItemCount);
            }
        });

        list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent carries no extras: the chosen ride is stored in the static
                // Util._objHistory before the detail screen starts. Cancelled rides stay in the
                // list, but tapping one only shows a centered toast.
                Util._objHistory = history.get(position);
                if (!Util._objHistory.getCancelled()) {
                    startActivity(new Intent(TripHistory.this, TripHistoryDetailview.class));
                } else {
                    oToast.CenterToast(TripHistory.this, "You won't see the detail, because trip cancelled ");
                }

            }
        });

        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);
        // This title replaces the "Profile" text set earlier in Initalize.
        title_txt.setText("Trip History");

        // Must run before loadmore, because the request URL includes user_id.
        user_id = SessionManager.getSession(Util.session_USERID, _mcontext);

        loadmore();
    }

    @Override
    public int Layout() {
        return R.layout.activity_triphistory;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            refreshSidemenu();
        } catch (Exception e) {
        }
    }

    /**
     * Example: the first call requests page=0 with limit=5 and leaves pagecnt_init_val 0 and
     * pageCount 1; the next call requests page=1 and leaves 1 and 2. The counter moves forward
     * when the request is sent, whether or not it later succeeds.
     */
    public void loadmore() {
        new API_GetTriphistory("rides/index.json?user_id=" + user_id
                + "&limit=5&page=" + (pageCount));
        pagecnt_init_val = pageCount;
        pageCount = pageCount + 1;
    }

    /**
     * Each instance serves one request: the constructor sends it, and VolleyResponse reports back
     * through getResult with a success flag and the raw response body.
     */
    private class API_GetTriphistory implements Result {

        public API_GetTriphistory(String url) {
            // Showing the dialog is wrapped separately, so a failure to show it does not stop the
            // request from being sent.
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            System.out.println("*****************" + url);
            try {
                new VolleyResponse(TripHistory.this, this, url, null, Util.GET).execute();
            } catch (Exception e) {
            }
        }

        @Override
        public void getResult(boolean response_status, String response_msg) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            if (response_status) {
                try {

                    // Expects an object holding return_arr.rides as an array; any other shape
                    // lands in the outer catch, and the page adds nothing.
                    JSONObject reader_main = new JSONObject(response_msg);
                    JSONObject main_result = reader_main.getJSONObject("return_arr");
                    JSONArray jsonArray = main_result.getJSONArray("rides");
                    // An empty first page swaps the list for the no-trips message. An empty later
                    // page tells the adapter to stop offering more loading and shows a bottom
                    // toast instead.
                    if (jsonArray.length() == 0) {
                        if (pagecnt_init_val == 0) {
                            mNoMessage.setVisibility(View.VISIBLE);
                            list_history.setVisibility(View.GONE);
                        } else if (pageCount != 0) {
                            adapter.setCanloadMore(false);
                            oToast.bottomToast(_mcontext, "No more trips available");
                        }
                    }
                    // Fields read here with getString, outside any inner try, are required:
                    // JSONObject.getString throws when a key is absent.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String created = jsonObj.getString("created");
                            String taxi_name = jsonObj.getString("taxi_name");
                            String total_billing_amount = jsonObj
                                    .getString("total_billing_amount");
                            String pickup_location = jsonObj.getString("pickup_location");
                            String destination_location = jsonObj
                                    .getString("destination_location");
                            String ride_id = jsonObj.getString("id");
                            String driver_id = jsonObj.getString("driver_id");
                            String pickup = jsonObj.getString("pickup");
                            String destination = jsonObj.getString("destination");
                            Ride mRide = new Ride();
                            String status = "";
                            // Only the first ride summary is used. If the array is missing or
                            // empty, or a key is absent, the coupon fields set before the failure
                            // stay set and the ride is still listed.
                            try {
                                JSONObject ride_summaries = jsonArray.getJSONObject(i).getJSONArray("ride_summaries").getJSONObject(0);
                                mRide.setcoupon_code("" + ride_summaries.getString("coupon_code"));
                                mRide.setcoupon_message("" + ride_summaries.getString("coupon_message"));
                                mRide.setCoupon_status(ride_summaries.getString("coupon_status"));
                                mRide.setDiscound_amount(ride_summaries.getString("discount_amount"));
                                mRide.setSub_total(ride_summaries.getString("sub_total"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The ride id is set before booking_status is read, so it survives a
                            // missing status. For a cancelled ride the cancelled_by value is
                            // joined with " cancelled" and upper-cased, so "abc" becomes "ABC
                            // CANCELLED". Any other ride keeps an empty status.
                            try {
                                mRide.setRide_id(ride_id);
                                if (jsonObj.getString("booking_status").equals("cancelled")) {
                                    status = (jsonObj.getString("cancelled_by") + " cancelled")
                                            .toUpperCase();
                                    mRide.setCancelled(true);
                                } else {
                                    mRide.setCancelled(false);
                                }
                            } catch (Exception e) {
                            }
                            // Default rating, kept when passenger_rating or its rate key is
                            // missing.
                            mRide.setRating("0");

                            try {
                                JSONObject jsonObject = jsonObj
                                        .getJSONObject("passenger_rating");
                                // Only an is_edit of exactly "0" turns rating off; any other
                                // value, such as "1", allows it.
                                if (jsonObject.getString("is_edit").equals("0")) {
                                    mRide.setcanRate(false);
                                } else {
                                    mRide.setcanRate(true);
                                }
                                mRide.setRating(jsonObject.getString("rate"));
                                mRide.setRating_review(jsonObject.getString("review_note"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mRide.setUser_id(driver_id);
                            mRide.setEstimatedtime(created);
                            mRide.setFull_name(taxi_name);
                            mRide.setTripcost(total_billing_amount);
                            mRide.setPickup_location(pickup_location);
                            mRide.setDestination_locationname(destination_location);
                            mRide.setStatus(status);
                            mRide.setPickup(pickup);
                            mRide.setDestination(destination);

                            // The coordinates and driver_profile_image are also read with plain
                            // getString, so a ride missing any of them is skipped too.
                            mRide.setPickup_location(jsonObj
                                    .getString("pickup_location"));
                            mRide.setPickup_location_latitude(jsonObj
                                    .getString("pickup_location_latitude"));
                            mRide.setPickup_location_longitude(jsonObj
                                    .getString("pickup_location_longitude"));
                            mRide.setDestination_locationname(jsonObj
                                    .getString("destination_location"));
                            mRide.setDestination_location_latitude(jsonObj
                                    .getString("destination_location_latitude"));
                            mRide.setDestination_location_longitude(jsonObj
                                    .getString("destination_location_longitude"));
                            mRide.setUserimage(jsonObj
                                    .getString("driver_profile_image"));

                            mRide.setTripcost(jsonObj
                                    .getString("total_billing_amount"));
                            JSONObject earningObj = new JSONObject();
                            Log.e("earningObj", jsonObj.toString());
                            // Both tracking objects and both route arrays are looked up before any
                            // point is added, so a missing running route leaves both point lists
                            // empty. A point that fails to parse stops the loops there, but the
                            // points added before it are kept. Each "lat" and "log" string goes
                            // through Double.parseDouble into a LatLng.
                            try {
                                final JSONObject tracking = jsonObj
                                        .getJSONObject("trackings");
                                final JSONObject rideJsonObj = tracking
                                        .getJSONObject("accepted");
                                final JSONObject runningObj = tracking
                                        .getJSONObject("running");
                                final JSONArray jsonAcceptedArray = rideJsonObj
                                        .getJSONArray("route");
                                final JSONArray jsonRunningArray = runningObj
                                        .getJSONArray("route");
                                for (int ii = 0; ii < jsonAcceptedArray.length(); ii++) {
                                    double latitude = Double.parseDouble(jsonAcceptedArray
                                            .getJSONObject(ii).getString("lat"));
                                    double logitude = Double.parseDouble(jsonAcceptedArray
                                            .getJSONObject(ii).getString("log"));
                                    mRide.array_accepted.add(new LatLng(
                                            latitude, logitude));
                                }
                                for (int iii = 0; iii < jsonRunningArray.length(); iii++) {
                                    double latitude = Double.parseDouble(jsonRunningArray
                                            .getJSONObject(iii)
                                            .getString("lat"));
                                    double logitude = Double.parseDouble(jsonRunningArray
                                            .getJSONObject(iii)
                                            .getString("log"));
                                    mRide.array_running.add(new LatLng(latitude,
                                            logitude));
                                }
                            } catch (Exception e) {
                                Log.e("earningObj>>>>" + i, e + "");
                                e.printStackTrace();
                            }

                            // A ride is appended only after every required field has been read, so
                            // the list never holds a partly failed required read.
                            history.add(mRide);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(">>>", e + "");
                            // A ride missing any required string field is left out; the rest of
                            // the page is still listed.
                            continue;
                        }
                    }

                    // The adapter is refreshed once per page, after all of its rides are appended.
                    // This also runs for an empty page.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(">>>", e + "");
                }
            }
        }
    }
}
