// Stand-in for AMap's Polygon (the AMap map SDK is not served): an area on the map.
package com.amap.api.maps.model;

public class Polygon {
    public final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }
}
