/*
 * Shows the app name, the installed version name and the about text in the shared activity_about
 * layout, with a plain text title replacing the toolbar image.
 */
package com.brimetec.emafoo.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimetec.emafoo.R;
import com.brimetec.emafoo.libraryclass.FontChanger;

/**
 * Activity Description: This class Extends MainActivity class,
 * About the app: its name and version.
 */
public class AboutApp extends MainActivity {

    @Override
    public void Initalize() {
        // A font failure is ignored so the screen still builds.
        try {
            View root = findViewById(R.id.root_about);
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts((ViewGroup) root);
        } catch (Exception e) {
        }
        findViewById(R.id.title_img).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.TitleTxt);
        title.setVisibility(View.VISIBLE);
        title.setText("About App");

        String version = "";
        try {
            // The version name is read from the package manager for this package; if the lookup
            // throws, version stays empty and the line reads just "Version ".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.about_title)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.about_version)).setText("Version " + version);
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_text));
    }

    @Override
    public int Layout() {
        // Shared with About, so the view ids filled in Initalize must exist in this layout.
        return R.layout.activity_about;
    }
}
