package com.brimetec.emafoo.constant;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A toast that shows itself when made.
 */
public class ToastAnim {

    /**
     * duration: 0 short, anything else long; position: 1 centre of the screen, anything else
     * bottom.
     */
    public static void makeText(Context context, String msg, int duration, int position) {
        // Toast accepts only its two length constants, so any value other than 0 becomes
        // LENGTH_LONG.
        Toast toast = Toast.makeText(context, msg, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        // Otherwise the toast keeps the platform's default placement near the bottom.
        if (position == 1) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
