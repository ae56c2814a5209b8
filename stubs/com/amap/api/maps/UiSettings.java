// Stand-in for AMap's UiSettings (the AMap map SDK is not served): which map controls show.
package com.amap.api.maps;

public class UiSettings {
    public boolean myLocationButton = true, zoomControls = true, scaleControls, tiltGestures = true, rotateGestures = true;

    public void setMyLocationButtonEnabled(boolean b) {
        myLocationButton = b;
    }

    public void setZoomControlsEnabled(boolean b) {
        zoomControls = b;
    }

    public void setScaleControlsEnabled(boolean b) {
        scaleControls = b;
    }

    public void setTiltGesturesEnabled(boolean b) {
        tiltGestures = b;
    }

    public void setRotateGesturesEnabled(boolean b) {
        rotateGestures = b;
    }
}
