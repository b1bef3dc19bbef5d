// Stand-in for Google Analytics' GoogleAnalytics: the app only declares a field of this type and never calls it.
package com.google.android.gms.analytics;

public final class GoogleAnalytics {
    private GoogleAnalytics() {
    }
}
