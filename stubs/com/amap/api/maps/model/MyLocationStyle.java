// Stand-in for AMap's MyLocationStyle (the AMap map SDK is not served): how the my-location dot
// shows and whether a fix moves the camera (LOCATION_TYPE_LOCATE: the first fix centres the map once;
// other types, such as 6, follow without moving the camera).
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATE = 1;

    public long interval = 1000;
    public boolean showMyLocation = true;
    public BitmapDescriptor icon;
    public int strokeColor = 0x8000a0ff;
    public float strokeWidth = 1;
    public int radiusFillColor = 0x3000a0ff;
    public int type = LOCATION_TYPE_LOCATE;

    public MyLocationStyle interval(long ms) {
        interval = ms;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int c) {
        strokeColor = c;
        return this;
    }

    public MyLocationStyle strokeWidth(float w) {
        strokeWidth = w;
        return this;
    }

    public MyLocationStyle radiusFillColor(int c) {
        radiusFillColor = c;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }
}
