/*
 * Shows a splash screen that collects device details at creation and then, on each resume, decides
 * where the app goes. onCreate records the app version name, a manufacturer-model-release string
 * and the FCM token, saving the token in the session. redirect waits 500 ms and, when online,
 * calls the get_appinfo endpoint. With a stored user id and user name, it POSTs device data and
 * targets Source_MapActivity; otherwise it sends a bare GET and targets LoginActivity. API_getinfo
 * saves the terms version, taxi types and initial amount, then either forces an update prompt or
 * starts the target activity and finishes.
 */
package com.brimetec.emafoo.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.refactor.lib.colordialog.PromptDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private Dialog mDialog;
    /**
     * The FCM token; stays the empty string if fetching it throws.
     */
    private String device_id = "";
    /**
     * Compared by exact string equality with the server's rider_android_version to decide whether
     * an update is forced.
     */
    private String version = "";
    /**
     * Built as manufacturer, a space, model, then the OS release in parentheses, and sent in the
     * ios_version query parameter.
     */
    private String device_version = "";
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     * onPause clears it, which cancels a pending redirect.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();

        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;
        device_version = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
        Log.e(">>>",""+device_version);
        View vw = View.inflate(this, R.layout.progress_bar, null);
        mDialog = new Dialog(this, R.style.NewDialog);
        mDialog.setContentView(vw);

        // From Lollipop on, the translucent status flag is cleared and the window draws the system
        // bar backgrounds, so the theme's status bar colour applies.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = this.getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Logs, for each signing certificate, a Base64 SHA-1 digest of its bytes, one line per
        // signature. Any error is only logged.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                com.brimetec.emafoo.constant.Log.e("hashkey", "printHashKey() Hash Key: " + new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (NoSuchAlgorithmException e) {
            com.brimetec.emafoo.constant.Log.e("hashkey", "printHashKey()" + e);
        } catch (Exception e) {
            com.brimetec.emafoo.constant.Log.e("hashkey", "printHashKey()" + e);
        }
        try {
            device_id = FirebaseInstanceId.getInstance().getToken();
            SessionManager.saveSession(Util.session_DEVICEID, device_id, SplashActivity.this);
            Log.e("device_id", ">>" + device_id + "\n FCM==" + FirebaseInstanceId.getInstance().getToken());

        } catch (Exception ex) {
            Log.e("Exception", "" + ex);
        }
        Log.e("device_id---", ">>" + device_id);
    }


    @Override
    protected void onResume() {
        // Because redirect runs on every resume, returning to this screen posts the check again;
        // onPause drops a check still pending, so only one runs.
        redirect();

        super.onResume();
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Posts the decision 500 ms later. When offline it shows Util.showAlert and does not navigate,
     * so the user stays here until the next resume runs the check again.
     */
    public void redirect() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Util.isConnectingToInternet(SplashActivity.this)) {

                    String user_id = SessionManager.getSession(Util.session_USERID, SplashActivity.this);
                    Log.w("user_id_test", String.valueOf(user_id.length()));
                    // Both the user id and the user name must be non-empty to count as signed in;
                    // either one blank sends the user to login.
                    if (user_id.length() != 0 && SessionManager.getSession(Util.session_USER_NAME, SplashActivity.this).length() != 0) {
                        String android_version =  "";
                        String app_version = "";
                        String device_name = "";
                        // Each detail is gathered in its own try, so a failure leaves only that
                        // value empty and the request still goes out.
                        try {
                             android_version = android.os.Build.VERSION.RELEASE;
                        } catch (Exception Ex) {

                        }
                        try {
                            app_version = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        try {
                            device_name = getDeviceName();
                        } catch (Exception ex) {
                        }
                        Map<String, String> params = new HashMap<>();
                        // Sent as a single form field whose value is JSON text, for example
                        // {"os":"Android 14","device_type":"Mobile","device":"Acme
                        // X1","app_version":"2.3"}.
                        JSONObject device_data_json = new JSONObject();
                        try {
                            device_data_json.put("os", "Android " + android_version);
                            device_data_json.put("device_type", getDeviceType(getApplicationContext()));
                            device_data_json.put("device", device_name);
                            device_data_json.put("app_version", app_version);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        params.put("device_data", device_data_json.toString());
                        // Values are URL-encoded into the query: a device_version such as
                        // "Acme X1(13)" contains spaces and parentheses.
                        new API_getinfo("users/get_appinfo.json?user_id=" + Uri.encode(user_id) + "&android_device_id=" + Uri.encode(device_id) + "&ios_version=" + Uri.encode(device_version),
                                new Intent(SplashActivity.this, Source_MapActivity.class), params);

                        com.brimetec.emafoo.constant.Log.e("get_appInfo>>", "" + "users/get_appinfo.json?user_id=" + user_id + "&android_device_id=" + device_id + "&ios_version=" + device_version);
                    } else {
                        // With null params, API_getinfo picks GET, and the reply leads to
                        // LoginActivity.
                        new API_getinfo("users/get_appinfo.json",
                                new Intent(SplashActivity.this, LoginActivity.class), null);
                    }
                } else {
                    Util.showAlert(SplashActivity.this);
                }

            }
        }, 500);
    }

    /**
     * Masks out the screen-size bits. LARGE and XLARGE give "Tablet", while SMALL, NORMAL or
     * undefined give "Mobile".
     */
    public String getDeviceType(Context context) {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "Tablet";
        } else {
            return "Mobile";
        }
    }

    /**
     * Avoids repeating the brand when the model already begins with it. For manufacturer "acme"
     * and model "acme one", the result is "Acme One"; for model "X1", it is "Acme X1". The match
     * is case-sensitive, and in the second case the model is left as is.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String capitalized = "";
        boolean capitalizeNext = true;
        for (char c : chars) {
            // Only a letter clears the flag, so leading digits keep it set: "1st place" becomes
            // "1St Place". A hyphen does not set it, so "x-ray" becomes "X-ray".
            if (capitalizeNext && Character.isLetter(c)) {
                capitalized = capitalized + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                capitalized = capitalized + c;
            }
        }
        return capitalized;
    }

    /**
     * Constructing it shows the dialog and starts the request straight away, using POST when
     * params are given and GET when they are null; _intent is the screen opened if the reply
     * allows it.
     */
    private class API_getinfo implements Result {
        Map<String, String> params;
        Intent _intent;

        public API_getinfo(String URL, Intent intent, Map<String, String> postparam) {
            this.params = postparam;
            this._intent = intent;
            try {
                mDialog.show();
            } catch (Exception ex) {

            }

            if (this.params == null) {
                com.brimetec.emafoo.constant.Log.e(">>>API_getinfo", ">>>API_getinfo>>>" + this.params + URL);
                new VolleyResponse(SplashActivity.this, SplashActivity.API_getinfo.this, URL, null, Util.GET).execute();
            } else {
                com.brimetec.emafoo.constant.Log.e(">>>API_getinfo", ">>>API_getinfo>>>" + this.params + URL);
                new VolleyResponse(SplashActivity.this, SplashActivity.API_getinfo.this, URL, params, Util.POST).execute();
            }
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // On failure or a malformed reply the dialog closes and the user is told; nothing
            // navigates, so the user stays on the splash screen.
            if (isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject return_arr = jsonObject.getJSONObject("return_arr");
                    // These three fields are required; if any is missing, the outer catch shows
                    // the retry toast and no navigation happens.
                    String rider_android_update = return_arr.getString("rider_android_update");
                    String rider_android_version = return_arr.getString("rider_android_version");
                    String rider_terms_version = return_arr.getString("rider_terms_version");
                    SessionManager.saveSession(Util.session_VTERMS, rider_terms_version, SplashActivity.this);
                    try
                    {

                        // Taxi types and the initial amount are optional. A failure here is only
                        // logged, and if taxi_types parses but initial_amount is absent, the taxi
                        // types are still saved.
                        JSONArray jsonArray = return_arr.getJSONArray("taxi_types");
                        Log.e("taxitypes", ">>>" + jsonArray);
                        SessionManager.saveSession(Util.session_TAXITYPES, jsonArray.toString(), getApplicationContext());
                        Util.mPaystack_Amount =   return_arr.getInt("initial_amount");
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    try {
                        mDialog.dismiss();
                    } catch (Exception ex) {

                    }
                    // An update is forced only when the flag is "1" and the version strings differ
                    // in any way. "2.0" against "2.0.1" forces it, and so would a server version
                    // older than the installed one.
                    if (rider_android_update.equals("1")) {
                        if (!rider_android_version.equals(version)) {
                            createDialog("There is newer version of this application is available now,click OK to upgrade now");
                        } else {
                            startActivity(_intent);
                            overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                            finish();
                        }
                    } else {
                        startActivity(_intent);
                        overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                        finish();
                    }

                } catch (Exception ex) {
                    mDialog.dismiss();
                    oToast.bottomToast(SplashActivity.this, "Sorry... Please try again.");
                }
            } else {
                mDialog.dismiss();
                oToast.bottomToast(SplashActivity.this, "Sorry... Please try again.");
            }
        }
    }


    /**
     * Shows a modal update prompt that cannot be dismissed by touching outside or pressing back.
     * OK opens the store app through the market scheme, falling back to the web store page when no
     * app handles that scheme, then closes the splash screen.
     */
    public void createDialog(String message) {
        new PromptDialog(this)
                .setDialogType(4)
                .setAnimationEnable(true)
                .setTitleText("Update")
                .setContentText(message)
                .alignCenter()
                .setCanceledOnTouchOutsides(false)
                .setCancellable(false)
                .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    private void fetchWelcome() {

    }


}
