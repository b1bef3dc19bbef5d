/*
 * Lets a signed-in user change the password. The submit handler checks the three fields, builds a
 * POST map with the stored user id, and hands it to the inner ChangePasswordAPI, whose constructor
 * shows the progress dialog and starts the request through VolleyResponse. The reply comes back to
 * getResult, which dismisses that shared pDialog, reads the server's return_arr and either keeps
 * the screen open or closes it. dispatchTouchEvent hides the keyboard when a touch ends away from
 * the focused field.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity
{
    private Toolbar mToolbar;
    public Dialog pDialog;
    EditText mConfirm_Pwd,mCurrent_Pwd,mNew_Pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        try
        {
            View root = findViewById(R.id.mRoot);
            // Font replacement failures are swallowed, so the screen still opens with default
            // fonts.
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e)
        {
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);

        TextView  title =(TextView) findViewById(R.id.TitleTxt) ;
        title.setText("Change Password");

        mConfirm_Pwd=(EditText)findViewById(R.id.mConf_Pwd);
        mCurrent_Pwd=(EditText)findViewById(R.id.mCur_Pwd);
        mNew_Pwd=(EditText)findViewById(R.id.mNew_Pwd);

        // pDialog is built once here and shared with ChangePasswordAPI, which shows it before each
        // request and dismisses it on reply.
        View view = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(view);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                finish();
            }
        });

        findViewById(R.id.mBtn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // length() counts raw characters, so a field holding only spaces passes this check
                // and is caught by the trimmed minimum below.
                if(mConfirm_Pwd.length()==0 || mCurrent_Pwd.length()==0 || mNew_Pwd.length()==0){
                    oToast.bottomToast(ChangePassword.this,"Enter your password");
                }
                else if(mCurrent_Pwd.getText().toString().trim().length()<6 || mConfirm_Pwd.getText().toString().trim().length()<6 || mNew_Pwd.getText().toString().trim().length()<6){
                    // Every field, including the current password, must be at least 6 characters
                    // once trimmed, as it is sent, before any request is sent.
                    oToast.bottomToast(ChangePassword.this,"Password should be minimum 6 character ");
                }
                else if(!mNew_Pwd.getText().toString().equals(mConfirm_Pwd.getText().toString())){
                    // Compares the untrimmed texts, so a trailing space in only one field counts
                    // as a mismatch even though the trimmed values are what gets sent.
                    oToast.bottomToast(ChangePassword.this,"Password mismatch ");
                }
                else
                {
                    Map<String, String> postMap = new HashMap<String, String>();
                    // The empty-string prefix turns whatever the session returns into a string; a
                    // null becomes the text null.
                    postMap.put("id", "" + SessionManager.getSession(Util.session_USERID, ChangePassword.this));
                    postMap.put("current_password", "" + mCurrent_Pwd.getText().toString().trim());
                    postMap.put("new_password", "" + mNew_Pwd.getText().toString().trim());
                    postMap.put("confirm_password", "" + mConfirm_Pwd.getText().toString().trim());

                    // The object is not kept; the request and its reply are handled entirely by
                    // ChangePasswordAPI.
                    new ChangePasswordAPI("users/change_password.json", postMap);
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is captured before the event is dispatched, so the field that was focused when the
        // touch started is known even if the touch moves focus.
        final View oldFocus = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        // Touches that did not start in a text field pass through unchanged.
        if (!(oldFocus instanceof EditText)) {
            return ret;
        }

            final View newFocus = getCurrentFocus();
            final int[] l = new int[2];
            newFocus.getLocationOnScreen(l);
            // Converts the raw screen point into the same parent coordinates as getLeft and
            // getTop: for a field at left 20 in its parent and 100 on screen, a touch at raw x 90
            // gives 90 + 20 - 100 = 10, which is left of 20 and so outside.
            final float x = event.getRawX() + newFocus.getLeft() - l[0];
            final float y = event.getRawY() + newFocus.getTop() - l[1];
            // Hide the keyboard when a touch ends outside the focused field
            if (MotionEvent.ACTION_UP == event.getAction()
                    && (x < newFocus.getLeft() || x >= newFocus.getRight() || y < newFocus.getTop() || y > newFocus.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding uses the window's current focus token, so it targets whichever view holds
                // focus after dispatch.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                ((EditText)oldFocus).setCursorVisible(false);
            }
            else {
                ((EditText) oldFocus).setFocusable(true);
                ((EditText) oldFocus).setCursorVisible(true);
            }
        return ret;
    }

    public class ChangePasswordAPI implements Result
    {
        private String message="";
        private String _success="";
        private JSONObject return_arr;

        public ChangePasswordAPI(String url, Map<String, String> postParam)
        {
            try
            {
                // A failure to show the dialog is ignored, so the request is still sent.
                pDialog.show();
            } catch (final Exception e) {

            }

            // This object is passed as the Result target, and getResult is its implementation of
            // that interface.
            VolleyResponse volleyRequester = new VolleyResponse(ChangePassword.this, ChangePasswordAPI.this,url, postParam, Util.POST);
            volleyRequester.execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result)
        {
            Log.e(">>>>>","CalculateDistance===="+result);

            try
            {
                // The dialog is dismissed before parsing, so it closes whatever the outcome.
                pDialog.dismiss();
            } catch (final Exception e) {}
            try {
                // Only the body decides the outcome; isSuccess is not read, and a body that is not
                // JSON or lacks return_arr, success or msg lands in the catch.
                JSONObject resultJOB=new JSONObject(result);
                return_arr=resultJOB.getJSONObject("return_arr");
                // A success value of 0 shows the server message and keeps the screen open. Any
                // other value shows the message and closes the screen. A failed request or a parse
                // failure asks the user to try again.
                if(return_arr.getInt("success")==0){
                    oToast.bottomToast(ChangePassword.this,""+return_arr.getString("msg"));
                }
                else {
                    oToast.bottomToast(ChangePassword.this,""+return_arr.getString("msg"));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                oToast.bottomToast(ChangePassword.this, "Sorry... Please try again.");
            }
        }
    }
}
