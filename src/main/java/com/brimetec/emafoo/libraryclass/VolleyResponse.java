/*
 * Sends one blocking HTTP request per task on the background thread through HttpURLConnection, to
 * UrlUtility's base URL plus the relative path given. It hands the outcome to the Result callback
 * in onPostExecute. doInBackground runs the connectivity check and makeWebServiceCall, storing the
 * body and a success flag that onPostExecute then reports exactly once. A reply that is not 200,
 * or a call that fails inside makeWebServiceCall, still arrives as success true with an empty or
 * partial body.
 */
package com.brimetec.emafoo.libraryclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.UrlUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class VolleyResponse extends AsyncTask<String, String, String> {

    private boolean success = true;
    private Context mContext;
    private String result;
    private int mMethod;

    private InputStream in;
    private String response="";

    RequestQueue rq;
    private Map<String, String> data;
    private String URL,MYURL;
    private Result res;

    /**
     * URL here is a path relative to UrlUtility.BaseUrl, unlike Execute_API, which takes a full
     * URL.
     */
    public VolleyResponse(Context mContext, Result res, String URL, Map<String, String> data, int mMethod) {

        this.mContext = mContext;
        this.res = res;
        this.URL = URL;
        this.MYURL = URL;
        this.data = data;
        this.mMethod = mMethod;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected String doInBackground(String... params) {

        URL= UrlUtility.BaseUrl+URL;
        // Spaces are removed after joining, so both the base and the path lose any spaces.
        URL = URL.replace(" ", "");
        Log.e("@API_Service API_URL Executing", "#API_" + URL);

        try {

            if (isConnectingToInternet()) {

                if (mMethod == Util.POST) {
                    // 2 and 1 are passed to makeWebServiceCall as method codes for POST and GET
                    // respectively; it sends POST either way.
                    response = makeWebServiceCall(URL, 2, data);
                    result = response;
                } else {

                // GET web service

                    response = makeWebServiceCall(URL, 1, null);
                    result = response;

                }


            } else {
                // onPostExecute reports this message with status false.
                result = "Network connection not available!";
                success = false;
            }


        } catch (Exception e) {
            result = e.toString();
            success = false;

        }

        return result;
    }

    public String makeWebServiceCall(String URLValue,int Method, Map<String,String> data) {
        String body = "";
        HttpURLConnection conn = null;
        try {
            URL url=new URL(URLValue);
            conn=(HttpURLConnection)url.openConnection();
            // Each timeout is 15 s, one for connecting and one for every read.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");


            // Without data no body is written, and the request still goes out as POST.
            if (data != null)
            {
                OutputStream outputstream=conn.getOutputStream();
                try (BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(outputstream,"UTF-8"))) {
                    StringBuilder result=new StringBuilder();
                    // f marks the first pair so that '&' goes only between pairs. For example,
                    // {a=1, b=x y} encodes as a=1&b=x+y, in the map's iteration order.
                    boolean f=true;
                    for (Map.Entry<String , String> entry : data.entrySet()) {
                        if (f)
                            f=false;
                        else
                            result.append("&");
                        result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                        result.append("=");
                        // URLEncoder.encode throws on a null value, and the outer catch turns that
                        // into an empty result.
                        result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    writer.write(result.toString());
                    writer.flush();
                }
            }

            // getResponseCode sends the request if the body write has not already done so, then
            // waits for the status.
            int resCode=conn.getResponseCode();
            if (resCode==HttpURLConnection.HTTP_OK){

                String line="";
                BufferedReader br=new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                while ((line=br.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body comes back joined into one
                    // line.
                    body+=line;
                }
                br.close();
            }
            else {
                // Any status other than 200 gives an empty body; the status itself is not passed
                // on.
                body="";
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on success and on any exception.
            if (conn != null)
                conn.disconnect();
        }

        return body;


    }


    @Override
    protected void onPostExecute(String result) {

        Log.e("Volley onErrorResponse", "postexeresult:" + result);
        super.onPostExecute(result);
        try {
            // Reports the response, or false with the message after a network or exception
            // failure.
            res.getResult(success, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * True if any reported network is CONNECTED; false when the service or its list is missing.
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
