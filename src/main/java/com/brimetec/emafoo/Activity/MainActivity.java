/*
 * Abstract base for screens that share a navigation drawer, a toolbar and a user header. onCreate
 * inflates the subclass's Layout() into content_frame, fills the header from the stored user
 * details, builds the drawer rows through refreshSidemenu, wires the sign-out button to a Logout
 * request, and calls the subclass's Initalize() last. checkactivity compares a layout id with
 * Layout(). The drawer uses it to flag the row for the current screen and to decide whether
 * leaving should finish this screen. Logout posts to the server and, on success, clears the
 * session except the user id and email, then opens LoginActivity in a fresh task.
 * RoundedTransformation rounds the profile picture loaded by onCreate and by updateProfile.
 */
package com.brimetec.emafoo.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.brimetec.emafoo.Adapter.NavAdapter;
import com.brimetec.emafoo.DataClass.Navigation;
import com.brimetec.emafoo.R;
import com.brimetec.emafoo.constant.CircleImageView;
import com.brimetec.emafoo.constant.Log;
import com.brimetec.emafoo.constant.SessionManager;
import com.brimetec.emafoo.constant.UrlUtility;
import com.brimetec.emafoo.constant.Util;
import com.brimetec.emafoo.constant.oToast;
import com.brimetec.emafoo.libraryclass.FontChanger;
import com.brimetec.emafoo.libraryclass.Result;
import com.brimetec.emafoo.libraryclass.VolleyResponse;
import com.whinc.widget.ratingbar.RatingBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class MainActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private CircleImageView header_ProfileImg;
    private TextView header_username, header_userrating;
    private ArrayList<Navigation> _Items;
    private NavAdapter adapter;
    private JSONObject data_json;
    private Dialog mDialog_progress;
    protected FrameLayout frameLayout;
    /**
     * Eight icons in the same order as the eight rows that refreshSidemenu adds. Both are passed
     * to NavAdapter together.
     */
    int[] icons = {R.mipmap.ic_home_icon, R.mipmap.ic_payment, R.mipmap.ic_free_ride,
            R.mipmap.ic_trip_history_icon, R.mipmap.ic_profile_icon, R.mipmap.ic_help_icon,
            R.mipmap.ic_settings_icon, R.mipmap.ic_about};
    private Toolbar mToolbar;
    /**
     * Read from the "payment_authentication_status" session key in onCreate.
     */
    private String mPaymnet_status = "";
    private RatingBar mRatingBar;
    private TextView mPayment;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Requests coarse and fine location. Both listener callbacks are empty, so this class does
        // not act on the outcome.
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION

        ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

            }
        }).check();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Returning false leaves the NavigationView's own menu items unselected. The drawer rows
        // come from mDrawerList instead.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return false;
            }
        });
        mDrawerList = (ListView) navigationView.findViewById(R.id.lst_menu_items);
        View view = ((LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_view, null, false);
        // The footer holds the sign-out button. view is kept so btn_signout can be found in it
        // further down.
        mDrawerList.addFooterView(view);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.mLayout);


        mRatingBar = (RatingBar)findViewById(R.id.ratingBar1);
        header_ProfileImg = (CircleImageView) findViewById(R.id.register_img_profilepic);
        header_username = (TextView) findViewById(R.id.header_username);
        header_userrating = (TextView) findViewById(R.id.header_userrating);
        View progress = View.inflate(this, R.layout.progress_bar, null);
        mDialog_progress = new Dialog(this, R.style.NewDialog);
        mDialog_progress.setContentView(progress);
        try {
            // Two stored shapes are accepted. The first reads user_name, profile_image and
            // average_rating directly from return_arr. If any of those fails, the fallback reads
            // full_name, timthumb_image and rating from return_arr.user. The fallback only works
            // when return_arr itself was parsed, because data_json is assigned only then.
            data_json = new JSONObject(SessionManager.getSession(Util.session_USERDETAILS, MainActivity.this)).getJSONObject("return_arr");
            Util.USER_Name = data_json.getString("user_name");
            // The stored image path is relative, so BaseUrl is prefixed to it.
            Util.USER_profileimage = UrlUtility.BaseUrl + data_json.getString("profile_image");
            Util.USER_rating = data_json.getString("average_rating");
        } catch (Exception e) {
            try {

                JSONObject usrjson = data_json.getJSONObject("user");
                Util.USER_Name = usrjson.getString("full_name");
                Util.USER_profileimage = UrlUtility.BaseUrl + usrjson.getString("timthumb_image");
                Util.USER_rating = usrjson.getString("rating");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
        try {
            mPaymnet_status = SessionManager.getSession("payment_authentication_status", MainActivity.this);

            if (mPaymnet_status.equalsIgnoreCase("false")) {


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean mPayment_status = Util.mPayment_status;

        try {
            // Example: "4.567" is formatted with "#.##" as "4.57", giving the text "4.57 / 5" and
            // 4 stars, because the cast truncates. US symbols keep "." as the separator so
            // Double.valueOf can parse the result in any locale. A non-numeric rating throws and
            // leaves the layout's defaults.
            double number = Double.parseDouble(Util.USER_rating);
            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            double ratings = Double.valueOf(df.format(number));
            header_userrating.setText(ratings + " / 5");
            mRatingBar.setCount((int) ratings);

        } catch (Exception e) {

        }
        // An empty Util.USER_Name falls back to the user name stored in the session. Either name
        // is shown uppercased.
        header_username.setText((Util.USER_Name.toUpperCase().isEmpty() ? SessionManager.getSession(Util.session_USER_NAME, MainActivity.this) : Util.USER_Name).toUpperCase());
        // The same size is used as the resize target and as the corner radius. A radius as large
        // as the side rounds the picture into an oval.
        int thumb_Size = Util.getSize(this, 100);

        if (Util.USER_profileimage.length() != 0)
            Picasso.with(this).load(Util.USER_profileimage).centerCrop().
                    resize(thumb_Size, thumb_Size).transform(new RoundedTransformation(thumb_Size, 4)).error(R.mipmap.avtar).into(header_ProfileImg);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        try {
            FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
            fontChanger.replaceFonts(mDrawerLayout);
        } catch (Exception e) {

        }
        mDrawerList.setVerticalScrollBarEnabled(false);

        frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // The subclass layout must be inflated before Initalize() runs, so the subclass can find
        // its own views.
        getLayoutInflater().inflate(Layout(), frameLayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.mipmap.ic_menu);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        findViewById(R.id.NextBtn).setVisibility(View.GONE);
        findViewById(R.id.TitleTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TitleTxt)).setText("Where to");
        findViewById(R.id.title_img).setVisibility(View.GONE);
        // Builds the drawer rows once the toolbar and title are set up.
        refreshSidemenu();

        findViewById(R.id.NextBtn).setVisibility(View.GONE);

        // Ties the toolbar's menu icon to opening and closing the drawer. syncState below matches
        // the icon to the drawer's current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        view.findViewById(R.id.btn_signout).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                ContextThemeWrapper cw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                AlertDialog.Builder alert = new AlertDialog.Builder(cw);
                alert.setMessage("Are you sure you want to logout ?");
                alert.setIcon(R.mipmap.ic_launcher1);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server receives the stored user id, the fixed type "Android" and the
                        // ANDROID_ID from getAndroidId as deviceid.
                        String UserId = SessionManager.getSession(Util.session_USERID, MainActivity.this);
                        Map<String, String> params = new HashMap<>();
                        params.put("user_id", UserId);
                        params.put("type", "Android");
                        params.put("deviceid", getAndroidId());
                        new Logout("users/logout.json", params);
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Called last, so the subclass runs after the toolbar, drawer, header and content view
        // exist.
        Initalize();
    }

    /**
     * Public so subclasses can rebuild the rows. Each call makes a new list and adapter. For each
     * row, the second argument is true only when the row's layout equals this screen's Layout().
     * The last two rows share a layout, so they use instanceof instead.
     */
    public void refreshSidemenu() {
        try {
            _Items = new ArrayList<>();

            try {
                _Items.add(new Navigation("HOME", checkactivity(R.layout.activity_map), false));

                _Items.add(new Navigation("PAYMENT METHOD", checkactivity(R.layout.activity_register_paymentmode2), false));

                _Items.add(new Navigation("FREE RIDES", checkactivity(R.layout.activity_free__rides), false));

                _Items.add(new Navigation("TRIP HISTORY ", checkactivity(R.layout.activity_triphistory), true));
                _Items.add(new Navigation("PROFILE", checkactivity(R.layout.profile_activity), false));

                _Items.add(new Navigation("HELP", checkactivity(R.layout.help_activity), false));
                // Both rows' screens use activity_about, so the class tells them apart.
                _Items.add(new Navigation("TERMS & CONDITIONS", this instanceof About, false));
                _Items.add(new Navigation("ABOUT APP", this instanceof AboutApp, false));

            } catch (Exception e) {
            }


            adapter = new NavAdapter(this, _Items, icons);


            mDrawerList.setAdapter(adapter);


            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override

                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // Starts closing the drawer now and switches screens 200 ms later, so the
                    // close animation starts before the new screen appears.
                    try {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } catch (Exception e) {
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Tapping the current screen leaves intent null; the screen stays,
                            // and startActivity throws and the exception is swallowed.
                            Intent intent = null;
                            if (position == 0) {
                                if (!_Items.get(position).isSelected()) {
                                    intent = new Intent(MainActivity.this, Source_MapActivity.class);
                                }
                            } else if (position == 1) {
                                if (!_Items.get(position).isSelected()) {
                                    intent = new Intent(MainActivity.this, Payment_change.class);
                                    intent.putExtra("user_id",SessionManager.getSession(Util.session_USERID,MainActivity.this));
                                }
                            } else if (position == 2) {
                                if (!_Items.get(position).isSelected()) {
                                    intent = new Intent(MainActivity.this, Free_Rides.class);
                                }
                            } else if (position == 3) {
                                if (!_Items.get(position).isSelected()) {
                                    intent = new Intent(MainActivity.this, TripHistory.class);
                                }
                            } else if (position == 4) {
                                // Set before the selection check, so it is set even when Profile
                                // is already the current screen.
                                Profile.mEditProfile = true;
                                if (!_Items.get(position).isSelected()) {

                                    intent = new Intent(MainActivity.this, com.brimetec.emafoo.Activity.Profile.class);
                                }
                            } else if (position == 5) {
                                if (!_Items.get(position).isSelected()) {
                                    intent = new Intent(MainActivity.this, Help.class);
                                }
                            } else if (position == 6) {
                                if (!_Items.get(position).isSelected()) {
                                    intent = new Intent(MainActivity.this, About.class);
                                }
                            } else if (position == 7) {
                                if (!_Items.get(position).isSelected()) {
                                    intent = new Intent(MainActivity.this, AboutApp.class);
                                }
                            }
                            // Finishes this screen only when leaving it and only when it is not
                            // the map screen. Example: from TripHistory, tapping Help replaces
                            // TripHistory. From the map, tapping Help keeps the map underneath.
                            if (intent != null && !checkactivity(R.layout.activity_map))
                                finish();
                            try {
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                            overridePendingTransition(R.drawable.fade_in, R.drawable.fade_out);
                            // Moves the selection to the tapped row and redraws the drawer. This
                            // happens even when this screen is finishing.
                            for (Navigation item : _Items) {
                                item.setSelected(false);
                            }
                            _Items.get(position).setSelected(true);
                            adapter.notifyDataSetChanged();
                        }
                    }, 200);
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Sent as deviceid in the logout request.
     */
    public String getAndroidId() {
        return (android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
    }


    public abstract void Initalize();

    public abstract int Layout();

    /**
     * True only when resid equals this screen's Layout(). Example: a subclass whose Layout()
     * returns R.layout.activity_map gets true for checkactivity(R.layout.activity_map) and false
     * for every other layout.
     */
    public boolean checkactivity(int resid) {
        boolean flag = false;
        if (resid == Layout())
            flag = true;
        return flag;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The empty body makes setTitle calls leave the toolbar unchanged. The visible title is the
     * TitleTxt view set in onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
    }


    /**
     * The constructor posts the request and shows the shared progress dialog, and getResult
     * receives the reply. The mDialog field is not used. Only mDialog_progress is shown and
     * dismissed.
     */
    private class Logout implements Result {
        Dialog mDialog;

        public Logout(String sUrl, Map<String, String> params) {
            try {
                Log.e(">>>", "Logout" + sUrl + "__params__" + params.toString());
                new VolleyResponse(MainActivity.this, this, sUrl, params, Util.POST).execute();
                // Shown after the request starts, and dismissed in getResult whether or not it
                // succeeded.
                mDialog_progress.show();
            } catch (Exception e) {
            }
        }

        @Override
        public void getResult(boolean isSuccess, String data) {

            Log.e(">>>Logout getResult", ">>>" + data);
            try {
                mDialog_progress.dismiss();
            } catch (Exception e) {
            }
            if (isSuccess) {
                try {
                    // Expects {"return":{"msg","success"}}. msg is toasted in every case, but only
                    // success "1" signs the user out.
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("return");
                    oToast.bottomToast(getApplicationContext(), jsonObject.getString("msg"));
                    if (jsonObject.getString("success").equals("1")) {
                        String UserId = SessionManager.getSession(Util.session_USERID, MainActivity.this);
                        String UserEmail = SessionManager.getSession(Util.session_USEREMAIL, MainActivity.this);
                        // Wipes the whole session, then writes back the user id under the literal
                        // key "user_id" and the email under session_USEREMAIL.
                        SessionManager.ClearSession(MainActivity.this);
                        SessionManager.saveSession("user_id", UserId, MainActivity.this);
                        SessionManager.saveSession(Util.session_USEREMAIL, UserEmail, MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("finish", true);
                        // CLEAR_TASK with NEW_TASK removes every screen in the task, so Back
                        // cannot return to a drawer screen after logout.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Picasso transformation that cuts the image to a rounded rectangle inset by margin. key()
     * returns a fixed "rounded", and both callers here pass the same radius and margin.
     */
    public class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The CLAMP shader paints the source pixels wherever the shape is drawn.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            // The rectangle is inset by margin on every side. For a 100 px source with margin 4 it
            // spans 4 to 96, which leaves a transparent band 4 px wide.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

            // Picasso's Transformation contract requires recycling the source when a new bitmap is
            // returned.
            if (source != output) {
                source.recycle();
            }
            Paint borderPaint = new Paint();
            borderPaint.setColor(Color.TRANSPARENT);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(2);
            // The recycled source is not read again. The border paint is transparent, so this
            // circle is not visible.
            canvas.drawCircle((output.getWidth() - margin) / 2, (output.getHeight() - margin) / 2, radius - 2, borderPaint);

            return output;
        }

        @Override
        public String key() {
            return "rounded";
        }
    }

    /**
     * Lets a subclass refresh the header after a profile change. It reloads the image with the
     * same size and rounding, then sets the stars and the name, in that order. A failure at any
     * step is caught, and the steps before it stay applied.
     */
    public void updateProfile(final String url,
                              final int rating, final String username) {
        try {
            int thumb_Size = Util.getSize(this, 100);
            Picasso.with(this).load(url).centerCrop().
                    resize(thumb_Size, thumb_Size)
                    .transform(new RoundedTransformation(
                            thumb_Size, 4))
                    .error(R.mipmap.avtar)
                    .into(header_ProfileImg);
            mRatingBar.setCount(rating);
            header_username.setText(username.toUpperCase());
        } catch (Exception e) {
        }
    }
}
