/*
 * Lets the user type a reason for cancelling the current ride and posts it to the server.
 * Initalize sets up the toolbar, the fonts, a progress dialog and the submit handler. The submit
 * handler builds the request URL from the ride and driver ids held in Util._objRide and the user
 * id saved in the session. Cancel_Ride then sends the request and handles the reply. A reply whose
 * success field is "1" sets Util.ridecancelled and closes the screen.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class CancelRidewithreason extends MainActivity {
    private Context _mcontext;
    private EditText txt_note;
    private Button btn_submit;
    private Dialog mDialog;
    private ImageView title_img;

    @Override
    public void Initalize() {
        _mcontext = CancelRidewithreason.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Fonts are swapped inside a try so that a missing root view or font asset leaves the
        // default fonts and setup goes on.
        try {
            View v = findViewById(R.id.root_lostitem);
            FontChanger fc = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fc.replaceFonts((ViewGroup) v);
        } catch (Exception ignored) {

        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });

        btn_submit = (Button)findViewById(R.id.btn_submit);
        txt_note = (EditText)findViewById(R.id.txt_note);


        // The dialog is built once and reused by every submit; it is shown before the request
        // starts and dismissed in Cancel_Ride.getResult.
        View view_popup = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view_popup);

        TextView TitleTxt =(TextView)findViewById(R.id.TitleTxt);
        title_img =(ImageView)findViewById(R.id.title_img);
        title_img.setVisibility(View.GONE);
        TitleTxt.setVisibility(View.VISIBLE);
        TitleTxt.setText("Reason");


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; the text is not trimmed, so a reason of only
                // spaces is sent.
                if (txt_note.getText().toString().length() == 0){
                    oToast.bottomToast(getApplicationContext(),"Please enter your reason.");
                } else {
                    try {mDialog.show();}catch (Exception ignored){}
                    // The ids are read when the button is clicked, so they follow whatever ride
                    // Util._objRide holds then; ride 12, driver 7 and user 3 give
                    // "rides/cancel_ride/12/7/3.json".
                    String ride_id = Util._objRide.getRide_id();
                    String driver_id = Util._objRide.getid();
                    String id = SessionManager.getSession(Util.session_USERID, _mcontext);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("reason", txt_note.getText().toString());
                    new Cancel_Ride("rides/cancel_ride/" + ride_id + "/" + driver_id + "/" + id + ".json", params);
                }
            }
        });

    }

    @Override
    public int Layout() {
        return R.layout.activity_cancelridereason;
    }


    /**
     * Sends the request with itself as the Result callback, so the server reply comes back through
     * getResult.
     */
    private class Cancel_Ride implements Result {
        public Cancel_Ride(String url, Map<String, String> params) {
            try {
                com.brimetec.emafoo.constant.Log.e("", "Cancel_Ride" + url + "__params__" + params.toString());
                new VolleyResponse(CancelRidewithreason.this, this, url, params, Util.POST).execute();
            } catch (Exception ignored) {
            }
        }

        @Override
        public void getResult(boolean pResult, String response) {
            try {
                // The dialog is dismissed first so the spinner goes away whatever the outcome.
                mDialog.dismiss();
            } catch (Exception ignored) {
            }
            if (pResult) {
                JSONObject return_arr;
                try {
                    JSONObject result = new JSONObject(response);
                    // The reply must hold a "return" object with "msg" and "success"; the message
                    // is shown either way, and a missing key falls to the generic error toast.
                    return_arr = result.getJSONObject("return");
                    oToast.bottomToast(_mcontext, return_arr.getString("msg"));
                    if (return_arr.getString("success").equals("1")) {
                        // The flag is set before finish so that other code reading
                        // Util.ridecancelled can see the ride was cancelled.
                        Util.ridecancelled = true;
                        finish();
                    }
                } catch (Exception e) {
                    oToast.bottomToast(_mcontext, "Sorry... Please try again.");
                }
            } else {
                oToast.bottomToast(_mcontext, "Sorry... Please try again.");
            }
        }
    }

}
