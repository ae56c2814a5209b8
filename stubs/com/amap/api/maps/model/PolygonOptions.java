// Stand-in for AMap's PolygonOptions (the AMap map SDK is not served): an area drawn on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolygonOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float strokeWidth = 10;
    public int strokeColor = 0xff000000;
    public int fillColor = 0xff000000;

    public PolygonOptions add(LatLng p) {
        points.add(p);
        return this;
    }

    public PolygonOptions strokeWidth(float w) {
        strokeWidth = w;
        return this;
    }

    public PolygonOptions strokeColor(int c) {
        strokeColor = c;
        return this;
    }

    public PolygonOptions fillColor(int c) {
        fillColor = c;
        return this;
    }
}
