/*
 * Shows the coupons a user can use for a ride and lets them type in a new promo code. onCreate
 * wires the views, builds a progress dialog and then calls ActiveList. ActiveList's
 * ActiveCouponsList request fills mPromotoinList and passes it to setAdapterValue, which shows it
 * as a single-choice radio list. ApplyPromoCode posts a typed code and, when the server reports
 * success, reloads that list. The chosen coupon leaves the screen through the static
 * Util.mCoupon_id and Util.Coupon_name fields, and Util.coupon_apply_status is set when Apply is
 * pressed.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brimetec.emafoo.Adapter.PromotionAdapter;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.CustomEditText;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotions extends AppCompatActivity {

    private TextView txt_title,NextBtn;
    TextView mEmptyTxt;
    LinearLayout mPromotion_layout;
    private TextView error_msg;
    private CustomEditText mEdtTxt;
    private ListView promotion_list;
    /**
     * Each map is one coupon parsed by ActiveCouponsList. The map is rebuilt from scratch on every
     * load, and the toolbar back handler reads its first entry.
     */
    ArrayList<HashMap<String, String>> mPromotoinList;
    /**
     * One progress dialog is shared by both request classes. Each shows it when sending and
     * dismisses it in getResult.
     */
    private Dialog pDialog;
    private Toolbar mToolbar;
    /**
     * Read from the session once in onCreate. It is sent as "id" when applying a code and is
     * embedded in the active-coupons URL.
     */
    String user_id="";
    PromotionAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        this.txt_title = (TextView) findViewById(R.id.TitleTxt);
        this.NextBtn = (TextView) findViewById(R.id.NextBtn);
        NextBtn.setText("Apply");
        NextBtn.setVisibility(View.VISIBLE);
        // Must be read before ActiveList runs at the end of onCreate, because the coupon URL is
        // built from it.
        this.user_id = SessionManager.getSession(Util.session_USERID, Promotions.this);
        this.promotion_list=(ListView)findViewById(R.id.promotionlist);
        this.mEmptyTxt=(TextView) findViewById(R.id.mEmptyTxt);
        this.mPromotion_layout=(LinearLayout) findViewById(R.id.mPromotion_layout);
        this.mEdtTxt=(CustomEditText) findViewById(R.id.mEdtTxt);
        this.error_msg=(TextView) findViewById(R.id.error_msg);
        this.txt_title.setVisibility(View.VISIBLE);
        this.txt_title.setText("Apply Coupon Code");
        this.mToolbar=(Toolbar)findViewById(R.id.toolbar);
        this.mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
        if(mToolbar !=null)
        {
            setSupportActionBar(mToolbar);
        }
        // setSupportActionBar is only called when the toolbar is non-null, but getSupportActionBar
        // is dereferenced here regardless.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the toolbar arrow stores the first coupon as the choice, not the row
                // the user picked. It does not set coupon_apply_status, so no apply is signalled.
                if(mPromotoinList != null && mPromotoinList.size() != 0) {
                    Util.mCoupon_id = ""+mPromotoinList.get(0).get("coupon_id");
                    Util.Coupon_name = ""+mPromotoinList.get(0).get("code");
                }
                finish();
            }
        });
this.findViewById(R.id.show_coupon_layout).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up and flips the code-entry panel. The same tap opens it when hidden
        // and closes it when shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mPromotion_layout.setVisibility(mPromotion_layout.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);

    }
});
        NextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.coupon_apply_status=true;
                finish();
            }
        });
        // The back key while typing hides both the keyboard and the entry panel together, so the
        // panel is not left open without a keyboard.
        this.mEdtTxt.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if ( keyCode == KeyEvent.KEYCODE_BACK) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
                    mPromotion_layout.setVisibility(View.GONE);
                }
            }
        });
        this.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPromotion_layout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
            }
        });
        this.findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only code only shows a toast, and no request is sent.
                if(mEdtTxt.getText().toString().trim().length() == 0)
                oToast.bottomToast(getApplicationContext(), "Enter your promo code");
                else {
                    Map<String, String> params = new HashMap<>();
                    params.put("id",user_id);
                    params.put("coupon_code",""+mEdtTxt.getText().toString().trim());
                    // Concatenating a missing intent extra gives the text "null". For example,
                    // with no city_id extra the server receives city_id=null rather than an empty
                    // value.
                    params.put("taxi_type_id",""+getIntent().getStringExtra("taxi_type_id"));
                    params.put("city_id",""+getIntent().getStringExtra("city_id"));
                    params.put("payment_type",""+getIntent().getStringExtra("payment_type"));
                    new ApplyPromoCode("coupons/apply.json", params);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // After sending, the visibility is flipped again, so the panel that was open
                    // for typing is hidden.
                    mPromotion_layout.setVisibility(mPromotion_layout.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        // The dialog must exist before ActiveList runs, because ActiveCouponsList's constructor
        // calls pDialog.show().
        View progressView = View.inflate(this, R.layout.progress_bar, null);
        this.pDialog = new Dialog(this, R.style.NewDialog);
        this.pDialog.setContentView(progressView);
        ActiveList();
    }
    /**
     * The three ride filters come from the launching intent and the user id is placed in the path.
     * For example, user_id "42" posts to user_coupons/active_coupons/42.json.
     */
    private void ActiveList(){
        Map<String, String> params2 = new HashMap<>();
        params2.put("taxi_type_id",""+getIntent().getStringExtra("taxi_type_id"));
        params2.put("city_id",""+getIntent().getStringExtra("city_id"));
        params2.put("payment_type",""+getIntent().getStringExtra("payment_type"));
        new ActiveCouponsList("user_coupons/active_coupons/" + user_id + ".json", params2);
    }
    private void setAdapterValue( final ArrayList<HashMap<String, String>> mPromo) {
        // getView is overridden, so rows are inflated and filled by hand from the coupon maps. The
        // text view id passed to the constructor only matters to the default implementation.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.adpter_promotion,R.id.TitleTxt_txt, mPromo) {
            // Held by the adapter and shared across rows, so at most one row can be checked. It
            // starts at 0, matching the first-coupon choice stored by ActiveCouponsList.
            int selectedPosition = 0;
            public View getView(final int position, View convertView, ViewGroup parent) {
                RadioButton rb;
                TextView descTxt,expDateTxt;
                TextView ridesTxt;
                View view = convertView;
                if (view == null) {
                    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = li.inflate(R.layout.adpter_promotion, null);
                    rb = (RadioButton) view.findViewById(R.id.radio_button);
                }
                // Views are looked up on every call, so a recycled convertView is refilled with
                // this position's coupon.
                rb = (RadioButton) view.findViewById(R.id.radio_button);
                descTxt = (TextView) view.findViewById(R.id.desc_txt);
                expDateTxt = (TextView) view.findViewById(R.id.exp_date);
                ridesTxt=(TextView) view.findViewById(R.id.number_of_rides);

                // Any exception while filling the row is printed and skipped, and the radio state
                // below is still set.
                try {
                    rb.setText(""+mPromo.get(position).get("name"));
                    System.out.println("********* mPromo.get(position).get(\"name\")********"+mPromo.get(position).get("name"));
                    descTxt.setText(""+mPromo.get(position).get("success_message"));
                    ridesTxt.setText("Rides Left : "+mPromo.get(position).get("number_of_rides"));
                    // The literal text "null" for expiry is shown as a blank date.
                    if(mPromo.get(position).get("exp_date").equals("null")) {

                        expDateTxt.setText("");
                    }else{
                        expDateTxt.setText(""+mPromo.get(position).get("exp_date"));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Every row is checked against selectedPosition, which is what keeps the radio
                // group single-choice across recycled views.
                rb.setChecked(position == selectedPosition);
                // The tag carries the row index to the click handler. For example, tapping row 2
                // sets selectedPosition to 2 and stores row 2's id and code in Util.
                // notifyDataSetChanged then redraws so row 0 is unchecked.
                rb.setTag(position);
                rb.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                         selectedPosition = (Integer)v.getTag();
                       Util.mCoupon_id=""+mPromo.get(selectedPosition).get("coupon_id");
                        Util.Coupon_name=""+mPromo.get(selectedPosition).get("code");
                        System.out.println("========PRomotion====*********Util.mCoupon_id********"+Util.mCoupon_id);
                        notifyDataSetChanged();
                    }
                });
                return view;
            }
        };
        promotion_list.setAdapter(adapter);

    }
    /**
     * Fetches the user's active coupons for the intent's taxi type, city and payment type. It
     * turns each returned entry into a flat string map for the list.
     */
    class ActiveCouponsList implements Result{
        private JSONArray return_arr;
        private String  _success=""; HashMap<String, String> mMap;
           JSONObject mObj;
        public ActiveCouponsList(String URL, Map<String, String> params){
            try {
                pDialog.show();
            } catch (Exception e) {
            }
            // The request is POSTed and this object is passed as the Result callback, so getResult
            // receives the response.
            new VolleyResponse(Promotions.this, this, URL, params, Util.POST).execute();
        }
        public void getResult(boolean isSuccess, String result) throws JSONException {
           // The list is replaced before parsing. If parsing fails part way, the toolbar handler
           // sees only the coupons read so far.
           mPromotoinList=new ArrayList<>();
            try {
                pDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {

                Log.e("promotionresult", "value " + result);
                JSONObject json = new JSONObject(result);
                // Expects {"return_arr":[...]}. Each entry supplies id and expiry, and its nested
                // "coupon" object supplies name, code, number_of_rides and description.
                return_arr=json.getJSONArray("return_arr");
                if(return_arr.length() != 0) {
                    for (int i = 0; i < return_arr.length(); i++) {
                         mMap = new HashMap<>();
                        mMap.put("coupon_id", return_arr.getJSONObject(i).getString("id"));
                        mMap.put("exp_date", return_arr.getJSONObject(i).getString("expiry"));
                        // Runs on every pass but always reads index 0, so after a load the first
                        // coupon (id and code) is the stored choice. This matches the adapter's
                        // starting selectedPosition of 0.
                        Util.mCoupon_id=return_arr.getJSONObject(0).getString("id");
                        Util.Coupon_name=return_arr.getJSONObject(0).getJSONObject("coupon").getString("code");
                        mObj=return_arr.getJSONObject(i).getJSONObject("coupon");
                        mMap.put("name", mObj.getString("name"));
                        mMap.put("code", mObj.getString("code"));
                        mMap.put("selected", "0");
                        mMap.put("number_of_rides", mObj.getString("number_of_rides"));
                        // The description is parsed as HTML and kept as plain text, so tags do not
                        // show in the row.
                        mMap.put("success_message", Html.fromHtml(mObj.getString("description")).toString());
                        mPromotoinList.add(mMap);
                    }
                    System.out.println("**********SIZE of PRMOTION*******"+mPromotoinList.size());
                    setAdapterValue(mPromotoinList);

                } else {
                    // With no coupons there is nothing to apply, so Apply is hidden and the empty
                    // message is shown.
                    NextBtn.setVisibility(View.GONE);
                    mEmptyTxt.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
                // Bad or missing JSON also hides Apply, so a stale choice cannot be confirmed.
                NextBtn.setVisibility(View.GONE);
                oToast.bottomToast(getApplicationContext(), "Sorry... Please try again.");
            }
        }
    }
    /**
     * Sends a typed promo code with the user and ride details. It reads a reply object holding
     * "success" and "msg".
     */
    class ApplyPromoCode implements Result {
        private JSONObject return_arr;
        String  _Success_Msg="";
        public ApplyPromoCode(String URL, Map<String, String> params){
            try {
                pDialog.show();
            } catch (Exception e) {
            }
            new VolleyResponse(Promotions.this, this, URL, params, Util.POST).execute();
        }
        public void getResult(boolean isSuccess, String result) {
            try {
                pDialog.dismiss();
            }catch (Exception e){
            }
            try {
                JSONObject json = new JSONObject(result);
                // Expects {"return":{"success":...,"msg":...}}, and "msg" is toasted in both the
                // success and failure branches.
                return_arr=json.getJSONObject("return");
               _Success_Msg=return_arr.getString("msg");
                if(return_arr.getString("success").equals("1")) {
                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                    // A successful apply reloads the coupon list, so the new coupon appears. The
                    // reload also resets the stored choice to the first coupon, and Apply and the
                    // list are shown again after an earlier empty result.
                    ActiveList();
                    NextBtn.setVisibility(View.VISIBLE);
                    mEmptyTxt.setVisibility(View.GONE);

                }else{
                    oToast.bottomToast(getApplicationContext(), "" + _Success_Msg);
                }
            }catch (Exception e){
                e.printStackTrace();
                oToast.bottomToast(getApplicationContext(), "Sorry... Please try again.");
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
