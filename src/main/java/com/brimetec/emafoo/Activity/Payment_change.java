/*
 * Shows the user's current payment method and promotion count, and lets them switch payment method
 * or apply a promo code. onCreate starts Paymentdetails, which preselects a radio button from the
 * server's default method. Next either posts a cash change through ChangePaymentMethodAPI or
 * registers a Stripe customer through RegisterCustomer and then opens RegisterActivity_payment.
 * The promo panel posts a code through ApplyPromoCode, which reloads Paymentdetails on success.
 * Each request class starts its call in its constructor and handles the reply in getResult. All
 * but Paymentdetails share the one progress dialog, pDialog.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.CustomEditText;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment_change extends AppCompatActivity  {

    private TextView Title;
    private Context mcontext;
    private TextView count;
    private TextView error_msg;
    private CustomEditText mEdtTxt;
    Button Next;
    String user_id="",mtype_of_screen="";
    private LinearLayout mPromotion_layout;
    private Dialog pDialog;
    private RadioGroup paymentmode;
    private RadioButton paymenttype;
    String  paymnetmodetext="";
    String paymenturl="";

    Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_paymentmode2);


        try {
            // If the intent has no extras, the exception is swallowed and user_id keeps its
            // initial value.
            user_id = getIntent().getExtras().getString("user_id");
            Log.e("useriddd", "userodd" + user_id);
        }catch (Exception e)
        {

        }
        findViewById(R.id.promotion_layout).setVisibility(View.VISIBLE);
        new Paymentdetails("users/get_payment_methods/"+ user_id+".json");

        mcontext=this;
        Title = (TextView) findViewById(R.id.TitleTxt);
        Title.setText("Payment Method");
        paymentmode = (RadioGroup)findViewById(R.id.paymentmodes);
        Next = (Button) findViewById(R.id.btn_next1);

        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);

        this.mToolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
                count=(TextView)findViewById(R.id.count);
        if (this.mToolbar != null) {
            setSupportActionBar(this.mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try
                {
                    // Hides the keyboard before leaving; a failure is only printed and finish
                    // still runs.
                    InputMethodManager imm = (InputMethodManager)Payment_change.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finish();
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
            }
        });
        mPromotion_layout = (LinearLayout) findViewById(R.id.promotion_lay);

        // Overwrites the intent value, so the cash change, Stripe and promo requests all send the
        // session user id.
        user_id = SessionManager.getSession(Util.session_USERID, this);
        mEdtTxt = (CustomEditText)findViewById(R.id.mEdtText);
        error_msg = (TextView)findViewById(R.id.error_msg);

        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedId = paymentmode.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                paymenttype = (RadioButton) findViewById(selectedId);
                paymnetmodetext=paymenttype.getText().toString();
                // The branch is chosen by the button's label text: any label other than "Pay by
                // Cash" goes down the card path.
                if (paymnetmodetext.equals("Pay by Cash"))
                {
                    paymenturl="cash";
                    // The choice is saved to the session before the server has confirmed it.
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, "" + paymenturl, mcontext);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("payment_method", "cash");
                    String Url = "users/change_payment_method/"+user_id + ".json";
                    new ChangePaymentMethodAPI(Url, params);

                }
                else
                {
                    // The stored value, also passed on as the paymenttype extra, is "credit_card "
                    // with a trailing space; anything reading it must match that exact string.
                    paymenturl="credit_card ";
                    SessionManager.saveSession(Util.session_PAYMENT_TYPE, "" + paymenturl, mcontext);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id",user_id);
                    new RegisterCustomer("users/stripe_customer.json",params);
                }
            }
        });


        findViewById(R.id.promotion_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OffersList loads coupons by the session user id, not from this intent.
                startActivity(new Intent(Payment_change.this,OffersList.class).putExtra("type","change_payment"));
            }
        });
        findViewById(R.id.promotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the promo panel and forces the keyboard up so the code can be typed.
                mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput((InputMethodManager.SHOW_FORCED),0);
            }
        });
        mEdtTxt.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int i, KeyEvent keyEvent) {
                System.out.println("*******On BackPress**********");
                // Back pressed while the field has focus toggles the panel, closing it when open,
                // and hides the keyboard.
                if (i == KeyEvent.KEYCODE_BACK)
                {
                    mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always hides the panel, unlike the toggles used elsewhere.
                mPromotion_layout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEdtTxt.getWindowToken(), 0);
            }
        });

        findViewById(R.id.apply_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only codes are rejected locally; the code sent is the
                // trimmed text.
                if (mEdtTxt.getText().toString().trim().length()== 0)
                {
                    oToast.bottomToast(getApplicationContext(),"Enter your promo code");
                }else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id",user_id);
                    params.put("coupon_code",""+mEdtTxt.getText().toString().trim());
                    new ApplyPromoCode("coupons/apply.json",params);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput((InputMethodManager.SHOW_FORCED),0);
                    // Toggles the panel again, closing it when it is open.
                    mPromotion_layout.setVisibility(mPromotion_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        //------------------------------Loading View------------------------------------------------------------------
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.progress_bar, null);
        // Built at the end of onCreate; the request classes that show it are only created from
        // clicks, which come after this.
        this.pDialog = new Dialog(this, R.style.NewDialog);
        this.pDialog.setContentView(view);


    }

    /**
     * Loads the current payment setup with a GET and no progress dialog. JSON errors are not
     * caught here but leave through the throws clause.
     */
    public class Paymentdetails implements Result {
        private JSONObject return_arr;
        String defaultMethod = "", success = "";
        public Paymentdetails(String Url)
        {
            new VolleyResponse(Payment_change.this, this, Url,null, Util.GET).execute();
        }
        public void getResult(boolean flag, String result) throws JSONException
        {
            JSONObject result_Obj = new JSONObject(result);
            return_arr = result_Obj.getJSONObject("return_arr");
            defaultMethod = return_arr.getString("default");
            // The count is shown as the raw string from the "pramotion_count" key.
            count.setText(""+return_arr.getString("pramotion_count"));
            // "cash" checks the cash button and "credit_card" checks the card button; any other
            // value leaves the selection unchanged.
            if (defaultMethod.equals("cash"))
            {
                paymenttype = (RadioButton) findViewById(R.id.cashpayment);
                paymenttype.setChecked(true);

            }

            else if (defaultMethod.equals("credit_card"))
            {
                paymenttype = (RadioButton) findViewById(R.id.cardpayment);
                paymenttype.setChecked(true);
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mPromotion_layout.setVisibility(View.GONE);
    }

    /**
     * Posts the cash choice. Only success "1" opens the dialog that moves on to
     * Source_MapActivity; any other success value gives no feedback.
     */
    public class ChangePaymentMethodAPI implements Result
    {
        private JSONObject return_arr;

        String _Success_Msg = "", success = "";

        public ChangePaymentMethodAPI(String Url, Map<String, String> param)
        {
            try
            {
                pDialog.show();
            }
            catch (Exception e)
            {}
            new VolleyResponse(Payment_change.this, this, Url, param, Util.POST).execute();
        }

        public void getResult(boolean flag, String result)
        {

            try
            {
                // A failure to dismiss is ignored so the response is still parsed.
                pDialog.dismiss();
            }
            catch (Exception e)
            {
            }

            try
            {
                JSONObject result_Obj = new JSONObject(result);
                return_arr = result_Obj.getJSONObject("return_arr");
                _Success_Msg = return_arr.getString("msg");
                success = return_arr.getString("success");
                // The success field is compared as a string; a numeric 1 also matches because
                // getString turns it into "1".
                if (success.equals("1")) {
                    AlertDialog.Builder builer = new AlertDialog.Builder(mcontext);
                    builer.setMessage(""+_Success_Msg);
                    builer.setNegativeButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // OK opens Source_MapActivity and finishes this screen, so
                                    // back does not return here.
                                    Intent intent = new Intent(Payment_change.this,Source_MapActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    AlertDialog alert11 = builer.create();
                    alert11.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Only JSON errors reach this toast; a non-"1" success does nothing.
                oToast.bottomToast(getApplicationContext(), "Sorry... Please try again.");
            }
        }
    }
    /**
     * Posts the user id to create a Stripe customer, then forwards to card registration on
     * success.
     */
    private class RegisterCustomer implements Result
    {
        int _success;
            public RegisterCustomer(String Url, Map<String, String> param)
            {
                try
                {
                    pDialog.show();
                }catch (Exception e)
                {

                }

                new VolleyResponse(Payment_change.this, this, Url, param, Util.POST).execute();
            }
            public void getResult(boolean flag, String result) throws JSONException
            {
                try
                {
                    // dismiss() is inside the same try as parsing, so any exception, including
                    // from the dialog, ends in the catch's message.
                    pDialog.dismiss();
                    JSONObject result_Obj = new JSONObject(result);

                    JSONObject return_arr = result_Obj.getJSONObject("return_arr");
                    // Here success is read with getInt, so the string "1" and the number 1 both
                    // give 1.
                    _success = return_arr.getInt("success");

                    if (_success == 1)
                    {

                        // The customer id is saved to the session and also passed as the
                        // customerId extra, so later screens can read it either way.
                        SessionManager.saveSession(Util.session_StripeCustomerId,return_arr.getString("customer_id"),getApplicationContext());
                        startActivity(new Intent(Payment_change.this, RegisterActivity_payment.class).putExtra("user_id",user_id).putExtra("paymenttype",paymenturl).putExtra("type",mtype_of_screen).putExtra("customerId",return_arr.getString("customer_id")));
                        overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                    } else {
                        // A readable response with a success value other than 1 gets this toast,
                        // while a parse error or any other exception gets the retry toast below.
                        Toast.makeText(mcontext, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e)
                {
                    oToast.bottomToast(getApplicationContext(), "Sorry... Please try again.");
                }

            }
        }

    /**
     * Posts the user id and promo code, then reports the server message.
     */
    class ApplyPromoCode implements Result{
        private JSONObject return_arr;

        String _Success_Msg = "";
        public ApplyPromoCode(String Url, Map<String, String> param)
        {
            try
            {
                pDialog.show();
            }
            catch (Exception e)
            {}
            new VolleyResponse(Payment_change.this, this, Url, param, Util.POST).execute();

        }

        public void getResult(boolean flag, String result)
        {

            try
            {
                pDialog.dismiss();
            }
            catch (Exception e)
            {
            }

            try
            {
                JSONObject result_Obj = new JSONObject(result);
                // This reply nests its fields under "return", not "return_arr" as the other calls
                // do.
                return_arr = result_Obj.getJSONObject("return");
                _Success_Msg = return_arr.getString("msg");

                if (return_arr.getString("success").equals("1"))
                {
                    oToast.bottomToast(getApplicationContext(),""+_Success_Msg);
                    // On success, Paymentdetails is reloaded so the promotion count and selected
                    // method reflect the applied code.
                    new Paymentdetails("users/get_payment_methods/"+ user_id +".json");
                }else
                {
                    oToast.bottomToast(getApplicationContext(),""+_Success_Msg);
                    // On failure, the message is shown both as a toast and in error_msg; this
                    // class never hides error_msg again.
                    error_msg.setVisibility(View.VISIBLE);
                    error_msg.setText(""+_Success_Msg);
                }
            } catch (Exception e) {
                // A malformed reply is only printed, so the user gets no feedback.
                e.printStackTrace();
            }

        }

    }
}
