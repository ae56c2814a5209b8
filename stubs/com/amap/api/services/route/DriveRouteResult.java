// Stand-in for AMap's DriveRouteResult (the AMap search SDK is not served); this app asks for walk routes only.
package com.amap.api.services.route;

public class DriveRouteResult {
}
