// Stand-in for Google Maps' CameraUpdate: a camera move to a position, or to fit bounds in a given size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(CameraPosition position) {
        this(position, null, 0, 0, 0);
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this(null, bounds, width, height, padding);
    }

    private CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this update; bounds give the largest zoom (256 px world at zoom 0) that fits them. */
    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
        // Latitude is scaled linearly here, not by Mercator as in Google Maps, so fits differ away
        // from the equator.
        double fit = Math.min((width - 2.0 * padding) * 360 / (256 * lngSpan),
                (height - 2.0 * padding) * 360 / (256 * latSpan));
        float zoom = fit > 1 ? (float) Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)) : 0f;
        return new CameraPosition(bounds.getCenter(), zoom);
    }
}
