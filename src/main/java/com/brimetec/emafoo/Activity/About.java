/*
 * Fills the shared activity_about layout with the terms title, the terms version read from the
 * session and the terms text, and shows a text title in place of the toolbar image.
 */
package com.brimetec.emafoo.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.libraryclass.FontChanger;

/**
 * Activity Description: This class Extends MainActivity class,
 * Terms and conditions, with the terms version from the app info. Opened with the boolean extra
 * "back", the toolbar arrow goes back instead of opening the drawer.
 */
public class About extends MainActivity {

    @Override
    public void Initalize() {
        // Any exception while loading or applying the asset font is swallowed, so the rest of the
        // screen still builds.
        try {
            View root = findViewById(R.id.root_about);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        // The toolbar image and text title share the toolbar, so the image is hidden before the
        // text title is shown.
        findViewById(R.id.title_img).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.TitleTxt);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.terms_title));

        ((TextView) findViewById(R.id.about_title)).setText(getString(R.string.terms_title));
        ((TextView) findViewById(R.id.about_version)).setText("Version " + SessionManager.getSession(Util.session_VTERMS, this));
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.terms_text));

        // The extra defaults to false, so without it no navigation icon or listener is set here.
        if (getIntent().getBooleanExtra("back", false)) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // overridePendingTransition is called right after finish so the fade replaces
                    // the default exit animation.
                    finish();
                    overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                }
            });
        }
    }

    @Override
    public int Layout() {
        // Same layout as AboutApp, so both screens fill the same about_title, about_version and
        // about_text views.
        return R.layout.activity_about;
    }
}
