package com.brimetec.emafoo.constant;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages to the user as toasts, at the bottom or in the middle of the screen.
 */
public class oToast {

    public static void bottomToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The x offset stays 0 to keep the toast centred, and the y offset from
        // Util.getSize(context, 64) lifts it off the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Util.getSize(context, 64));
        toast.show();
    }

    public static void CenterToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
