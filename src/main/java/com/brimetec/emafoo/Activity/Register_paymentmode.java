/*
 * Lets the user pick a payment method from a radio group and registers that choice with the
 * server. The launching Intent supplies "user_id" and "type". The Next button reads the checked
 * button's label, saves a payment-type string in the session, and branches. Cash goes through a
 * Retrofit call that copies the returned profile into Util statics and the session, then either
 * finishes or opens Source_MapActivity. Any other choice posts the user id to the credit-card
 * endpoint and hands the returned customer id to RegisterActivity_payment. Every request shows the
 * shared mDialog, and its callbacks close it; the two inner Result classes do the same handling
 * through VolleyResponse.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.ApiInterface;
import com.brimetec.emafoo.libraryclass.Apiclient;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register_paymentmode extends AppCompatActivity {
    private RadioGroup paymentmode;
    private RadioButton paymenttype;
    private Context mcontext;
    Toolbar mToolbar;
    private TextView Title;
    private RadioButton cashpayments;
    /**
     * Filled from the "user_id" extra and sent with both payment requests; stays empty if the
     * Intent carries no extras.
     */
    String user_id = "";
    Button Next;
    /**
     * The "type" extra. Only the value "frm_des" matters: after a cash registration it makes this
     * screen simply finish instead of opening the map screen. It is also forwarded to
     * RegisterActivity_payment.
     */
    String mtype_of_screen = "";
    /**
     * One progress dialog built in onCreate and reused by every request path here; each path shows
     * it before calling the server and dismisses or cancels it in the reply or failure callback.
     */
    private Dialog mDialog;
    String paymnetmodetext = "";
    /**
     * Holds "cash" or the credit-card literal, which includes a trailing space. It is stored as is
     * in the session and passed as the "paymenttype" extra.
     */
    String paymenturl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_paymentmode2);
        mcontext = Register_paymentmode.this;
        Title = (TextView) findViewById(R.id.TitleTxt);
        Title.setText("Payment Method");
        paymentmode = (RadioGroup) findViewById(R.id.paymentmodes);
        cashpayments = (RadioButton) findViewById(R.id.cashpayment);

        // The dialog's content comes from the progress_bar layout and its look from the NewDialog
        // style, so it acts as a blocking spinner rather than a titled dialog.
        View vw = View.inflate(mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(mcontext, R.style.NewDialog);
        mDialog.setContentView(vw);
        Next = (Button) findViewById(R.id.btn_next1);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The visible title is set on TitleTxt above, so the action bar's own title is hidden
        // while the up arrow stays.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        try {

            // If the Intent has no extras, getExtras returns null, the exception is swallowed, and
            // both fields keep their empty defaults.
            Bundle mbundle = getIntent().getExtras();
            user_id = mbundle.getString("user_id");
            mtype_of_screen = mbundle.getString("type");

            Log.d("testing1", user_id);

        } catch (Exception ex) {

        }
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checked button is looked up by its view id, and its trimmed visible label
                // drives the branch below.
                int selectedid = paymentmode.getCheckedRadioButtonId();
                paymenttype = (RadioButton) findViewById(selectedid);
                paymnetmodetext = paymenttype.getText().toString().trim();
                // The comparison is against the displayed text, so only a button whose label is
                // exactly "Pay by Cash" after trimming takes the cash path; every other label goes
                // to the credit-card branch.
                if (paymnetmodetext.equals("Pay by Cash")) {
                    paymenturl = "cash";
                    // The choice is saved before the request starts, so the session keeps it even
                    // if the call then fails.
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, "" + paymenturl, mcontext);
                    Register_payment_cash_api(user_id, paymenturl);

                } else

                {
                    paymenturl = "credit_card ";
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, "" + paymenturl, mcontext);

                    try {
                        // Only user_id is sent on the card path; the endpoint itself implies the
                        // payment type.
                        Map<String, String> postparams = new HashMap<>();
                        postparams.put("user_id", user_id);
                        Register_payment_creditCard_api(postparams);
                    } catch (Exception ex) {

                    }


                }
            }


        });
    }

    /**
     * Posts the form parameters through Retrofit. On a reply whose return_arr.success is 1, saves
     * customer_id as the Stripe customer id and opens RegisterActivity_payment with the user id,
     * payment type, screen type and customer id. A success value other than 1 shows a short toast,
     * and HTTP errors or exceptions show a centered retry message.
     */
    private void Register_payment_creditCard_api(Map<String, String> postparams) {
        try {
            mDialog.show();
        } catch (Exception ex) {

        }
        ApiInterface api = Apiclient.getRetrofitInstance().create(ApiInterface.class);
        api.Register_payment_Credit_api_retrofit(postparams).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    // The dialog is dismissed before the status check, so it closes even on HTTP
                    // errors; onFailure closes it on network errors.
                    mDialog.dismiss();
                    if (response.isSuccessful()) {
                        // The body arrives as a Gson JsonElement; toString turns it back into JSON
                        // text so org.json can walk it.
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject return_arr = jsonObject.getJSONObject("return_arr");
                        // Only the number 1 counts as success. A non-numeric value throws and the
                        // catch tells the user.
                        int _success = return_arr.getInt("success");
                        if (_success == 1) {
                            SessionManager.saveSession(Util.session_StripeCustomerId, return_arr.getString("customer_id"), getApplicationContext());
                            startActivity(new Intent(Register_paymentmode.this, RegisterActivity_payment.class)
                                    .putExtra("user_id", user_id)
                                    .putExtra("paymenttype", paymenturl)
                                    .putExtra("type", mtype_of_screen)
                                    .putExtra("customerId", return_arr.getString("customer_id")));
                            overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                            // Finishing after the transition removes this screen, so pressing back
                            // on the card screen does not return here.
                            finish();
                        } else {
                            Toast.makeText(mcontext, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        oToast.CenterToast(Register_paymentmode.this, "Sorry... Please try again.");
                    }
                } catch (Exception ex) {
                    oToast.CenterToast(Register_paymentmode.this, "Sorry... Please try again.");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                mDialog.dismiss();
                oToast.CenterToast(Register_paymentmode.this, "Sorry... Please try again.");
            }
        });

    }

    /**
     * Sends the user id and payment type as two separate arguments. When return_arr.success is
     * "1", it records the user as payment-authenticated, refreshes the cached profile, shows the
     * server message and leaves this screen. Any other value shows the message and clears the
     * stored user name.
     */
    private void Register_payment_cash_api(String user_id, String paymentType) {
        try {
            mDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ApiInterface api = Apiclient.getRetrofitInstance().create(ApiInterface.class);
        api.Register_payment_cash_api_retrofit(user_id, paymentType).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    // Cancelling is wrapped in its own try so a failure to close the dialog cannot
                    // stop the reply from being handled.
                    mDialog.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {

                    // On a non-2xx status nothing is shown beyond closing the dialog.
                    if (response.isSuccessful()) {
                        Log.e("RESulkt", "dsa++++++rwsult" + response);
                        JSONObject jsonObject = new JSONObject(response.body().toString());
                        JSONObject return_array = jsonObject.getJSONObject("return_arr");
                        String _Success_Msg = return_array.getString("msg");
                        // Read as text and compared with "1". org.json converts a number to text
                        // here, so both a JSON 1 and a JSON "1" pass.
                        String success = return_array.getString("success");
                        if (success.equals("1")) {
                            Util.mPayment_status = true;
                            // These writes share one try. If, for example, profile_image is
                            // absent, the writes after it are skipped, but the toast and
                            // navigation below still run because they sit outside this try.
                            try {
                                SessionManager.saveSession("payment_authentication_status", "true", mcontext);
                                Util.USER_Name = return_array.getString("user_name");
                                // The server returns a relative image path, which is prefixed with
                                // UrlUtility.BaseUrl to form the full address.
                                Util.USER_profileimage = UrlUtility.BaseUrl + return_array.getString("profile_image");
                                Util.USER_rating = return_array.getString("average_rating");


                                SessionManager.saveSession(Util.session_USERPASSWORD1, "", mcontext);
                                SessionManager.saveSession(Util.session_USER_NAME, "" + return_array.getString("user_name"), mcontext);
                                // With both the user id and the user name stored, SplashActivity's
                                // check sends the user straight to the map on the next launch.
                                SessionManager.saveSession(Util.session_USERID, return_array.getString("user_id"), Register_paymentmode.this);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            oToast.CenterToast(Register_paymentmode.this, "" + return_array.getString("msg"));
                            if (mtype_of_screen.equals("frm_des")) {
                                finish();
                            } else {
                                Intent intent = new Intent(Register_paymentmode.this, Source_MapActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            oToast.CenterToast(Register_paymentmode.this, "" + return_array.getString("msg"));
                            // Clearing the user name makes SplashActivity's two-field check fail,
                            // so the next launch goes to the login screen.
                            SessionManager.saveSession(Util.session_USER_NAME, "", mcontext);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                mDialog.cancel();
                oToast.CenterToast(Register_paymentmode.this, "Sorry... Please try again.");
            }
        });


    }

    /**
     * Volley-based twin of the cash handling. Constructing it shows the dialog and starts a GET on
     * the given URL, and the reply is delivered to getResult. Its fields keep the last parsed
     * message, success flag and return_arr.
     */
    public class CashPaymentAPI implements Result {
        String _Success_Msg = "";
        String success = "";
        private JSONObject return_arr;

        public CashPaymentAPI(String url) {
            try {
                mDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            new VolleyResponse(Register_paymentmode.this, CashPaymentAPI.this, url, null, Util.GET).execute();

        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                mDialog.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // isSuccess is not consulted. A failed request's text is parsed the same way, and
                // text that is not JSON only ends in a logged JSONException.
                Log.e("RESulkt", "dsa++++++rwsult" + result);
                JSONObject jsonObject = new JSONObject(result);
                return_arr = jsonObject.getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("msg");
                success = return_arr.getString("success");
                if (success.equals("1")) {
                    Util.mPayment_status = true;
                    try {
                        SessionManager.saveSession("payment_authentication_status", "true", mcontext);
                        Util.USER_Name = return_arr.getString("user_name");
                        Util.USER_profileimage = UrlUtility.BaseUrl + return_arr.getString("profile_image");
                        Util.USER_rating = return_arr.getString("average_rating");


                        SessionManager.saveSession(Util.session_USERPASSWORD1, "", mcontext);
                        SessionManager.saveSession(Util.session_USER_NAME, "" + return_arr.getString("user_name"), mcontext);
                        SessionManager.saveSession(Util.session_USERID, return_arr.getString("user_id"), Register_paymentmode.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    oToast.CenterToast(Register_paymentmode.this, "" + return_arr.getString("msg"));
                    if (mtype_of_screen.equals("frm_des")) {
                        finish();
                    } else {
                        Intent intent = new Intent(Register_paymentmode.this, Source_MapActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    oToast.CenterToast(Register_paymentmode.this, "" + return_arr.getString("msg"));
                    SessionManager.saveSession(Util.session_USER_NAME, "", mcontext);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Volley-based twin of the credit-card path. Constructing it shows the dialog and POSTs
     * postParams to the URL, and getResult applies the same success-equals-1 rule and navigation
     * as the Retrofit version.
     */
    public class RegisterCustomer implements Result {
        int _success;

        /**
         * Below is the constructor to call webservice .
         *
         * @param url        ==Api Url
         * @param postParams == Parameter for given url
         */
        public RegisterCustomer(String url, Map<String, String> postParams) {
            try {
                mDialog.show();
            } catch (Exception ex) {

            }
            new VolleyResponse(Register_paymentmode.this, RegisterCustomer.this, url, postParams, Util.POST).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) throws JSONException {
            try {
                // The dismissal comes first inside the try, so the dialog closes even when parsing
                // later fails; any exception after that is swallowed without a message.
                mDialog.dismiss();
                JSONObject jsonObject = new JSONObject(result);
                JSONObject return_arr = jsonObject.getJSONObject("return_arr");
                _success = return_arr.getInt("success");
                if (_success == 1) {
                    SessionManager.saveSession(Util.session_StripeCustomerId, return_arr.getString("customer_id"), getApplicationContext());
                    startActivity(new Intent(Register_paymentmode.this, RegisterActivity_payment.class)
                            .putExtra("user_id", user_id)
                            .putExtra("paymenttype", paymenturl)
                            .putExtra("type", mtype_of_screen)
                            .putExtra("customerId", return_arr.getString("customer_id")));
                    overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                    finish();
                } else {
                    Toast.makeText(mcontext, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {

            }
        }
    }


}
