package com.brimetec.emafoo.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's values (ids, name, email, settings) as strings in one
 * SharedPreferences file, so they survive restarts.
 */
public class SessionManager {

    private static final String PREF_NAME = "emafoo_session";

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so the same file is used whichever screen's context is
        // passed in.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSession(String key, String value, Context context) {
        // apply() writes to disk in the background. A getSession right after already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    /** Returns "" when nothing is stored under key. */
    public static String getSession(String key, Context context) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    /** Removes every stored value. */
    public static void ClearSession(Context context) {
        // Everything goes, including the saved taxi types, not only the user's values.
        prefs(context).edit().clear().apply();
    }
}
