// Stand-in for AMap's Projection (the AMap map SDK is not served): Web Mercator between points and
// the map view's pixels, with the camera target at the view's centre (256 px world at zoom 0).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int w, h;

    Projection(CameraPosition camera, int w, int h) {
        this.camera = camera;
        this.w = w;
        this.h = h;
    }

    static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private double scale() {
        return 256 * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng p) {
        double x = (worldX(p.longitude) - worldX(camera.target.longitude)) * scale() + w / 2.0;
        double y = (worldY(p.latitude) - worldY(camera.target.latitude)) * scale() + h / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point p) {
        double x = worldX(camera.target.longitude) + (p.x - w / 2.0) / scale();
        double y = worldY(camera.target.latitude) + (p.y - h / 2.0) / scale();
        return new LatLng(latitude(y), longitude(x));
    }
}
