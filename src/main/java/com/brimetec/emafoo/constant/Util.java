/*
 * Holds constants shared across screens (request methods, startActivityForResult codes,
 * SessionManager keys) and mutable static fields through which one screen hands the user, ride,
 * taxi type and places to the next. It also has helpers for network checks, dp sizes, e-mail
 * checks, cache clearing, image Uris and capitalisation. The static state lasts only as long as
 * the process and is read and written directly by the screens. A screen must therefore set a field
 * before the next one reads it, as Source_MapActivity does with _objtaxi and _objRide.
 */
package com.brimetec.emafoo.constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;

import com.brimetec.emafoo.DataClass.PassengerDetail;
import com.brimetec.emafoo.DataClass.Ride;
import com.brimetec.emafoo.DataClass.Taxi;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The app's shared constants, the state the screens hand to each other, and small helpers.
 */
public class Util {

    // Request methods for VolleyResponse and Execute_API: 0 sends a POST, anything else a GET.
    public static final int POST = 0;
    public static final int GET = 1;

    // Request codes for startActivityForResult.
    public static final int GET_COUNTRYCODE = 101;
    /**
     * Source_MapActivity passes this both as the request code and as the resultcode extra, and
     * acts only on replies carrying it.
     */
    public static final int GET_PLACES_SOURCE = 102;
    public static final int GET_PLACES_DESTINATION = 103;
    public static final int GET_PLACES_DESTINATION_Fare = 104;

    // SessionManager keys.
    public static final String session_USERID = "user_id";
    public static final String session_USER_NAME = "user_name";
    public static final String session_USEREMAIL = "user_email";
    public static final String session_USERPASSWORD = "user_password";
    public static final String session_USERPASSWORD1 = "user_password1";
    public static final String session_USERDETAILS = "user_details";
    public static final String session_DEVICEID = "device_id";
    public static final String session_PAYMENT_TYPE = "payment_type";
    public static final String session_StripeCustomerId = "stripe_customer_id";
    public static final String session_TAXITYPES = "taxi_types";
    public static final String session_VTERMS = "terms_version";

    /** Account types; index 1, the passenger, is what this app sends as "type". */
    public static final String[] type = {"driver", "passenger"};

    public static final String MSG_NONET = "No internet connection. Please check your network and try again.";

    /** Google web-service key, a setting (system property emafoo.googleApiKey); empty by default. */
    public static String APIKEY = System.getProperty("emafoo.googleApiKey", "");

    /** When true, place search is limited to one country. */
    public static boolean ENABLE_LOCALIZATION = false;

    // The signed-in user, as shown in the drawer header.
    public static String USER_Name = "";
    public static String USER_profileimage = "";
    public static String USER_rating = "";
    public static String MobileNumber = "";
    public static boolean mProfileChanged = false;
    public static ArrayList<PassengerDetail> passengerDetail = new ArrayList<PassengerDetail>();
    public static PassengerDetail passenger;

    // Payment and coupons.
    public static boolean mPayment_status = false;
    public static int mPaystack_Amount = 0;
    public static String mCoupon_id = "";
    public static String Coupon_name = "";
    public static boolean coupon_apply_status = false;

    // Places, the current ride and trip.
    public static LatLng myLocation;
    public static String PlaceName = "";
    public static String Placeid = "";
    public static String Country_name = "";
    /**
     * Starts as an empty Ride so readers never meet null before the first booking;
     * Source_MapActivity replaces it with a fresh Ride for each new booking.
     */
    public static Ride _objRide = new Ride();
    /**
     * Null until a taxi type is chosen on the home screen, which checks it before starting a ride.
     */
    public static Taxi _objtaxi;
    /**
     * Must be set before TripHistoryDetailview opens, which reads it without a null check.
     */
    public static Ride _objHistory;
    public static Activity obj_FareEstimation;
    public static boolean can_requestride = false;
    public static boolean can_cancelride = false;
    public static boolean ridecancelled = false;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null, e.g. with every connection switched off, and that case
        // returns false.
        return info != null && info.isConnected();
    }

    /** dp to pixels on this device. */
    public static int getSize(Context context, int dp) {
        // For example, 20 dp at density 2.0 gives 40 px; 3 dp at density 1.5 gives 4.5, rounded to
        // 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean MailValidation(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidMail(String email) {
        // Gives exactly the same result as MailValidation.
        return MailValidation(email);
    }

    /** Tells the user there is no network connection. */
    public static void showAlert(Context context) {
        // The dialog is built and shown in one chain; its single OK button only dismisses it.
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage(MSG_NONET)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Deletes everything in the app's cache directory. */
    public static void Clearallcache(Context context) {
        try {
            File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                // Each top-level entry is removed with its contents; when listFiles returns null,
                // nothing is deleted.
                for (File f : files) {
                    deleteRecursive(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        // Children go first because File.delete cannot remove a non-empty directory; listFiles
        // returns null for a plain file, which ends the recursion.
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        f.delete();
    }

    /**
     * The file path of a content Uri: the media store's DATA column when it has one, else the
     * content copied into a file in the cache directory.
     */
    public static String getRealPathFromURI(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries its path and needs no lookup.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the media store DATA column; a missing column, a null value or
            // an exception all fall through to the copy below.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // The timestamp keeps each copy's name distinct, and because the file sits in the
            // cache directory, Clearallcache removes it.
            File out = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            os.close();
            in.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when both the column lookup and the copy have failed.
        return uri.getPath();
    }

    /** Stores the bitmap in the media store as a JPEG and returns its Uri (null on failure). */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Profile");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The media store entry is created first and the bitmap is written into it afterwards; a
        // null insert result returns null at once.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try {
            OutputStream os = context.getContentResolver().openOutputStream(uri);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /** The first letter of each word in upper case. */
    public static String capitalize(String s) {
        if (s == null) {
            // Null gives an empty string, so callers can display the result directly.
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean start = true;
        for (char c : s.toCharArray()) {
            // Only the first character and each character after whitespace are upper-cased; all
            // others keep their case, e.g. "mary  ann-lee" gives "Mary  Ann-lee".
            sb.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
