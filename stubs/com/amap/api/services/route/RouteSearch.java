// Stand-in for AMap's RouteSearch (the AMap route service is not served). A walk route is the
// straight path between the two points, with its real distance and a walking-pace duration
// (1.2 m/s); it is worked out off the main thread and answered on it with code 1000, as the SDK does.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

public class RouteSearch {
    public static final int WalkDefault = 0;
    /** Walking pace in metres a second. */
    static final double PACE = 1.2;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery q) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            LatLonPoint a = q.fromAndTo.from, b = q.fromAndTo.to;
            float metres = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
            WalkPath path = new WalkPath(metres, Math.round(metres / PACE),
                    Collections.singletonList(new WalkStep(Arrays.asList(a, b))));
            WalkRouteResult result = new WalkRouteResult(Collections.singletonList(path), a, b);
            main.post(() -> {
                if (listener != null) listener.onWalkRouteSearched(result, 1000);
            });
        }).start();
    }
}
