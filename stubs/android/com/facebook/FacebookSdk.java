// Stand-in for the Facebook SDK's FacebookSdk: there is nothing to set up for the stand-in login.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
