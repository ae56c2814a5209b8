// Stand-in for AMap's BitmapDescriptor (the AMap map SDK is not served): an icon, by drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
