/*
 * Collects card details during sign-up and either registers the card with the backend or lets the
 * user skip payment. onCreate reads the user id, screen type and payment type from the launching
 * intent, reads the stored Stripe customer id, and wires the skip action, the card-submit button
 * and toolbar back navigation. Submitting a card validates the expiry and the card, shows a
 * ProgressDialog held in the shared dialog field, and posts the fields through Retrofit; on
 * success it stores the user id and opens LoginActivity. Skipping posts the user id; on success it
 * caches profile fields in Util statics and the session, then opens Source_MapActivity. The inner
 * Result classes carry out the same kinds of requests through VolleyResponse, and touches outside
 * a focused field hide the keyboard.
 */
package com.brimetec.emafoo.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Charge;

import com.google.gson.JsonElement;
import com.stripe.android.model.Card;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.ApiInterface;
import com.brimetec.emafoo.libraryclass.Apiclient;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity_payment extends AppCompatActivity {
    private TextView TitleTxt;
    private TextView next_txt;
    private Context _context;
    /**
     * Progress spinner with a custom layout, shared by the skip request and the Volley-based inner
     * classes; it is separate from the card flow's ProgressDialog.
     */
    private Dialog mDialog;
    private Button btn_next;
    private Transaction transaction;
    private Charge charge;
    private String user_id = "";
    /**
     * Read from the session in onCreate and sent as customer_id when a card is added.
     */
    private String stripeCustomerId = "";
    private EditText mEditCardNum;
    private EditText mEditExpiryMonth;
    private EditText mEditExpiryYear;
    private EditText mEditCVC;
    Toolbar mToolbar;
    /**
     * Created anew on each valid card submission; onPause nulls it, so the callbacks check for
     * null before dismissing it.
     */
    ProgressDialog dialog;
    /**
     * Set to true only when the screen is opened with type frm_des or frm_main.
     */
    boolean mStatus = false;
    /**
     * Decides whether SKIP is shown, and where GetRefrenceKey navigates after a successful result.
     */
    String mtype_of_screen = "";
    String paymenturl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Paystack SDK with the application context before the layout is set.
        PaystackSdk.initialize(getApplicationContext());
        setContentView(R.layout.register_page_payment);
        // Font replacement failures, including a root view that is not a ViewGroup, are swallowed
        // so the rest of setup still runs.
        try {
            View root_addstudent = findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root_addstudent);
        } catch (Exception e) {
        }

        _context = this;

        // Built once and reused, so each request only shows and dismisses it; touching outside it
        // does not close it while a request runs.
        View v = View.inflate(_context, R.layout.progress_bar, null);
        mDialog = new Dialog(_context, R.style.NewDialog);
        mDialog.setContentView(v);
        mDialog.setCanceledOnTouchOutside(false);

        // Any exception while reading the extras or the session is swallowed, leaving the fields
        // at the values they held when it was thrown.
        try {
            Bundle b = getIntent().getExtras();
            user_id = b.getString("user_id");
            paymenturl = b.getString("paymenttype");
            mtype_of_screen = b.getString("type");
            stripeCustomerId = SessionManager.getSession(Util.session_StripeCustomerId, this);
        }catch(Exception e){}

        TitleTxt = (TextView) findViewById(R.id.TitleTxt);
        next_txt = (TextView) findViewById(R.id.NextBtn);
        btn_next = (Button) findViewById(R.id.btn_next);

        mEditCardNum = (EditText) findViewById(R.id._mCardNumber);
        mEditCVC = (EditText) findViewById(R.id._mCvv);
        mEditExpiryMonth = (EditText) findViewById(R.id._mMM);
        mEditExpiryYear = (EditText) findViewById(R.id._mYYYY);

        TitleTxt.setText("Payment");
        next_txt.setText("SKIP");
        mToolbar = findViewById(R.id.toolbar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        // The title text is shown through TitleTxt, so the action bar shows only the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Example: type frm_main hides SKIP and sets mStatus to true, while any other type, such
        // as a plain registration value, leaves SKIP visible.
        if (mtype_of_screen.equals("frm_des") || mtype_of_screen.equals("frm_main")) {
            next_txt.setVisibility(View.GONE);
            mStatus = true;
        } else {
            next_txt.setVisibility(View.VISIBLE);
        }

        // Skipping needs confirmation; only Yes sends user_id to Skip_Payment_Api, which runs
        // asynchronously, so the alert closes while the request is still in flight.
        findViewById(R.id.NextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(_context)
                        .setTitle("Skip")
                        .setMessage("Are you sure you want to Skip the payment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Map<String, String> mHashMap = new HashMap<String, String>();
                                mHashMap.put("user_id", user_id);
                                Skip_Payment_Api(mHashMap);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();

            }
        });

        // Card path: parse the expiry, validate the whole card, then send the raw field text to
        // the backend.
        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int expMonth;
                int expYear;
                // Both expiry fields must parse as integers before a Card can be built; an empty
                // or non-numeric entry such as 1a shows the toast and returns without a request.
                try {
                    expMonth = Integer.parseInt(mEditExpiryMonth.getText().toString());
                    expYear = Integer.parseInt(mEditExpiryYear.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(_context, "Not a Valid card", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Stripe's Card.validateCard checks the number, expiry and CVC together, so any
                // one invalid part rejects the card.
                Card card = new Card(mEditCardNum.getText().toString(), expMonth,
                        expYear, mEditCVC.getText().toString());

                if (card.validateCard()) {
                    // The user can cancel this dialog by tapping outside it; that hides the
                    // spinner but does not cancel the request.
                    dialog = new ProgressDialog(RegisterActivity_payment.this);
                    dialog.setMessage("Performing transaction... please wait");
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    // The expiry is sent as the typed text, not the parsed ints, so an entry of 05
                    // is sent as 05.
                    Map<String, String> mHashMap = new HashMap<String, String>();
                    mHashMap.put("customer_id", stripeCustomerId);
                    mHashMap.put("card_number", mEditCardNum.getText().toString());
                    mHashMap.put("cvc", mEditCVC.getText().toString());
                    mHashMap.put("exp_month", mEditExpiryMonth.getText().toString());
                    mHashMap.put("exp_year", mEditExpiryYear.getText().toString());
                    AddCard_Api(mHashMap);
                } else {
                    Toast.makeText(_context, "Not a Valid card", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Toolbar back closes this screen with a fade transition.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });
    }

    /**
     * Posts the card fields through Retrofit; Retrofit on Android delivers the callbacks on the
     * main thread, so they can touch views and start activities.
     */
    private void AddCard_Api(Map<String, String> mHashMap){
        ApiInterface apiService = Apiclient.getRetrofitInstance().create(ApiInterface.class);
        Call<JsonElement> call = apiService.Add_Payment_card_retrofit(mHashMap);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {

                try {
                    // For an unsuccessful HTTP status body() is null, so the resulting
                    // NullPointerException lands in the catch and shows the retry toast.
                    JSONObject object = new JSONObject(response.body().toString());
                    JSONObject mArr = object.getJSONObject("return_arr");
                    // Only an integer success of 1 counts; any other value, such as 0, dismisses
                    // the progress and shows a generic toast.
                    int mSuccess = mArr.getInt("success");
                    if(mSuccess == 1)
                    {
                        if (dialog != null) dialog.dismiss();
                        // Stores the user_id received through the intent, not one from the
                        // response, then finish removes this screen from the back stack.
                        SessionManager.saveSession(Util.session_USERID, user_id, _context);
                        Intent intent = new Intent(RegisterActivity_payment.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        if (dialog != null) dialog.dismiss();
                        Toast.makeText(RegisterActivity_payment.this.getApplicationContext(), "Something went wrong", Toast
                                .LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    if (dialog != null) dialog.dismiss();
                    oToast.bottomToast(RegisterActivity_payment.this, "Sorry... Please try again.");
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network or conversion failures reach here; the progress is dismissed and a retry
                // message is shown.
                if (dialog != null) dialog.dismiss();
                oToast.bottomToast(RegisterActivity_payment.this, "Sorry... Please try again.");
            }
        });
    }


    /*""""""""""""""""""""""Add card""""""""""""""""""""""*/
    public class AddCard implements Result {
        /**
         * Result of the last getResult, from return_arr.success.
         */
        int _success;

        /**
         * The request starts as soon as the object is built; VolleyResponse reports back through
         * this object's getResult.
         */
        public AddCard(String mainUrl, Map<String, String> mHashMap) {
            Log.e("addcareds", ">>>>" + mainUrl);

            new VolleyResponse(RegisterActivity_payment.this, this, mainUrl, mHashMap, Util.POST).execute();
        }

        /**
         * Handles the response the same way as AddCard_Api's onResponse; the boolean argument is
         * not read.
         */
        public void getResult(boolean b, String result) throws JSONException {

            try {
                JSONObject object = new JSONObject(result);
                JSONObject mArr = object.getJSONObject("return_arr");
                _success = mArr.getInt("success");
                if(_success == 1)
                {
                    if (dialog != null) dialog.dismiss();
                    SessionManager.saveSession(Util.session_USERID, user_id, _context);
                    Intent intent = new Intent(RegisterActivity_payment.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    if (dialog != null) dialog.dismiss();
                    Toast.makeText(RegisterActivity_payment.this.getApplicationContext(), "Something went wrong", Toast
                            .LENGTH_SHORT).show();
                }
            }catch (Exception e){
                if (dialog != null) dialog.dismiss();
                oToast.bottomToast(RegisterActivity_payment.this, "Sorry... Please try again.");
            }
        }
    }


    /**
     * Shows the shared spinner and posts the skip request; a failure to show the spinner is
     * swallowed so the request is still sent.
     */
    private void Skip_Payment_Api(Map<String, String> mHashMap){

        try {
            mDialog.show();
        }catch (Exception e){}

        ApiInterface apiService = Apiclient.getRetrofitInstance().create(ApiInterface.class);
        Call<JsonElement> call = apiService.Skip_payment_retrofit(mHashMap);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    // Dismissed before parsing, so the spinner closes on every response path.
                    mDialog.dismiss();
                }catch (Exception e){}

                try{
                    // A non-2xx status skips all parsing, so the user sees neither a message nor
                    // navigation.
                    if(response.isSuccessful()){
                        String responseBody = response.body().toString();
                        JSONObject object = new JSONObject(responseBody);
                        JSONObject mArr = object.getJSONObject("return_arr");
                        int mSuccess = mArr.getInt("success");

                        try{
                            // initial_amount is optional; if it is missing or not an int,
                            // Util.mPaystack_Amount keeps its previous value.
                            Util.mPaystack_Amount = mArr.getInt("initial_amount");
                        }catch(Exception e){}

                        try {
                            // The whole raw body is stored as user details before success is
                            // checked, so this happens for failures too.
                            SessionManager.saveSession(Util.session_USERDETAILS, responseBody, _context);
                        }catch (Exception e){}

                        // On success the session marks payment as not authenticated. The image URL
                        // is built by prefixing BaseUrl, so img/a.png becomes BaseUrl followed by
                        // img/a.png.
                        if (mSuccess == 1) {
                            SessionManager.saveSession("payment_authentication_status", "false", _context);
                            Util.USER_Name = "" + mArr.getString("user_name");
                            Util.USER_profileimage = UrlUtility.BaseUrl + mArr.getString("profile_image");
                            Util.USER_rating = "" + mArr.getString("average_rating");

                        // Clears the stored password, then stores the user_id from the response,
                        // unlike the card path, which uses the intent value.
                        SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                            SessionManager.saveSession(Util.session_USERID, mArr.getString("user_id"), RegisterActivity_payment
                                    .this);
                            SessionManager.saveSession(Util.session_USER_NAME, "" + mArr.getString(
                                    "user_name"), RegisterActivity_payment
                                    .this);
                            oToast.bottomToast(RegisterActivity_payment.this, "" + mArr.getString("msg"));
                            // Opens Source_MapActivity and finishes this screen, so back does not
                            // return to payment.
                            Intent mainActivity = new Intent(RegisterActivity_payment.this, Source_MapActivity.class);
                            RegisterActivity_payment.this.startActivity(mainActivity);
                            RegisterActivity_payment.this.finish();
                        } else {
                            // Any other success value shows the server's msg and keeps the user on
                            // this screen.
                            oToast.bottomToast(RegisterActivity_payment.this, "" + mArr.getString("msg"));
                        }
                    }
                }catch (Exception e){
                    // A JSON error here is only printed; the spinner is already dismissed, so the
                    // screen stays usable.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                try {
                    mDialog.dismiss();
                }catch (Exception e){}
                // No response at all: close the spinner and ask the user to retry.
                oToast.bottomToast(RegisterActivity_payment.this, "Sorry... Please try again.");
            }
        });
    }


    /*""""""""""""""""""""""Skip payment""""""""""""""""""""""*/
    public class SkipPayment implements Result {
        /**
         * Result of the last getResult, from return_arr.success.
         */
        int _success;

        /**
         * Shows the spinner and starts the Volley POST as soon as it is built.
         */
        public SkipPayment(String mainUrl, Map<String, String> mHashMap) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(RegisterActivity_payment.this, this, mainUrl, mHashMap, Util.POST).execute();
        }

        /**
         * Follows the same path as Skip_Payment_Api's onResponse but has no HTTP status check; the
         * result string is parsed directly.
         */
        public void getResult(boolean b, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                JSONObject object = new JSONObject(result);
                JSONObject mArr = object.getJSONObject("return_arr");

                _success = mArr.getInt("success");

                try{
                    Util.mPaystack_Amount = mArr.getInt("initial_amount");
                }catch(Exception e){}

                try {
                    SessionManager.saveSession(Util.session_USERDETAILS, result, _context);
                }catch (Exception e){}
                if (_success == 1) {
                    SessionManager.saveSession("payment_authentication_status", "false", _context);
                    Util.USER_Name = "" + mArr.getString("user_name");
                    Util.USER_profileimage = UrlUtility.BaseUrl + mArr.getString("profile_image");
                    Util.USER_rating = "" + mArr.getString("average_rating");
                    SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                    SessionManager.saveSession(Util.session_USERID, mArr.getString("user_id"), RegisterActivity_payment
                            .this);
                    SessionManager.saveSession(Util.session_USER_NAME, "" + mArr.getString(
                            "user_name"), RegisterActivity_payment
                            .this);
                    oToast.bottomToast(RegisterActivity_payment.this, "" + mArr.getString("msg"));
                    Intent mainActivity = new Intent(RegisterActivity_payment.this, Source_MapActivity.class);
                    RegisterActivity_payment.this.startActivity(mainActivity);
                    RegisterActivity_payment.this.finish();
                } else {
                    oToast.bottomToast(RegisterActivity_payment.this, "" + mArr.getString("msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /*""""""""""""""""""""""Get Refrence Key""""""""""""""""""""""*/
    public class GetRefrenceKey implements Result {
        /**
         * Kept as a string and compared to 1. Android's org.json getString converts numbers to
         * text, so both 1 and "1" pass the check.
         */
        String _success = "";

        /**
         * Shows the spinner, then sends the POST through VolleyResponse with this object as the
         * callback.
         */
        public GetRefrenceKey(String mainUrl, Map<String, String> mHashMap) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }

            new VolleyResponse(RegisterActivity_payment.this, this, mainUrl, mHashMap, Util.POST).execute();

        }

        public void getResult(boolean b, String result) {

            try {
                // The raw result is logged before the spinner is dismissed.
                Log.e(">>>","GetRefrenceKey.>>result>"+result);
                mDialog.dismiss();
            } catch (Exception e) {
            }
            try {

                JSONObject object = new JSONObject(result);
                JSONObject mArr = object.getJSONObject("return_arr");


                _success = mArr.getString("success");

                if (_success.equals("1")) {
                    // The static payment flag is set before the session writes, so it stays true
                    // even if reading profile fields fails.
                    Util.mPayment_status = true;
                    // An exception here is printed but does not stop the message and navigation
                    // that follow.
                    try {

                            // Marks payment as authenticated, where the skip paths store false.
                            SessionManager.saveSession("payment_authentication_status", "true", _context);
                            Util.USER_Name = "" + mArr.getString("user_name");
                        Util.USER_profileimage = UrlUtility.BaseUrl + mArr.getString("profile_image");
                            Util.USER_rating = "" + mArr.getString("average_rating");
                            SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                            SessionManager.saveSession(Util.session_USER_NAME, "" + mArr.getString(
                                    "user_name"), _context);
                            SessionManager.saveSession(Util.session_USERID, mArr.getString("user_id"), RegisterActivity_payment
                                    .this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The server's msg is shown before navigating.
                    oToast.CenterToast(RegisterActivity_payment.this, "" + mArr.getString("msg"));

                    // From frm_des the screen just finishes and returns to its caller; every other
                    // type opens Source_MapActivity first.
                    if(mtype_of_screen.equals("frm_des"))
                    {
                        RegisterActivity_payment.this.finish();
                    }else {
                        Intent mainActivity = new Intent(RegisterActivity_payment.this, Source_MapActivity.class);
                        RegisterActivity_payment.this.startActivity(mainActivity);
                        RegisterActivity_payment.this.finish();
                    }

                } else {
                    // On failure the msg is shown and the stored user name is cleared.
                    oToast.CenterToast(RegisterActivity_payment.this, "" + mArr.getString("msg"));
                    SessionManager.saveSession(Util.session_USER_NAME, "", _context);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }



    /**
     * Closes the card ProgressDialog when the screen leaves the foreground and nulls the field, so
     * callbacks that arrive later skip the dismiss.
     */
    public void onPause() {
        super.onPause();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is read before the event is dispatched, so v is the field that was focused when
        // the touch arrived.
        View v = getCurrentFocus();

        // The normal dispatch runs first and its result is returned unchanged; the keyboard
        // handling only adds to it.
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            // Focus after dispatch, which the touch may have moved to another view; the bounds
            // test uses this view.
            View w = getCurrentFocus();

            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);

            // Converts the raw screen point into the parent's coordinates. Example: a view at
            // screen x 100 with left 20, touched at raw x 50, gives x = 50 + 20 - 100 = -30, which
            // is below 20, so the touch is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when the touch ends outside the focused field
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                // Hides the keyboard using the token of the window's current focus, then the
                // cursor of the original field is hidden.
                InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

                ((EditText) v).setCursorVisible(false);

            } else {
                ((EditText) v).setFocusable(true);
                ((EditText) v).setCursorVisible(true);
            }
        }
        return ret;
    }

    /**
     * True for null or an empty string; a single space has length 1 and returns false.
     */
    private boolean isEmpty(String s) {
        return s == null || s.length() < 1;
    }
}
