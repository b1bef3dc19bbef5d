package com.brimetec.emafoo.libraryclass;

import android.os.Handler;
import android.os.Looper;

import com.brimetec.emafoo.constant.UrlUtility;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit for ApiInterface, on UrlUtility.BaseUrl with the Gson converter. It is built
 * on first use and built again if BaseUrl has changed since. Replies are handed to the callers on
 * the main thread, as the screens update views and show toasts from them.
 */
public class Apiclient {

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    /**
     * Synchronized, so two callers can never build two instances or see retrofit and
     * retrofitBaseUrl out of step.
     */
    public static synchronized Retrofit getRetrofitInstance() {
        // Compares BaseUrl with the URL this instance was built from, so a changed BaseUrl takes
        // effect on the next call.
        if (retrofit == null || !UrlUtility.BaseUrl.equals(retrofitBaseUrl)) {
            retrofitBaseUrl = UrlUtility.BaseUrl;
            // Retrofit refuses a base URL whose path does not end in "/".
            retrofit = new Retrofit.Builder()
                    .baseUrl(retrofitBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
