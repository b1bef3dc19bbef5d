/*
 * Shows the name and contact number of the ride held in Util._objRide and opens the phone dialer
 * with that number when it is tapped. The toolbar's back arrow closes the screen with a fade.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;

public class Contact extends AppCompatActivity {
    private Context _mcontext;
    private final String TAG = getClass().getSimpleName();
    private TextView txt_contact, txt_name;
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact);
        _mcontext = Contact.this;

        try {
            View root = findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }

        // The title view is looked up here but only filled in at the end of onCreate.
        TextView title = (TextView) findViewById(R.id.TitleTxt);

        txt_contact = (TextView) findViewById(R.id.txt_contact);
        txt_name = (TextView) findViewById(R.id.txt_name);
        // Util._objRide must already be set when this screen opens, since its fields are read
        // straight away.
        txt_name.setText(Util._objRide.getFull_name());
        // The empty-string prefix turns the contact value into text for the TextView.
        txt_contact.setText("" + Util._objRide.getContactnumber());
        txt_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "t_contact.setOnClickListener");
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call, so no call permission is needed.
                    Intent phone = new Intent(Intent.ACTION_DIAL);
                    // The number is read back from the TextView, so the dialed value is exactly
                    // what is shown.
                    phone.setData(Uri.parse("tel:" + txt_contact.getText().toString()));
                    startActivity(phone);


                } catch (Exception e) {
                    Log.e(TAG, "t_contact.setOnClickListener Excception>" + e);
                    // Reached when no installed app handles the dial intent.
                    oToast.CenterToast(getApplicationContext(), "No app was found to handle this action");
                }
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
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
        title.setText("Contact");
    }

}
