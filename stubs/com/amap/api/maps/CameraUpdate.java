// Stand-in for AMap's CameraUpdate (the AMap map SDK is not served): a change of the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    /** The camera after this update, from the current one on a view of w x h pixels. */
    abstract CameraPosition apply(CameraPosition current, int w, int h);
}
