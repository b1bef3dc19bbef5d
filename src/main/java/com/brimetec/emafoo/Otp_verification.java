/*
 * Verifies a phone number with a Firebase SMS code, then reports the verified number to the
 * backend. onCreate reads the user id, phone and country code extras, joins code and phone into
 * phoneNumber, and calls sendVerification; its onCodeSent stores mVerificationId and the resend
 * token. A typed code goes through verifyVerificationCode, and an automatic match goes directly,
 * into signInWithPhoneAuthCredential. A successful sign-in posts the number through VerifyOTP,
 * whose getResult picks the next screen. The shared pDialog is shown at the start of a step and is
 * closed later by a failure or result callback.
 */
package com.brimetec.emafoo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.brimetec.emafoo.Activity.ChangeMob_num_Forgot_pwd;
import com.brimetec.emafoo.Activity.Profile;
import com.brimetec.emafoo.Activity.Register_paymentmode;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Otp_verification extends AppCompatActivity {
    private OtpView otpView;
    private Button verify;
    /**
     * Overwritten in onCreate with country code plus mobile before the first sendVerification
     * call, so the initial value is never sent.
     */
    private String phoneNumber = "+910000000000";

    private TextView tv_changenumber, tv_show_mobile, resend;
    /**
     * Stays null until an onCodeSent callback fires; verifyVerificationCode refuses to build a
     * credential without it.
     */
    private String mVerificationId;
    private Dialog pDialog;
    /**
     * Set only by sendVerification's onCodeSent and handed to resendOtp, so every resend reuses
     * the token from the first send.
     */
    private PhoneAuthProvider.ForceResendingToken resendtoken;
    private String user_id = "", user_mobile = "", country_code = "";
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        otpView = findViewById(R.id.otp_view);
        verify = findViewById(R.id.btn_verify);
        tv_changenumber = findViewById(R.id.tv_otp_changenumber);
        tv_show_mobile = findViewById(R.id.tv_otp_number);
        mAuth = FirebaseAuth.getInstance();
        resend = findViewById(R.id.otp_resend);
        // The listener reads the phoneNumber field when clicked, not when registered, so it picks
        // up the value assigned further down in onCreate.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            resendOtp(phoneNumber);
            }
        });
        // Requires the launching intent to carry extras; with no bundle, getExtras returns null
        // and the next line throws NullPointerException.
        Bundle b = getIntent().getExtras();
        user_id = b.getString("user_id");
        user_mobile = b.getString("phone");
        country_code = b.getString("code");

        // One progress dialog reused by every step; whichever step shows it leaves closing it to a
        // later failure or result callback.
        View pd = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(pd);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts four or more characters: "123" gets the toast, while "1234" shows the
                // dialog and is checked.
                if(otpView.getText().length() > 3) {
                    pDialog.show();
                    verifyVerificationCode(String.valueOf(otpView.getText()));
                } else {
                    Toast.makeText(Otp_verification.this, "Please enter a valid otp", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_changenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Otp_verification.this, ChangeMob_num_Forgot_pwd.class);
                i.putExtra("user_id", user_id);
                i.putExtra("type","mobilenumber");
                // String concatenation turns a missing "flag" extra into the literal text "null"
                // rather than null.
                i.putExtra("flag",""+getIntent().getStringExtra("flag"));
                startActivity(i);
            }
        });
        // Plain concatenation, so the country code extra must already include any prefix; for
        // example "+1" and "5550100" give "+15550100".
        phoneNumber = country_code+user_mobile;
        tv_show_mobile.setText(phoneNumber);
        sendVerification(phoneNumber);
    }

    /**
     * Called only from the verify button after it showed pDialog, so the early return must dismiss
     * it itself.
     */
    private void verifyVerificationCode(String code) {
        if (mVerificationId == null) {
            pDialog.dismiss();
            Toast.makeText(Otp_verification.this, "No code has been sent yet, please tap Resend code", Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Asks Firebase to send the code again with a 30-second timeout, passing resendtoken. The
     * dialog shown here is closed by onCodeSent or onVerificationFailed, or through sign-in on
     * automatic completion.
     */
    public void resendOtp(String phone) {
        pDialog.show();
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone,
                30,
                TimeUnit.SECONDS,
                Otp_verification.this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                        Log.e("onOtpCompleted=>", "Success");
                        signInWithPhoneAuthCredential(phoneAuthCredential);
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        pDialog.dismiss();
                        Log.e("onOtpCompleted=>", e.getMessage());
                        Toast.makeText(Otp_verification.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(s, forceResendingToken);
                        // Only the verification id is refreshed here, not resendtoken, so a code
                        // typed after a resend is checked against the newest id.
                        mVerificationId = s;
                        pDialog.dismiss();
                        Log.e("onOtpCompleted=>", "on code sent");

                    }
                },
                resendtoken

        );

    }

    /**
     * Starts the first verification with a 30-second timeout; unlike resendOtp it shows no dialog
     * up front.
     */
    public void sendVerification(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                30,
                TimeUnit.SECONDS,
                Otp_verification.this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                        Log.e("onOtpCompleted=>", "Success");
                        // Shows the dialog here because this path skipped the verify button, and
                        // the sign-in result or getResult is what dismisses it.
                        pDialog.show();
                        signInWithPhoneAuthCredential(phoneAuthCredential);
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        Log.e("onOtpCompleted=>", e.getMessage());
                        Toast.makeText(Otp_verification.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        super.onCodeSent(s, forceResendingToken);
                        // Both values are needed later: the id for building credentials from typed
                        // codes, and the token for resendOtp.
                        mVerificationId = s;
                        resendtoken = forceResendingToken;
                        Log.e("onOtpCompleted=>", "on code sent");

                    }
                }
        );
    }

    /**
     * Binding the listener to this activity ties the callback to its lifecycle. On success the
     * dialog stays open until VerifyOTP's getResult closes it; on failure it is closed here.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.e("onOtpCompleted=>", "correct");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", user_id);
                    params.put("mobile_verify_status", "1");
                    // The full number already includes the country code, which is also sent
                    // separately.
                    params.put("mobile", "" + phoneNumber);
                    params.put("country_code", "" + country_code);

                    // The constructor itself starts the request, so no reference needs to be kept.
                    new VerifyOTP("users/mobile_verify.json", params);
                } else {
                    pDialog.dismiss();
                    Log.e("onOtpCompleted=>", "eroor");
                    Toast.makeText(Otp_verification.this, "Invalid code entered...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Receives the server reply for the mobile verification POST through the Result callback.
     */
    class VerifyOTP implements Result {
        String _Success_Msg = "";
        private JSONObject return_arr;

        public VerifyOTP(String url, Map<String, String> parms) {

            // Passes this object as the receiver, so the reply comes back through getResult below.
            new VolleyResponse(Otp_verification.this, VerifyOTP.this, url, parms, Util.POST).execute();

            System.out.println("*****************" + parms);

        }

        @Override
        public void getResult(boolean success, String strResult) {
            // Dismissed before parsing so the dialog closes whether the reply parses or throws.
            pDialog.dismiss();
            try {

                // Expects a "return_arr" object with string "success" and "msg"; a missing key or
                // malformed JSON falls into the catch and shows the generic retry toast.
                JSONObject jsObject = new JSONObject(strResult);
                return_arr = jsObject.getJSONObject("return_arr");
                // Only the exact string "1" counts as success; any other value is reported as the
                // number already being in use.
                if (return_arr.getString("success").equals("1")) {
                    // Writing "0".equals guards against a missing "from" extra: null sends the
                    // flow to the dialog branch instead of throwing.
                    if ("0".equals(getIntent().getStringExtra("from"))) {
                        startActivity(new Intent(Otp_verification.this, Profile.class));
                        finish();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Otp_verification.this);

                        // Setting Dialog Title
                        alertDialog.setTitle("Congratulations!");

                        // Setting Dialog Message
                        alertDialog.setMessage(return_arr.getString("msg"));
                        // Not cancelable, so the OK button, which navigates onward, is the only
                        // way to close it.
                        alertDialog.setCancelable(false);
                        // Setting Positive "OK" Button

                        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Log.e("success", "Token");
                                    startActivity(new Intent(Otp_verification.this, Register_paymentmode.class)
                                            .putExtra("user_id", user_id)
                                            .putExtra("type", "frm_mobile_verify"));
                                    // Must run right after startActivity to apply these animations
                                    // to that transition.
                                    overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                                    finish();

                                } catch (Exception e) {
                                    Log.e("hello", e.getMessage());
                                }
                            }
                        });
                        AlertDialog alert1 = alertDialog.create();
                        alert1.show();
                    }
                } else {
                    Log.e("hello","Already in use");
                    Toast.makeText(Otp_verification.this, "Mobile number is already using", Toast.LENGTH_SHORT).show();
                    // Reveals the change-number link so the user can try another number.
                    tv_changenumber.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Otp_verification.this, "Sorry... Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
