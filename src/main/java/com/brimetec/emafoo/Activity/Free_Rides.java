/*
 * Shows the user's referral code and description and lets them share the referral message as plain
 * text. Layout() gives the layout id and Initalize() finds views in it, so that layout must be in
 * place before Initalize runs. Initalize ends by constructing Get_referral_code, which posts the
 * user id; its getResult callback fills the code, the description and the share text.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Activity Description: This class Extends MainActivity class,
 * Free Rides Section
 */
public class Free_Rides extends MainActivity {


    /**
     * Filled from the referral response; share_msg stays empty until a successful response
     * arrives, so sharing before then sends empty text.
     */
    TextView promocode, message, txt_title;
    private Dialog pDialog;
    String share_msg = "";
    Toolbar mToolbar;

    @Override
    public void Initalize() {

        txt_title = (TextView) findViewById(R.id.TitleTxt);
        promocode = (TextView) findViewById(R.id.promocode);
        message = (TextView) findViewById(R.id.message);

        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("Free Ride");

        try {
            View root = findViewById(R.id.activity_freerides);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }

        findViewById(R.id.share_promo_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, share_msg);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, " Message"));

            }
        });

        // The dialog is created before Get_referral_code below, whose constructor shows it;
        // created later, the show call would throw and the catch would hide it.
        View v = View.inflate(this, R.layout.progress_bar, null);
        pDialog = new Dialog(this, R.style.NewDialog);
        pDialog.setContentView(v);

        Map<String, String> map_get_referral_code = new HashMap<>();
        // The user id is read from the stored session and sent under the key "id".
        map_get_referral_code.put("id", SessionManager.getSession(Util.session_USERID, Free_Rides.this));
        // Construction alone sends the request; the reference is not used again.
        Get_referral_code referral_code = new Get_referral_code("users/get_referral_code.json", map_get_referral_code);

    }

    @Override
    public int Layout() {
        return R.layout.activity_free__rides;
    }

    /*
 * Class to get the referral code with a post request
 */
    class Get_referral_code implements Result {
        private JSONObject return_arr;
        String _Success_Msg = "";
        String user_id = "";

        /*
     * Constructor
     */
        public Get_referral_code(String Url, Map<String, String> params) {

            try {
                pDialog.show();
            } catch (Exception e) {
            }

            new VolleyResponse(Free_Rides.this, this, Url, params, Util.POST).execute();
        }

        @Override
        public void getResult(boolean bStatus, String strResponse) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
            }
            // bStatus is not checked here; the response is parsed either way, and any parse error
            // is caught and logged, leaving the views unchanged.
            try {

                JSONObject jsonRootObject = new JSONObject(strResponse);
                Log.e("*****", jsonRootObject + "");
                return_arr = jsonRootObject.getJSONObject("return");


                // Only a success value of exactly "1" updates the screen; any other value leaves
                // the code, description and share text as they were.
                if (return_arr.getString("success").equals("1")) {
                    promocode.setText(return_arr.getString("referral_code") + "");
                    share_msg = return_arr.getString("referral_message");
                    // The description is rendered as HTML, so markup in it shows as styled text
                    // instead of raw tags.
                    message.setText(Html.fromHtml(return_arr.getString("referral_description")));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
