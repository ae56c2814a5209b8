// Stand-in for AMap's CameraUpdateFactory (the AMap map SDK is not served).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition p) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h) {
                return p;
            }
        };
    }

    /** Centres the box and zooms so it fits the view less the padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds b, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int w, int h) {
                double x1 = Projection.worldX(b.southwest.longitude), x2 = Projection.worldX(b.northeast.longitude);
                double y1 = Projection.worldY(b.northeast.latitude), y2 = Projection.worldY(b.southwest.latitude);
                double zx = Math.log(Math.max(1, w - 2 * padding) / (256 * Math.max(x2 - x1, 1e-9))) / Math.log(2);
                double zy = Math.log(Math.max(1, h - 2 * padding) / (256 * Math.max(y2 - y1, 1e-9))) / Math.log(2);
                float zoom = (float) Math.max(3, Math.min(19, Math.min(zx, zy)));
                LatLng centre = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
                return new CameraPosition(centre, zoom, c.tilt, c.bearing);
            }
        };
    }
}
