/*
 * Shows the ride in progress from Util._objRide: the driver's name, the taxi name and a rounded
 * photo loaded by Picasso through RoundedTransformation. A cancel row, shown only while
 * Util.can_cancelride is set, leads to CancelRidewithreason, and the contact entry opens Contact,
 * which reads the same shared ride. The toolbar's back arrow closes the screen with a fade.
 */
package com.brimetec.emafoo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.FontChanger;

import java.text.DecimalFormat;

public class CurrentTrip extends AppCompatActivity {
    private Context _mcontext;
    private LinearLayout linlay_cancel;
    private TextView txt_cancelride, txt_contact;
    private ImageView title_img, img_user;
    private TextView title_txt, txt_username, txt_usercarname;
    private Dialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currenttrip);

        try {
            View root = findViewById(R.id.root_addstudent);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }

        _mcontext = CurrentTrip.this;

        View view = View.inflate(_mcontext, R.layout.progress_bar, null);
        mDialog = new Dialog(_mcontext, R.style.NewDialog);
        mDialog.setContentView(view);

        txt_cancelride = (TextView) findViewById(R.id.txt_cancelride);
        txt_contact = (TextView) findViewById(R.id.txt_contact);
        title_img = (ImageView) findViewById(R.id.title_img);
        title_txt = (TextView) findViewById(R.id.TitleTxt);
        txt_username = (TextView) findViewById(R.id.txt_username);
        img_user = (ImageView) findViewById(R.id.img_user);
        txt_usercarname = (TextView) findViewById(R.id.txt_usercarname);
        linlay_cancel = (LinearLayout) findViewById(R.id.linlay_cancel);
        title_img.setVisibility(View.GONE);
        title_txt.setVisibility(View.VISIBLE);

        title_txt.setText("Current Trip");

        // Visibility is decided once, when the screen is created; the handlers below check the
        // flag again at tap time, so a later change still blocks opening the cancel screen.
        if (Util.can_cancelride) {
            linlay_cancel.setVisibility(View.VISIBLE);
        } else {
            linlay_cancel.setVisibility(View.GONE);
        }

        txt_cancelride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.can_cancelride) {
                    Intent cancel = new Intent(CurrentTrip.this, CancelRidewithreason.class);
                    startActivity(cancel);
                }
            }
        });

        txt_cancelride.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // A long click opens CancelRidewithreason, like a click, only while can_cancelride.
                if (Util.can_cancelride) {
                    Intent cancel = new Intent(CurrentTrip.this, CancelRidewithreason.class);
                    startActivity(cancel);
                }
                // Returning true consumes the long press, so no click follows when the touch is
                // released.
                return true;
            }
        });

        txt_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Contact reads Util._objRide itself, so no extras are passed.
                Intent contact = new Intent(CurrentTrip.this, Contact.class);
                startActivity(contact);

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

        // Util._objRide must be set before this screen starts, since its fields fill the header
        // directly.
        txt_username.setText(Util._objRide.getFull_name());
        txt_usercarname.setText(Util._objRide.getTaxi_name());
        try {
            double r = Double.parseDouble(Util._objRide.getRating());
            DecimalFormat df = new DecimalFormat("#.##");
            Double.valueOf(df.format(r));
        } catch (Exception e) {
        }

        // dimen serves both as the resize size and as the corner radius, so the photo is square
        // and the radius covers at least half its side.
        int dimen = Util.getSize(_mcontext, 75);
        // RGB_565 stores the decoded image without alpha to save memory. The transformation then
        // draws into an ARGB_8888 bitmap so the cut-away corners can be transparent. The men
        // drawable stands in while loading and after an error.
        Picasso.with(_mcontext).load(Util._objRide.getuserimage()).placeholder(R.mipmap.men).resize(dimen, dimen).config(Bitmap.Config.RGB_565).transform(
                new RoundedTransformation(dimen, 20)).error(R.mipmap.men).into(img_user);
    }

    /**
     * Picasso transformation that paints the source through a clamped BitmapShader into a rounded
     * rectangle inset by margin on each side, leaving the area outside it transparent.
     */
    public class RoundedTransformation implements com.squareup.picasso.Transformation {
        private final int radius;
        private final int margin;

        // radius is the corner radius, margin the inset of the drawn area, both in pixels
        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;

        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // Example: a 150 by 150 source with margin 20 and radius 150 gives the rectangle 20 to
            // 130 on both axes. Because the radius exceeds half of that 110-pixel side, the
            // rounded rectangle becomes a circle of diameter 110.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
            if (source != output) {
                // Picasso expects a transformation that returns a new bitmap to recycle the
                // source.
                source.recycle();
            }


            Paint paint1 = new Paint();
            paint1.setColor(Color.TRANSPARENT);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setAntiAlias(true);
            paint1.setStrokeWidth(2);
            canvas.drawCircle(((output.getWidth() - margin) / 2), (output.getHeight() - margin) / 2, radius - 2, paint1);

            return output;
        }

        @Override
        public String key() {
            // Picasso uses this key when caching the transformed image, and the key stays the same
            // for every radius and margin.
            return "rounded";
        }
    }

}
