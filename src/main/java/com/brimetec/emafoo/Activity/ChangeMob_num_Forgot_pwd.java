/*
 * One screen serves three modes, chosen by the "type" intent extra, which must be present.
 * "mobilenumber" (compared ignoring case) and "profile" (compared exactly) show the mobile-number
 * form, and any other value shows the forgot-password email form. In profile mode a valid number
 * is posted to users/change_mobile, and a success reply opens RegisterActivity_verifymobile with
 * the returned otp_id. In the other mobile mode the number and dialing code go straight to
 * Otp_verification without a request. The email form posts to users/forgot_password. The country
 * code is picked through List_Activity, and its result updates both the text field and
 * countryCodePicker, which supplies the code that is sent.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.hbb20.CountryCodePicker;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.brimetec.emafoo.Otp_verification;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeMob_num_Forgot_pwd extends AppCompatActivity implements TextWatcher {

    private Toolbar mToolbar;
    private Button mchange_mobile_num;
    private EditText _Email,mNumber;
    private String user_id;
    private TextView TitleTxt,forgot_txt;
    private Dialog pDialog;
    TextView CountryCode;
    private CountryCodePicker countryCodePicker;
    ImageView flag_img_;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        try {
            View v = findViewById(R.id.root);
            FontChanger fc = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fc.replaceFonts((ViewGroup) v);
        } catch (Exception ignored) {

        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        user_id = getIntent().getStringExtra("user_id");
        countryCodePicker = findViewById(R.id.ccp);
        TitleTxt = (TextView) findViewById(R.id.TitleTxt);
        forgot_txt = (TextView) findViewById(R.id.forgot_txt);
        CountryCode = findViewById(R.id.country_code);
        // Both fields report to this activity's TextWatcher, so editing either one clears the
        // error icon on mNumber.
        CountryCode.addTextChangedListener(this);
        mNumber = (EditText) findViewById(R.id.mNumber);
        mNumber.addTextChangedListener(this);
        mchange_mobile_num = (Button) findViewById(R.id.Submit);
        _Email = (EditText) findViewById(R.id._EmailId);
        flag_img_ = (ImageView) findViewById(R.id.flag_img_);
        if (getIntent().getStringExtra("type").equalsIgnoreCase("mobilenumber")) {
           findViewById(R.id.MobileNumberLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.EmailLayout).setVisibility(View.GONE);
            TitleTxt.setText("Change Mobile Number");
            mchange_mobile_num.setText("Continue");
        }else if (getIntent().getStringExtra("type").equals("profile")){

            findViewById(R.id.MobileNumberLayout).setVisibility(View.VISIBLE);
            try {
                // Prefills the code from the first stored passenger and points the picker at it; a
                // missing passenger or non-numeric code is ignored and the picker keeps its
                // default.
                CountryCode.setText(""+Util.passengerDetail.get(0).getCountrycode());
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(CountryCode.getText().toString()));
            }catch (Exception e){

            }
            findViewById(R.id.EmailLayout).setVisibility(View.GONE);
            TitleTxt.setText("Change Mobile Number");
        } else {
            findViewById(R.id.MobileNumberLayout).setVisibility(View.GONE);
            findViewById(R.id.EmailLayout).setVisibility(View.VISIBLE);
            TitleTxt.setText("Forgot Password");
            mchange_mobile_num.setText("Reset Password");
            forgot_txt.setText("Enter your email address and we will send you a link to reset your password.");
        }

        CountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is passed both as the "step" extra and as the result code, so
                // onActivityResult can tell this pick apart.
                startActivityForResult(
                        new Intent(ChangeMob_num_Forgot_pwd.this, List_Activity.class)
                                .putExtra("step", Util.GET_COUNTRYCODE).putExtra("title", "Country Code"), Util.GET_COUNTRYCODE);
            }
        });


        // The dialog is shared by both request classes: each constructor shows it and each
        // getResult dismisses it.
        View view = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(view);


        mchange_mobile_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Checks run in order and stop at the first failure, each marking the field
                    // with an error icon: empty, then the number contains "000000" or "12345678",
                    // then fewer than 8 characters. So "0123000000" fails the second check and
                    // "1234567" fails the third.
                    if (mNumber.getText().length() == 0) {
                        oToast.CenterToast(getApplicationContext(), "Please enter your mobile number");
                        mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                    } else if (mNumber.getText().toString().trim().contains("000000") || mNumber.getText().toString().trim().contains("12345678")) {
                        oToast.CenterToast(getApplicationContext(), "Please check your mobile number");
                        mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                    } else if (mNumber.getText().toString().length() < 8) {
                        oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
                        mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile", "" + mNumber.getText().toString().trim());
                        // The country code is taken from countryCodePicker, which is set to
                        // the code shown in CountryCode wherever that is filled in. A "+" is
                        // prepended, so picker code 91 is sent as "+91".
                        params.put("country_code", "+"+countryCodePicker.getSelectedCountryCode());
                        if(getIntent().getStringExtra("type").equals("profile")) {
                            // The user id from the intent is saved as the session user before the
                            // request, and the new number is kept in Util.MobileNumber.
                            SessionManager.saveSession(Util.session_USERID,user_id,ChangeMob_num_Forgot_pwd.this);
                            Util.MobileNumber = mNumber.getText().toString().trim();
                            new ChangeMob_Number("users/change_mobile/" +user_id+".json", params);
                        }else {
                            startActivity(
                                    new Intent(ChangeMob_num_Forgot_pwd.this, Otp_verification.class)
                                            .putExtra("type", "")
                                            .putExtra("from", "1")
                                            .putExtra("user_id", user_id)
                                            .putExtra("code", "+"+countryCodePicker.getSelectedCountryCode())
                                            .putExtra("phone", mNumber.getText().toString().trim())
                            );
                        }

                    }

            }
        });

        // The email form is submitted only through ResetPwd_btn; NextBtn is hidden.
        findViewById(R.id.NextBtn).setVisibility(View.GONE);
        findViewById(R.id.ResetPwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (_Email.getText().length() == 0) {
                    oToast.bottomToast(getApplicationContext(), "Please enter your email address");
                } else if (!Util.MailValidation(_Email.getText().toString())) {
                    oToast.bottomToast(getApplicationContext(), "Please enter valid email address");
                } else {

                    Map<String, String> params = new HashMap<>();
                    params.put("email", _Email.getText().toString());
                    new ForgotPassword("users/forgot_password.json", params);
                }

            }
        });
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * If the picker returns no data, data is null and the first getStringExtra throws, which is
     * caught, so Code stays "" and nothing is updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String Code = "";
        try {
            data.getStringExtra("name");
            Code = data.getStringExtra("id");
            flag_img_.setVisibility(View.VISIBLE);
            // NetworkPolicy.OFFLINE makes Picasso load the flag only from its cache, without a
            // network fetch.
            Picasso.with(ChangeMob_num_Forgot_pwd.this).load(UrlUtility.BaseUrl + data.getStringExtra("flag")).networkPolicy(NetworkPolicy.OFFLINE).into(this.flag_img_);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((requestCode == Util.GET_COUNTRYCODE) && (Code.length() != 0)) {
            CountryCode.setText(Code);
            // The returned id is parsed as a number and used as the dialing code, so "91" selects
            // the country with code +91.
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(Code));
        }

    }

    private void Init() {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        mNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Strips every non-digit and treats the number as invalid unless exactly 10 digits remain;
     * "(555) 123-4567" becomes "5551234567" and is valid.
     */
    public boolean isInvalidNumber(String phoneNo) {
        String validateNo = phoneNo.replaceAll("[^\\d]", "");
        return validateNo.length() != 10;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Hide the keyboard when a touch ends outside the focused EditText
        View v = getCurrentFocus();
        // The event is dispatched first so the touched view handles it; focus is then read again
        // because the touch may have moved it.
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the parent's coordinates so it can be compared
            // with getLeft/getRight; for a view at screen x 100 with left 20, a touch at raw x 50
            // gives -30, which is outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
                ((EditText) v).setCursorVisible(false);

            } else {
                // A touch that is still going on or lands inside the field keeps the cursor
                // visible.
                EditText view = (EditText) v;
                view.setFocusable(true);
                view.setCursorVisible(true);
            }
        }
        return ret;
    }

    /**
     * Posts the email and reads the reply's "return_arr" object; success "1" shows the message and
     * closes the screen, and any other value only shows the message.
     */
    class ForgotPassword implements Result {
        String _Success_Msg = "";
        String user_id = "";
        private JSONObject return_arr;

        public ForgotPassword(String url, Map<String, String> params) {
            try {
                pDialog.show();
            } catch (Exception ignored) {
            }
            new VolleyResponse(ChangeMob_num_Forgot_pwd.this, this, url, params, Util.POST).execute();
        }

        @Override
        public void getResult(boolean pResult, String response) {

            com.brimetec.emafoo.constant.Log.e("", "" + response);
            try {
                pDialog.dismiss();
            } catch (Exception ignored) {
            }
            // pResult is not checked: a failed request fails the JSON parsing, and the user is
            // asked to try again.
            try {
                JSONObject result = new JSONObject(response);
                com.brimetec.emafoo.constant.Log.e("", "" + result);
                return_arr = result.getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("msg");

                if (return_arr.getString("success").equals("1")) {

                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                    finish();
                } else {
                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                oToast.bottomToast(getApplicationContext(), "Sorry... Please try again.");
            }
        }
    }

    /**
     * Posts the new mobile number and handles the reply differently per mode: outside profile mode
     * it reads "msg" and a string success of "1"; in profile mode it reads "message" and a numeric
     * success.
     */
    class ChangeMob_Number implements Result {
        String _Success_Msg = "";
        String user_id = "";
        private JSONObject return_arr;

        public ChangeMob_Number(String Url, Map<String, String> params) {
            try {
                pDialog.show();
            } catch (Exception ignored) {

            }
            new VolleyResponse(ChangeMob_num_Forgot_pwd.this, this, Url, params, Util.POST).execute();
        }


        @Override
        public void getResult(boolean pResult, String response) {
            Log.e(">ChangeMob_Number>>", response+"\n*********"+getIntent().getStringExtra("type"));
            try {
                pDialog.dismiss();
            } catch (Exception ignored) {
            }
            try {
                JSONObject result = new JSONObject(response);
                return_arr = result.getJSONObject("return_arr");
                if(!getIntent().getStringExtra("type").equals("profile")) {

                    _Success_Msg = return_arr.getString("msg");

                    if (return_arr.getString("success").equals("1")) {

                        // The number is stored untrimmed here, unlike the trimmed value saved in
                        // the click handler.
                        Util.MobileNumber = mNumber.getText().toString();
                        finish();
                        oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                    } else {
                        oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                    }
                }
                else{
                    // On success the OTP id from the reply and the type "profile_change_mob_num"
                    // are passed on for verification, and this screen closes.
                    if(return_arr.getInt("success")==1){

                        Intent j = new Intent(ChangeMob_num_Forgot_pwd.this, RegisterActivity_verifymobile.class);
                        j.putExtra("otp_id",return_arr.getString("otp_id"));
                        j.putExtra("type","profile_change_mob_num");
                        oToast.bottomToast(getApplicationContext(), "" + return_arr.getString("message"));
                        startActivity(j);
                        finish();
                    }else{
                        oToast.bottomToast(getApplicationContext(), "" + return_arr.getString("message"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                oToast.bottomToast(getApplicationContext(), "Sorry... Please try again.");
            }
        }


    }
}
