// Stand-in for Google Maps' UiSettings: keeps the map controls the app turns on or off.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass = true, mapToolbar = true, zoomControls, rotateGestures = true, tiltGestures = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    /**
     * The real method also sets scroll and zoom gestures; this stub tracks only rotate and tilt.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        tiltGestures = enabled;
    }
}
