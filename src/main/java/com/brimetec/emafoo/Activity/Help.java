package com.brimetec.emafoo.Activity;

import android.view.View;
import android.widget.TextView;

import com.brimetec.emafoo.R;

/**
 * Activity Description: This class Extends MainActivity class,
 * Help section: hosts the lost item complaint form.
 */
public class Help extends MainActivity {

    @Override
    public void Initalize() {
        findViewById(R.id.title_img).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.TitleTxt);
        title.setVisibility(View.VISIBLE);
        title.setText("Help");
        // replace rather than add, so a second run swaps out whatever fragment is in
        // help_container instead of stacking another on it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.help_container, new Fragment_LostItems())
                .commit();
    }

    @Override
    public int Layout() {
        return R.layout.help_activity;
    }
}
