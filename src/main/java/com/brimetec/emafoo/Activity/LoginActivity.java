/*
 * Signs a user into the backend from a login screen by email and password, Facebook or Google, and
 * routes them onward by the account status the server returns. Each path gathers device details
 * (OS release, phone or tablet, device name, app version) and the Firebase push token into a
 * parameter map and hands it to the inner Login request. Its getResult parses the reply, updates
 * SessionManager keys and starts the next activity. A saved email and password are read at startup
 * and, when both exist, submitted by clicking the sign-in view in code. Google results come from
 * onStart's silent sign-in or from onActivityResult, which also forwards Facebook results to the
 * callback manager; the push token is polled until it exists.
 */
package com.brimetec.emafoo.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import cn.refactor.lib.colordialog.PromptDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.ToastAnim;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage(this, this) in onCreate needs a
 * listener for connection errors the client cannot resolve itself.
 */
public class LoginActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in intent; onActivityResult routes only this code to
     * handleSignInResult, while every result, including Facebook's, is first passed to
     * callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    private EditText Email_EdtTxt;
    private TextView ForgetPwd_txt, SignIn_Btn, SignIn_Txt, mRegisterTxt;
    private Context _context;
    /**
     * Firebase push token sent as android_device_id. It is refreshed in Initialize, onResume and
     * the email sign-in handler, and may be null until the token has been issued.
     */
    private String device_id = "";
    private EditText Pwd_EdtTxt;
    private GoogleApiClient mGoogleApiClient;
    private TextView mStatusTextView;
    /**
     * Spinner shown only while onStart waits for an asynchronous silent Google sign-in; created
     * lazily in showProgressDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Full-screen progress dialog shown by each Login request and dismissed in its getResult.
     */
    private Dialog pDialog;
    /**
     * Collects Facebook login results; it only sees them because onActivityResult forwards every
     * result to it.
     */
    private CallbackManager callbackManager;
    LoginButton mLoginButton;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before setContentView because the layout inflated next
        // contains a Facebook LoginButton.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.login_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mLoginButton = (LoginButton) findViewById(R.id.login_button);
        FirebaseApp.initializeApp(this);
        toolbar.setVisibility(View.GONE);

        // Swaps the font of every view under root_login; any failure is swallowed, so the screen
        // keeps its default fonts.
        try {
            View v = getWindow().getDecorView().findViewById(R.id.root_login);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) v);
        } catch (Exception e) {

        }

        // Must run before the dialog is built below, because it sets _context, which View.inflate
        // and the Dialog constructor use.
        Initialize();
        ((TextView) findViewById(R.id.TitleTxt)).setText("Login");

        View view = View.inflate(_context, R.layout.progress_bar, null);

        pDialog = new Dialog(_context, R.style.NewDialog);
        pDialog.setContentView(view);


        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
// basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")

                .requestEmail()
                .build();

// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Stored credentials prefill the fields; when both are non-empty the block near the end of
        // onCreate submits them automatically.
        String email_id = SessionManager.getSession(Util.session_USEREMAIL, _context);
        String password = SessionManager.getSession(Util.session_USERPASSWORD, _context);
        if (email_id.length() != 0)
            Email_EdtTxt.setText(email_id);
        if (password.length() != 0)
            Pwd_EdtTxt.setText(password);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SignIn_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed before the checks and before being sent.
                String Email = Email_EdtTxt.getText().toString().trim();
                String Pwd = Pwd_EdtTxt.getText().toString().trim();

                //storing
                SessionManager.saveSession(Util.session_USEREMAIL, Email, _context);

                // Checks run in order and only the first failing one shows a toast: empty email,
                // bad email format, empty password, then a password shorter than six characters.
                if (Email.length() == 0) {
                    oToast.bottomToast(LoginActivity.this, "Enter your Email Address");
                } else if (!Util.MailValidation(Email)) {
                    oToast.bottomToast(LoginActivity.this, " Invalid Email Address");
                } else if (Pwd.length() == 0) {
                    oToast.bottomToast(LoginActivity.this, "Enter your password");
                } else if (Pwd_EdtTxt.getText().toString().length() < 6) {
                    oToast.bottomToast(LoginActivity.this, "Password should be minimum 6 character ");

                } else {

                    // OS release and app version default to empty strings if their lookups fail,
                    // so device_data is always built.
                    String version = "";
                    String app_version = "";
                    try {
                         version = Build.VERSION.RELEASE ;
                    } catch (Exception e) {
                    }
                    try {
                        PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                         app_version = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    String device_name = "";
                    try {
                        device_name = getDeviceName();
                        // The push token is read again here because it may not have been ready
                        // when Initialize ran; the catch repeats the same read.
                        device_id = FirebaseInstanceId.getInstance().getToken();

                    } catch (Exception e) {
                        device_id = FirebaseInstanceId.getInstance().getToken();
                    }
                    // Device details travel as one nested JSON object, serialised to a string
                    // under device_data, since the request map holds only strings.
                    JSONObject params_device_data = new JSONObject();
                    try {
                        params_device_data.put("os", "Android " + version);
                        params_device_data.put("device_type", getDeviceType(getApplicationContext()));
                        params_device_data.put("device", device_name);
                        params_device_data.put("app_version", app_version);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> _object = new HashMap<String, String>();
                    //Storing
                    SessionManager.saveSession("email_id", Email,LoginActivity.this);
                    _object.put("email", Email);
                    _object.put("password", Pwd);
                    _object.put("type", Util.type[1]);
                    _object.put("android_version", android.os.Build.VERSION.RELEASE);
                    _object.put("android_device_id", device_id);
                    Log.e(">>device_id", "" + device_id);
                    Log.e(">>Build.VERSION.RELEASE", "" + android.os.Build.VERSION.RELEASE);
                    Log.e(">>", "__params params__"+params_device_data.toString());
                    _object.put("device_data",params_device_data.toString());
                    Log.e(">>device_id", "" + device_id);
                    Log.e(">>Build.VERSION.RELEASE", "" + android.os.Build.VERSION.RELEASE);

                    // Constructing Login starts the POST at once; nothing else needs the instance,
                    // so it is not kept.
                    if (Util.isConnectingToInternet(LoginActivity.this)) {
                        new Login("users/login.json", _object);

                    } else {
                        oToast.CenterToast(_context, Util.MSG_NONET + "");
                    }

                }
            }
        });
        ForgetPwd_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shared phone/forgot screen with type forgot_pwd, which selects its
                // password-recovery mode.
                startActivity(new Intent(LoginActivity.this, ChangeMob_num_Forgot_pwd.class).putExtra("type", "forgot_pwd"));
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);

            }
        });
        mRegisterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        findViewById(R.id.mGoogleLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.mFacebookLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The visible layout just clicks the Facebook LoginButton in code, then registers
                // the callback that receives the result through callbackManager.
                mLoginButton.performClick();
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {

                                // Only the token string is passed on; RequestData itself reads the
                                // current access token for the Graph request.
                                RequestData(loginResult.getAccessToken().getToken());
                                System.out.println("*******UOY**********");
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onError(FacebookException exception) {

                            }
                        });
            }
        });
        // Log the signing key hash
        try {
            // Computes a SHA digest of each signing certificate of this package and logs it in
            // Base64, the form the Facebook SDK expects for key hashes.
            PackageInfo info = getPackageManager().getPackageInfo("com.brimetec.emafoo", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            Log.e("KeyHash:**************", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // When the notify_type extra is absent, getStringExtra returns null and equals throws;
            // the empty catch turns that into no dialog, so the message is shown only for the
            // value notify.
            if (getIntent().getStringExtra("notify_type").equals("notify")) {

                show_Dialog(getIntent().getStringExtra("message"));

            }
        } catch (Exception e) {

        }
        try {
            // Auto-login: with both stored values present, performClick runs the sign-in click
            // handler, so the same validation and Login request are used.
            if (email_id.length() != 0 && password.length() != 0) {

                Email_EdtTxt.setText(email_id);
                Pwd_EdtTxt.setText(password);
                SignIn_Btn.performClick();
            }
        } catch (Exception e) {
            Log.e(">>Exception",">>"+e);
        }
        // Starts the push-token poll; see fetch.
        fetch();

    }

    /**
     * Fetches the Facebook profile for the current access token and, when a profile comes back and
     * the device is online, sends it with Token to users/fb_callback.json.
     */
    public void RequestData(final String Token) {
        if (Util.isConnectingToInternet(LoginActivity.this)) {
            GraphRequest request = GraphRequest.newMeRequest(

                    AccessToken.getCurrentAccessToken(),

                    new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {

                            // The JSON object is null when the Graph call fails; that case skips
                            // straight to logOut without contacting the backend.
                            JSONObject json = response.getJSONObject();

                            Log.e("**********", "EMAIL=++>" + json);


                            try {
                                if (json != null) {
                                    String version = "";
                                    String app_version = "";
                                    try {
                                         version = Build.VERSION.RELEASE ;
                                    } catch (Exception e) {
                                    }
                                    try {
                                        PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                                         app_version = pInfo.versionName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    String device_name = "";
                                    try {
                                        device_name = getDeviceName();

                                    } catch (Exception e) {
                                    }
                                    JSONObject params_device_data = new JSONObject();
                                    try {
                                        params_device_data.put("os", "Android " + version);
                                        params_device_data.put("device_type", getDeviceType(getApplicationContext()));
                                        params_device_data.put("device", device_name);
                                        params_device_data.put("app_version", app_version);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Map<String, String> _object = new HashMap<String, String>();
                                    // Email, first, middle and last name are optional and default
                                    // to empty strings; the email is also stored in the session
                                    // under email_id.
                                    if (json.has("email")) {
                                        SessionManager.saveSession("email_id", json.getString("email"),LoginActivity.this);
                                        _object.put("email", json.getString("email"));
                                    } else {
                                        _object.put("email", "");
                                    }
                                    _object.put("type", Util.type[1]);
                                    _object.put("android_version", android.os.Build.VERSION.RELEASE);
                                    _object.put("android_device_id", device_id);
                                    _object.put("device_data", params_device_data.toString());
                                    // id and link are read with getString, which throws if the
                                    // field is missing; the catch then logs out of Facebook and no
                                    // request is sent.
                                    _object.put("uid", json.getString("id"));

                                    if (json.has("first_name")) {
                                        _object.put("first_name", json.getString("first_name") + "");
                                    } else {
                                        _object.put("first_name", "");
                                    }

                                    if (json.has("middle_name")) {
                                        _object.put("middle_name", json.getString("middle_name") + "");
                                    } else {
                                        _object.put("middle_name", "");
                                    }
                                    if (json.has("last_name")) {
                                        _object.put("last_name", json.getString("last_name") + "");
                                    } else {
                                        _object.put("last_name", "");
                                    }
                                    _object.put("link", json.getString("link"));
                                    _object.put("access_token", Token);

                                    Log.e("**********", "===========>FACEBOOK PARAMS==>" + _object.keySet());
                                    if (Util.isConnectingToInternet(LoginActivity.this)) {
                                        new Login("users/fb_callback.json", _object);

                                    } else {
                                        oToast.CenterToast(_context, Util.MSG_NONET + "");
                                    }
                                }

                                // The Facebook session is logged out after every response, success
                                // or failure, so the next tap starts a fresh login.
                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                                LoginManager.getInstance().logOut();
                                e.printStackTrace();
                            }
                        }

                    });

            Bundle parameters = new Bundle();

            // Requests only these profile fields; the callback above reads all of them except
            // picture.
            parameters.putString("fields", "first_name,middle_name,last_name,email,picture,link");

            request.setParameters(parameters);

            request.executeAsync();
        }
    }

    /**
     * Google Login
     */
    public void mGoogleLogin(String id, String accessToken, String name, String email) {
        // Builds the Google sign-in parameters and sends them to users/google_callback.json.
        // Connectivity is checked both before the work and again before sending; either failure
        // shows the no-network toast.
        if (Util.isConnectingToInternet(LoginActivity.this)) {


            String version = "";
            String app_version = "";
            try {
                 version = Build.VERSION.RELEASE ;
            } catch (Exception e) {
            }
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                 app_version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String device_name = "";
            try {
                device_name = getDeviceName();
            } catch (Exception e) {
            }
            JSONObject params_device_data = new JSONObject();
            try {
                params_device_data.put("os", "Android " + version);
                params_device_data.put("device_type", getDeviceType(getApplicationContext()));
                params_device_data.put("device", device_name);
                params_device_data.put("app_version", app_version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
                Map<String, String> _object = new HashMap<>();
            _object.put("type", Util.type[1]);
            _object.put("android_version", android.os.Build.VERSION.RELEASE);
            _object.put("android_device_id", device_id);
            _object.put("device_data", params_device_data.toString());
            _object.put("uid", id + "");
            _object.put("email", email + "");
            _object.put("name", name + "");
            // The profile link is derived from the account id, e.g. id 123 gives the
            // plus.google.com URL ending in /123.
            _object.put("link", "https://plus.google.com/" + id);
            _object.put("access_token", accessToken + "");
            // Signs out of Google before the backend call, so a later silent sign-in in onStart
            // does not find this account again.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            if (Util.isConnectingToInternet(LoginActivity.this)) {
                new Login("users/google_callback.json", _object);

            } else {
                oToast.CenterToast(_context, Util.MSG_NONET + "");
            }

        } else {
            oToast.CenterToast(_context, Util.MSG_NONET + "");
        }
        // Runs on every path, including the offline one.
        this.hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager first, then handles the Google
        // request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            System.out.println("---------RESULT----------->" + result.getStatus());

            handleSignInResult(result);

        } else {

            System.out.println("********Null*********");
        }
    }

    /**
     * Handles results from both the sign-in intent and onStart's silent sign-in.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        // Signs out of Google before the result is checked, so a cached account is used for at
        // most one backend login.
        signOut();

        android.util.Log.d("****", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            Log.e("**********", "Google  IF==>" + result);
            GoogleSignInAccount acct = result.getSignInAccount();

            // The Google id token is sent as access_token and the given name as name.
            mGoogleLogin(acct.getId(),acct.getIdToken(),acct.getGivenName(),acct.getEmail());
            updateUI(true);
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }
    }

    /**
     * Launches the Google account picker; the result comes back in onActivityResult with
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Asynchronous sign-out; its callback only calls updateUI(false).
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        updateUI(false);
                    }
                });
    }


    private void updateUI(boolean signedIn) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Every time the screen starts, it tries a silent Google sign-in; a successful result goes
        // through handleSignInResult and so sends a backend Google login.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            android.util.Log.d("*****", "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.  Cross-device
            // single sign-on will occur in this branch.
            showProgressDialog();
            // The progress dialog stays up until the asynchronous result arrives; it is hidden
            // before the result is handled.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    hideProgressDialog();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog window is not left attached to an activity that is going
        // away.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // Created once and reused; later calls only show it again.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading..");
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide keeps the dialog object for reuse by showProgressDialog, unlike dismiss in
            // onStop.
            mProgressDialog.hide();
        }
    }

    /**
     * Reads the push token and stores it under session_DEVICEID. If it is null or empty, it
     * reschedules itself on a Handler bound to the current thread's looper, three seconds later,
     * until a non-empty token is read.
     */
    public  void fetch(){
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            // The token is stored even when null or empty, so the session value may be blank until
            // a later retry succeeds.
            SessionManager.saveSession(Util.session_DEVICEID, token, this);
            Log.e("device_id", ">>" + token);
            // Retry until the push token is available
            if(token == null || token.length() == 0){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetch();
                    }
                },3000);
            }
        } catch (Exception e) {
            Log.e("Exception",""+e);
        }

    }

    /**
     * The screen-size bits of screenLayout are ordered small, normal, large, xlarge, so the >=
     * test marks large and xlarge screens as Tablet and smaller or undefined ones as Mobile.
     */
    public String getDeviceType(Context context) {
        // Large and xlarge screens count as tablets
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE){
            return "Tablet";
        }
        return "Mobile";
    }
    /**
     * One backend login request: the constructor shows the progress dialog and starts a POST, and
     * getResult handles the reply. Email, Facebook and Google logins all pass through it and
     * differ only in URL and parameters.
     */
    public class Login implements Result {
        private String _success;
        private Map<String, String> params;
        boolean reqMobile = false;
        boolean reqEmail = false;

        public Login(String url, Map<String, String> params) {

            Log.e("", url);
            this.params = params;
            try {
                // Showing the dialog can fail, for example while the window is not attached; the
                // failure is ignored so the request still goes out.
                pDialog.show();
            } catch (Exception ignored) {

            }
            // The instance passes itself as the Result, so the reply for this URL and params is
            // delivered to its getResult.
            VolleyResponse vlr = new VolleyResponse(LoginActivity.this, this, url, params, Util.POST);
            vlr.execute();
        }

        @Override
        public void getResult(boolean Success, String result) {
            System.out.println("********Login*********" + result);
            // The stored password is cleared as soon as any response arrives, so an auto-login
            // from onCreate is tried at most once with those stored credentials.
            SessionManager.saveSession(Util.session_USERPASSWORD, "", _context);

            try {
                String user_id = "";
                JSONObject jobj = new JSONObject(result);
                // Everything is read from the nested return_arr object; a missing object or
                // invalid JSON jumps to the outer catch and its retry toast.
                JSONObject jobj1 = jobj.getJSONObject("return_arr");
                _success = jobj1.getString("success");
                // user_id and payment_authentication_status are optional here; if either is
                // missing the rest of this block is skipped silently.
                try {
                    user_id = jobj1.getString("user_id");
                    Log.e("loginned_user_id", user_id + "");
                    SessionManager.saveSession(Util.session_USERID, user_id, _context);
                    SessionManager.saveSession("payment_authentication_status", jobj1.get("payment_authentication_status") + "", _context);
                } catch (Exception e) {
                }
                try {
                    pDialog.dismiss();

                } catch (Exception e) {
                }

                // Success is the string 1; any other value goes to the failure branch, which
                // clears stored credentials.
                if (_success.equals("1")) {

                    try {
                        Util.MobileNumber = jobj1.getString("mobile");
                    } catch (Exception ignored) {
                    }

                    // status and active are required on success; if either is missing, getString
                    // or getBoolean throws and the user sees the retry toast.
                    String strStatus = jobj1.getString("status");
                    Boolean activeStatus = jobj1.getBoolean("active");

                    // Branches are tested in order, so status decides first. Status 0 with active
                    // false shows the inactive toast, but status 0 with active true falls through
                    // to the full login. Status 4 with active false shows the deactivated toast,
                    // and status 4 with active true also completes the login.
                    if (strStatus.equals("0") && !activeStatus) {
                        Log.e("status_check", "in active");

                        //your Account is Inactive
                        oToast.bottomToast(_context, "Your account is inactive .Please contact at: admin@example.com for more details.");

                    } else if (strStatus.equals("1")) {
                        // Status 1 sends the user to OTP verification with from=1 and empty type
                        // and flag extras.
                        SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);

                        startActivity(new Intent(LoginActivity.this, Register_facebookotp.class).putExtra("user_id", user_id).
                                putExtra("type", "").putExtra("from", "1").putExtra("flag", ""));
                    } else if (strStatus.equals("2")) {
                        // Status 2 clears the stored user id before opening payment registration,
                        // so the user is not treated as logged in.
                        SessionManager.saveSession(Util.session_USERID, "", _context);

                        SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                        startActivity(new Intent(LoginActivity.this, RegisterActivity_payment.class).putExtra("user_id", user_id).putExtra("type", "frm_login"));
                    } else if (strStatus.equals("3")) {
                        // Status 3 opens payment-mode setup with the frm_mobile_verify type.
                        startActivity(new Intent(LoginActivity.this, Register_paymentmode.class).putExtra("user_id", user_id).putExtra("type", "frm_mobile_verify"));
                    } else if (!activeStatus) {
                        if (strStatus.equals("1")) {
                            SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                            startActivity(new Intent(LoginActivity.this, Register_facebookotp.class).putExtra("user_id", user_id));
                        }
                        if (strStatus.equals("4") && !activeStatus) {
                            //your Account is Inactive
                            oToast.bottomToast(_context, "Your account is deactivated");
                        }
                    } else {
                        // Completed login: the raw reply is stored as user details, name, profile
                        // image URL and rating are cached in Util, passwords are cleared, and the
                        // map screen opens.
                        try {
                            SessionManager.saveSession(Util.session_USERDETAILS, result, _context);
                        } catch (Exception ignored) {

                        }
                        ToastAnim.makeText(getApplicationContext(), jobj1.getString("msg") + "", Toast.LENGTH_LONG, 1);
                        Util.USER_Name = jobj1.getString("user_name");
                        // The profile image path from the reply is relative and is prefixed with
                        // UrlUtility.BaseUrl.
                        Util.USER_profileimage = UrlUtility.BaseUrl + jobj1.getString("profile_image");
                        Util.USER_rating = jobj1.getString("average_rating");
                        SessionManager.saveSession(Util.session_USER_NAME, jobj1.getString("user_name") + "", _context);
                        SessionManager.saveSession("payment_authentication_status", jobj1.get("payment_authentication_status") + "", _context);
                        SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                        SessionManager.saveSession(Util.session_USERPASSWORD, "", _context);

                        SessionManager.saveSession(Util.session_USERID,jobj1.getString("user_id"),LoginActivity.this);
                        Intent i = new Intent(LoginActivity.this, Source_MapActivity.class);
                        startActivity(i);
                    }
                }
                else {

                    // On failure, an inactive account gets the modal dialog. If active is missing,
                    // getBoolean throws and the server's msg is shown instead; if active is true,
                    // nothing is shown.
                    try {
                        if (!jobj1.getBoolean("active")) {
                            show_Dialog("Your account is inactive please contact admin.");
                        }

                    } catch (Exception e) {
                        oToast.bottomToast(_context, "" + jobj1.getString("msg"));
                    }
                    // Any failed login clears the stored email, password and user name, so the
                    // next launch neither prefills nor auto-submits.
                    SessionManager.saveSession(Util.session_USEREMAIL, "", _context);
                    SessionManager.saveSession(Util.session_USERPASSWORD, "", _context);
                    SessionManager.saveSession(Util.session_USER_NAME,"",_context);
                }

            } catch (Exception e) {
                // Covers parse errors anywhere above, including a missing status or active on
                // success, and dismisses the progress dialog if the normal dismiss was not
                // reached.
                try {
                    e.printStackTrace();
                    pDialog.dismiss();
                } catch (Exception ignored) {
                }
                oToast.bottomToast(_context, "Sorry... Please try again.");
            }
        }


    }

    /**
     * Sets _context, reads the push token and binds the form views; onCreate's listeners and
     * dialogs depend on these fields, so it must run first.
     */
    private void Initialize() {
        _context = this;
        device_id = FirebaseInstanceId.getInstance().getToken();
        Pwd_EdtTxt = (EditText) findViewById(R.id.PwdEdt_Txt);
        Email_EdtTxt = (EditText) findViewById(R.id.EmailEdt_Txt);
        ForgetPwd_txt = (TextView) findViewById(R.id.ForgetPwd_txt);
        // The sign-in control is a TextView whose layout id is SignIn_Txt.
        SignIn_Btn = (TextView) findViewById(R.id.SignIn_Txt);
        mRegisterTxt = (TextView) findViewById(R.id.mRegisterTxt);
        // The prompt is built from HTML so its two parts can take different colours.
        mRegisterTxt.setText(Html.fromHtml("<font color='#0588be'>Dont't Have an Account? </font>" + "<font color='#000000'> Register Now</font>"));

        hideKeyboard();
    }

    /**
     * hide Keyboard
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to close the keyboard against, so nothing
        // is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns; it does not block the screen.
        if (!Util.isConnectingToInternet(this))
            oToast.bottomToast(this, "Check your internet connection");

        try {
            // Refreshes the token each time the screen resumes, since it may have been issued
            // after Initialize ran.
            device_id = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        android.util.Log.d("****", "onConnectionFailed:" + connectionResult);
    }

    /**
     * Builds a readable device name from Build fields. For manufacturer "maker" and model "maker
     * phone 2", the model starts with the manufacturer and gives "Maker Phone 2"; for model "X1"
     * it gives "Maker X1". The check is case-sensitive.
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


    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves the rest
     * unchanged; null or empty input is returned as is. For "maker phone 2" it gives "Maker Phone
     * 2". Characters other than letters and whitespace do not clear the flag, so the first letter
     * after them is still capitalised.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, to know whether an EditText was focused when the touch
        // arrived; w below is read after dispatch.
        View v = this.getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        // Hide the keyboard when a touch ends outside the focused EditText
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the touch from screen coordinates into the focused view's parent
            // coordinates. For a view with left 20 drawn at screen x 100, a touch at raw x 90
            // gives 90 + 20 - 100 = 10, which is less than 20, so the touch is outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Only the end of a touch outside the field closes the keyboard and hides the cursor;
            // any other event keeps the cursor visible.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                ((EditText) v).setCursorVisible(false);
            } else {
                EditText editText = (EditText) v;
                editText.setFocusable(true);
                editText.setCursorVisible(true);
            }
        }
        return ret;
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked link in the same WebView; returning true tells the WebView the
            // load was handled here.
            view.loadUrl(url);
            return true;
        }


    }

    public void show_Dialog(String message) {


        // Shows a modal titled Account Status that cannot be closed by tapping outside or by the
        // back key; only OK dismisses it.
        new PromptDialog(this)
                .setDialogType(2)
                .setAnimationEnable(true)
                .setTitleText("Account Status")
                .setContentText(message)
                .alignCenter()
                .setCanceledOnTouchOutsides(false)
                .setCancellable(false)
                .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();


    }
}
