// Stand-in for Google Maps' Projection: a linear map between LatLng and screen pixels around the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Pixels per degree: the world is 256 px wide at zoom 0 and doubles with each zoom level. */
    private double scale() {
        return 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        double x = width / 2.0 + (location.longitude - camera.target.longitude) * scale();
        // Latitude is linear here, unlike the Mercator projection Google Maps uses.
        double y = height / 2.0 - (location.latitude - camera.target.latitude) * scale();
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / scale(),
                camera.target.longitude + (point.x - width / 2.0) / scale());
    }
}
