/*
 * Runs one request per instance through a single Volley queue shared by every instance, either
 * form-posting the given map or sending a plain GET. The reply goes to the Result callback. The
 * task must be executed once after construction. doInBackground only queues the request and
 * returns at once, so the answer comes from Volley's listeners rather than from the task's own
 * return value. The success flag set in doInBackground decides whether onPostExecute reports
 * anything at all.
 */
package com.brimetec.emafoo.libraryclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.Util;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;

/**
 * Starts a Volley request from a background thread and reports through Result; the HTTP reply
 * arrives later on Volley's callback, and a failure before any request is sent (no network)
 * through onPostExecute.
 */
public class Execute_API extends AsyncTask<String, String, String> {

    /**
     * Stays true unless the connectivity check fails or an exception is thrown before queuing. In
     * those cases no Volley listener runs, so the flag never meets a real reply.
     */
    private boolean success = true;
    private Context mContext;
    /**
     * MYURL keeps the URL as constructed; URL is the copy that gets rewritten and sent.
     */
    private String URL,MYURL;
    private Result res;
    /**
     * Set only on failure. After a queued request it stays null, which is what doInBackground then
     * returns.
     */
    private String result;
    private int mMethod;

    private InputStream in;

    /**
     * Static, so every instance shares one queue and its cache.
     */
    static RequestQueue rq;
    private Map<String,String> data;

    /**
     * An mMethod equal to Util.POST selects a form POST of data; any other value sends a GET and
     * ignores data.
     */
    public Execute_API(Context mContext, Result res, String URL, Map<String,String> data,int mMethod) {

        this.mContext = mContext;
        this.res = res;
        this.URL = URL;
        this.MYURL=URL;
        this.data=data;
        this.mMethod=mMethod;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(String... params) {
        // Spaces are stripped; the URL is sent as given otherwise, percent-escapes included.
        URL=URL.replace(" ","");
        Log.e("@API_Service API_URL Executing", "#API_"+URL);

        try {

            // With no connected network, no request is made; onPostExecute reports the failure.
            if(isConnectingToInternet()){


                // One queue for the app, built on the first call from the application context.
                if (rq == null) rq = Volley.newRequestQueue(mContext.getApplicationContext());
                // Soft-expires any cache entry stored under this URL (fullExpire false), so Volley
                // refreshes it from the network.
                rq.getCache().invalidate(URL,false);
                    if ( mMethod== Util.POST) {

                        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("sd", "res123:" + response);
                                try {
                                    // Runs on Volley's delivery thread, which is the main thread
                                    // by default. success is still true here, because a failure
                                    // skips queuing entirely.
                                    res.getResult(success, response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                System.out.println("Error [" + e + "]");
                                Log.e("Volley Error", "Error:"+e);
                                try {
                                    // An HTTP or timeout error reaches the caller as false plus
                                    // the VolleyError's text.
                                    res.getResult(false, e.toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {

                                // Volley form-encodes this map as the POST body; a null map sends
                                // no body.
                                return data;
                            }
                        };
                        // The timeout is 5000 ms with one retry and multiplier 1, so the retry's
                        // timeout grows to 5000 + 5000 x 1 = 10000 ms. A silent server therefore
                        // fails after roughly 15 s.
                        rq.add(request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f)));

                    }

                    // GET web service
                    else {
                        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("Volley onErrorResponse", "response:" + response);
                                try {
                                    res.getResult(success, response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Clears the whole shared cache, not just this URL, after each
                                // successful GET.
                                rq.getCache().clear();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                Log.e("Volley onErrorResponse", "Error:"+e);
                                try {
                                    res.getResult(false, e.toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        rq.add(request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f)));


                }


            }else{
                result = "Network connection not available!";
                success = false;
            }


        } catch (Exception e){
            // onPostExecute reports this as false with this text.
            result=e.toString();
            success = false;

        }

        return result;
    }


    @Override
    protected void onPostExecute(String result) {

        Log.e("Volley onErrorResponse", "postexeresult:" + result);
        super.onPostExecute(result);
        try {
            // Only a failure before any request was queued is reported here.
            if (!success) res.getResult(false, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * True when any network the system reports is in the CONNECTED state; false if the service or
     * its list is unavailable.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }

        }
        return false;
    }

}
