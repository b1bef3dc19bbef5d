/*
 * Verifies the user's mobile number through Account Kit phone login, then records the verified
 * number on the server and moves the user on. Control runs from onCreate (and onResume as a retry)
 * into callFacebookOTP, which opens the Account Kit screen; onActivityResult handles the outcome,
 * getAccount reads the verified number, and VerifyOTP posts it and routes on the server's reply.
 * The fields newuser, isChange, phoneNumberString and user_id carry state between these callbacks
 * and the button handlers. VerifyOTP_api holds the same request and reply handling over Retrofit,
 * but its dialog leads to LoginActivity.
 */
package com.brimetec.emafoo.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.gson.JsonElement;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.ApiInterface;
import com.brimetec.emafoo.libraryclass.Apiclient;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;
import com.wang.avi.AVLoadingIndicatorView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Register_facebookotp extends AppCompatActivity {

    Toolbar mToolbar;
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only the Account Kit
     * result is handled there.
     */
    private static final int APP_REQUEST_CODE = 99;
    private String user_id = "";
    private String user_mobile = "";
    private String country_code = "";
    private String mCode = "";
    private String phoneNumberString = "";
    /**
     * While true, onResume relaunches the login screen. callFacebookOTP clears it before starting
     * the login, so returning from Account Kit does not immediately reopen it.
     */
    private boolean newuser = true;
    /**
     * Chooses what the continue button does: true relaunches verification, false moves on to
     * payment-mode registration. It becomes false only after the verified account is read, and
     * goes back to true on error, cancel or server rejection.
     */
    private boolean isChange = true;
    private TextView TitleTxt;
    private TextView txt_mobileverifieds, changemobilenumber;
    private Button btn_continue;
    private AVLoadingIndicatorView loading;
    private Dialog mDialog;
    private Context _mcontext;
    private TextView register_verify_changemobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebookotp);
        // Account Kit must be initialized before any of its calls below, including the
        // callFacebookOTP at startup.
        AccountKit.initialize(getApplicationContext());
        _mcontext = this;

        // Log the signing key hash
        try {
            // Hashes each signing certificate of the named package with SHA-1 and logs it as
            // Base64. A missing package or digest algorithm is only printed and does not stop the
            // screen.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.brimetec.taxionthego",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KEYHAssSH", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        // getExtras can return null, and the empty catch then swallows the failure. In that case,
        // or when the key is absent, user_id is not set from the intent.
        try {
            user_id = bundle.getString("user_id");

        } catch (Exception e) {

        }

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        TitleTxt = findViewById(R.id.TitleTxt);
        TitleTxt.setText("Verify Mobile");

        loading = findViewById(R.id.loading);
        btn_continue = findViewById(R.id.btn_continue);
        txt_mobileverifieds = findViewById(R.id.txt_mobileverifieds);
        changemobilenumber = findViewById(R.id.changemobilenumber);

        btn_continue.setVisibility(View.GONE);
        txt_mobileverifieds.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);

        // The end state of this block is: loader hidden, wait message shown, button visible.
        loading.setVisibility(View.GONE);
        txt_mobileverifieds.setText("You will be redirected to mobile verification screen please wait..");

        btn_continue.setVisibility(View.VISIBLE);
        // First launch of the login. It sets newuser to false, so the onResume that follows
        // onCreate does not start a second one.
        callFacebookOTP();

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Closing the screen from the toolbar uses the same fade transition as the later
                // navigation.
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // true after a failed, cancelled or rejected verification, so the button retries;
                // false once a number was verified, so it continues.
                if (isChange) {
                    callFacebookOTP();
                } else  {
                    startActivity(new Intent(Register_facebookotp.this, Register_paymentmode.class)
                            .putExtra("user_id", user_id)
                            .putExtra("type", "frm_mobile_verify"));
                }

            }

        });


        // Always relaunches verification, regardless of isChange.
        changemobilenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFacebookOTP();
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reached with true only when callFacebookOTP failed before clearing the flag, so a resume
        // retries the launch.
        if (newuser) {
            callFacebookOTP();
        }
    }

    /**
     * If a session token exists, it logs out and calls itself once; after logOut the token is
     * null, so the second call takes the else branch. Any exception is only printed, which leaves
     * newuser unchanged if it happens before the flag is cleared.
     */
    public void callFacebookOTP() {
        try {
            if (AccountKit.getCurrentAccessToken() != null) {
                Log.d("ss", "ss");
                AccountKit.logOut();
                callFacebookOTP();
            } else {
                // Cancels any login still pending before a new one is started.
                AccountKit.cancelLogin();
                final Intent intent = new Intent(this, AccountKitActivity.class);
                // The TOKEN response type makes a successful result carry an access token, which
                // onActivityResult checks for.
                AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
                // Pre-selects the BW region in the phone-number form.
                configurationBuilder.setDefaultCountryCode("BW");
                intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
                newuser = false;
                startActivityForResult(intent, APP_REQUEST_CODE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            newuser = false;

            // The branches are checked in order: error, then cancelled, then token. A result
            // matching none of them leaves the screen as it is.
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            String toastMessage;
            if (loginResult.getError() != null) {

                toastMessage = loginResult.getError().getErrorType().getMessage();
                // Resets the button to VERIFY with isChange true, so the next tap relaunches the
                // login.
                txt_mobileverifieds.setText("Click here to verify your mobile number");
                btn_continue.setText("VERIFY");
                isChange = true;
                Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();

            } else if (loginResult.wasCancelled()) {

                Log.e("errors", ">>>" + loginResult.wasCancelled());
                Log.e("errossrs", ">>>" + loginResult.getFinalAuthorizationState());
                // Same reset as the error branch, but it also shows the button and hides the
                // loader.
                txt_mobileverifieds.setText("Click here to verify your mobile number");
                btn_continue.setVisibility(View.VISIBLE);
                btn_continue.setText("VERIFY");
                loading.setVisibility(View.GONE);
                isChange = true;
                Toast.makeText(this, "Wrong OTP entered", Toast.LENGTH_SHORT).show();

            } else if (loginResult.getAccessToken() != null) {
                toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                // A token means the phone was confirmed; the number itself is fetched
                // asynchronously in getAccount.
                getAccount();
            }
        }
    }

    /**
     * Asks Account Kit for the current account. On success it splits the phone number into country
     * code and national number and posts them; on error it only logs and shows a toast.
     */
    private void getAccount() {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                PhoneNumber phoneNumber = account.getPhoneNumber();
                // Set before the server replies, so while the request is pending the continue
                // button already leads to payment mode.
                isChange = false;
                phoneNumberString = phoneNumber.toString();
                Log.e("phoneume", ">>>" + phoneNumberString);
                Log.e("phossneume", ">>>" + phoneNumber);

                String phoneNumber1 = "" + phoneNumberString;
                String countrycode = "";
                String phonenume = "";
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    // The empty default region means only numbers written with a leading plus sign
                    // parse. For example, "+12025550123" gives country code 1 and national number
                    // 2025550123.
                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber1, "");
                    countrycode = "" + numberProto.getCountryCode();
                    phonenume = "" + numberProto.getNationalNumber();
                    System.out.println("Country code: " + numberProto.getCountryCode());

                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                    // If parsing fails, a fixed country code is sent together with the whole
                    // unparsed string as the mobile number.
                    countrycode = "+44";
                    phonenume = phoneNumberString;
                }
                txt_mobileverifieds.setText("Your mobile number " + phoneNumberString + " is verifying please wait..");
                HashMap<String, String> user = new HashMap<>();
                // The server receives user_id, a verify status of "1", the national number and the
                // country code, all as strings.
                user.put("user_id", user_id);
                user.put("mobile_verify_status", "1");
                user.put("mobile", "" + phonenume);
                user.put("country_code", "" + countrycode);
                // The constructor sends the request at once; the reply arrives in
                // VerifyOTP.getResult.
                new VerifyOTP("users/mobile_verify.json", user);


            }

            @Override
            public void onError(AccountKitError accountKitError) {

                // isChange was not touched here, so it keeps its earlier value.
                Log.e("AccountKit", accountKitError.toString());
                Toast.makeText(Register_facebookotp.this, "Wrong OTP entered", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Posts the same map through Retrofit on a background call. A non-successful HTTP reply or a
     * network failure causes no UI change.
     */
    private void VerifyOTP_api(HashMap<String, String> user) {
        Retrofit retrofit = Apiclient.getRetrofitInstance();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<JsonElement> call = apiInterface.Verify_OTP_Api_Retrofit(user);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    if (response.isSuccessful()) {
                        String resp = response.body().toString();
                        JSONObject jsonObject = new JSONObject(resp);
                        JSONObject return_arr = jsonObject.getJSONObject("return_arr");
                        // success "1" means the number was accepted. Any other value is treated as
                        // the number being taken.
                        if(return_arr.getString("success").equals("1")) {
                            // A "from" extra of "0" goes straight to Profile; any other value
                            // shows the confirmation dialog first.
                            if(getIntent().getStringExtra("from").equals("0")) {
                                startActivity(new Intent(Register_facebookotp.this, Profile.class));
                                finish();
                            }else{
                                AlertDialog.Builder builder = new AlertDialog.Builder(Register_facebookotp.this);
                                builder.setTitle("Congratulations!");
                                builder.setMessage(return_arr.getString("msg"));
                                builder.setCancelable(false);

                                // add the buttons
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            startActivity(new Intent(Register_facebookotp.this, LoginActivity.class)
                                                    .putExtra("user_id", user_id)
                                                    .putExtra("type", "frm_mobile_verify"));
                                            overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                                            finish();
                                        } catch (Exception e) {
                                        }
                                    }
                                });

                                // create and show the alert dialog
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        }else{
                            // Switches the button to CHANGE MOBILE with isChange true, so a tap
                            // relaunches verification for a different number.
                            txt_mobileverifieds.setText(phoneNumberString + " is already in used please change");
                            btn_continue.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            isChange = true;
                            btn_continue.setText("CHANGE MOBILE");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

            }
        });
    }

    /**
     * Result callback for the Volley request. VolleyResponse is given this object and reports the
     * reply through getResult.
     */
    class VerifyOTP implements Result {

        String _Success_Msg = "";
        private JSONObject return_arr;

        public VerifyOTP(String Url, Map<String, String> map_items) {
            // Util.POST selects the request method for VolleyResponse.
            new VolleyResponse(Register_facebookotp.this, this, Url, map_items, Util.POST).execute();
            System.out.println("*****************" + map_items);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                // Expects a JSON object holding "return_arr", with "success" and "msg" inside it.
                // A missing key or an unparseable body falls through to the catch below.
                JSONObject response = new JSONObject(result);
                return_arr = response.getJSONObject("return_arr");
                if (return_arr.getString("success").equals("1")) {
                    // Comparing from the literal side makes a missing "from" extra choose the
                    // dialog branch instead of failing.
                    if ("0".equals(getIntent().getStringExtra("from"))) {
                        startActivity(new Intent(Register_facebookotp.this, Profile.class));
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Register_facebookotp.this);
                        builder.setTitle("Congratulations!");
                        builder.setMessage(return_arr.getString("msg"));
                        // The dialog is not cancelable, so only OK leaves it and continues to
                        // payment mode.
                        builder.setCancelable(false);

                        // add the buttons
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Log.e("success", "Token");
                                    // Passes user_id and the same type tag that the continue
                                    // button sends to payment mode.
                                    startActivity(new Intent(Register_facebookotp.this, Register_paymentmode.class)
                                            .putExtra("user_id", user_id)
                                            .putExtra("type", "frm_mobile_verify"));
                                    overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                                    finish();
                                } catch (Exception e) {
                                    Log.e("hello", e.getMessage());
                                }
                            }
                        });

                        // create and show the alert dialog
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {
                    // The server rejected the number; the user is offered a change of number
                    // through the continue button.
                    txt_mobileverifieds.setText(phoneNumberString + " is already in used please change");
                    btn_continue.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    isChange = true;
                    btn_continue.setText("CHANGE MOBILE");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading the reply resets the screen to VERIFY with isChange
                // true and shows a retry toast.
                txt_mobileverifieds.setText("Click here to verify your mobile number");
                btn_continue.setText("VERIFY");
                isChange = true;
                Toast.makeText(Register_facebookotp.this, "Sorry... Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
