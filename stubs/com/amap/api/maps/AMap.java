// Stand-in for AMap's map controller (the AMap map SDK is not served). It keeps the markers,
// polygons and lines, the camera and its projection, and the listeners; the my-location dot comes
// from Android's LocationManager. Camera changes are reported on the main looper, as the SDK does.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    public final List<Marker> markers = new CopyOnWriteArrayList<>();
    public final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    public final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    /** AMap's default camera (Beijing, zoom 10) until something moves it. */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private MyLocationStyle style = new MyLocationStyle();
    private boolean locating;
    private boolean centreOnFix;
    /** The last fix shown as the my-location dot, or null. */
    public Location myLocation;
    OnMapLoadedListener loadedListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraListener;
    private final Runnable redraw;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(MapView view) {
        this.view = view;
        redraw = view::postInvalidate;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        loadedListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListener = l;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) {
        cameraListener = l;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
        if (style.type == MyLocationStyle.LOCATION_TYPE_LOCATE) {
            centreOnFix = true;
            if (myLocation != null) main.post(() -> onFix(myLocation));
        }
        redraw.run();
    }

    /** Starts or stops listening to the GPS provider (it needs the location permission). */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (enabled && !locating) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, style.interval, 0, fixes, Looper.getMainLooper());
                locating = true;
                Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) main.post(() -> onFix(last));
            } else if (!enabled && locating) {
                lm.removeUpdates(fixes);
                locating = false;
                myLocation = null;
            }
        } catch (SecurityException e) {
            locating = false;
        }
        redraw.run();
    }

    private void onFix(Location l) {
        if (!locating) return;
        myLocation = l;
        if (centreOnFix) {
            centreOnFix = false;
            moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(new LatLng(l.getLatitude(), l.getLongitude()), camera.zoom, camera.tilt, camera.bearing)));
        }
        redraw.run();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.widthOr(480), view.heightOr(800));
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, view.widthOr(480), view.heightOr(800)), true);
    }

    /**
     * Here animateCamera jumps straight to the new camera, just as moveCamera does. The AMap SDK
     * instead animates the move over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** A new camera; onCameraChange at once, onCameraChangeFinish when it settles (on the looper). */
    void setCamera(CameraPosition c, boolean finish) {
        camera = c;
        redraw.run();
        if (cameraListener != null) cameraListener.onCameraChange(c);
        if (finish) {
            main.post(() -> {
                if (cameraListener != null) cameraListener.onCameraChangeFinish(camera);
            });
        }
    }

    void settle() {
        setCamera(camera, true);
    }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o, markers, redraw);
        markers.add(m);
        redraw.run();
        return m;
    }

    public Polygon addPolygon(PolygonOptions o) {
        Polygon p = new Polygon(o);
        polygons.add(p);
        redraw.run();
        return p;
    }

    public Polyline addPolyline(PolylineOptions o) {
        Polyline p = new Polyline(o, polylines, redraw);
        polylines.add(p);
        redraw.run();
        return p;
    }

    /** Removes every marker, polygon and line (the my-location dot stays). */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
        redraw.run();
    }

    /** A tap at a view pixel: the topmost clickable marker there, else the map. */
    void tap(int x, int y) {
        Marker hit = null;
        for (Marker m : markers) {
            if (m.isClickable() && view.bounds(m).contains(x, y) && (hit == null || m.getZIndex() >= hit.getZIndex())) hit = m;
        }
        if (hit != null) {
            if (markerListener != null) markerListener.onMarkerClick(hit);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }
}
