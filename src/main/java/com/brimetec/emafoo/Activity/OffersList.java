/*
 * Fetches the signed-in user's promotion coupons with one GET request and shows them in a list.
 * onCreate reads the user id from the session, sets up the toolbar and a progress dialog, then
 * creates getPromtions, whose constructor shows the dialog and starts the request. Its getResult
 * callback dismisses the dialog, turns each coupon entry into a map of four string fields and
 * hands the list to OffersAdapter. An empty coupon array shows the empty-state text instead, and a
 * parse failure shows a retry toast. The dialog must exist before getPromtions is created, because
 * the constructor shows it.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brimetec.emafoo.Adapter.OffersAdapter;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffersList extends AppCompatActivity {

    private ListView promotion_list;
    private TextView txt_title;
    String user_id="";
    private Toolbar mToolbar;
    OffersAdapter adapter;
    ArrayList<HashMap<String, String>> mPromotoinList;
    private Dialog pDialog;
    TextView mEmptyTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers_list);

        txt_title = (TextView) findViewById(R.id.TitleTxt);

        user_id = SessionManager.getSession(Util.session_USERID, this);

        promotion_list=(ListView)findViewById(R.id.promotionlist);
        mEmptyTxt = (TextView)findViewById(R.id.mEmptyTxt);
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText("Offers List");
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        if (this.mToolbar != null) {
            setSupportActionBar(this.mToolbar);
        }
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The back arrow only finishes this screen, returning to whichever activity
                // started it.
                finish();
            }
        });

        //-----------------------Progress bar----------------------------------------------------
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.progress_bar, null);
        // One dialog holds the inflated progress layout; it is shown and dismissed by getPromtions
        // around the request.
        this.pDialog = new Dialog(this, R.style.NewDialog);
        this.pDialog.setContentView(view);

        // The request starts inside the constructor, so the new object is not kept here; the
        // request holds it as its callback.
        new getPromtions("user_coupons/promotions/"+user_id+".json");
    }


         /**
          * Result callback for the promotions GET; each response rebuilds the list from scratch.
          */
         class getPromtions implements Result{
            private JSONObject return_arr,coupon;
            JSONArray mArr;
            HashMap<String, String> mMap;

            public getPromtions(String Url) {
                 // A failure to show the dialog is ignored so the request is still sent.
                 try {
                     pDialog.show();
                } catch (Exception e) {
                 }
                System.out.println("*****************"+Url);
                new VolleyResponse(OffersList.this, this, Url, null, Util.GET).execute(new String[0]);
            }

            public void getResult(boolean flag, String result)
            {
                System.out.println("*****PROMOTIONS************" + result);
                // A fresh list on every response; if parsing fails before any entry is added, the
                // list stays empty.
                mPromotoinList = new ArrayList<>();
                try {
                   // Dismissed before parsing so the spinner goes away even when the response
                   // cannot be read.
                   pDialog.dismiss();
                }catch (Exception e)
                {}
                try {
                    JSONObject result_Obj = new JSONObject(result);
                    return_arr = result_Obj.getJSONObject("return_arr");
                    // A missing "return_arr" or "coupons" key throws and lands in the catch, which
                    // tells the user to try again.
                    mArr = return_arr.getJSONArray("coupons");
                    if (mArr.length()!=0)
                    {
                        // Example: an entry
                        // {"expiry":E,"coupon":{"name":N,"description":D,"number_of_rides":3}}
                        // becomes a map exp_date=E, name=N, description=D, number_of_rides="3";
                        // getString turns the number into text.
                        for (int i = 0; i < mArr.length(); i++)
                        {
                            mMap = new HashMap<String, String>();
                            mMap.put("exp_date",mArr.getJSONObject(i).getString("expiry"));
                            coupon = mArr.getJSONObject(i).getJSONObject("coupon");
                            mMap.put("name",coupon.getString("name"));
                            mMap.put("description",coupon.getString("description"));
                            mMap.put("number_of_rides",coupon.getString("number_of_rides"));
                            mPromotoinList.add(mMap);
                        }
                        // A new adapter is built for each response rather than updating an
                        // existing one.
                        adapter = new OffersAdapter(OffersList.this,mPromotoinList);
                        promotion_list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else {
                    // The empty-state text is only ever made visible here, never hidden again.
                    mEmptyTxt.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    oToast.bottomToast(getApplicationContext(), "Sorry... Please try again.");
                }

            }
        }


}
