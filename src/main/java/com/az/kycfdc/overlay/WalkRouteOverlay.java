/*
 * The constructor turns the start and target into map points. addToMap draws one polyline from the
 * start through every point of every step to the target, with a marker at each step's first point.
 * removeFromMap takes both away. zoomToSpan frames the same points. setNodeIconVisibility(false)
 * removes existing markers, and the flag it sets decides whether later addToMap calls add markers,
 * so it must come before addToMap to hide them from the start.
 */
package com.az.kycfdc.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/** Draws a walking route on the map: a line from the start through each step to the target. */
public class WalkRouteOverlay {

    private final AMap aMap;
    private final WalkPath walkPath;
    private final LatLng start;
    private final LatLng target;
    private Polyline line;
    /**
     * Markers added by addToMap are kept so removeFromMap and setNodeIconVisibility can take them
     * off the map.
     */
    private final List<Marker> nodes = new ArrayList<>();
    private boolean nodeIconVisible = true;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint target) {
        this.aMap = aMap;
        this.walkPath = walkPath;
        this.start = new LatLng(start.getLatitude(), start.getLongitude());
        this.target = new LatLng(target.getLatitude(), target.getLongitude());
    }

    /** Adds the route; zIndex is the drawing order the caller asks for (lines carry none here). */
    public void addToMap(int zIndex) {
        // A 12-pixel-wide, fully opaque green line that begins at the start point.
        PolylineOptions options = new PolylineOptions().width(12).color(Color.argb(255, 38, 153, 84)).add(start);
        for (WalkStep step : walkPath.getSteps()) {
            List<LatLonPoint> points = step.getPolyline();
            for (LatLonPoint p : points) {
                options.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
            // A step with no points adds nothing to the line and gets no marker.
            if (nodeIconVisible && !points.isEmpty()) {
                Marker node = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .position(new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude())));
                node.setClickable(false);
                nodes.add(node);
            }
        }
        options.add(target);
        // The line is kept so removeFromMap can take it off the map.
        line = aMap.addPolyline(options);
    }

    public void removeFromMap() {
        // The null check lets removeFromMap be called again, or before addToMap, without failing.
        if (line != null) {
            line.remove();
            line = null;
        }
        for (Marker m : nodes) {
            m.remove();
        }
        nodes.clear();
    }

    /** Moves the camera so the whole route shows. */
    public void zoomToSpan() {
        LatLngBounds.Builder b = LatLngBounds.builder().include(start).include(target);
        for (WalkStep step : walkPath.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) {
                b.include(new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        // 100 pixels of padding keep the route's ends off the screen edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
    }

    /** Shows or hides the markers at the steps' starts. */
    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        if (!visible) {
            for (Marker m : nodes) {
                m.remove();
            }
            nodes.clear();
        }
    }
}
