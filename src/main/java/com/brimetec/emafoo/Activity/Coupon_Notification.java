/*
 * Displays a pushed offer. The msg extra is rendered as HTML text, and the img extra, prefixed
 * with UrlUtility.BaseUrl, is loaded by Picasso at the screen's width, with a spinner shown until
 * the load succeeds or fails. The cancel view closes the screen.
 */
package com.brimetec.emafoo.Activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.oToast;

public class Coupon_Notification extends AppCompatActivity
{
    TextView mText;
    ProgressBar progressBar;
    ImageView mImage;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_offer);

        Log.e("**********", "TEST MY CARRER===>");
        mText=(TextView)findViewById(R.id.text_notification);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        mImage=(ImageView) findViewById(R.id.mImage);
        // API 24 and newer use the two-argument fromHtml with legacy mode; older versions only
        // have the one-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            mText.setText(Html.fromHtml(getIntent().getStringExtra("msg"),Html.FROM_HTML_MODE_LEGACY));
        }else{
            mText.setText(Html.fromHtml(getIntent().getStringExtra("msg")));
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width follows the screen in pixels, while height stays at 400.
        int height = 400;
        int width =  displayMetrics.widthPixels;

        RelativeLayout mLayout=(RelativeLayout)findViewById(R.id.coupon_notification);
        ViewGroup.LayoutParams mparam= mLayout.getLayoutParams();
        // The offer container is widened to the full screen width.
        mparam.width=width;
        progressBar.setVisibility(View.VISIBLE);
        Log.e("**********", "----------->>>" + UrlUtility.BaseUrl + getIntent().getStringExtra("img").replace("&w=200&h=200","&w="+width+"&h="+width) );
        // Rewrites the size query in the image path: on a 1080-pixel screen, ...&w=200&h=200
        // becomes ...&w=1080&h=400. A path without that exact text is loaded unchanged, and a
        // missing img extra makes the replace call throw.
        Picasso.with(this).load(UrlUtility.BaseUrl + getIntent().getStringExtra("img").replace("&w=200&h=200","&w="+width+"&h="+height))
                .into(mImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        oToast.CenterToast(Coupon_Notification.this, "Sorry... Please try again.");
                    }
                });
        findViewById(R.id.mCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
