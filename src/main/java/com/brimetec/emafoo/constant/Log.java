package com.brimetec.emafoo.constant;

/**
 * The app's log calls, passed on to android.util.Log with the same tag and message.
 */
public class Log {

    /**
     * Each method returns android.util.Log's result, the number of bytes written.
     */
    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }
}
