// Stand-in for Google Maps' Marker: a marker kept on a GoogleMap with its position, icon, rotation and visibility.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private final BitmapDescriptor icon;
    private float rotation;
    private final boolean flat;
    private final String title;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker; map is the list of markers the map shows. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.rotation = options.getRotation();
        this.flat = options.isFlat();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public String getTitle() {
        return title;
    }

    /** The icon the marker shows (stand-in only, for tests). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        map.remove(this);
    }
}
