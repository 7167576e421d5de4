/* Stand-in for the AMap 2D map SDK's BusRouteOverlay: draws a transit path (see RouteOverlay). */
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

public class BusRouteOverlay extends RouteOverlay {
    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint target) {
        super(map, path, start, target, 0xFF3F7FD0);
    }
}
