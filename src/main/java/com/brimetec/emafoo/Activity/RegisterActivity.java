/*
 * Collects a passenger's name, email, password, country code and mobile number, checks them in a
 * fixed order and posts them through ApiInterface.Register_user_api_retrofit. In edit mode the
 * fields are filled from Util.passengerDetail, and the password is hidden and not sent. The
 * session user_id is sent in its place, and a successful save just closes the screen. A successful
 * new registration saves the returned user id and the email in the session, puts the mobile number
 * in Util.MobileNumber and opens RegisterActivity_verifymobile. The country code comes back from
 * List_Activity through onActivityResult.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.brimetec.emafoo.DataClass.PassengerDetail;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.ApiInterface;
import com.brimetec.emafoo.libraryclass.Apiclient;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration form. With the extra type "edit" (from Profile) the same form edits the signed-in
 * user's details, without the password, and closes when saved.
 */
public class RegisterActivity extends AppCompatActivity {
    private EditText mFirstName, mLastName, mEmail, mPassword, mMobile;
    private TextView mCountryCode;
    private Dialog mDialog;
    /**
     * Set once in onCreate from the type extra, then read by validation, parameter building and
     * the response handler.
     */
    private boolean mEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        try {
            View root = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        // Progress dialog built once and shown while the request runs.
        View progress = View.inflate(this, R.layout.progress_bar, null);
        mDialog = new Dialog(this, R.style.NewDialog);
        mDialog.setContentView(progress);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        mFirstName = (EditText) findViewById(R.id.register_txt_firstname);
        mLastName = (EditText) findViewById(R.id.register_txt_lastname);
        mEmail = (EditText) findViewById(R.id.register_txt_email);
        mPassword = (EditText) findViewById(R.id.register_txt_password);
        mCountryCode = (TextView) findViewById(R.id.register_txt_countrycode);
        mMobile = (EditText) findViewById(R.id.register_txt_mobile);
        TextView title = (TextView) findViewById(R.id.TitleTxt);
        TextView submit = (TextView) findViewById(R.id.btn_register);

        // Comparing from the literal means a missing extra (null) simply counts as registration.
        mEdit = "edit".equals(getIntent().getStringExtra("type"));
        // With an empty passengerDetail list the form stays blank under its registration title,
        // yet mEdit stays true, so the password is neither checked nor sent.
        if (mEdit && Util.passengerDetail.size() != 0) {
            PassengerDetail user = Util.passengerDetail.get(0);
            mFirstName.setText(user.getFirstName());
            mLastName.setText(user.getLastName());
            mEmail.setText(user.getEmail());
            mCountryCode.setText(user.getCountrycode());
            mMobile.setText(user.getMobile());
            mPassword.setVisibility(View.GONE);
            // The number is changed from Profile, where the new one is verified.
            mCountryCode.setEnabled(false);
            mMobile.setEnabled(false);
            title.setText("Edit Profile");
            submit.setText("Save");
        }

        mCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step extra and the request code are the same constant, which
                // onActivityResult matches.
                startActivityForResult(new Intent(RegisterActivity.this, List_Activity.class)
                        .putExtra("step", Util.GET_COUNTRYCODE).putExtra("title", "Country Code"), Util.GET_COUNTRYCODE);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, which focuses its field;
                // the country code has no field to focus. Example: a trimmed mobile of "1234567"
                // has 7 characters and fails the 8-character minimum.
                String mobile = mMobile.getText().toString().trim();
                if (mFirstName.getText().toString().trim().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please enter your first name");
                    mFirstName.requestFocus();
                } else if (mLastName.getText().toString().trim().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please enter your last name");
                    mLastName.requestFocus();
                } else if (!Util.isValidMail(mEmail.getText().toString().trim())) {
                    oToast.CenterToast(getApplicationContext(), "Please enter valid email address");
                    mEmail.requestFocus();
                } else if (!mEdit && mPassword.getText().toString().trim().length() < 6) {
                    oToast.CenterToast(getApplicationContext(), "Password should be minimum 6 character");
                    mPassword.requestFocus();
                } else if (mCountryCode.getText().toString().trim().length() == 0) {
                    oToast.CenterToast(getApplicationContext(), "Please choose your country code");
                } else if (mobile.length() < 8) {
                    oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
                    mMobile.requestFocus();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("first_name", mFirstName.getText().toString().trim());
                    params.put("last_name", mLastName.getText().toString().trim());
                    params.put("email", mEmail.getText().toString().trim());
                    params.put("country_code", mCountryCode.getText().toString().trim());
                    params.put("mobile", mobile);
                    // Edit sends the session user_id instead of a password; both cases use the
                    // same API call.
                    if (mEdit) {
                        params.put("user_id", SessionManager.getSession(Util.session_USERID, RegisterActivity.this));
                    } else {
                        params.put("password", mPassword.getText().toString().trim());
                    }
                    Register(params);
                }
            }
        });
    }

    /**
     * params is final so the callback can read back the email and mobile it sent.
     */
    private void Register(final Map<String, String> params) {
        try {
            mDialog.show();
        } catch (Exception e) {
        }
        ApiInterface api = Apiclient.getRetrofitInstance().create(ApiInterface.class);
        // enqueue runs the call in the background and delivers onResponse or onFailure on the main
        // thread, where views and toasts can be touched.
        api.Register_user_api_retrofit(params).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                try {
                    // A non-2xx response only closes the dialog. Otherwise return_arr's msg is
                    // shown whatever its success value, and success "1" means the account was
                    // saved.
                    if (response.isSuccessful()) {
                        JSONObject return_arr = new JSONObject(response.body().toString()).getJSONObject("return_arr");
                        oToast.bottomToast(getApplicationContext(), return_arr.getString("msg"));
                        if (return_arr.getString("success").equals("1")) {
                            if (mEdit) {
                                finish();
                            } else {
                                // The new account's id and email are stored in the session before
                                // RegisterActivity_verifymobile opens, and the mobile goes to
                                // Util.MobileNumber.
                                SessionManager.saveSession(Util.session_USERID, return_arr.getString("user_id"), RegisterActivity.this);
                                SessionManager.saveSession(Util.session_USEREMAIL, params.get("email"), RegisterActivity.this);
                                Util.MobileNumber = params.get("mobile");
                                startActivity(new Intent(RegisterActivity.this, RegisterActivity_verifymobile.class)
                                        .putExtra("type", "mobile_number"));
                                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                                // Finishing after starting the next screen removes this form from
                                // the back stack.
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
                // Any failure of the call, not only a lost connection, shows this message.
                oToast.bottomToast(getApplicationContext(), "Please check your internet connection");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // List_Activity returns the chosen country's code as "id".
        if (requestCode == Util.GET_COUNTRYCODE && data != null && data.getStringExtra("id") != null) {
            mCountryCode.setText(data.getStringExtra("id"));
        }
    }
}
