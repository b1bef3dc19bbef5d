/*
 * Handles a queued intent on the IntentService worker thread by pushing an app-icon badge count to
 * the launcher, choosing the protocol from the device manufacturer string. Sony devices get the
 * received intent rewritten and rebroadcast. HTC devices get two launcher broadcasts, and Samsung
 * devices get a row in a badge content provider. The checks are independent, so a manufacturer
 * string that matches several names triggers each matching branch in turn. Every branch swallows
 * its own exceptions.
 */
package com.brimetec.emafoo.libraryclass;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

public class NotificationService extends IntentService {

    public NotificationService() {
        // The name is given to the worker thread, for debugging.
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String manufacturer = android.os.Build.MANUFACTURER;
        String badgeCount;
        // Both comparisons are false, so badgeCount is always the empty string.
        if("".equals(null) || "".equals("0")){
            badgeCount = "0";
        }
        else {
            badgeCount = "";
        }
        // Without a manufacturer string, no badge is sent.
        if (manufacturer != null) {
            // Lowercasing with Locale.US keeps the substring tests independent of the device's
            // default locale, such as Turkish dotless i.
            boolean isHTC = manufacturer.toLowerCase(Locale.US).contains("htc");
            boolean isSonyErricsson = manufacturer.toLowerCase(Locale.US).contains("sony");
            boolean isSamsung = manufacturer.toLowerCase(Locale.US).contains("samsung");

            if (isSonyErricsson) {
                try {
                    // The incoming intent itself is reused, so any extras it already carries go
                    // out with the badge broadcast.
                    intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",  "com.brimetec.emafoo.Activity.SplashActivity");
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE",badgeCount);
                    intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",  "com.brimetec.emafoo");
                    System.out.println("Count value***********badge sony************** "+badgeCount);
                    sendBroadcast(intent);
                } catch (Exception e) {
                }
            }

            if (isHTC) {
                try {
                    // The first broadcast tags the package with the count; the second names the
                    // launch activity's component in short flattened form.
                    Intent intent1 = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
                    intent1.putExtra("packagename", "com.brimetec.emafoo");
                    intent1.putExtra("count", badgeCount);
                    sendBroadcast(intent1);
                    Intent myIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
                    myIntent.putExtra("com.htc.launcher.extra.COMPONENT", new ComponentName(this,
                            "com.brimetec.emafoo.Activity.SplashActivity").flattenToShortString());
                    myIntent.putExtra("com.htc.launcher.extra.COUNT", badgeCount);
                    System.out.println("Count value*******************htc****** "+badgeCount);
                    sendBroadcast(myIntent);
                } catch (Exception e) {
                }


            }

            if (isSamsung) {
                try {
                    ContentResolver contentResolver = getContentResolver();
                    // Writes through the launcher's badge provider: it updates the row matching
                    // this package and class, and inserts a new one only when no row was updated.
                    Uri uri = Uri.parse("content://com.sec.badge/apps");
                    ContentValues values = new ContentValues();
                    values.put("package", "com.brimetec.emafoo");
                    values.put("class", "com.brimetec.emafoo.Activity.SplashActivity");
                    values.put("badgecount", Integer.valueOf(badgeCount));
                    System.out.println("Count value**************samsang*********** "+badgeCount);
                    int affectedRows = contentResolver.update(uri, values, "package=? AND class=?", new String[] {"com.brimetec.emafoo", "com.brimetec.emafoo.Activity.SplashActivity"});
                    if (affectedRows == 0) {
                        contentResolver.insert(uri, values);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
