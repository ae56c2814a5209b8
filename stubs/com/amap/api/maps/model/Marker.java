// Stand-in for AMap's Marker (the AMap map SDK is not served): an icon on the map, at a point or
// fixed to a screen pixel; the MapView draws it and hit-tests taps on it.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> layer;
    private final Runnable changed;
    private LatLng position;
    public final BitmapDescriptor icon;
    public final float anchorU, anchorV;
    private final String title;
    private final String snippet;
    private Object object;
    private float zIndex;
    private boolean clickable = true;
    /** Screen pixel the marker is fixed to, or null when it sits at its position. */
    public android.graphics.Point pixel;

    public Marker(MarkerOptions o, List<Marker> layer, Runnable changed) {
        this.layer = layer;
        this.changed = changed;
        position = o.position;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        title = o.title;
        snippet = o.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setPositionByPixels(int x, int y) {
        pixel = new android.graphics.Point(x, y);
        changed.run();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed.run();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void remove() {
        layer.remove(this);
        changed.run();
    }
}
