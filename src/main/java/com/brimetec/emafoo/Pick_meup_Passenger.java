/*
 * Application class that runs once at process start: installs multidex, initializes Firebase, and
 * sets the default uncaught-exception handler. Its static accessors return the stored analytics
 * and tracker fields.
 */
package com.brimetec.emafoo;

import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

public class Pick_meup_Passenger extends MultiDexApplication {


    private static GoogleAnalytics analytics;
    static Tracker mTracker;

    private static Tracker tracker;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("**********", "**************MYApplication**********");
        MultiDex.install(this);
        FirebaseApp.initializeApp(this);


        try {
            // setDefaultUncaughtExceptionHandler is a static Thread method, so despite the
            // currentThread() call it sets the process-wide default for any thread without its own
            // handler.
            Thread.currentThread().setDefaultUncaughtExceptionHandler ( new MyUncaughtExceptionHandler() );

        }catch (Exception e){}



    }
    public static Tracker tracker(){
        return tracker;
    }

    synchronized public Tracker getDefaultTracker() {
        return mTracker;
    }
    public static GoogleAnalytics analytics(){
        return analytics;
    }

}
