// Stand-in for AMap's Polyline (the AMap map SDK is not served): a line on the map.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    public final PolylineOptions options;
    private final List<Polyline> layer;
    private final Runnable changed;

    public Polyline(PolylineOptions options, List<Polyline> layer, Runnable changed) {
        this.options = options;
        this.layer = layer;
        this.changed = changed;
    }

    public void remove() {
        layer.remove(this);
        changed.run();
    }
}
