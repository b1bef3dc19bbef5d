/*
 * Registration screen that collects a mobile number (and an email in one mode), posts it, then
 * takes a four-digit code to activate the phone or confirm a changed number. The intent extra
 * "type" decides which layouts show first and whether the email must be filled in. The submit
 * button validates input and calls addPhone, which runs RegisterMobilenumber. On success that
 * swaps in the code layout. The next button sends the joined code through ActivationCodeAPI
 * (registration) or VerifyOTP (profile change), which open the payment screen or Profile. All
 * three request classes start their VolleyResponse in the constructor, get the reply in getResult,
 * and share user_id, the progress dialog mDialog and the static Util.MobileNumber that Init shows.
 */
package com.brimetec.emafoo.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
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

public class RegisterActivity_verifymobile extends AppCompatActivity {
    /**
     * txt_info is looked up again on each Init call rather than in onCreate.
     */
    private TextView TitleTxt, txt_info;
    /**
     * The four single-digit boxes of the verification code, read in order mEdit1 to mEdit4.
     */
    private EditText mEdit1, mEdit2, mEdit3, mEdit4;
    /**
     * user_id is loaded from the session in onCreate and put into every request URL or body.
     */
    private String user_id = "", user_id1 = "";
    Toolbar mToolbar;
    EditText register_txt_mobile, register_txt_email;
    /**
     * mType holds the "type" extra; it is set to an empty string when the extra cannot be read, so
     * later equals calls have a value.
     */
    private String mType;
    private TextView register_txt_countrycode, terms_txt;
    private CheckBox terms_check;
    LinearLayout mobile_number_layout, mobile_verify_code_layout, bottom_view, email_layout;
    ImageView flag_img_reg;
    /**
     * Progress dialog built once in onCreate; RegisterMobilenumber and ActivationCodeAPI show it
     * before a request and dismiss it in getResult.
     */
    private Dialog mDialog;
    private Context _mcontext;
    /**
     * True only for type "req_email"; it picks the validation branch with email checks and makes
     * addPhone send the email.
     */
    boolean reqField = false;
    private TextView forgot_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_page_mobile_num_verify);
        _mcontext = RegisterActivity_verifymobile.this;
        // Font replacement failures are swallowed, so the screen still shows with default fonts.
        try {
            View view = findViewById(R.id.root);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) view);
        } catch (Exception e) {
        }
        TitleTxt = findViewById(R.id.TitleTxt);
        TitleTxt.setText("Verify Mobile");
        register_txt_mobile = findViewById(R.id.register_txt_mobile);
        mobile_number_layout = (LinearLayout) findViewById(R.id.mobile_number_layout);
        flag_img_reg = (ImageView) findViewById(R.id.flag_img_reg);
        mobile_verify_code_layout = (LinearLayout) findViewById(R.id.mobile_verify_code_layout);
        bottom_view = findViewById(R.id.bottom_view);
        email_layout = findViewById(R.id.email_layout);
        register_txt_email = (EditText) findViewById(R.id.register_txt_email);
        register_txt_countrycode = (TextView) findViewById(R.id.register_txt_countrycode);

        terms_txt = (TextView) findViewById(R.id.terms_txt);
        terms_check = (CheckBox) findViewById(R.id.terms_checkbox);

        terms_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the About screen with a "back" flag to show the terms.
                Intent it = new Intent(RegisterActivity_verifymobile.this, About.class).putExtra("back", true);
                startActivity(it);
            }
        });

        terms_txt.setText(Html.fromHtml("I agree the <u><font  color='#0098D7' >Terms and conditions</font></u>"));

        terms_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });

        try {
            // If the extra is missing, getStringExtra gives null and the equals call throws; the
            // catch below then sets mType to "" and every branch here is skipped.
            mType = getIntent().getStringExtra("type");
            // req_email shows both the email and mobile entry layouts and hides the code layout.
            if (mType.equals("req_email")) {
                reqField = true;
                TitleTxt.setText("Register Email & Mob Number");
                email_layout.setVisibility(View.VISIBLE);
                mobile_number_layout.setVisibility(View.VISIBLE);
                mobile_verify_code_layout.setVisibility(View.GONE);
            } else if (mType.equals("mobile_number")) {
                reqField = false;
                mobile_number_layout.setVisibility(View.VISIBLE);
                mobile_verify_code_layout.setVisibility(View.GONE);
                TitleTxt.setText("Register Mobile Number");
            } else if (mType.equals("profile_change_mob_num")) {
                mobile_verify_code_layout.setVisibility(View.VISIBLE);
                bottom_view.setVisibility(View.GONE);

            } else {
                // Any other type keeps the layouts as the XML defines them and only retitles the
                // screen.
                TitleTxt.setText("Verify Number");
            }

        } catch (Exception e) {
            mType = "";
            e.printStackTrace();
        }

        // Checks run in order and stop at the first failure, which shows a centred toast, puts the
        // ic_no_msg icon at the field's right end and focuses it.
        findViewById(R.id.mSubmit_mob_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email branch runs the email checks first, then the same mobile checks as the
                // else branch.
                if (reqField) {
                    if (register_txt_email.getText().toString().trim().length() == 0) {
                        oToast.CenterToast(getApplicationContext(), "Please enter your email address");
                        register_txt_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_email.requestFocus();
                    } else if (!Util.isValidMail(register_txt_email.getText().toString())) {
                        oToast.CenterToast(getApplicationContext(), "Please enter valid email address");
                        register_txt_email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_email.requestFocus();

                    } else if (register_txt_mobile.getText().length() == 0) {
                        oToast.CenterToast(getApplicationContext(), "Please enter your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    } else if (register_txt_mobile.getText().toString().trim().length() < 8) {
                        oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    } else if (register_txt_mobile.getText().toString().trim().contains("000000")
                            || register_txt_mobile.getText().toString().trim().contains("12345678")) {
                        // Reject placeholder-like numbers
                        oToast.CenterToast(getApplicationContext(), "Please check your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    } else if (!terms_check.isChecked()) {
                        oToast.CenterToast(getApplicationContext(), "Please accept terms and conditions");
                    } else {
                        // true makes addPhone add the email to the request.
                        addPhone(true);
                    }
                } else {
                    // Same mobile checks as above without the email steps.
                    if (register_txt_mobile.getText().length() == 0) {
                        oToast.CenterToast(getApplicationContext(), "Please enter your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    } else if (register_txt_mobile.getText().toString().trim().length() < 8) {
                        oToast.CenterToast(getApplicationContext(), "Please enter valid mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    } else if (register_txt_mobile.getText().toString().trim().contains("000000")
                            || register_txt_mobile.getText().toString().trim().contains("12345678")) {
                        oToast.CenterToast(getApplicationContext(), "Please check your mobile number");
                        register_txt_mobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_no_msg, 0);
                        register_txt_mobile.requestFocus();
                    } else if (!terms_check.isChecked()) {
                        oToast.CenterToast(getApplicationContext(), "Please accept terms and conditions");
                    } else {
                        // false sends only user id, country code and mobile.
                        addPhone(false);
                    }
                }
            }
        });

        View progress_layout = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        // The dialog is created but not shown here; the request classes call show.
        mDialog.setContentView(progress_layout);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Installs the toolbar as the action bar so the getSupportActionBar calls below act on
            // it.
            setSupportActionBar(mToolbar);
        }
        // Session value stored by an earlier login or registration step; it becomes part of every
        // URL built in this class.
        user_id = SessionManager.getSession(Util.session_USERID, _mcontext);

        mEdit1 = findViewById(R.id.Edit1);
        mEdit2 = findViewById(R.id.Edit2);
        mEdit3 = findViewById(R.id.Edit3);
        mEdit4 = findViewById(R.id.Edit4);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Writes the code prompt with the current Util.MobileNumber; onResume and a successful
        // add_phone reply call it again.
        Init();
        mEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // A digit in the first box moves focus to the second; any other length, including
                // clearing it, keeps focus here.
                if (mEdit1.getText().length() == 1) {
                    mEdit2.requestFocus();
                } else {
                    mEdit1.requestFocus();
                }
            }
        });

        mEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // One digit moves forward to mEdit3; an emptied box steps back to mEdit1, so
                // deleting walks focus backwards.
                if (mEdit2.getText().length() == 1) {
                    mEdit3.requestFocus();
                } else if (mEdit2.getText().length() == 0) {
                    mEdit1.requestFocus();
                }
            }
        });

        mEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // One digit moves forward to mEdit4; emptying steps back to mEdit2.
                if (mEdit3.getText().length() == 1) {
                    mEdit4.requestFocus();
                } else if (mEdit3.getText().length() == 0) {
                    mEdit2.requestFocus();
                }
            }
        });

        mEdit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The last box only steps back when cleared; otherwise it keeps focus, since there
                // is no next box.
                if (mEdit4.getText().length() == 0) {
                    mEdit3.requestFocus();
                } else {
                    mEdit4.requestFocus();
                }
            }
        });

        findViewById(R.id.NextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the documents step directly, with no check of the code boxes.
                Intent intent = new Intent(RegisterActivity_verifymobile.this, RegisterActivity_userdocuments.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mType is never null here, because onCreate sets it to "" when the extra cannot
                // be read.
                if (mType.equals("profile_change_mob_num")) {
                    // All four boxes must hold text before the code is sent.
                    if (mEdit1.getText().length() != 0 && mEdit2.getText().length() != 0
                            && mEdit3.getText().length() != 0 && mEdit4.getText().length() != 0) {
                        Map<String, String> params = new HashMap<>();
                        params.put("otp_id", getIntent().getStringExtra("otp_id") + "");
                        // The code is the four box texts joined in order, for example
                        // "4","7","0","2" gives "4702".
                        params.put("otp", mEdit1.getText().toString() + mEdit2.getText().toString() + mEdit3.getText().toString() + mEdit4.getText().toString());
                        // The profile change sends the otp_id from the intent with the code to
                        // users/change_mobile/<user_id>.json; VerifyOTP shows no progress dialog.
                        new VerifyOTP("users/change_mobile/" + user_id + ".json", params);
                    } else {
                        oToast.bottomToast(getApplicationContext(), "enter the verification code");
                    }
                } else {
                    // The registration path sends the code only when all four boxes hold text and
                    // shows no toast otherwise.
                    if (mEdit1.getText().length() != 0 && mEdit2.getText().length() != 0
                            && mEdit3.getText().length() != 0 && mEdit4.getText().length() != 0) {
                        Map<String, String> param = new HashMap<>();
                        param.put("phone_activation_code", mEdit1.getText().toString() + mEdit2.getText().toString() + mEdit3.getText().toString() + mEdit4.getText().toString());
                        // The user id goes in the query string and the code in the POST body; the
                        // "acti_code" key makes ActivationCodeAPI use POST.
                        new ActivationCodeAPI("users/phone_activate.json?id=" + user_id, param, "acti_code");
                    }
                }
            }
        });

        findViewById(R.id.resendLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "resend" key makes ActivationCodeAPI issue a GET with no body to
                // users/resend_code/<user_id>.json.
                new ActivationCodeAPI("users/resend_code/" + user_id + ".json", null, "resend");
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen with the same fade transition used for forward
                // navigation.
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        findViewById(R.id.changeMobile_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands user_id, type "mobilenumber" and this screen's "flag" extra to the number
                // change screen.
                Intent in = new Intent(RegisterActivity_verifymobile.this, ChangeMob_num_Forgot_pwd.class);
                in.putExtra("user_id", user_id);
                in.putExtra("type", "mobilenumber");
                in.putExtra("flag", getIntent().getStringExtra("flag") + "");
                startActivity(in);
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

    }

    /**
     * Sends the mobile number (and the email when withEmail is true) to users/add_phone.json. Country
     * code and number are trimmed before sending.
     */
    private void addPhone(boolean withEmail) {
        Map<String, String> param = new HashMap<>();
        param.put("user_id", user_id + "");

        // Country code and number are sent as separate fields; the code comes from the TextView
        // set in onActivityResult.
        param.put("country_code", register_txt_countrycode.getText().toString().trim() + "");
        param.put("mobile", register_txt_mobile.getText().toString().trim() + "");

        if (withEmail) {
            param.put("email", register_txt_email.getText().toString().trim() + "");
        }

        // Stored in the static Util.MobileNumber before the request returns, so Init can show it
        // once the reply succeeds or when the screen resumes.
        Util.MobileNumber = register_txt_mobile.getText().toString().trim();
        new RegisterMobilenumber("users/add_phone.json", param);

    }

    /**
     * Init runs on every resume so the info line picks up Util.MobileNumber, which addPhone or
     * another screen may have changed while this one was hidden.
     */
    @Override
    protected void onResume() {
        Init();
        super.onResume();
        // Each clear fires its box's watcher; clearing mEdit4 down to mEdit1 steps focus from
        // mEdit3 to mEdit2 to mEdit1, so focus ends on the first box.
        mEdit4.setText("");
        mEdit3.setText("");
        mEdit2.setText("");
        mEdit1.setText("");
    }

    /**
     * Click handler that receives the tapped view; only the country code view opens the picker,
     * and the choice comes back through onActivityResult.
     */
    public void chooselist(View view) {
        switch (view.getId()) {
            case R.id.register_txt_countrycode:
                // The same Util.GET_COUNTRYCODE serves as the step extra and the request code that
                // onActivityResult checks.
                startActivityForResult(new Intent(this, List_Activity.class).
                        putExtra("step", Util.GET_COUNTRYCODE).putExtra("title", "Country Code"), Util.GET_COUNTRYCODE);
                break;
        }
    }

    /**
     * Posts the add_phone request and, on a success of 1, switches the screen from number entry to
     * code entry.
     */
    class RegisterMobilenumber implements Result {
        String _Success_Msg = "";
        private JSONObject return_arr;
        private String responseText;

        public RegisterMobilenumber(String Url, Map<String, String> Param) {
            try {

                // Failures to show the dialog are ignored so the request is still sent.
                mDialog.show();

            } catch (Exception e) {
            }
            // The request starts in the constructor; VolleyResponse reports back to getResult on
            // this object.
            new VolleyResponse(RegisterActivity_verifymobile.this, this, Url, Param, Util.POST).execute();
            Log.e("***", "" + Param);
        }


        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                // The dialog is dismissed first so it closes whether or not the reply parses.
                mDialog.dismiss();
            } catch (Exception e) {
            }

            System.out.println("*********RegisterMobilenumber********" + result);
            // isSuccess is not consulted; a body that is not JSON, or lacks return_arr, message or
            // success, throws and is only printed, so no toast appears.
            try {
                JSONObject main_obj = new JSONObject(result);
                return_arr = main_obj.getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("message");
                int _success = return_arr.getInt("success");
                // success is read as an int, so 1 switches layouts and any other value only shows
                // the server message.
                if (_success == 1) {
                    mobile_number_layout.setVisibility(View.GONE);
                    mobile_verify_code_layout.setVisibility(View.VISIBLE);
                    // Re-renders the prompt with the number stored in Util.MobileNumber by
                    // addPhone.
                    Init();
                    TitleTxt.setText("Verify Number");
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                } else {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles both code activation and code resend; requestType keeps the key from the constructor
     * so getResult knows which reply it has.
     */
    class ActivationCodeAPI implements Result {
        String _Success_Msg = "";
        private String requestType;
        private JSONObject return_arr;


        public ActivationCodeAPI(String Url, Map<String, String> Param, String key) {
            try {
                mDialog.show();
            } catch (Exception e) {
            }
            requestType = key;
            // Resend is a GET without parameters; every other key posts Param.
            if (key.equals("resend")) {
                new VolleyResponse(RegisterActivity_verifymobile.this, this, Url, null, Util.GET).execute();
            } else {
                new VolleyResponse(RegisterActivity_verifymobile.this, this, Url, Param, Util.POST).execute();
            }
            Log.e("", "" + Param);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            try {
                JSONObject main_obj = new JSONObject(result);
                return_arr = main_obj.getJSONObject("return_arr");
                // This reply is read from "msg", unlike the "message" key the other two classes
                // read; a missing key throws into the catch.
                _Success_Msg = return_arr.getString("msg");
                // A resend reply always shows its message and empties the four boxes, whatever its
                // success value.
                if (requestType.equals("resend")) {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                    // Clearing mEdit1 to mEdit4 in this order fires the watchers so focus steps
                    // back, ending on mEdit3.
                    mEdit1.setText("");
                    mEdit2.setText("");
                    mEdit3.setText("");
                    mEdit4.setText("");
                } else if (return_arr.getString("success").equals("1")) {

                    // initial_amount is stored in the static Util.mPaystack_Amount for the payment
                    // screen opened next; a missing field throws before the dialog is built.
                    Util.mPaystack_Amount = return_arr.getInt("initial_amount");
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity_verifymobile.this);
                    builder.setTitle("Congratulations!");
                    builder.setMessage(return_arr.getString("msg"));
                    // The dialog cannot be cancelled, so only OK leaves it, and OK moves on to
                    // payment.
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the payment mode screen with user_id and type
                                // "frm_mobile_verify", then finishes so back does not return here.
                                startActivity(new Intent(RegisterActivity_verifymobile.this, Register_paymentmode.class)
                                        .putExtra("user_id", user_id)
                                        .putExtra("type", "frm_mobile_verify"));
                                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                                finish();
                            } catch (Exception e) {
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms the code for a profile number change and returns to Profile on success.
     */
    class VerifyOTP implements Result {
        String _Success_Msg = "";
        private JSONObject return_arr;

        public VerifyOTP(String Url, Map<String, String> Param) {

            // Unlike the other request classes, no progress dialog is shown for this call.
            new VolleyResponse(RegisterActivity_verifymobile.this, this, Url, Param, Util.POST).execute();
            System.out.println("*****************" + Param);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                JSONObject main_obj = new JSONObject(result);
                return_arr = main_obj.getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("message");
                int _success = return_arr.getInt("success");
                // Success 1 shows the message, opens Profile and closes this screen; any other
                // value only shows the message.
                if (_success == 1) {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                    startActivity(new Intent(RegisterActivity_verifymobile.this, Profile.class));
                    finish();
                } else {
                    oToast.bottomToast(getApplicationContext(), _Success_Msg + "");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void Init() {
        txt_info = (TextView) findViewById(R.id.txt_info);
        // Util.MobileNumber is concatenated into the HTML as is, so before any number is stored
        // the prompt shows whatever that static holds.
        txt_info.setText(Html.fromHtml("<font color='#FFFFFF'>Please enter verification code that was sent to <font color='#FFFFFF'><b>" + Util.MobileNumber + "</b></font>"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String id = "", name = "";
        try {
            // If the picker returns no data, data is null and the catch skips the lookups, leaving
            // id empty so the country code stays unchanged.
            name = data.getStringExtra("name");
            id = data.getStringExtra("id");
            // The flag image is loaded from UrlUtility.BaseUrl plus the returned path with
            // NetworkPolicy.OFFLINE, so Picasso serves only what it already has cached.
            Picasso.with(this).load(UrlUtility.BaseUrl + data.getStringExtra("flag")).networkPolicy(NetworkPolicy.OFFLINE).into(flag_img_reg);
        } catch (Exception e) {
        }
        // Only the country code request updates the text, and only with a non-empty id.
        if (requestCode == Util.GET_COUNTRYCODE) {
            if (id.length() != 0) {
                register_txt_countrycode.setText(id);
            }
        }
    }

    // Hide the keyboard when a touch ends outside the focused field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is read before super dispatches the event, because dispatching may move focus to
        // another view.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            // w is the view focused after dispatch; the bounds test uses it while cursor changes
            // go to v, the view focused before.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into w's parent coordinates so it can be compared with
            // getLeft and getRight; e.g. a view at screen x 100 and left 20 with a touch at raw x
            // 50 gives 50 + 20 - 100 = -30, which is left of 20 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only the lifting of a finger outside the field hides the keyboard; touches inside,
            // or any other action, keep the cursor showing.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                ((EditText) v).setCursorVisible(false);
            } else {
                ((EditText) v).setFocusable(true);
                ((EditText) v).setCursorVisible(true);

            }
        }
        // The result of the normal dispatch is returned, so the keyboard handling never consumes
        // the event.
        return ret;
    }
}
