/*
 * Lists places for the user to pick from and hands the tapped one back to the activity that
 * started this screen. onCreate reads the step, state, country, title and taxitype extras and
 * shows a progress dialog. It binds the shared _places list to a TagAdapter and, only when step
 * equals Util.GET_COUNTRYCODE, starts a GetCountryCodes request. That request's getResult callback
 * dismisses the dialog, turns the country_codes array into Place rows and rebinds the list. A row
 * tap puts that row's name, id, flag image and step into a result Intent, uses step as the result
 * code, and finishes.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.brimetec.emafoo.Adapter.TagAdapter;
import com.brimetec.emafoo.DataClass.Place;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class List_Activity extends AppCompatActivity {
    private String state = "";
    private String country = "";
    private String title = "";
    private Context _mcontext;
    private ListView list;
    private TagAdapter adapter;
    private ArrayList<Place> _places;
    private Dialog mDialog;
    /**
     * Read from the "step" extra. It decides whether country codes are loaded, and it is sent back
     * both as the result code and as the "step" extra.
     */
    private int step = 0;
    private String taxitype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        try {
            View view = findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) view);
        } catch (Exception e) {

        }
        overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
        _mcontext = this;
        // Each extra below is read in its own try. If there are no extras, each read fails on its
        // own and leaves its default: step 0, empty state, country and title, and a null taxitype.
        Bundle bundle = getIntent().getExtras();
        View progress = View.inflate(_mcontext, R.layout.progress_bar, null);
        // The dialog is shown here and dismissed only in GetCountryCodes.getResult.
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(progress);
        mDialog.show();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                finish();
            }
        });

        step = 0;
        try {
            step = bundle.getInt("step", 0);
        } catch (Exception e) {
        }
        try {
            state = bundle.getString("state");
        } catch (Exception e) {
        }
        try {
            country = bundle.getString("country");
        } catch (Exception e) {
        }
        try {
            title = bundle.getString("title");
        } catch (Exception e) {
        }
        try {
            taxitype = bundle.getString("taxitype");
        } catch (Exception e) {
        }
        TextView mPageTitle = (TextView) findViewById(R.id.TitleTxt);
        ImageView img = (ImageView) findViewById(R.id.title_img);
        img.setVisibility(View.GONE);
        mPageTitle.setText(title);

        // This one list instance is shared by the adapter, the click listener and GetCountryCodes.
        // The rows the callback adds are therefore the rows that onItemClick positions index.
        _places = new ArrayList<>();
        list = (ListView) findViewById(R.id.list_view);
        adapter = new TagAdapter(_mcontext, _places);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                try {
                    intent.putExtra("name", _places.get(position).getName());
                    intent.putExtra("id", _places.get(position).getId());
                    intent.putExtra("flag", _places.get(position).getFlagImg());
                    intent.putExtra("step", step);
                    Log.e("flagimage", _places.get(position).getFlagImg());
                    // The result code is step, not RESULT_OK, so the caller's onActivityResult
                    // sees, for example, Util.GET_COUNTRYCODE as its resultCode.
                    setResult(step, intent);
                    finish();
                } catch (Exception e) {
                }
            }
        });
        // No other step value starts a load, so for any other step the list stays empty.
        if (this.step == Util.GET_COUNTRYCODE) {
            new GetCountryCodes("countries/country_codes.json", _places);
        }
    }

    /**
     * Constructing an instance is enough to start the request. The object receives the reply
     * through the Result callback, so no reference to it is kept.
     */
    private class GetCountryCodes implements Result {
        ArrayList<com.brimetec.emafoo.DataClass.Place> places;

        public GetCountryCodes(String sUrl, ArrayList<Place> places) {
            try {
                this.places = places;
                Log.e("", "GetCountryCodes" + "__" + sUrl);
                // Plain GET with no parameters to a relative path.
                new VolleyResponse(_mcontext, this, sUrl, null, Util.GET).execute();
            } catch (Exception e) {
            }
        }

        @Override
        public void getResult(boolean result, String data) {
            try {
                // Dismissed before the success check, so the progress dialog also closes when the
                // request fails.
                mDialog.dismiss();
            } catch (Exception e) {
            }
            if (result) {
                try {
                    // Expects {"return_arr":{"country_codes":[{"name","prefix_code","flag_image"},
                    // ...]}}. A missing key throws and is only logged, and the adapter is then not
                    // rebuilt.
                    JSONObject jobj = new JSONObject(data);
                    JSONObject return_obj = jobj.getJSONObject("return_arr");
                    JSONArray jarr = return_obj.getJSONArray("country_codes");
                    Gson gson = new Gson();
                    System.out.print("get_country_code" + gson.toJson(jarr));
                    for (int i = 0; i < jarr.length(); i++) {
                        Place country = new com.brimetec.emafoo.DataClass.Place();
                        country.setName(jarr.getJSONObject(i).getString("name"));
                        // The prefix code is stored as the id, so the "id" extra returned on a tap
                        // is the country's prefix code.
                        country.setId(jarr.getJSONObject(i).getString("prefix_code"));
                        country.setFlagImg(jarr.getJSONObject(i).getString("flag_image"));
                        places.add(country);
                    }
                    list = (ListView) findViewById(R.id.list_view);
                    // A new adapter over the same list replaces the one built in onCreate.
                    adapter = new TagAdapter(_mcontext, places);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(">>>Exception", e + "");
                }
            }
        }
    }
}
