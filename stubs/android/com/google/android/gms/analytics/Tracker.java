// Stand-in for Google Analytics' Tracker: the app only declares fields of this type and never calls it.
package com.google.android.gms.analytics;

public final class Tracker {
    private Tracker() {
    }
}
